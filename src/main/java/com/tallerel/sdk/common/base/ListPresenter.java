/*
 * Contract for a paged list's data source, plus its item-click view callback.
 */
package com.tallerel.sdk.common.base;

/**
 * 分页列表的数据来源，由列表页实现
 */
public interface ListPresenter {
    void refresh();

    void loadPage(int pageIndex);

    interface ListView<M> {
        void onItemClick(int position, M item);
    }
}
