package com.dallelix.wztt.todaynews.presenter;

import com.dallelix.wztt.todaynews.view.INewsListView;

/**
 * Holds the list page it serves; mvpView is null once that page's view is gone.
 */
public class NewsListPresenter {

    public INewsListView mvpView;

    public NewsListPresenter(INewsListView view) {
        mvpView = view;
    }

    public void detachView() {
        mvpView = null;
    }
}
