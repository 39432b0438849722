/*
 * Adapter that wraps another adapter. It lists headers first, then either the inner items plus one
 * footer row, or a single empty row. Its own rows use negative view types, and positions are
 * shifted by the header count before they reach the inner adapter. Binding the footer while
 * loading is enabled calls the listener once and holds state at LOADING until the inner adapter
 * reports a full change or setLoadMoreEnabled runs.
 */
package com.tallerel.sdk.ui.widget.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tallerel.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 包装adapter：头部视图、空数据视图和底部加载更多；底部显示时请求下一页
 */
public class LoadMoreView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header i uses view type -1000 + i, so each header has its own type and its holder is never
     * reused for another header.
     */
    private static final int TYPE_HEADER = -1000;
    private static final int TYPE_EMPTY = -2;
    private static final int TYPE_FOOTER = -3;

    private final RecyclerView.Adapter inner;
    private final OnLoadMoreListener listener;
    private final boolean showNoMore;
    private final List<View> headers = new ArrayList<>();
    private View emptyView;
    private String emptyTips;
    private boolean loadMoreEnabled;
    private LoadMoreState state = LoadMoreState.IDLE;

    LoadMoreView(RecyclerView.Adapter inner, OnLoadMoreListener listener, boolean showNoMore) {
        this.inner = inner;
        this.listener = listener;
        this.showNoMore = showNoMore;
        // Only a full change is handled: it resets state to IDLE, so the next footer bind can
        // request again, and it refreshes the whole list.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                state = LoadMoreState.IDLE;
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    public void setEmptyTips(String emptyTips) {
        this.emptyTips = emptyTips;
        notifyDataSetChanged();
    }

    /**
     * 重新开启时，下次显示底部会再次请求
     */
    public void setLoadMoreEnabled(boolean enabled) {
        // Nothing is refreshed here, so the footer text changes only the next time the footer is
        // bound.
        this.loadMoreEnabled = enabled;
        state = LoadMoreState.IDLE;
    }

    /**
     * Example: 5 inner items give 6 rows, the items plus the footer; 0 items give 1 row if an
     * empty view or tips is set, otherwise 0, leaving only the headers.
     */
    private int bodyCount() {
        int count = inner.getItemCount();
        if (count > 0) {
            return count + 1;
        }
        return emptyView != null || emptyTips != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headers.size() + bodyCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        // With 2 headers and 5 items, positions 2 to 6 map to inner positions 0 to 4, and position
        // 7 (pos 5) is the footer.
        int pos = position - headers.size();
        if (inner.getItemCount() == 0) {
            return TYPE_EMPTY;
        }
        return pos == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header index comes back from the type: type -999 gives headers.get(1).
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return new Holder(headers.get(viewType - TYPE_HEADER));
        }
        if (viewType == TYPE_EMPTY && emptyView != null) {
            return new Holder(emptyView);
        }
        // The footer, and an empty row without an emptyView, share a plain centered TextView built
        // in code.
        if (viewType == TYPE_EMPTY || viewType == TYPE_FOOTER) {
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 24, 0, 24);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(text);
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_EMPTY) {
            if (emptyView == null) {
                ((TextView) holder.itemView).setText(emptyTips);
            }
        } else if (type == TYPE_FOOTER) {
            TextView text = (TextView) holder.itemView;
            if (loadMoreEnabled) {
                text.setText(R.string.loading_more);
                // A request goes out only when a listener exists and no load is already marked;
                // the state handed to the listener is always LOADING.
                if (state != LoadMoreState.LOADING && listener != null) {
                    state = LoadMoreState.LOADING;
                    listener.onLoadMore(state);
                }
            } else {
                text.setText(showNoMore ? holder.itemView.getContext().getString(R.string.no_more) : "");
            }
        } else if (type < TYPE_HEADER || type >= TYPE_HEADER + headers.size()) {
            // Headers need no binding; only inner rows are passed on, with the header offset
            // removed.
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    public enum LoadMoreState {
        IDLE, LOADING
    }

    public interface OnLoadMoreListener {
        void onLoadMore(LoadMoreState state);
    }
}
