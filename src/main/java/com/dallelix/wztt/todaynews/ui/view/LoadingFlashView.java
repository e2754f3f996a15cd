/*
 * Builds its content in code, with no layout file: a vertical box holding a spinner and a grey
 * text, centred in the frame. showLoading and hideLoading switch the whole view and the spinner
 * together.
 */
package com.dallelix.wztt.todaynews.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Full-area loading indicator: a spinner over "正在加载...", visible between showLoading and
 * hideLoading.
 */
public class LoadingFlashView extends FrameLayout {

    private ProgressBar mProgressBar;

    public LoadingFlashView(Context context) {
        this(context, null);
    }

    public LoadingFlashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgressBar = new ProgressBar(context);
        box.addView(mProgressBar);
        TextView text = new TextView(context);
        text.setText("正在加载...");
        text.setTextColor(0xFF888888);
        box.addView(text);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Because the view is clickable, it takes taps while shown, so they do not reach views
        // beneath it.
        setClickable(true);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        // The spinner is set back to visible because hideLoading hides it as well as the view.
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mProgressBar.setVisibility(GONE);
        setVisibility(GONE);
    }
}
