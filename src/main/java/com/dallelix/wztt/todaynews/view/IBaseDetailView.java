/*
 * Callback contract for detail screens: implementers receive a loaded comment list and a loaded
 * news detail object.
 */
package com.dallelix.wztt.todaynews.view;

import com.dallelix.wztt.todaynews.model.CommentList;
import com.dallelix.wztt.todaynews.model.NewsDetail;

public interface IBaseDetailView {
    void onGetCommentSuccess(CommentList commentList);
    void onGetNewsDetailSuccess(NewsDetail news);
}
