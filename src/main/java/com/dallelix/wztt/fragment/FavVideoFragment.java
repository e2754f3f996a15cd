/*
 * Lists the favourite videos of the uid held in TGGlobal page by page, each with one cover image,
 * and lets the user remove rows. getData posts uid, token, page and num to favVideoList, appends
 * the parsed News items to mDatas, and bumps page on success. Load-more repeats the request only
 * while lastCode is SUCCESS. A tap opens VideoDetailActivity with the item's id, and the delete
 * button sends cancleFav and removes the row locally. setListener uses mAdapter, so it needs
 * processLogic to have run.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseFragment;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.todaynews.utils.ImageLoaderUtils;
import com.dallelix.wztt.todaynews.utils.SpaceItemDecoration;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavVideoFragment extends BaseFragment {

    private RecyclerView mRecycler;

    private FavVideoAdapter mAdapter;

    /**
     * Shared by getData, which appends to it, and the click handler, which reads ids from it. It
     * is empty only before any row arrives or after all rows are deleted.
     */
    private List<News> mDatas = new ArrayList<>();

    private Handler handler = new Handler();

    private SwipeRefreshLayout srl;
    /**
     * Zero-based index of the next page to request. It only increases, and only on SUCCESS.
     */
    private int page = 0;
    private int num = 10;
    /**
     * Holds the latest response code. Its starting value of -1 makes an early load-more finish
     * instead of fetching.
     */
    private int lastCode = -1;
    private RelativeLayout rl_no_data;
    private LoadingFlashView loadingView;

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_fav_video, null);
    }

    @Override
    protected void bindViews(View view) {
        srl = get(R.id.srl);
        mRecycler = get(R.id.recy_fav_video);
        rl_no_data = get(R.id.rl_no_data);
    }

    @Override
    protected void processLogic() {
        // Fires the first request before the adapter is created below. The handler touches
        // mAdapter when the reply comes in.
        getData();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mAdapter = new FavVideoAdapter(getActivity(), mRecycler);
        mRecycler.addItemDecoration(new SpaceItemDecoration(getActivity(), 8, mAdapter));
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycler.setAdapter(mAdapter);
        mAdapter.setData(mDatas);
    }

    @Override
    protected void setListener() {
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The refresh gesture only hides the spinner after two seconds. Data and page are
                // left as they are.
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
                // Waits 500 ms, then either loads page number page or, if the last code was not
                // SUCCESS, marks loading as complete.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (lastCode == TGGlobal.SUCCESS) {
                            getData();
                        }else {
                            mAdapter.loadComplete();
                        }
                    }
                }, 500);
            }
        });

        mAdapter.setOnItemClickListener(new BaseRecyPRAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against a position with no matching item, such as 10 when the list has 10
                // entries.
                if (position <= mDatas.size() - 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VideoDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The clicked item's article_id goes into the bundle under "Id".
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
        // The loading view is shown only while the list is empty, and the first call is always one
        // of those, so loadingView is set before the handler hides it.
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
        TGHttpClient.shareInstance.favVideoList(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                loadingView.setVisibility(View.GONE);
                lastCode = code;
                // Only a failure on page 0 shows the no-data layout. Any reply on a later page
                // hides it.
                if (page == 0 && code != TGGlobal.SUCCESS) {
                    rl_no_data.setVisibility(View.VISIBLE);
                } else {
                    rl_no_data.setVisibility(View.GONE);
                }
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // Parsing stops at the first JSONException. Items added before it remain,
                        // and page still advances.
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                            News news = new News();
                            news.title = jsonObject.getString("title");
                            // Video entries carry a single piturl string rather than a list of
                            // URLs.
                            news.piturl = jsonObject.getString("piturl");
                            news.article_id = jsonObject.getInt("article_id");
                            news.push_date = jsonObject.getString("push_date");
                            news.hits = jsonObject.getInt("hits");
                            mDatas.add(news);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

    class FavVideoAdapter extends BaseRecyPRAdapter<News> {
        public FavVideoAdapter(Context context, RecyclerView recyclerView) {
            super(context, recyclerView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_video_fav;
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
            ImageView mVideo = holder.getView(R.id.video);
            TextView mHits = holder.getView(R.id.hits);
            TextView mPushDate = holder.getView(R.id.push_date);
            // A cover URL containing ".gif" is loaded as an animated GIF with its source cached on
            // disk. Any other URL goes through ImageLoaderUtils.
            if (mDataList.get(position).piturl.contains(".gif")) {
                Glide
                        .with(getActivity())
                        .load(mDataList.get(position).piturl)
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(mVideo);
            } else {
                ImageLoaderUtils.displayImage(mDataList.get(position).piturl, mVideo);
            }
            // Concatenating with "" shows a null title as the text "null" instead of passing null
            // to setText.
            mTitle.setText("" + mDataList.get(position).title);
            mHits.setText(mDataList.get(position).hits + "");
            mPushDate.setText(mDataList.get(position).push_date);
            TextView mDel = holder.getView(R.id.tv_del);
            // The listener captures position at bind time. After a removal, later rows are rebound
            // so their indices stay correct. For example, with 3 rows and row 0 deleted, rows 0 to
            // 1 are rebound. Deleting row 2 needs no range update.
            mDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the removal request, then updates the list immediately whatever the
                    // server answers.
                    cancleFav(mDataList.get(position).article_id);
                    mDataList.remove(position);
                    notifyItemRemoved(position);
                    if (position != mDataList.size()) {
                        notifyItemRangeChanged(position, mDataList.size() - position);
                    }
                    if (mDataList.size() == 0) {
                        rl_no_data.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Posts uid, token and article_id to cancleFav. The server's message is shown as a toast only
     * when the code is SUCCESS.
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
