/*
 * Shows a paged list of videos for one category code and opens a tapped item in
 * VideoDetailActivity. The flow matches the article list: the code from newInstance arguments is
 * read in processLogic and lazyLoad, and getData requests page `page` with 5 items from
 * getVideoList. Each SUCCESS response is appended to mDatas as News objects with one thumbnail
 * URL, and then the page advances. lastCode from the latest response lets the delayed load-more
 * listener fetch again only after a SUCCESS. The retry view resets paging and reloads from the
 * first page.
 */
package com.dallelix.wztt.todaynews.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseMvpFragment;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.presenter.NewsListPresenter;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.todaynews.utils.SpaceItemDecoration;
import com.dallelix.wztt.todaynews.view.INewsListView;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Items are fetched directly through TGHttpClient, and the INewsListView callbacks further down
 * have empty bodies.
 */
public class VideoListFragment extends BaseMvpFragment<NewsListPresenter> implements INewsListView{
    @BindView(R.id.loadingView)
    LoadingFlashView loadingView;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    protected MyRecyViewAdapter mAdapter;
    private RelativeLayout rl_no_net;
    private TextView fresh;
    private String mTitleCode = "";
    /**
     * Accumulates videos from every page loaded so far. While it is empty, getData shows the
     * full-screen loader, and item clicks are bounded by its size.
     */
    protected List<News> mDatas = new ArrayList<>();
    /**
     * Zero-based page requested next. It rises by one on each SUCCESS response and returns to 0
     * when the retry view is tapped.
     */
    private int page = 0;
    private Handler handler = new Handler();
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    /**
     * Holds -1 until the first response arrives, so load-more cannot trigger a request before one
     * load has succeeded.
     */
    private int lastCode = -1;

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter(this);
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // ButterKnife binds loadingView, recyclerView and srl from this view before it is
        // returned.
        View v = inflater.inflate(R.layout.layout_recyclerview, null);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * The code is kept as a string in the arguments. getData parses it with Integer.parseInt, so a
     * non-numeric code throws NumberFormatException.
     */
    public static VideoListFragment newInstance(String code){
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data",code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        rl_no_net = get(R.id.rl_no_net);
        fresh= get(R.id.fresh);
    }

    @Override
    protected void processLogic() {
        initCommonRecyclerView(createAdapter(), null);
        mTitleCode = getArguments().getString("data");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MyRecyViewAdapter(getActivity(),recyclerView);
        // Adds a SpaceItemDecoration built with the adapter, and uses the default animator, which
        // keeps change animations on.
        recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), 8,mAdapter));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setData(mDatas);
    }

    protected VideoListFragment.MyRecyViewAdapter createAdapter() {
        mAdapter = new VideoListFragment.MyRecyViewAdapter(getActivity(),recyclerView);
        return mAdapter;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Reads the code again if it is still empty, so getData has a value even if processLogic
        // has not set it yet.
        if(TextUtils.isEmpty(mTitleCode)){
            mTitleCode = getArguments().getString("data");
        }
        // Builds a fresh presenter when the current one has no view attached.
        if(mvpPresenter.mvpView==null){
            mvpPresenter = createPresenter();
        }
        getData();
    }

    private void getData(){
        // Without a network, the retry layout is shown and getData returns without a request.
        if(!TGAppHelper.isNetworkAvailable()){
            rl_no_net.setVisibility(View.VISIBLE);
        }else{
            rl_no_net.setVisibility(View.GONE);
            // The large loader is shown only when the list is empty. Loads of later pages leave it
            // hidden.
            if(mDatas.size() == 0){
                if (loadingView == null) {
                    loadingView = get(R.id.loadingView);
                }
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showLoading();
            }
        // The page size is the literal 5 here rather than a field.
        TGHttpClient.shareInstance.getVideoList(Integer.parseInt(mTitleCode),page,5,new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                // The loader is hidden whatever the response code is.
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // Any code other than 1001 or 1003 is only logged. Because lastCode is then not
                // 1001, load-more stops requesting.
                if(code  == TGGlobal.SUCCESS){//返回码--1001新闻内容 1003--下拉更多没有数据了
                    try {
                        // Each video carries a single thumbnail string, piturl, instead of a list.
                        // A missing key throws JSONException, which stops the loop, and the
                        // earlier items remain in the list.
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            News news = new News();
                            news.title = jsonObject.getString("title");
                            news.piturl = jsonObject.getString("piturl");
                            news.article_id = jsonObject.getInt("article_id");
                            news.push_date = jsonObject.getString("push_date");
                            news.hits = jsonObject.getInt("hits");
                            news.region = jsonObject.getString("region");
                            mDatas.add(news);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after the try block, so a failed or empty parse still advances the
                    // page and releases load-more.
                    page++;
                    mAdapter.stopLoadMore();
                }else if(code == TGGlobal.COMPLETE){//下拉更多没有数据了
                    mAdapter.loadComplete();
                }else{
                    Log.d("app",msg);
                }
            }
        });
    }
    }

    @Override
    protected void setListener() {
        //网络触发
        fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts over from page 0 with an empty list, which also brings back the full
                // loader.
                page=0;
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
                getData();
            }
        });
        //下拉刷新
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is requested on swipe. The spinner is simply cleared 2000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        srl.setRefreshing(false);
                    }
                },2000);
            }
        });
        srl.setColorSchemeResources(R.color.main_red, R.color.main_red);

        //上拉加载监听
        mAdapter.setLoadMoreDataListener(new BaseRecyPRAdapter.LoadMoreDataListener() {
            @Override
            public void loadMoreData() {
                // After a 500 ms delay, another page is fetched only if the last response was
                // SUCCESS. Otherwise the adapter is marked complete.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(lastCode == TGGlobal.SUCCESS) {
                            getData();
                        }else{
                            mAdapter.loadComplete();
                        }
                    }
                },500);
            }
        });
        //item点击事件
        mAdapter.setOnItemClickListener(new BaseRecyPRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions outside mDatas are ignored. With 10 videos loaded, only positions 0 to
                // 9 open VideoDetailActivity.
                if (position <= mDatas.size() - 1){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VideoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("Id",mDatas.get(position).article_id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
    }

    @Override
    public void onGetNewsListSuccess(List<News> response) {

    }

    @Override
    public void onError() {

    }

    /**
     * Binds each News to R.layout.item_video, using piturl as the image.
     */
    class MyRecyViewAdapter extends BaseRecyPRAdapter<News>{

        public MyRecyViewAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.item_video;
        }

        @Override
        public void onBindData(BaseViewHolder holder, int position) {
            // Nothing is bound when the data list is null or empty.
            if(mDataList==null||mDataList.isEmpty()){
                return;
            }
            TextView mTitle = holder.getView(R.id.tvTitle);
            ImageView mVideo = holder.getView(R.id.video);
            TextView mHits = holder.getView(R.id.hits);
            TextView mPushDate = holder.getView(R.id.push_date);
            // URLs containing ".gif" are loaded by Glide as animated GIFs with source caching.
            // Everything else is loaded through ImageLoaderUtils.
            if( mDataList.get(position).piturl.contains(".gif")) {
                Glide.with(getActivity()).load(mDataList.get(position).piturl).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mVideo);
            }else {
                ImageLoaderUtils.displayImage(mDataList.get(position).piturl, mVideo);
            }
            mTitle.setText(""+mDataList.get(position).title);
            // The "" prefix turns the int hits into text, so setText does not treat it as a
            // resource id.
            mHits.setText(""+mDataList.get(position).hits);
            mPushDate.setText(mDataList.get(position).push_date);

        }
    }
}
