/*
 * Shows the user's favourites in two swipeable pages, news at index 0 and video at index 1, under
 * a pair of tab labels with underline bars. The selected tab gets main_red text and a main_red
 * bar. The other tab gets me_1_title text and a divider-coloured bar. Tapping a tab moves the
 * ViewPager, and PageListener repaints the tabs whenever a page is selected, so swipes and taps
 * end in the same colours.
 */
package com.dallelix.wztt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.fragment.FavNewsFragment;
import com.dallelix.wztt.fragment.FavVideoFragment;
import com.dallelix.wztt.todaynews.base.BaseActivity;

public class MyFavActivity extends BaseActivity { //我的收藏


    /**
     * Tab labels; mNews pairs with page 0 and mVideo with page 1.
     */
    private TextView mBack,mNews,mVideo;
    private LinearLayout mllNews,mllVideo;
    /**
     * Underline bars under the two tabs, recoloured together with the labels.
     */
    private View mNLine,mVLine;
    private ViewPager pager;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_fav);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mllNews = get(R.id.ll_news);
        mllVideo = get(R.id.ll_video);
        mNews = get(R.id.news);
        mVideo = get(R.id.video);
        mNLine = get(R.id.line);
        mVLine = get(R.id.line2);
        pager = get(R.id.pager);

    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        App.getInstance().addActivity(this);
        // Paints the news tab as selected to match the pager's first page.
        mNews.setTextColor(getResources().getColor(R.color.main_red));
        mVideo.setTextColor(getResources().getColor(R.color.me_1_title));

        mNLine.setBackgroundColor(getResources().getColor(R.color.main_red));
        mVLine.setBackgroundColor(getResources().getColor(R.color.divider));

        pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        pager.setOnPageChangeListener(new PageListener());
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mllNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // applies the same colours; recolouring here directly keeps the tabs right even
                // when the tapped page is already showing.
                pager.setCurrentItem(0);
                mNews.setTextColor(getResources().getColor(R.color.main_red));
                mVideo.setTextColor(getResources().getColor(R.color.me_1_title));

                mNLine.setBackgroundColor(getResources().getColor(R.color.main_red));
                mVLine.setBackgroundColor(getResources().getColor(R.color.divider));

            }
        });

        mllVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the news tab: moves to page 1 and highlights the video label and bar.
                pager.setCurrentItem(1);
                mNews.setTextColor(getResources().getColor(R.color.me_1_title));
                mVideo.setTextColor(getResources().getColor(R.color.main_red));

                mNLine.setBackgroundColor(getResources().getColor(R.color.divider));
                mVLine.setBackgroundColor(getResources().getColor(R.color.main_red));

            }
        });
    }


    //监听器
    public class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

            // Only indices 0 and 1 occur because getCount returns 2; each case highlights one tab
            // and dims the other.
            switch (i){
                case 0:
                    mNews.setTextColor(getResources().getColor(R.color.main_red));
                    mVideo.setTextColor(getResources().getColor(R.color.me_1_title));

                    mNLine.setBackgroundColor(getResources().getColor(R.color.main_red));
                    mVLine.setBackgroundColor(getResources().getColor(R.color.divider));
                    break;
                case 1:
                    mNews.setTextColor(getResources().getColor(R.color.me_1_title));
                    mVideo.setTextColor(getResources().getColor(R.color.main_red));

                    mNLine.setBackgroundColor(getResources().getColor(R.color.divider));
                    mVLine.setBackgroundColor(getResources().getColor(R.color.main_red));
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    //FragmentAdapter
    public class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Builds a new fragment for the requested page; positions other than 0 and 1 give
            // null, but getCount limits the pager to those two. FragmentPagerAdapter calls this
            // only when its fragment manager holds no fragment for that page yet.
            Fragment frag = null;
            if (position == 0) {
                frag = new FavNewsFragment();
            } else if(position == 1){
                frag = new FavVideoFragment();
            }
            return frag;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
