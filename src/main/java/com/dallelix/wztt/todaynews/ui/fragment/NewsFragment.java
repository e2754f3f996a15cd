/*
 * Builds one tab of the main screen from the server's category list. The categories arrive as JSON
 * and fill two parallel lists of ids and names. Those lists drive both the pager (one list
 * fragment per id, news or video by the argument) and a scrolling row of title views, which
 * selectTitle keeps in step. The fetch runs when the view is set up with no categories yet; a
 * loading flag keeps only one request out at a time.
 */
package com.dallelix.wztt.todaynews.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.activity.HotNewsActivity;
import com.dallelix.wztt.activity.SearchActivity;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.base.BaseFragment;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news tab, or with "video" the video tab: a row of category titles over a pager with one list
 * page per category from the server.
 */
public class NewsFragment extends BaseFragment {

    private TextView mSearch;
    private TextView mHot;
    private HorizontalScrollView mTitleScroll;
    private LinearLayout mTitles;
    private ViewPager mViewPager;

    private boolean mVideo;
    private boolean mLoading = false;
    /**
     * These are parallel lists: index i is page i, title view i and entry i of the response. They
     * live on the fragment, so a rebuilt view reuses them without a new request.
     */
    private List<String> mIds = new ArrayList<>();
    private List<String> mNames = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;

    public static NewsFragment newInstance(boolean video) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("video", video);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_news_tab, null);
    }

    @Override
    protected void bindViews(View view) {
        mSearch = get(R.id.tv_search);
        mHot = get(R.id.tv_hot);
        mTitleScroll = get(R.id.hsv_titles);
        mTitles = get(R.id.ll_titles);
        mViewPager = get(R.id.view_pager);
    }

    @Override
    protected void processLogic() {
        mVideo = getArguments().getBoolean("video");
        // 24小时热闻只有新闻
        mHot.setVisibility(mVideo ? View.GONE : View.VISIBLE);
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager calls this only for pages it has not yet created; each page gets its
                // category id.
                if (mVideo) {
                    return VideoListFragment.newInstance(mIds.get(position));
                }
                return NewsListFragment.newInstance(mIds.get(position));
            }

            @Override
            public int getCount() {
                return mIds.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mNames.get(position);
            }
        };
        mViewPager.setAdapter(mAdapter);
        if (mIds.size() == 0) {
            getCategories();
        } else {
            showTitles();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // 分类没取到时，每次显示这一页签都再取一次
        if (mIds.size() == 0) {
            getCategories();
        }
    }

    private void getCategories() {
        // A second call while a request is out does nothing. The flag is cleared in the callback
        // whether the request worked or not.
        if (mLoading) {
            return;
        }
        mLoading = true;
        TGResponseHandler<String> handler = new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                mLoading = false;
                // The empty check keeps a late response from appending a second copy of the
                // categories.
                if (code == TGGlobal.SUCCESS && mIds.size() == 0) {
                    try {
                        // Example: [{"id":3,"name":"A"},{"id":7,"name":"B"}] gives ids "3","7" and
                        // names "A","B", so two pages. A malformed entry stops the loop, but the
                        // entries read before it stay and are shown.
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = String.valueOf(jsonObject.getInt("id"));
                            String name = jsonObject.getString("name");
                            mIds.add(id);
                            mNames.add(name);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showTitles();
                } else {
                    Log.d("app", msg);
                }
            }
        };
        if (mVideo) {
            TGHttpClient.shareInstance.getCategoryList_video("20", handler);
        } else {
            TGHttpClient.shareInstance.getCategoryList("20", handler);
        }
    }

    private void showTitles() {
        // The response can arrive after the fragment has left its activity. Then nothing is drawn,
        // but the lists stay filled for when the view is set up again.
        if (getActivity() == null) {
            return;
        }
        // The row is rebuilt from scratch, so calling this twice leaves no duplicate titles.
        mTitles.removeAllViews();
        for (int i = 0; i < mNames.size(); i++) {
            final int position = i;
            TextView title = new TextView(getActivity());
            title.setText(mNames.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Converts 12 dp to pixels, truncated: at density 2.0 this is 24 px on each side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            title.setPadding(padding, 0, padding, 0);
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTitles.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Tells the pager the page count changed, then colours and scrolls to the current page's
        // title, since no page-change event fires for the page already shown.
        mAdapter.notifyDataSetChanged();
        selectTitle(mViewPager.getCurrentItem());
    }

    /**
     * Marks the title of the page shown and scrolls it towards the middle of the row.
     */
    private void selectTitle(int position) {
        for (int i = 0; i < mTitles.getChildCount(); i++) {
            TextView title = (TextView) mTitles.getChildAt(i);
            title.setTextColor(getResources().getColor(i == position ? R.color.main_red : R.color.me_1_title));
        }
        View selected = mTitles.getChildAt(position);
        if (selected != null) {
            // Centres the title by taking its left edge minus half the spare width. Example: left
            // 500, a title 100 wide and a row 400 wide give 500 - 150 = 350. For the first titles
            // the value is negative, and the scroll view stays at its start.
            mTitleScroll.smoothScrollTo(selected.getLeft() - (mTitleScroll.getWidth() - selected.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void setListener() {
        // Swipes recolour the titles. Title taps go the other way through setCurrentItem, which in
        // turn fires this when the page changes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTitle(position);
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        mHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), HotNewsActivity.class);
                startActivity(intent);
            }
        });
    }
}
