package com.dallelix.wztt.todaynews.ui.activity;

import com.dallelix.wztt.activity.ArticleActivity;
import com.dallelix.wztt.http.TGHttpClient;

/**
 * The detail screen of the video given by the int extra "Id": ArticleActivity over the video's h5
 * page.
 */
public class VideoDetailActivity extends ArticleActivity {

    @Override
    protected String detailUrl() {
        return TGHttpClient.v_detail;
    }
}
