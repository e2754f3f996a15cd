package com.dallelix.wztt.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Sets up the screen's web view for the h5 pages: the constructor takes the page, commonWB turns
 * JavaScript on, adds the ShareJavaScriptObject bridge as "android", shows the loading view until
 * the page has finished, and loads the url.
 */
public class WBUtils {

    public static final String JS_BRIDGE_NAME = "android";

    private static Activity mActivity;
    private static WebView mWebView;
    private static String mUrl;
    private static LoadingFlashView mLoadingView;

    public WBUtils(Activity activity, WebView webView, String url, LoadingFlashView loadingView) {
        mActivity = activity;
        mWebView = webView;
        mUrl = url;
        mLoadingView = loadingView;
    }

    public static void commonWB() {
        final LoadingFlashView loadingView = mLoadingView;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new ShareJavaScriptObject(mActivity, mWebView), JS_BRIDGE_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (loadingView != null) {
                    loadingView.showLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
            }
        });
        if (loadingView != null) {
            loadingView.showLoading();
        }
        mWebView.loadUrl(mUrl);
    }
}
