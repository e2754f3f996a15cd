package com.dallelix.wztt.todaynews.model;

import java.util.List;

/**
 * One article or video row of the app's lists; each list fills the fields its answer carries.
 */
public class News {
    public String title;
    public int article_id;
    public String push_date;
    public int hits;
    public String region;
    public int sc_catid;
    public String column_id;
    public String pit_type;
    public String piturl;
    public String piturlone;
    public String piturltwo;
    public String piturlthree;
    public List<String> PICTURL;
    public String headimgurl;
    public String content;
    public String nickname;
}
