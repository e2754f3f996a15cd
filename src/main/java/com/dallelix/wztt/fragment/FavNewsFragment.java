/*
 * Shows the favourite articles of the uid held in TGGlobal as a paged list, and lets the user
 * remove each one. getData sends uid, token, page and num to favNewsList, turns the returned JSON
 * array into News objects appended to mDatas, and advances page on success. The adapter's
 * load-more callback calls getData again only while the previous response was a success. Tapping a
 * row opens ArticleActivity with the article id, and a row's delete button calls cancleFav and
 * then drops the row locally. setListener uses mAdapter, which processLogic creates, so it needs
 * processLogic to have run first.
 */
package com.dallelix.wztt.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallelix.wztt.R;
import com.dallelix.wztt.activity.ArticleActivity;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseFragment;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavNewsFragment extends BaseFragment {

    private RecyclerView mRecycler;

    private FavNewsAdapter mAdapter;

    /**
     * Backing list handed to the adapter in processLogic. getData appends to it, and whether it is
     * empty decides if the full-screen loading view is shown.
     */
    private List<News> mDatas = new ArrayList<>();
    private RelativeLayout rl_no_data;

    private Handler handler = new Handler();

    private SwipeRefreshLayout srl;
    /**
     * Zero-based page index sent with each request. It grows by one only after a SUCCESS response,
     * so after pages 0 and 1 succeed the next request asks for page 2.
     */
    private int page = 0;
    private int num = 10;
    /**
     * Code of the latest favNewsList response. It stays -1 until the first reply, so a load-more
     * before then ends loading instead of fetching.
     */
    private int lastCode = -1;
    private LoadingFlashView loadingView;

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_fav_news, null);
    }

    @Override
    protected void bindViews(View view) {
        srl = get(R.id.srl);
        mRecycler = get(R.id.recy_fav_news);
        rl_no_data = get(R.id.rl_no_data);
    }

    @Override
    protected void processLogic() {
        // The request starts before the adapter exists, and its response handler calls mAdapter,
        // so it relies on the reply being delivered after the lines below have run.
        getData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mAdapter = new FavNewsAdapter(getActivity(), mRecycler);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(mAdapter);
        mAdapter.setData(mDatas);
    }

    @Override
    protected void setListener() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh only hides the spinner after 2000 ms. It neither resets page nor
                // reloads mDatas.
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
                // After a 500 ms delay, the next page is fetched only if the last response was
                // SUCCESS. After COMPLETE, after any other code, or before the first reply
                // (lastCode -1), the adapter is told that loading has finished.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (lastCode == TGGlobal.SUCCESS) {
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
                // Ignores positions beyond the data, for example position 10 when mDatas holds 10
                // items.
                if (position <= mDatas.size() - 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ArticleActivity.class);
                    Bundle bundle = new Bundle();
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

    private void getData() {
        // Only a load with nothing yet shown gets the full-screen loading view. The first call
        // always has an empty list, so loadingView is looked up before any response handler hides
        // it.
        if (mDatas.size() == 0) {
            if (loadingView == null) {
                loadingView = get(R.id.loadingView);
            }
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }

        Map map = new HashMap();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("page", page + "");
        map.put("num", num + "");
        TGHttpClient.shareInstance.favNewsList(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // The empty-state layout appears only when page 0 fails. A non-success on a later
                // page, such as COMPLETE after two pages, hides it and leaves the loaded rows
                // visible.
                if (page == 0 && code != TGGlobal.SUCCESS) {
                    rl_no_data.setVisibility(View.VISIBLE);
                } else {
                    rl_no_data.setVisibility(View.GONE);
                }
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // Each array element becomes a News. A JSONException stops the loop but
                        // keeps the rows already added, and page still advances below.
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is parsed again from its string form to get a
                            // JSONObject.
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            News news = new News();
                            news.title = jsonObject.getString("title");
                            news.article_id = jsonObject.getInt("article_id");
                            news.push_date = jsonObject.getString("push_date");
                            news.hits = jsonObject.getInt("hits");
                            news.column_id = jsonObject.getString("column_id");
                            // piturl_list becomes PICTURL, and its size picks the row layout in
                            // onBindData.
                            JSONArray piturlList = jsonObject.getJSONArray("piturl_list");
                            List<String> list = new ArrayList<String>();
                            for (int j = 0; j < piturlList.length(); j++) {
                                list.add(piturlList.get(j).toString());
                            }
                            news.PICTURL = list;
                            mDatas.add(news);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // page moves on after any SUCCESS, even one whose array added no rows.
                    page++;
                    mAdapter.stopLoadMore();
                } else if(code == TGGlobal.COMPLETE) {
                    mAdapter.loadComplete();
                }else {
                    Log.d("app", msg);
                }
            }

        });
    }

    /**
     * Binds News rows to item_article_fav, reading from the mDataList given through setData.
     */
    class FavNewsAdapter extends BaseRecyPRAdapter<News> {
        public FavNewsAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_article_fav;
        }

        @Override
        public void onBindData(BaseViewHolder holder, final int position) {
            if (mDataList == null) {
                return;
            }
            if (mDataList.isEmpty()) {
                return;
            }
            TextView mTitle = holder.getView(R.id.tvTitle);
            TextView mHits = holder.getView(R.id.hits);
            TextView mPushDate = holder.getView(R.id.push_date);
            mTitle.setText(mDataList.get(position).title);
            mHits.setText(mDataList.get(position).hits + "");
            mPushDate.setText(mDataList.get(position).push_date);
            RelativeLayout rlRightImg = holder.getView(R.id.rlRightImg);
            LinearLayout llCenterImg = holder.getView(R.id.llCenterImg);
            // Only lists of exactly one or three URLs are drawn. Any other size hides both
            // containers.
            if (mDataList.get(position).PICTURL.size() == 1) {
                rlRightImg.setVisibility(View.VISIBLE);
                llCenterImg.setVisibility(View.GONE);
                ImageView iv = holder.getView(R.id.ivRightImg1);
                // URLs containing ".gif" go through Glide as animated GIFs with the source data
                // cached on disk. Other URLs use ImageLoaderUtils.
                if (mDataList.get(position).PICTURL.get(0).contains(".gif")) {
                    Glide
                            .with(getActivity())
                            .load(mDataList.get(position).PICTURL.get(0))
                            .asGif()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(iv);
                } else {
                    ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(0), iv);
                }
            } else if (mDataList.get(position).PICTURL.size() == 3) {
                rlRightImg.setVisibility(View.GONE);
                llCenterImg.setVisibility(View.VISIBLE);
                ImageView iv_one = holder.getView(R.id.iv_one);
                ImageView iv_two = holder.getView(R.id.iv_two);
                ImageView iv_three = holder.getView(R.id.iv_three);
                ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(0), iv_one);
                ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(1), iv_two);
                ImageLoaderUtils.displayImage(mDataList.get(position).PICTURL.get(2), iv_three);
            } else {
                rlRightImg.setVisibility(View.GONE);
                llCenterImg.setVisibility(View.GONE);
            }
            TextView mDel = holder.getView(R.id.tv_del);
            // position is the index at bind time. Removing a row shifts later rows up, so
            // notifyItemRangeChanged rebinds them and their listeners capture the new indices. For
            // example, with 5 rows and position 2 deleted, size becomes 4 and rows 2 to 3 are
            // rebound. Deleting the last row (position 4) skips the range call.
            mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server request is sent with the id first, and the row is removed at once
                    // without waiting for its result.
                    cancleFav(mDataList.get(position).article_id);
                    mDataList.remove(position);
                    notifyItemRemoved(position);
                    if (position != mDataList.size()) {
                        notifyItemRangeChanged(position, mDataList.size() - position);
                    }
                    // Removing the last remaining row brings back the empty-state layout.
                    if (mDataList.size() == 0) {
                        rl_no_data.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Asks the server to drop one favourite by article id. A toast shows the server's message only
     * on SUCCESS, and other codes produce nothing.
     */
    public void cancleFav(int article_id) {
        Map map = new HashMap();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("article_id", article_id + "");
        TGHttpClient.shareInstance.cancleFav(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    TGAppHelper.showToastShort(msg);
                }
            }

        });
    }
}
