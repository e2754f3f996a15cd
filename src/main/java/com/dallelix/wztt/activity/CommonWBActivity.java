package com.dallelix.wztt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.mutils.MMessageAct;
import com.dallelix.wztt.mutils.ShareUtil;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.todaynews.ui.fragment.FragmentController;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.utils.ImageUtils;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.WBUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

/**
 * Hosts a web page given by the "title" and "url" extras. While resumed, it reacts to this app's
 * broadcasts by sharing, opening other screens, or finishing.
 */
public class CommonWBActivity extends BaseActivity {

    private TextView mBack, mTitle;
    private WebView webView;

    private String title_str = "";
    private String baseUrl = "";
    private static final String TAG = CommonWBActivity.class.getSimpleName();

    private LoadingFlashView loadingView;
    private MyBroadcastReceiver mBroadcastReceiver;

    private FragmentController mController;
    /**
     * Share thumbnails are scaled to exactly 150×150 px, without keeping the aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private String title, desc, url, imageUrl;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_common_wb);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mTitle = get(R.id.title);
        webView = get(R.id.common_webview);

        if (loadingView == null) {
            loadingView = findViewById(R.id.loadingView);
        }
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {

        App.getInstance().addActivity(this);

        Bundle bundle = this.getIntent().getExtras();

        // Without extras, title and url stay "", so none of the result-setting titles can match.
        if (bundle != null) {
            title_str = bundle.getString("title");
            baseUrl = bundle.getString("url");
        }

        mTitle.setText(title_str);

        loadingView.setVisibility(View.GONE);
        loadingView.showLoading();

        new WBUtils(CommonWBActivity.this, webView, baseUrl, loadingView);
        WBUtils.commonWB();
    }

    @Override
    protected void setListener() {

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the web history first, and the activity finishes only when
                // there is none left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // For these seven titles, result code 0 (RESULT_CANCELED) with a "key" extra
                    // is set before finishing. Any other title finishes without setting a result.
                    if (title_str.equals("邀请好友") || title_str.equals("晒晒收入") || title_str.equals("积分兑换")
                            || title_str.equals("积分余额") || title_str.equals("零钱余额") || title_str.equals("积分明细")
                            || title_str.equals("零钱明细")) {
                        Intent intent = new Intent();
                        intent.putExtra("key", "-----");
                        setResult(RESULT_CANCELED, intent);
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        StatService.onResume(this);
        // Registered here and unregistered in onPause, so broadcasts are handled only while this
        // screen is in the foreground.
        initBroadcastReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        StatService.onPause(this);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            // Nulled so that a later pause without a resume in between does not unregister it a
            // second time.
            mBroadcastReceiver = null;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initBroadcastReceiver() {
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dallelix.wztt.myshare");
        intentFilter.addAction("com.dallelix.wztt.task");
        intentFilter.addAction("com.dallelix.wztt.record");
        intentFilter.addAction("com.dallelix.wztt.gototask");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    /**
     * Sets the same result as the back path for the listed titles, then finishes.
     */
    public void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("key", "-----");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while the page has history to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (title_str.equals("邀请好友") || title_str.equals("晒晒收入") || title_str.equals("积分兑换")
                    || title_str.equals("积分余额") || title_str.equals("零钱余额") || title_str.equals("积分明细")
                    || title_str.equals("零钱明细")) {
                Intent intent = new Intent();
                intent.putExtra("key", "-----");
                setResult(RESULT_CANCELED, intent);
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        data.getStringExtra("key");
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts without extras are ignored entirely.
            if (intent.getExtras() != null) {
                if (intent.getAction().equals("com.dallelix.wztt.myshare")) {
                    // For myshare, type 1 shares the page link to WeChat with the launcher-icon
                    // thumbnail. Types 2–4 share desc together with the image list.
                    int type = intent.getExtras().getInt("type");

                    title = intent.getExtras().getString("title");
                    url = intent.getExtras().getString("url");
                    desc = intent.getExtras().getString("desc");
                    imageUrl = intent.getExtras().getString("imageUrl");

                    if (type == 1) {

                        // If checkPackage fails, only a toast is shown and nothing is shared.
                        if (!MMessageAct.checkPackage(TGAppHelper.getContext())) {
                            Toast.makeText(TGAppHelper.getContext(), "请安装QQ浏览器，UC浏览器，今日头条等做为分享源", Toast.LENGTH_SHORT).show();
                        } else {
                            doShare(SendMessageToWX.Req.WXSceneSession, 2);
                        }

                    } else if (type == 2) {

                        showProgressDialog();

                        ArrayList<String> imageUrls = new ArrayList<String>();

                        // imageUrl is a ';'-separated list, with empty and literal "null" entries
                        // dropped. For example, "a.jpg;;null;b.jpg" gives [a.jpg, b.jpg].
                        String[] images = imageUrl.split(";");
                        for(int i = 0; i < images.length; i++) {
                            if(!images[i].equals("") && !images[i].equals("null")) {
                                imageUrls.add(images[i]);
                            }
                        }

                        ShareUtil.simpleMultiShare(CommonWBActivity.this, desc, imageUrls);

                    } else if (type == 3) {

                        showProgressDialog();

                        ArrayList<String> imageUrls = new ArrayList<String>();

                        String[] images = imageUrl.split(";");
                        for(int i = 0; i < images.length; i++) {
                            if(!images[i].equals("") && !images[i].equals("null")) {
                                imageUrls.add(images[i]);
                            }
                        }

                        ShareUtil.simpleMultiShare(CommonWBActivity.this, desc, imageUrls);
                    } else if (type == 4) {

                        showProgressDialog();

                        ArrayList<String> imageUrls = new ArrayList<String>();

                        String[] images = imageUrl.split(";");
                        for(int i = 0; i < images.length; i++) {
                            if(!images[i].equals("") && !images[i].equals("null")) {
                                imageUrls.add(images[i]);
                            }
                        }

                        ShareUtil.simpleMultiShare(CommonWBActivity.this, desc, imageUrls);
                    }
                } else if (intent.getAction().equals("com.dallelix.wztt.task")) {
                    int type = intent.getExtras().getInt("type");

                    if (type == 1) {
                        finish();

                        // Task types 1 and 4 finish this screen and switch the main screen to
                        // fragment 0 or 1, along with the matching tab.
                        mController = FragmentController.getInstance(CommonWBActivity.this, R.id.fl_content, true);
                        mController.showFragment(0);
                        MainActivity.selectNewsTab();
                    } else if (type == 2) {  //邀请好友
                        // Types 2 and 3 finish with the result set, then reopen this activity with
                        // another url. Both new titles are in the result list, so going back from
                        // them sets the result too.
                        doFinish();

                        Intent i = new Intent();
                        i.setClass(CommonWBActivity.this, CommonWBActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", TGHttpClient.invite_friend);
                        bundle.putString("title", "邀请好友");
                        i.putExtras(bundle);
                        startActivity(i);

                    } else if (type == 3) { //晒晒收入
                        doFinish();

                        Intent i = new Intent();
                        i.setClass(CommonWBActivity.this, CommonWBActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", TGHttpClient.shai);
                        bundle.putString("title", "晒晒收入");
                        i.putExtras(bundle);
                        startActivity(i);

                    } else if (type == 4) {

                        finish();
                        mController = FragmentController.getInstance(CommonWBActivity.this, R.id.fl_content, true);
                        mController.showFragment(1);
                        MainActivity.selectVideoTab();
                    }
                } else if (intent.getAction().equals("com.dallelix.wztt.record")) {
                    int type = intent.getExtras().getInt("type");

                    // Record types 1 and 2 open AlipayActivity and leave this screen running.
                    if (type == 1 || type == 2) {

                        Intent i = new Intent();
                        i.setClass(CommonWBActivity.this, AlipayActivity.class);
                        startActivity(i);
                    }
                } else if (intent.getAction().equals("com.dallelix.wztt.gototask")) {
                    int type = intent.getExtras().getInt("type");
                    // getInt returns 0 when "id" is missing, so ArticleActivity then receives Id
                    // 0.
                    int id = intent.getExtras().getInt("id");

                    if (type == 1) {

                        doFinish();

                        Intent i = new Intent();
                        i.setClass(CommonWBActivity.this, CommonWBActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", TGHttpClient.sign_in);
                        bundle.putString("title", "任务系统");
                        i.putExtras(bundle);
                        startActivity(i);

                    } else if (type == 2) {

                        finish();
                        Intent i = new Intent();
                        i.setClass(CommonWBActivity.this, ArticleActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("Id", id);
                        i.putExtras(bundle);
                        startActivity(i);
                    }
                }
            }
        }

        /**
         * Builds and sends a WeChat webpage message on a new thread. If any step throws, nothing
         * is sent.
         */
        private void doShare(int scene, int imageType) {
            //分享请求
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = url;
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = title;

                        // imageType 1 takes the thumbnail from imageUrl, and 2 uses the launcher
                        // icon. Any other value sends no description and no thumbnail.
                        if (imageType == 1) {//带图

                            msg.description = desc;
                            Bitmap bmp = ImageUtils.getBitmap(imageUrl);
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                            bmp.recycle();
                            msg.thumbData = ImageUtils.bitmap2Bytes(thumbBmp, 32);
                        } else if (imageType == 2) {//不带图

                            msg.description = desc;

                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                            bmp.recycle();
                            msg.thumbData = ImageUtils.bmpToByteArray(thumbBmp, true);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("webpage");
                        req.message = msg;
                        req.scene = scene;

                        Bundle bundle = new Bundle();
                        req.toBundle(bundle);

                        MMessageAct.sendToWx(TGAppHelper.getContext(), "weixin://sendreq?appid=YOUR_WX_APP_ID", bundle);
                    } catch (Exception e) {

                    }
                }
            }).start();

        }

        /**
         * Returns a transaction id made of the prefix plus the current millis, so "webpage" at
         * 1234567 ms gives "webpage1234567". A null prefix gives just the millis.
         */
        public String buildTransaction(String type) {
            String transaction = null;
            if (type == null)
                transaction = String.valueOf(System.currentTimeMillis());
            else
                transaction = type + System.currentTimeMillis();
            return transaction;
        }
    }
}
