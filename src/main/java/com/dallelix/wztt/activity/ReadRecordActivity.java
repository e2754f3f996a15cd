/*
 * Shows the user's reading history as a server-paged list, opens an entry's detail screen on tap,
 * and clears the whole history on request. The BaseActivity hooks run in order: the layout is set,
 * the views are found, then processLogic starts the first fetch and gives the shared mDatas list
 * to the adapter. Each successful page response is parsed into News items, which are appended to
 * mDatas; page then advances and the result code is kept in lastCode. The load-more listener
 * fetches the next page only while lastCode shows the previous request succeeded. clearData
 * empties mDatas and shows the empty-state view once the server confirms.
 */
package com.dallelix.wztt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.UpdateDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadRecordActivity extends BaseActivity {

    private TextView                   mBack;
    private TextView                   mClear;
    private SwipeRefreshLayout         srl;
    private RecyclerView               mRecycler;
    private ReadRecordAdapter          mAdapter;
    /**
     * Shared by the activity and the adapter: getData appends to it, clearData empties it, and
     * item clicks index into it.
     */
    private List<News>                 mDatas      = new ArrayList<>();
    /**
     * Zero-based page index sent to the server; it advances only on a SUCCESS response, so a
     * failed request is retried with the same page.
     */
    private int                        page        = 0;
    private int                        num         = 10;
    /**
     * Code of the most recent list response; the -1 start value never equals SUCCESS, so load-more
     * stays idle until a response succeeds.
     */
    private int                        lastCode    = -1;
    /**
     * Created on the main thread, so the delayed runnables below run on the UI thread and may
     * touch views.
     */
    private Handler                    handler     = new Handler();
    private RelativeLayout rl_no_data;
    /**
     * 加载提示
     */
    private LoadingFlashView           loadingView;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_read_record);
    }

    @Override
    protected void bindViews() {
        mBack  = get(R.id.text_back);
        mClear = get(R.id.clear_tv);
        srl = get(R.id.srl);
        mRecycler = get(R.id.recyclerView_read_record);
        rl_no_data = get(R.id.rl_no_data);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        getData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mAdapter = new ReadRecordAdapter(this, mRecycler);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(mAdapter);
        // mDatas is handed over while still empty; rows appear as responses append to it.
        mAdapter.setData(mDatas);
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a confirmation dialog asking whether to clear the history.
                UpdateDialog.baseDialog(ReadRecordActivity.this,"是否清除");
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh does not request data here; it only hides the spinner after 2000
                // ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srl.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        srl.setColorSchemeResources(R.color.main_red, R.color.main_red);

        mAdapter.setLoadMoreDataListener(new BaseRecyPRAdapter.LoadMoreDataListener() {
            @Override
            public void loadMoreData() {
                // Half-second delay before acting on a load-more request.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only a SUCCESS last response fetches the next page; any other code,
                        // including COMPLETE or an error, tells the adapter that loading has
                        // ended.
                        if (lastCode == TGGlobal.SUCCESS) {
                            getData();
                        } else {
                            mAdapter.loadComplete();
                        }
                    }
                }, 500);
            }
        });


        mAdapter.setOnItemClickListener(new BaseRecyPRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past mDatas.size() are ignored: with 10 records, only positions
                // 0 to 9 open a detail screen.
                if (position <= mDatas.size() - 1) {
                    Intent intent = new Intent();
                    // column_id "1" routes to the article screen and "2" to the video detail
                    // screen.
                    if (mDatas.get(position).column_id.equals("1")) {
                        intent.setClass(ReadRecordActivity.this, ArticleActivity.class);
                    } else if (mDatas.get(position).column_id.equals("2")) {
                        intent.setClass(ReadRecordActivity.this, VideoDetailActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    // The detail screen receives the record's article_id under the key "Id".
                    bundle.putInt("Id", mDatas.get(position).article_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {

        // The full-screen loading animation appears only while the list is empty, on the first
        // page or after clearing; later pages rely on the adapter's load-more state.
        if (mDatas.size() == 0) {
            if (loadingView == null) {
                // Looked up lazily because bindViews does not fetch it.
                loadingView = get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", TGGlobal.uid());
        params.put("token", TGGlobal.TOKEN());
        params.put("page", "" + page);
        params.put("num", "" + num);
        TGHttpClient.shareInstance.readRecordList(params, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // The empty-state view appears only when the first page fails; a failure on a
                // later page keeps the rows already shown.
                if(page==0 && code!=TGGlobal.SUCCESS){
                    rl_no_data.setVisibility(View.VISIBLE);
                }else{
                    rl_no_data.setVisibility(View.GONE);
                }
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // Every record must carry all the keys read below, including the
                        // piturl_list array; a missing key throws JSONException, which stops the
                        // loop, but records parsed before it stay in mDatas.
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is converted to its string form and parsed again as a
                            // JSONObject.
                            JSONObject jsonObject = new JSONObject(array.get(i).toString());
                            News item = new News();
                            item.title = jsonObject.getString("title");
                            item.column_id = jsonObject.getString("column_id");
                            item.article_id = jsonObject.getInt("article_id");
                            item.push_date = jsonObject.getString("push_date");
                            item.hits = jsonObject.getInt("hits");
                            item.pit_type = jsonObject.getString("pit_type");
                            item.piturl = jsonObject.getString("piturl");
                            JSONArray piturllist = jsonObject.getJSONArray("piturl_list");
                            List<String> piturl_list = new ArrayList<>();
                            for (int j = 0; j < piturllist.length(); j++) {
                                piturl_list.add(piturllist.get(j).toString());
                            }
                            item.PICTURL = piturl_list;
                            mDatas.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing stopped early, so the next request asks for the
                    // following page.
                    page++;
                    mAdapter.stopLoadMore();
                } else if (code == TGGlobal.COMPLETE) {
                    mAdapter.loadComplete();
                } else {
                    Log.d("app", msg);
                }
            }
        });
    }

    /**
     * 清除
     */
    public void clearData() {
        // Sends only uid and token; on SUCCESS the local list is emptied and the empty-state view
        // shown, while any other code leaves the list unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", TGGlobal.uid());
        params.put("token", TGGlobal.TOKEN());
        TGHttpClient.shareInstance.clearRecord(params, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Inner class so onBindData can use the activity as the Glide context; it binds each News row
     * into the item_article layout.
     */
    class ReadRecordAdapter extends BaseRecyPRAdapter<News> {
        public ReadRecordAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int type) {
            // Every row uses the same layout, whatever the type.
            return R.layout.item_article;
        }

        @Override
        public void onBindData(BaseViewHolder baseViewHolder, int position) {
            // Skips binding when the base class's list is null or empty.
            if (mDataList == null || mDataList.isEmpty()) {
                return;
            }
            News item = mDataList.get(position);
            TextView mTitle = baseViewHolder.getView(R.id.tvTitle);
            TextView mHits = baseViewHolder.getView(R.id.hits);
            TextView mPushDate = baseViewHolder.getView(R.id.push_date);
            mTitle.setText(item.title);
            // hits is an int; concatenating "" turns it into text, because setText(int) would
            // treat it as a resource id.
            mHits.setText(item.hits + "");
            mPushDate.setText(item.push_date);

            RelativeLayout rlRightImg = baseViewHolder.getView(R.id.rlRightImg);
            // The thumbnail area is visible only when a record has at least one picture URL.
            // A URL containing ".gif" anywhere is loaded by Glide as an animated GIF with the
            // source data cached on disk. Other URLs go through ImageLoaderUtils.
            if (item.PICTURL.size() > 0) {
                rlRightImg.setVisibility(View.VISIBLE);
                ImageView ivRightImg1 = baseViewHolder.getView(R.id.ivRightImg1);
                if (item.PICTURL.get(0).contains(".gif")) {
                    Glide.with(ReadRecordActivity.this).load(item.PICTURL.get(0)).asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivRightImg1);
                } else {
                    ImageLoaderUtils.displayImage(item.PICTURL.get(0), ivRightImg1);
                }
            } else {
                rlRightImg.setVisibility(View.GONE);
            }
        }
    }
}
