/*
 * Builder that collects load-more settings for an adapter. into wraps the adapter in a new
 * LoadMoreView, applies the enabled flag and installs the wrapper on the RecyclerView. The
 * returned LoadMoreView is where headers, empty views and later load-more toggles are set.
 */
package com.tallerel.sdk.ui.widget.loadmore;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 为adapter加上加载更多的配置，into时生成LoadMoreView并设置给RecyclerView
 */
public class LoadMoreWrapper {
    private final RecyclerView.Adapter adapter;
    /**
     * Unless set, loadMoreEnabled and showNoMore are false and the listener is null.
     */
    private boolean loadMoreEnabled;
    private boolean showNoMore;
    private LoadMoreView.OnLoadMoreListener listener;

    private LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public static LoadMoreWrapper with(RecyclerView.Adapter adapter) {
        return new LoadMoreWrapper(adapter);
    }

    public LoadMoreWrapper setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        return this;
    }

    public LoadMoreWrapper setOnLoadMoreListener(LoadMoreView.OnLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    public LoadMoreWrapper setShowNoMore(boolean showNoMore) {
        this.showNoMore = showNoMore;
        return this;
    }

    public LoadMoreView into(RecyclerView recyclerView) {
        LoadMoreView view = new LoadMoreView(adapter, listener, showNoMore);
        view.setLoadMoreEnabled(loadMoreEnabled);
        recyclerView.setAdapter(view);
        return view;
    }
}
