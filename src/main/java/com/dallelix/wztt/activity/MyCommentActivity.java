/*
 * Lists the news items the signed-in user has commented on. The items are fetched page by page
 * from the server and shown in a RecyclerView, with a load-more footer handled by
 * BaseRecyPRAdapter. getData posts uid, token, page and num, parses the returned JSON array into
 * News objects, appends them to mDatas and advances page on success. page and lastCode are shared
 * between getData and the load-more listener, which only asks for another page while the last
 * response was SUCCESS. Tapping a row opens the article or video screen for that item's
 * article_id.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity { //文章评论界面

    private TextView mBack;
    private RecyclerView mRecycler;
    private SwipeRefreshLayout srl;
    private MYCommentAdapter mAdapter;
    private LoadingFlashView loadingView;
    private RelativeLayout rl_no_data;

    /**
     * Every parsed item is appended here and none are removed, so the list grows across pages; its
     * size also tells getData whether this is the first load.
     */
    private List<News> mDatas = new ArrayList<>();
    /**
     * Zero-based page index sent to the server, incremented only after a SUCCESS response.
     */
    private int page = 0;
    /**
     * Number of items requested per page.
     */
    private int num = 10;
    /**
     * Code of the most recent comNewsList response, -1 before any has arrived; the load-more
     * listener reads it to decide whether to fetch again.
     */
    private int lastCode = -1;

    private Handler handler = new Handler();


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_comment);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        srl = get(R.id.srl);
        mRecycler = get(R.id.recyclerView_comment_news);
        rl_no_data = get(R.id.rl_no_data);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);

        // The first page is requested before the adapter below is created, and the response
        // callback uses mAdapter, so mAdapter is assigned further down in this same method.
        getData();

        LinearLayoutManager layoutManager= new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new MYCommentAdapter(this,mRecycler);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(mAdapter);

        // The adapter is given mDatas, the same list getData appends to.
        mAdapter.setData(mDatas);
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner after two seconds; it does not reset
                // page, clear mDatas or call getData.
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
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // After a 500 ms delay another page is fetched only if the previous
                        // response was SUCCESS; any other last code, such as COMPLETE or an error,
                        // just ends the footer's loading state.
                        if(lastCode==TGGlobal.SUCCESS) {
                            getData();
                        }else{
                            mAdapter.loadComplete();
                        }
                    }
                }, 500);
            }
        });
        mAdapter.setOnItemClickListener(new BaseRecyPRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions at or past mDatas.size() are ignored; column_id "1" opens
                // ArticleActivity and "2" opens VideoDetailActivity.
                if(position<=mDatas.size()-1) {
                    Intent intent = new Intent();
                    if(mDatas.get(position).column_id.equals("1")){
                        intent.setClass(MyCommentActivity.this, ArticleActivity.class);
                    }else if(mDatas.get(position).column_id.equals("2")) {
                        intent.setClass(MyCommentActivity.this, VideoDetailActivity.class);
                    }

                    Bundle b = new Bundle();
                    // Both target screens receive the item's article_id under the key "Id".
                    b.putInt("Id", mDatas.get(position).article_id);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    private void getData(){
        // The full-screen loading view is shown only while nothing has been loaded yet, and it is
        // looked up the first time that happens; the response callback hides it on every reply.
        if(mDatas.size()==0){
            if (loadingView == null) {
                loadingView = get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        Map<String,String> map = new HashMap<>();
        map.put("uid",TGGlobal.uid());
        map.put("token",TGGlobal.TOKEN());
        map.put("page",""+page);
        map.put("num",""+num);

        TGHttpClient.shareInstance.comNewsList(map,new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // The no-data panel appears only when page 0 comes back with a non-SUCCESS code,
                // for example COMPLETE for a user with no comments; a non-SUCCESS reply on a later
                // page keeps the loaded list visible.
                if(page==0&&code!=TGGlobal.SUCCESS){
                    rl_no_data.setVisibility(View.VISIBLE);//无数据显示
                }else{
                    rl_no_data.setVisibility(View.GONE);
                }
                if(code==TGGlobal.SUCCESS){
                    try {
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is rebuilt as a JSONObject from its string form. Every
                            // key is read with a throwing getter, so one missing key ends the loop
                            // and keeps only the items parsed before it.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());

                            News news = new News();
                            news.title = jsonObject.getString("title");
                            news.article_id = jsonObject.getInt("article_id");
                            news.push_date = jsonObject.getString("push_date");
                            news.hits = jsonObject.getInt("hits");
                            news.column_id = jsonObject.getString("column_id");
                            news.pit_type = jsonObject.getString("pit_type");
                            news.piturl = jsonObject.getString("piturl");
                            news.headimgurl = jsonObject.getString("headimgurl");
                            news.content = jsonObject.getString("content");
                            news.nickname = jsonObject.getString("nickname");

                            mDatas.add(news);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    // page advances even when parsing stopped early, so the next request asks for
                    // the following page; for example, after the first success page goes from 0 to
                    // 1.
                    page++;
                    mAdapter.stopLoadMore();
                }else if(code==TGGlobal.COMPLETE){
                    mAdapter.loadComplete();
                }else{
                    Log.d("app", msg);
                }
            }
        });
    }

    class MYCommentAdapter extends BaseRecyPRAdapter<News> {
        public MYCommentAdapter(Context context, RecyclerView mRecyclerView){
            super(context, mRecyclerView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_my_comment;
        }

        @Override
        public void onBindData(BaseViewHolder holder, int position) {

            // Rows are bound from the adapter's own mDataList, and nothing is bound while that
            // list is empty.
            if(mDataList != null && !mDataList.isEmpty()){
                News news = mDataList.get(position);

                CircleImageView mHeadImage = holder.getView(R.id.ivAvatar);
                // The avatar is requested only when headimgurl is non-empty, while the cover image
                // from piturl is always passed to the loader.
                if(!news.headimgurl.equals(""))
                    ImageLoaderUtils.displayAvatar(news.headimgurl,mHeadImage);
                TextView mNickname = holder.getView(R.id.nickname);
                TextView mTime = holder.getView(R.id.time);
                TextView mTitle = holder.getView(R.id.title);
                TextView mContent = holder.getView(R.id.content);

                mNickname.setText(news.nickname);
                mTime.setText(news.push_date);
                mTitle.setText(news.title);
                mContent.setText(news.content);

                ImageView imageView = holder.getView(R.id.ivLeftImg);
                ImageLoaderUtils.displayImage(news.piturl,imageView);
            }
        }
    }

}
