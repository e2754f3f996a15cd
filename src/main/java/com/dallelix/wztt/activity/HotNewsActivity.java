/*
 * Shows recent hot news as a sticky-header list grouped by day. getData fetches the list for the
 * current uid and token and flattens the reply's nested arrays into hotNewsList, giving each entry
 * a day label. It then builds a new HotNewsAdapter over that list. Tapping a row opens
 * ArticleActivity with that row's article id, and a loading view covers the screen until the first
 * reply arrives.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.adapter.HotNewsAdapter;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.HotNews;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HotNewsActivity extends BaseActivity {
    private static final String TAG = HotNewsActivity.class.getSimpleName();
    private TextView mBack;
    private StickyListHeadersListView plistview;
    private HotNewsAdapter mAdapter;
    /**
     * Holds the flattened rows from the accepted day groups. An empty list is what makes getData
     * show the loading view.
     */
    private List<HotNews> hotNewsList = new ArrayList<>();
    private LoadingFlashView loadingView;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_hot_news);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);

        plistview = get(R.id.plistview);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        getData();

        // The click listener reads rows from whichever adapter is attached when the click happens.
        plistview.setOnItemClickListener(new OnHotNewsItemClick());
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getData() {
        // The loading view appears only when nothing is on screen yet, and it is looked up lazily
        // the first time it is needed.
        if(hotNewsList.size() == 0){
            if (loadingView == null){
                loadingView = get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        TGHttpClient.shareInstance.getHotNews(TGGlobal.uid(), TGGlobal.TOKEN(), new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String message, String data) {
                // The loading view is hidden on every reply, including failures, so a failed load
                // leaves an empty list.
                loadingView.setVisibility(View.GONE);
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // The reply is an array of groups, each of which is an array of items. The
                        // index of a group decides its day label.
                        JSONArray dataObj = new JSONArray(data);
                        for (int i = 0; i < dataObj.length(); i++) {
                            JSONArray dataArray = dataObj.getJSONArray(i);
                            for (int j = 0; j < dataArray.length(); j++) {
                                // Each element is re-parsed from its string form into a
                                // JSONObject. Missing keys leave the matching HotNews field at its
                                // default.
                                JSONObject entity = new JSONObject(dataArray.get(j).toString());

                                HotNews hotNews = new HotNews();
                                if (entity.has("time")) {
                                    hotNews.time = entity.getString("time");
                                }
                                if (entity.has("title")) {
                                    hotNews.title = entity.getString("title");
                                }
                                if (entity.has("article_id")) {
                                    hotNews.article_id = entity.getInt("article_id");
                                }
                                // Only groups 0 and 1 are kept. For example, with data
                                // [[a,b],[c],[d]], rows a and b get flagId "0" and "今天", c gets
                                // "1" and "昨天", and d is parsed but not added.
                                if (i == 0) {
                                    hotNews.flagId = "0";
                                    hotNews.date = "今天";
                                    hotNewsList.add(hotNews);
                                } else if (i == 1) {
                                    hotNews.flagId = "1";
                                    hotNews.date = "昨天";
                                    hotNewsList.add(hotNews);
                                }

                            }
                        }
                        // A new adapter is created for each successful reply instead of updating
                        // an existing one.
                        mAdapter = new HotNewsAdapter(HotNewsActivity.this,hotNewsList);
                        plistview.setDividerHeight(1);
                        plistview.setAdapter(mAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    private class OnHotNewsItemClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row is looked up through the adapter the list view reports, using the
            // clicked position.
            HotNews hotNews = (HotNews) parent.getAdapter().getItem(position);
            Intent intent = new Intent();
            intent.setClass(HotNewsActivity.this,ArticleActivity.class);
            Bundle bundle = new Bundle();
            // ArticleActivity receives the article id under the key "Id".
            bundle.putInt("Id",hotNews.article_id);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
