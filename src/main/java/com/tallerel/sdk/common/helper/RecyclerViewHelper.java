/*
 * Wires a RecyclerView list to a ListPresenter. It sets up the layout, pull-to-refresh and a
 * load-more wrapper around the adapter, forwards refresh and next-page requests to the presenter,
 * and applies the presenter's results back to the adapter. Calls are chained in order: setAdapter
 * or bindAdapter must come before setHeaderView, setEmptyView and setEmptyTips, since only binding
 * creates the LoadMoreView they need. A StatusViewHelper on the same RecyclerView shows loading
 * and error states, and setData or appendData clears them.
 */
package com.tallerel.sdk.common.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tallerel.framework.base.BaseRecyclerAdapter;
import com.tallerel.framework.utils.ToastUtil;
import com.tallerel.sdk.common.base.ListPresenter;
import com.tallerel.sdk.common.core.AppContext;
import com.tallerel.sdk.common.device.ResIds;
import com.tallerel.sdk.ui.widget.loadmore.LoadMoreView;
import com.tallerel.sdk.ui.widget.loadmore.LoadMoreWrapper;

import java.util.List;

public class RecyclerViewHelper<M> {
    private StatusViewHelper statusHelper;
    private Context context;
    private ListPresenter.ListView viewCallback;
    private ListPresenter presenter;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreView loadMoreView;
    /**
     * Whether load-more was asked for at binding time; finishLoading and handlePageError never
     * turn load-more on beyond this.
     */
    private boolean loadMoreEnabled;


    public static RecyclerViewHelper create(Context context,
                                            ListPresenter.ListView viewCallback,
                                            ListPresenter presenter,
                                            RecyclerView recyclerView) {

        return new RecyclerViewHelper<>(context, viewCallback, presenter, recyclerView);
    }

    public RecyclerViewHelper(Context context,
                              ListPresenter.ListView viewCallback,
                              ListPresenter presenter,
                              RecyclerView recyclerView
    ){
        this.context = context;
        this.viewCallback = viewCallback;
        this.presenter = presenter;
        this.recyclerView = recyclerView;
        statusHelper = new StatusViewHelper(recyclerView);
    }

    public RecyclerViewHelper setupLayout(RecyclerView.LayoutManager layoutManager, RecyclerView.ItemDecoration decoration){
        if(recyclerView!=null && context!=null){
            if(layoutManager!=null){
                recyclerView.setLayoutManager(layoutManager);
            }
            if(decoration!=null){
                recyclerView.addItemDecoration(decoration);
            }
        }
        return this;
    }

    /**
     * Refresh stays disabled until finishLoading runs after the first result, so a pull cannot
     * start before data exists. A pull calls presenter.refresh.
     */
    public RecyclerViewHelper setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        if (refreshLayout != null) {
            this.refreshLayout = refreshLayout;
            refreshLayout.setEnabled(false);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                    android.R.color.holo_green_light,
                    android.R.color.holo_red_light,
                    android.R.color.holo_purple);
            // The spinner moves from offset 0 to 250 pixels, without scaling.
            refreshLayout.setProgressViewOffset(false, 0, 250);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (presenter != null) {
                        presenter.refresh();
                    }
                }
            });
        }
        return this;
    }

    /**
     * Ignored unless an adapter was bound first, as are setEmptyView and setEmptyTips.
     */
    public RecyclerViewHelper setHeaderView(View header){
        if(loadMoreView!=null && header!=null){
            loadMoreView.addHeaderView(header);
        }
        return this;
    }

    public RecyclerViewHelper setEmptyView(View empty){
        if(loadMoreView!=null && empty!=null){
            loadMoreView.setEmptyView(empty);
        }
        return this;
    }

    public RecyclerViewHelper setEmptyTips(String empty){
        if(loadMoreView!=null && !TextUtils.isEmpty(empty)){
            loadMoreView.setEmptyTips(empty);
        }
        return this;
    }

    /**
     * Load-more asks the presenter for adapter.getNextPageIndex(), so the adapter owns the page
     * numbering.
     */
    public RecyclerViewHelper setAdapter(BaseRecyclerAdapter adapter, boolean enableLoadMore, boolean showNoMore) {
        bindAdapter(adapter, new LoadMoreView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreView.LoadMoreState state) {
                if (presenter != null) {
                    presenter.loadPage(adapter.getNextPageIndex());
                }
            }
        }, enableLoadMore, showNoMore);
        return this;
    }

    /**
     * The adapter is wrapped by LoadMoreWrapper, and the wrapper installs itself into the
     * RecyclerView and returns the LoadMoreView used later. Without enableLoadMore the listener is
     * not attached. Item clicks go to viewCallback.onItemClick. A null recyclerView or adapter
     * leaves everything unchanged.
     */
    public RecyclerViewHelper bindAdapter(BaseRecyclerAdapter adapter, LoadMoreView.OnLoadMoreListener listener, boolean enableLoadMore, boolean showNoMore){
        if (recyclerView != null && adapter != null) {
            this.adapter = adapter;
            this.loadMoreEnabled = enableLoadMore;
            LoadMoreWrapper wrapper = LoadMoreWrapper.with(adapter);
            if(enableLoadMore){
                wrapper.setLoadMoreEnabled(true);
                wrapper.setOnLoadMoreListener(listener);
            }
            wrapper.setShowNoMore(showNoMore);
            loadMoreView = wrapper.into(recyclerView);
            adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<M>() {
                @Override
                public void onItemClicked(int position, M itemInfo) {
                    if (viewCallback != null) {
                        viewCallback.onItemClick(position, itemInfo);
                    }
                }
            });
        }
        return this;
    }

    /**
     * Requests the next page only when the adapter holds no items, so calling it after data has
     * arrived does nothing. The error view's retry relies on this.
     */
    public RecyclerViewHelper loadFirstPageIfEmpty() {
        if (presenter != null && adapter != null) {
            if (adapter.getItemCount() == 0) {
                presenter.loadPage(adapter.getNextPageIndex());
            }
        }
        return this;
    }

    /**
     * Replaces all items and ends any pull-to-refresh spinner; used for the first page or a
     * refresh.
     */
    public void setData(List<M> list, boolean isAllLoaded) {
        finishLoading(isAllLoaded);
        if(adapter!=null) {
            adapter.refreshAllData(list);
        }
        if(refreshLayout!=null){
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Adds a further page and leaves the refresh spinner as it is.
     */
    public void appendData(List<M> list, boolean isAllLoaded) {
        finishLoading(isAllLoaded);
        if(adapter!=null) {
            adapter.showMoreData(list);
        }
    }


    /**
     * Shared by setData and appendData. Example: with loadMoreEnabled true, an isAllLoaded of
     * false keeps load-more on, and true turns it off.
     */
    private void finishLoading(boolean isAllLoaded) {
        if(statusHelper!=null) {
            statusHelper.clear();
        }
        if(refreshLayout!=null) {
            refreshLayout.setEnabled(true);
        }
        if(loadMoreView!=null) {
            // Load-more stays off once the presenter reports that every page is loaded, and when
            // the adapter was bound without it.
            loadMoreView.setLoadMoreEnabled(loadMoreEnabled && !isAllLoaded);
        }
    }

    /**
     * Shows the loading status view in place of the list.
     */
    public void showLoading() {
        if(statusHelper!=null) {
            statusHelper.showLoadingText("正在加载中...");
        }
    }

    public void onRefreshFailed() {
        if(refreshLayout!=null) {
            refreshLayout.setRefreshing(false);
        }
        ToastUtil.show("刷新失败");
    }

    /**
     * A failure on page 1 means nothing is shown, so the full error view appears and a tap retries
     * through loadFirstPageIfEmpty. A failure on a later page keeps the list and turns load-more
     * back on, if it was bound with it, so the next scroll can retry.
     */
    public void handlePageError(int pageIndex) {
        if (statusHelper != null) {
            if (pageIndex == 1) {
                statusHelper.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadFirstPageIfEmpty();
                    }
                });
            } else {
                if(loadMoreView!=null){
                    loadMoreView.setLoadMoreEnabled(loadMoreEnabled);
                }
            }
        }
    }

    public static int getDefaultLayoutId() {
        return ResIds.LayoutIds.recyclerList;
    }

    /**
     * Built on the application context, so the manager does not depend on any activity.
     */
    public static RecyclerView.LayoutManager createLayoutManager(boolean vertical) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.getContext());
        layoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

}
