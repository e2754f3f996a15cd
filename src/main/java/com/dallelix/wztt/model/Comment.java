package com.dallelix.wztt.model;

/**
 * One comment of an article's comment list.
 */
public class Comment {
    public String headimgurl;
    public String nickname;
    public String content;
    public String created;
}
