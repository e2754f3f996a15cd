/*
 * Shared base for screens. Subclasses fill in the four abstract steps that onCreate calls, and can
 * use a typed view lookup. They also get one reusable progress dialog, which other code such as
 * ShareUtil can show and close through the public methods, and which is closed again on destroy.
 */
package com.dallelix.wztt.todaynews.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base screen: onCreate sets the layout, looks up the views, runs the screen's logic and then
 * attaches its listeners, in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadViewLayout must call setContentView, or the lookups in bindViews return null.
        loadViewLayout();
        bindViews();
        processLogic(savedInstanceState);
        setListener();
    }

    protected abstract void loadViewLayout();

    protected abstract void bindViews();

    protected abstract void processLogic(Bundle savedInstanceState);

    protected abstract void setListener();

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T get(int id) {
        return (T) findViewById(id);
    }

    public void showProgressDialog() {
        // The dialog is created on first use and then reused, so each activity has at most one.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("加载中...");
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // A second call while the dialog is showing does nothing, and no dialog is shown once the
        // activity is finishing.
        if (!mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        dismissProgressDialog();
        super.onDestroy();
    }
}
