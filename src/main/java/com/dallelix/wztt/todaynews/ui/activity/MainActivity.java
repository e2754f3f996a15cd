/*
 * Main screen with three bottom tabs over pages that a FragmentController places in
 * R.id.fl_content. processLogic starts on page 0. A tab click normally switches both page and tab.
 * The third tab first calls TGGlobal.userJump, and when that returns false the previous tab is
 * checked again. A static reference to the live instance lets other code mark the news or video
 * tab without changing the page.
 */
package com.dallelix.wztt.todaynews.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.fragment.FragmentController;
import com.dallelix.wztt.utils.TGGlobal;

/**
 * The launcher: bottom tabs news / video / me over the fragments of FragmentController.
 */
public class MainActivity extends BaseActivity {

    /**
     * This reference is set in processLogic and cleared in onDestroy only if it still points to
     * this instance, so a newer instance's reference survives an older one's destruction.
     */
    private static MainActivity mInstance;

    /**
     * Indices 0, 1 and 2 are passed unchanged to showFragment, so tab order matches page order.
     */
    private RadioButton[] mTabs = new RadioButton[3];
    private FragmentController mController;
    /**
     * Index of the checked tab, kept so a refused click on the third tab can restore it.
     */
    private int mCurrent = 0;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void bindViews() {
        mTabs[0] = get(R.id.rb_news);
        mTabs[1] = get(R.id.rb_video);
        mTabs[2] = get(R.id.rb_me);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        mInstance = this;
        App.getInstance().addActivity(this);
        mController = FragmentController.getInstance(this, R.id.fl_content, true);
        mController.showFragment(0);
        checkTab(0);
    }

    @Override
    protected void setListener() {
        for (int i = 0; i < mTabs.length; i++) {
            final int index = i;
            mTabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 未登录时"我的"转到登录页，选中的仍是原来的页签
                    if (index == 2 && !TGGlobal.userJump()) {
                        // The click has already checked the third button, so checking mCurrent
                        // again puts the selection back.
                        checkTab(mCurrent);
                        return;
                    }
                    mController.showFragment(index);
                    checkTab(index);
                }
            });
        }
    }

    /**
     * Checks the tab at index and marks its text; the fragment is switched by the caller.
     */
    private void checkTab(int index) {
        mCurrent = index;
        mTabs[index].setChecked(true);
        for (int i = 0; i < mTabs.length; i++) {
            // The selected index gets main_red text, and the other two get me_1_title.
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.main_red : R.color.me_1_title));
        }
    }

    /**
     * Only the tab's look changes; the page shown stays as it is. Nothing happens when no
     * MainActivity is alive.
     */
    public static void selectNewsTab() {
        if (mInstance != null) {
            mInstance.checkTab(0);
        }
    }

    public static void selectVideoTab() {
        if (mInstance != null) {
            mInstance.checkTab(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired here so the statistics service can count
        // time spent on this screen.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
