package com.dallelix.wztt.todaynews.model;

/**
 * A page of comments, as IBaseDetailView receives it.
 */
public class CommentList {
}
