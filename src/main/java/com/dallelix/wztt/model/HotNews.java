package com.dallelix.wztt.model;

/**
 * One article of the 24-hour list; flagId and date name its group (today or yesterday).
 */
public class HotNews {
    public String time;
    public String title;
    public int article_id;
    public String flagId;
    public String date;
}
