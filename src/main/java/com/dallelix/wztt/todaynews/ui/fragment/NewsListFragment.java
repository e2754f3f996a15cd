/*
 * Shows a paged list of articles for one category code and opens a tapped article in
 * ArticleActivity. newInstance stores the code in the arguments, processLogic and lazyLoad read it
 * back, and getData requests page `page` of `num` items from TGHttpClient. Each SUCCESS response
 * is parsed into News objects appended to mDatas, which the inner adapter renders, and then
 * advances `page`. The code of the latest response is kept in lastCode, and the delayed load-more
 * listener fetches again only while it equals SUCCESS. The no-network retry view resets paging and
 * reloads from the first page.
 */
package com.dallelix.wztt.todaynews.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallelix.wztt.R;
import com.dallelix.wztt.activity.ArticleActivity;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseMvpFragment;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.presenter.NewsListPresenter;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.todaynews.view.INewsListView;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data comes from TGHttpClient inside getData, and the INewsListView callbacks at the end of this
 * class have empty bodies.
 */
public class NewsListFragment extends BaseMvpFragment<NewsListPresenter> implements INewsListView{
    @BindView(R.id.loadingView)
    LoadingFlashView loadingView;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    protected MyRecyViewAdapter mAdapter;
    /**
     * Collects every News parsed so far across pages. Its size decides whether the full-screen
     * loader is shown and bounds which item clicks open an article.
     */
    protected List<News> mDatas = new ArrayList<>();
    private String mTitleCode = "";
    /**
     * Zero-based page index sent with each request. It is incremented only after a SUCCESS
     * response and reset to 0 by the retry view, so after two successful loads the next request
     * asks for page 2.
     */
    private int page = 0;
    private int num = 5;
    private Handler handler = new Handler();
    LinearLayoutManager linearLayoutManager;
    private RelativeLayout rl_no_net;
    private TextView fresh;
    /**
     * Holds -1 until the first response arrives. Because -1 is not SUCCESS, load-more does not
     * fetch before an initial load has succeeded.
     */
    private int lastCode = -1;


    /**
     * The code is stored under "data". getData later runs it through Integer.parseInt, so it must
     * be a decimal integer string or a NumberFormatException is thrown.
     */
    public static NewsListFragment newInstance(String code) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected NewsListPresenter createPresenter() {
        return new NewsListPresenter(this);
    }
    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, and ButterKnife fills the @BindView fields from this view
        // before it is returned to the base class.
        View v = inflater.inflate(R.layout.layout_recyclerview, null);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    protected void bindViews(View view) {
        // These two views are looked up with get rather than @BindView.
        rl_no_net = get(R.id.rl_no_net);
        fresh= get(R.id.fresh);
    }

    @Override
    protected void processLogic() {
        initCommonRecyclerView(createAdapter(), null);
        mTitleCode = getArguments().getString("data");

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MyRecyViewAdapter(getActivity(), recyclerView);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setData(mDatas);
    }


    protected MyRecyViewAdapter createAdapter() {
        mAdapter = new MyRecyViewAdapter(getActivity(),recyclerView);
        return mAdapter;
    }


    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Reads the code again if it is still empty, so that getData has a value even when
        // processLogic has not yet set it.
        if(TextUtils.isEmpty(mTitleCode)){
            mTitleCode = getArguments().getString("data");
        }
        // Replaces the presenter when it has no view reference.
        if(mvpPresenter.mvpView==null){
            mvpPresenter = createPresenter();
        }
        getData();
    }
    private void getData(){
        // With no network, only the retry layout is shown and no request is made.
        if(!TGAppHelper.isNetworkAvailable()){
            rl_no_net.setVisibility(View.VISIBLE);
        }else{
            rl_no_net.setVisibility(View.GONE);
            // The full-screen loader appears only while the list is empty, that is, on the first
            // page or after a retry. Later pages leave it hidden.
            if(mDatas.size()==0){
                if (loadingView == null) {
                    loadingView = get(R.id.loadingView);
                }
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showLoading();
            }
        TGHttpClient.shareInstance.getArticleList( Integer.parseInt(mTitleCode), page,num,new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                // The loader is hidden for every response code, not only for SUCCESS.
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // 1001 means items were returned. 1003 means there are no more pages. Any other
                // code is only logged, and lastCode then blocks further load-more.
                if(code == TGGlobal.SUCCESS){
                    try {
                            // Each element is converted to its string form and parsed again as a
                            // JSONObject. A missing key throws JSONException, which ends the loop,
                            // but items already added stay in mDatas.
                            JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            News news = new News();
                            news.title = jsonObject.getString("title");
                            news.article_id = jsonObject.getInt("article_id");
                            news.push_date = jsonObject.getString("push_date");
                            news.hits = jsonObject.getInt("hits");
                            news.region = jsonObject.getString("region");
                            news.sc_catid = jsonObject.getInt("sc_catid");
                            JSONArray array = jsonObject.getJSONArray("piturl_list");
                            List<String> list = new ArrayList<>();
                            for (int j = 0; j < array.length() ; j++) {
                                list.add(array.get(j).toString());
                            }
                            news.PICTURL = list;
                            mDatas.add(news);
                        }
                    }  catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This runs after the try block, so the page still advances and load-more is
                    // released even when parsing stopped early or the array was empty.
                    page++;
                    mAdapter.stopLoadMore();

                }else if(code == TGGlobal.COMPLETE){//下拉更多没有数据了
                    // Marks the adapter as having no further pages.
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
                // Returns to page 0 and empties the list, so getData shows the full loader again
                // and refills the list from the start.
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
                // The swipe gesture sends no request. It only clears the spinner after 2000 ms.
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
                // After 500 ms the code of the latest response is checked. SUCCESS fetches the
                // next page, while COMPLETE, any error code, or the initial -1 ends load-more.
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

                // Only positions inside mDatas open an article. For example, with 5 items loaded,
                // positions 0 to 4 respond and any higher position is ignored.
                if (position <= mDatas.size() - 1){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ArticleActivity.class);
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
     * Binds each News to R.layout.item_article, choosing the picture layout from the size of its
     * PICTURL list.
     */
    class MyRecyViewAdapter extends BaseRecyPRAdapter<News>{
        public MyRecyViewAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int type) {
          return R.layout.item_article;
        }

        @Override
        public void onBindData(BaseViewHolder holder, int position) {
            // Returns early when there is nothing to bind.
            if(mDataList==null||mDataList.isEmpty()){
                return;
            }
            TextView mTitle = holder.getView(R.id.tvTitle);
            TextView mHits = holder.getView(R.id.hits);
            TextView mPushDate = holder.getView(R.id.push_date);
            mTitle.setText(mDataList.get(position).title);
            // hits is an int, and prefixing "" makes it a String. Without it, setText(int) would
            // treat the number as a resource id.
            mHits.setText(""+mDataList.get(position).hits);
            mPushDate.setText(mDataList.get(position).push_date);
             RelativeLayout rlRightImg = holder.getView(R.id.rlRightImg);
             LinearLayout llCenterImg = holder.getView(R.id.llCenterImg);

             // Only lists of exactly 1 or 3 pictures are laid out. For any other count, both
             // containers are hidden.
             if(mDataList.get(position).PICTURL.size() == 1) {
                 rlRightImg.setVisibility(View.VISIBLE);
                 llCenterImg.setVisibility(View.GONE);
                ImageView imageView = holder.getView(R.id.ivRightImg1);
                // A URL containing ".gif" anywhere is loaded by Glide as an animated GIF, with the
                // source data cached on disk. Other URLs go through ImageLoaderUtils. The
                // three-picture layout always uses ImageLoaderUtils.
                if( mDataList.get(position).PICTURL.get(0).contains(".gif")) {
                    Glide.with(getActivity()).load(mDataList.get(position).PICTURL.get(0)).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
                }else {
                    ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(0), imageView);
                }
             }else if(mDataList.get(position).PICTURL.size() == 3){
                 rlRightImg.setVisibility(View.GONE);
                 llCenterImg.setVisibility(View.VISIBLE);
                 ImageView oneImg = holder.getView(R.id.iv_one);
                 ImageView twoImg = holder.getView(R.id.iv_two);
                 ImageView threeImg = holder.getView(R.id.iv_three);
                 ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(0),oneImg);
                 ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(1),twoImg);
                 ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(2),threeImg);
             }else{
                 rlRightImg.setVisibility(View.GONE);
                 llCenterImg.setVisibility(View.GONE);
             }

        }
    }
}
