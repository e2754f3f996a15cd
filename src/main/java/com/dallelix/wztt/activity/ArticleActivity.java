/*
 * Displays an article's h5 page in a WebView and surrounds it with native controls: back, share,
 * favourite, comment count and a comment box. processLogic builds the page address from the "Id"
 * extra, and setListener wires the buttons to TGHttpClient calls. onResume refreshes the count and
 * favourite mark and registers a receiver that onPause unregisters. The mShare* fields are filled
 * from the share_url response or from a page broadcast, and share() copies them into a WeChat
 * web-page message built on a worker thread. mIsFav is written only by showFav and decides whether
 * the favourite button adds or cancels.
 */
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallelix.wztt.App;
import com.dallelix.wztt.R;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.mutils.MMessageAct;
import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.todaynews.ui.view.LoadingFlashView;
import com.dallelix.wztt.utils.ImageUtils;
import com.dallelix.wztt.utils.ShareJavaScriptObject;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;
import com.dallelix.wztt.utils.WBUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the h5 page of the article given by the int extra "Id", with its comment count, favourite
 * mark, comment box and share. While resumed it answers the page's bridge broadcasts.
 * VideoDetailActivity is the same screen over the video page.
 */
public class ArticleActivity extends BaseActivity {

    private TextView mBack, mShare, mFav, mCommentNum, mTextComment;
    private LinearLayout mLLEdit;
    private EditText mETComment;
    private Button mBtSend;
    private WebView mWebView;
    private LoadingFlashView mLoadingView;
    private InputMethodManager mInputManager;
    private MyBroadcastReceiver mBroadcastReceiver;

    /**
     * Article id from the "Id" extra. It is 0 when the extra is missing, and then the page address
     * and every request carry 0. It is protected so subclasses can read it.
     */
    protected int mId = 0;
    /**
     * Mirror of the mark shown on mFav. Only showFav writes it, and the favourite click reads it
     * to choose between cancel and add.
     */
    private boolean mIsFav = false;
    /**
     * Read by share(). Whichever came last of the share button's response and a web share
     * broadcast wrote them.
     */
    private String mShareTitle = "", mShareUrl = "", mShareDesc = "", mShareImage = "";

    /**
     * Thumbnail edge in pixels. The picture is squeezed to THUMB_SIZE by THUMB_SIZE whatever its
     * aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * The h5 page the id is appended to.
     */
    protected String detailUrl() {
        // processLogic appends "?id=" and mId, so an override returns a base address without a
        // query.
        return TGHttpClient.a_detail;
    }

    @Override
    protected void loadViewLayout() {
        // The manager is kept for showing and hiding the keyboard around the comment box.
        // ADJUST_RESIZE makes the layout resize above the keyboard instead of being covered by it.
        mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_article);
    }

    @Override
    protected void bindViews() {
        mBack = get(R.id.text_back);
        mShare = get(R.id.article_share);
        mWebView = get(R.id.article_webview);
        mLoadingView = get(R.id.loadingView);
        mFav = get(R.id.article_fav);
        mCommentNum = get(R.id.article_comment_num);
        mTextComment = get(R.id.article_text_comment);
        mLLEdit = get(R.id.article_lin_edt);
        mETComment = get(R.id.article_edt_comment);
        mBtSend = get(R.id.article_btn_send);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Registering lets App.onTerminate, which the login and logout screens call, finish this
        // screen too.
        App.getInstance().addActivity(this);

        mId = getIntent().getIntExtra("Id", 0);

        // The WBUtils instance is not kept. The static commonWB() that follows takes no arguments,
        // so keep it after the constructor.
        new WBUtils(this, mWebView, detailUrl() + "?id=" + mId, mLoadingView);
        WBUtils.commonWB();

        // Records the read (and the hit) on the server; the page itself shows the content.
        TGHttpClient.shareInstance.getArticleDetails(mId, TGGlobal.TOKEN(), new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
            }
        });
    }

    @Override
    protected void setListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back first walks the page's own history and closes the screen only once there is
                // none. onKeyDown applies the same rule to the hardware key.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server returns the share fields for this id. On success they overwrite
                // whatever a page broadcast left, and shareType 2000 sends to a chat rather than
                // the timeline.
                TGHttpClient.shareInstance.share_url(mId + "", new TGResponseHandler<String>() {
                    @Override
                    public void onComplete(int code, String msg, String data) {
                        if (code == TGGlobal.SUCCESS) {
                            try {
                                JSONObject object = new JSONObject(data);
                                mShareTitle = object.optString("title");
                                mShareUrl = object.optString("url");
                                mShareDesc = object.optString("desc");
                                mShareImage = object.optString("image_url");
                                share(2000);
                            } catch (JSONException e) {
                            }
                        } else {
                            TGAppHelper.showToastShort(msg);
                        }
                    }
                });
            }
        });

        mFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless TGGlobal.userJump() returns true.
                if (TGGlobal.userJump()) {
                    // One handler serves both requests. On success it flips the mark from its
                    // current value, and the server's message is toasted either way.
                    TGResponseHandler<String> handler = new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String msg, String data) {
                            if (code == TGGlobal.SUCCESS) {
                                showFav(!mIsFav);
                            }
                            TGAppHelper.showToastShort(msg);
                        }
                    };
                    if (mIsFav) {
                        TGHttpClient.shareInstance.cancleFav(userMap(), handler);
                    } else {
                        TGHttpClient.shareInstance.fav(userMap(), handler);
                    }
                }
            }
        });

        mCommentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentList();
            }
        });

        mTextComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommentBox();
            }
        });

        mBtSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box and keyboard are hidden before the check, so they close even when
                // nothing is sent.
                String content = mETComment.getText().toString().trim();
                // A blank text only closes the box.
                mLLEdit.setVisibility(View.GONE);
                mInputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                if (content.length() > 0 && TGGlobal.userJump()) {
                    // userMap already carries uid, token and article_id. The comment request adds
                    // content and aid.
                    Map<String, String> map = userMap();
                    map.put("content", content);
                    map.put("aid", mId + "");
                    TGHttpClient.shareInstance.addComment(map, new TGResponseHandler<String>() {
                        @Override
                        public void onComplete(int code, String msg, String data) {
                            TGAppHelper.showToastShort(msg);
                            // The text is cleared only on success, so a failed send keeps it for
                            // another try. The count is then fetched again so it includes the new
                            // comment.
                            if (code == TGGlobal.SUCCESS) {
                                mETComment.setText("");
                                loadCommentNum();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        StatService.onResume(this);
        // Counted and checked again on each return, e.g. from the comment list or the login screen.
        loadCommentNum();
        loadFav();
        // A new receiver is made on each resume and paired with the unregister in onPause. As a
        // result only the screen in front answers the page's broadcasts, and an article opened
        // from another article leaves the one below paused and deaf.
        mBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ShareJavaScriptObject.ACTION_NEWS_LISTITEM);
        intentFilter.addAction(ShareJavaScriptObject.ACTION_NEWS_COMMENT);
        intentFilter.addAction(ShareJavaScriptObject.ACTION_VIDEO_COMMENT);
        intentFilter.addAction(ShareJavaScriptObject.ACTION_NEWS_QSF);
        intentFilter.addAction(ShareJavaScriptObject.ACTION_SHARE_FROM_WEB);
        intentFilter.addAction(ShareJavaScriptObject.ACTION_SHARE_FROM_WEB_TO_QQ_OR_UC);
        intentFilter.addAction(ShareJavaScriptObject.ACTION_BACK);
        // From API 33 the flag can be given, and RECEIVER_NOT_EXPORTED accepts only broadcasts
        // sent from within this app. Older releases lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mWebView.onPause();
        StatService.onPause(this);
        // The null check and reset keep unregistering to once per registration, because
        // unregistering an unknown receiver throws IllegalArgumentException.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A fresh map is built on each call, so callers can add keys without affecting other requests.
     */
    private Map<String, String> userMap() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("article_id", mId + "");
        return map;
    }

    private void showFav(boolean fav) {
        mIsFav = fav;
        // Favourited shows main_red, otherwise me_1_title.
        mFav.setText(fav ? "已收藏" : "收藏");
        mFav.setTextColor(getResources().getColor(fav ? R.color.main_red : R.color.me_1_title));
    }

    private void loadFav() {
        // Only a logged-in user has favourites; logged out the mark stays off.
        if (TGGlobal.uid().equals("")) {
            showFav(false);
            return;
        }
        TGHttpClient.shareInstance.isFav(userMap(), new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // An is_collect of 1 means favourited, and any other number clears the
                        // mark. A missing key or bad JSON leaves the mark as it was.
                        showFav(new JSONObject(data).getInt("is_collect") == 1);
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    private void loadCommentNum() {
        TGHttpClient.shareInstance.getCommentNum(mId + "", new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                if (code == TGGlobal.SUCCESS) {
                    try {
                        // The label is the count followed by the word for comments, so a
                        // comment_num of 12 shows "12评论". On failure the label keeps its last
                        // text.
                        mCommentNum.setText(new JSONObject(data).getInt("comment_num") + "评论");
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    private void openCommentBox() {
        // Used both by the comment text and by the page's QSF broadcast.
        mLLEdit.setVisibility(View.VISIBLE);
        mETComment.requestFocus();
        mInputManager.showSoftInput(mETComment, 0);
    }

    private void openCommentList() {
        Intent intent = new Intent();
        intent.setClass(this, CommentListActivity.class);
        // The list screen gets the id as the String extra "aid", not the int "Id" this screen
        // reads.
        intent.putExtra("aid", mId + "");
        startActivity(intent);
    }

    /**
     * Shares the current share fields to WeChat: 1000 to the timeline, any other type to a chat.
     * 4000 (invite) comes without a picture, so the launcher icon is the thumbnail.
     */
    private void share(int shareType) {
        // When MMessageAct.checkPackage fails, only a toast is shown and nothing is sent.
        if (!MMessageAct.checkPackage(TGAppHelper.getContext())) {
            Toast.makeText(TGAppHelper.getContext(), "请安装QQ浏览器，UC浏览器，今日头条等做为分享源", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, shareType 1000 posts to the timeline. A shareType of 2000 from the share
        // button, or 0 when a broadcast omits it, goes to a chat.
        final int scene = shareType == 1000 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The fields are copied before the thread starts, so a later response or broadcast cannot
        // change a message that is being built.
        final String title = mShareTitle, url = mShareUrl, desc = mShareDesc, imageUrl = mShareImage;
        // Loading and compressing the picture run on a new thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = desc;

                    Bitmap bmp = null;
                    // An empty value or the literal text "null" counts as no image. The launcher
                    // icon is then used, as it is when loading returns null.
                    if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                        bmp = ImageUtils.getBitmap(imageUrl);
                    }
                    if (bmp == null) {
                        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
                    }
                    // The picture is scaled to a square THUMB_SIZE thumbnail, and the source is
                    // recycled once the thumbnail exists.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = ImageUtils.bitmap2Bytes(thumbBmp, 32);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The timestamp gives each request its own transaction tag.
                    req.transaction = "webpage" + System.currentTimeMillis();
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

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are dropped whatever their action, ACTION_BACK included.
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ShareJavaScriptObject.ACTION_NEWS_LISTITEM)) {
                // type 1 an article, 2 a video
                int type = extras.getInt("type");
                Intent i = new Intent();
                // A missing type reads as 0 and opens nothing.
                if (type == 1) {
                    i.setClass(ArticleActivity.this, ArticleActivity.class);
                } else if (type == 2) {
                    i.setClass(ArticleActivity.this, VideoDetailActivity.class);
                } else {
                    return;
                }
                Bundle bundle = new Bundle();
                // Passed as the int "Id" that both target screens read. A missing id becomes 0.
                bundle.putInt("Id", extras.getInt("id"));
                i.putExtras(bundle);
                startActivity(i);
            } else if (action.equals(ShareJavaScriptObject.ACTION_NEWS_COMMENT)
                    || action.equals(ShareJavaScriptObject.ACTION_VIDEO_COMMENT)) {
                openCommentList();
            } else if (action.equals(ShareJavaScriptObject.ACTION_NEWS_QSF)) {
                openCommentBox();
            } else if (action.equals(ShareJavaScriptObject.ACTION_SHARE_FROM_WEB)
                    || action.equals(ShareJavaScriptObject.ACTION_SHARE_FROM_WEB_TO_QQ_OR_UC)) {
                // Missing fields become empty strings, so the launcher icon is used as the
                // thumbnail.
                mShareTitle = extras.getString("title", "");
                mShareUrl = extras.getString("url", "");
                mShareDesc = extras.getString("desc", "");
                mShareImage = extras.getString("imageUrl", "");
                share(extras.getInt("shareType"));
            } else if (action.equals(ShareJavaScriptObject.ACTION_BACK)) {
                int type = extras.getInt("type");
                // Type 5 closes the screen and type 5000 toasts the page's message. Other types
                // are ignored.
                if (type == 5) {
                    finish();
                } else if (type == 5000) {
                    TGAppHelper.showToastShort(extras.getString("msg"));
                }
            }
        }
    }
}
