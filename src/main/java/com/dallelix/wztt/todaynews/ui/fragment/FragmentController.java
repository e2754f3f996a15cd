package com.dallelix.wztt.todaynews.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the main screen's three tabs (news, video, me) in one container and shows one at a time.
 * There is one controller: the activity that holds the container makes it, and any other activity
 * that asks gets that same one.
 */
public class FragmentController {

    private static FragmentController controller;

    private FragmentActivity mActivity;
    private int mContainerId;
    private FragmentManager mFragmentManager;
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * With reload, an activity that holds the container and is not the one the controller was made
     * for (a new main screen) gets a new controller with new fragments.
     */
    public static FragmentController getInstance(FragmentActivity activity, int containerId, boolean reload) {
        if (controller == null || (reload && controller.mActivity != activity
                && activity.findViewById(containerId) != null)) {
            controller = new FragmentController(activity, containerId);
        }
        return controller;
    }

    private FragmentController(FragmentActivity activity, int containerId) {
        mActivity = activity;
        mContainerId = containerId;
        mFragmentManager = activity.getSupportFragmentManager();
        mFragments.add(NewsFragment.newInstance(false));
        mFragments.add(NewsFragment.newInstance(true));
        mFragments.add(new MeFragment());

        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // fragments the manager restored for a recreated activity give way to the new ones
        for (Fragment fragment : mFragmentManager.getFragments()) {
            ft.remove(fragment);
        }
        for (Fragment fragment : mFragments) {
            ft.add(mContainerId, fragment);
            ft.hide(fragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows the fragment at position and hides the others. State loss is allowed, because other
     * screens switch the tab while the main screen is stopped.
     */
    public void showFragment(int position) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == position) {
                ft.show(mFragments.get(i));
            } else {
                ft.hide(mFragments.get(i));
            }
        }
        ft.commitAllowingStateLoss();
    }
}
