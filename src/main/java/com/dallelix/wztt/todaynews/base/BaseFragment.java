package com.dallelix.wztt.todaynews.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base page: the view comes from loadViewLayout, then bindViews, processLogic and setListener run.
 * onVisible runs each time the page becomes visible to the user (a pager page selected, or shown
 * by a FragmentManager) while its views exist; lazyLoad runs once for each created view.
 */
public abstract class BaseFragment extends Fragment {

    private View mRootView;
    private boolean mLazyLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = loadViewLayout(inflater, container);
        bindViews(mRootView);
        processLogic();
        setListener();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mRootView != null && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mRootView != null && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
        mLazyLoaded = false;
    }

    protected void onVisible() {
        if (mRootView != null && !mLazyLoaded) {
            mLazyLoaded = true;
            lazyLoad();
        }
    }

    protected void lazyLoad() {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T get(int id) {
        return (T) mRootView.findViewById(id);
    }

    protected abstract View loadViewLayout(LayoutInflater inflater, ViewGroup container);

    protected abstract void bindViews(View view);

    protected abstract void processLogic();

    protected abstract void setListener();
}
