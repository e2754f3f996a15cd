/*
 * Callback contract for a list screen: it receives fetched news items or an error signal.
 */
package com.dallelix.wztt.todaynews.view;

import com.dallelix.wztt.todaynews.model.News;

import java.util.List;

public interface INewsListView {
    void onGetNewsListSuccess(List<News> newsList);
    void onError();
}
