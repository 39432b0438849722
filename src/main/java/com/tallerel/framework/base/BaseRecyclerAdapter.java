/*
 * Holds the adapter's rows and a page counter, so a paged list can be refreshed from page one or
 * extended page by page. refreshAllData replaces the rows and sets the counter to 1, showMoreData
 * appends rows and increments it, and getNextPageIndex turns both into the page to request next.
 * Binding looks up the row by position, wires its click to the shared listener, then hands off to
 * bindItem.
 */
package com.tallerel.framework.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a paged list of M. Subclasses create the holders and bind each item
 * in bindItem; a tap on an item's view reaches the item click listener.
 */
public abstract class BaseRecyclerAdapter<M> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<M> data = new ArrayList<>();
    /**
     * Counts the pages loaded since the last refresh and is read only through getNextPageIndex.
     */
    private int pageCount;
    private OnItemClickListener<M> itemClickListener;

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position, M item);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final M item = data.get(position);
        // The listener field is read at tap time, not bind time, so a listener set later still
        // reaches rows that are already bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(position, item);
                }
            }
        });
        bindItem(holder, position, item);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * 下一页页码，列表为空时为1
     */
    public int getNextPageIndex() {
        // For example, after refreshAllData and then one showMoreData with rows, pageCount is 2
        // and this returns 3.
        return data.isEmpty() ? 1 : pageCount + 1;
    }

    public void refreshAllData(List<M> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        pageCount = 1;
        notifyDataSetChanged();
    }

    public void showMoreData(List<M> list) {
        if (list != null) {
            data.addAll(list);
        }
        pageCount++;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener<M> listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener<M> {
        void onItemClicked(int position, M item);
    }
}
