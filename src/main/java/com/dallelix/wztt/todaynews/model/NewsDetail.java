package com.dallelix.wztt.todaynews.model;

/**
 * An article's detail, as IBaseDetailView receives it.
 */
public class NewsDetail {
}
