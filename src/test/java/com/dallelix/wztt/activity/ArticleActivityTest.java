/*
 * Drives the article screen against the stub server: favouriting and the read record, posting
 * comments, the logged-out path, sharing to WeChat, and calls made from the page's JavaScript
 * bridge. The static helpers collect the visible texts of a view tree, wait for a text or for a
 * started activity, install a share source and fetch the bridge object. The tests outside this
 * file reuse them. Intents are read from the application's queue of started activities, which the
 * main looper must first be idled to fill.
 */
package com.dallelix.wztt.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.utils.ShareJavaScriptObject;
import com.dallelix.wztt.utils.TGGlobal;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest extends TestServer {

    /** The texts of the views the user can see under v. */
    static String shown(View v) {
        // Collects the text of each TextView that is shown, one per line, depth first. For a
        // visible layout holding a TextView "A" and a gone TextView "B", the result is "A\n";
        // views that are not ViewGroups end the recursion.
        String s = v.isShown() && v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += shown(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    static void waitShown(final Activity a, final String text) throws Exception {
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shown(a.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** The next activity started, once the main looper has delivered what was sent. */
    static Intent next() {
        // Idling first runs the posted tasks, so starts they make are recorded. A null result
        // means nothing was started, which the tests use to check that no screen opened.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity started, once one is (shares start from a worker thread). */
    static Intent waitNext() throws Exception {
        final Intent[] i = {null};
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The assignment inside the condition keeps the intent that getNextStartedActivity
                // has already removed from the queue.
                return (i[0] = next()) != null;
            }
        });
        return i[0];
    }

    static void installShareSource() {
        PackageInfo info = new PackageInfo();
        // Only the package record with this name is installed; the share tests expect the
        // missing-source toast without it and a WeChat intent with it.
        info.packageName = "com.UCMobile";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The bridge WBUtils gave the screen's page. */
    static ShareJavaScriptObject bridge(Activity a, int webViewId) {
        WebView web = a.findViewById(webViewId);
        // Reads the object that was registered on the underlying android.webkit.WebView under the
        // name android.
        return (ShareJavaScriptObject) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("android");
    }

    private static ArticleActivity open(int id) {
        return Robolectric.buildActivity(ArticleActivity.class, new Intent().putExtra("Id", id)).setup().get();
    }

    /** The comment count, once the server's answer is shown. */
    private static int count(ArticleActivity a) throws Exception {
        final TextView num = a.findViewById(R.id.article_comment_num);
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a text such as 12评论, which parses to 12; any other text keeps the wait
                // going.
                return num.getText().toString().matches("\\d+评论");
            }
        });
        return Integer.parseInt(num.getText().toString().replace("评论", ""));
    }

    private static void comment(ArticleActivity a, String text) {
        a.findViewById(R.id.article_text_comment).performClick();
        ((TextView) a.findViewById(R.id.article_edt_comment)).setText(text);
        a.findViewById(R.id.article_btn_send).performClick();
    }

    @Test
    public void favouriteShowsInListsAndReadIsRecorded() throws Exception {
        TestServer.signIn("abc123");
        String title = "新一代手机芯片发布 能耗下降三成";
        final ArticleActivity a = open(107);
        count(a);
        // the page's own favourite check is answered before the tap
        finishRequests();
        // The label is expected to switch to 已收藏 once the favourite is stored.
        a.findViewById(R.id.article_fav).performClick();
        waitShown(a, "已收藏");

        ReadRecordActivity record = Robolectric.buildActivity(ReadRecordActivity.class).setup().get();
        waitShown(record, title);
        RecyclerView rows = record.findViewById(R.id.recyclerView_read_record);
        // Tapping the first read-record row must reopen article 107, and the reopened screen must
        // also show it as favourited.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent again = shadowOf(record).getNextStartedActivity();
        assertEquals(107, again.getIntExtra("Id", 0));
        waitShown(Robolectric.buildActivity(ArticleActivity.class, again).setup().get(), "已收藏");
        waitShown(Robolectric.buildActivity(MyFavActivity.class).setup().get(), title);

        // A second tap removes the favourite, so the label returns to 收藏 and the favourites list
        // shows only its empty view.
        a.findViewById(R.id.article_fav).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) a.findViewById(R.id.article_fav)).getText().toString().equals("收藏");
            }
        });
        final MyFavActivity fav = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The favourites list is shown in the activity's first fragment, and that
                // fragment's rl_no_data view is the one checked.
                return fav.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rl_no_data).isShown();
            }
        });
        assertFalse(shown(fav.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void twoCommentsAreCountedAndListedNewestFirst() throws Exception {
        TestServer.signIn("abc123");
        ArticleActivity a = open(108);
        // The count is read first because comments left by earlier runs can already be on the
        // server.
        int before = count(a);
        comment(a, "第一条评论");
        waitShown(a, (before + 1) + "评论");
        // The edit bar is expected to hide after each send.
        assertEquals(View.GONE, a.findViewById(R.id.article_lin_edt).getVisibility());
        comment(a, "第二条评论");
        waitShown(a, (before + 2) + "评论");

        a.findViewById(R.id.article_comment_num).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        // The screen's own Id is an int, but the comment list receives it as the string extra aid.
        assertEquals("108", list.getStringExtra("aid"));
        CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class, list).setup().get();
        waitShown(c, "第一条评论");
        // The later comment comes first in the list.
        assertEquals("第二条评论", c.mDatas.get(0).content);
        assertEquals("第一条评论", c.mDatas.get(1).content);
    }

    @Test
    public void loggedOutUserIsAskedToLogIn() throws Exception {
        TestServer.start();
        ArticleActivity a = open(109);
        int before = count(a);
        a.findViewById(R.id.article_fav).performClick();
        // With no signed-in user, both the favourite tap and a comment send open LoginActivity
        // instead.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        comment(a, "未登录的评论");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(View.GONE, a.findViewById(R.id.article_lin_edt).getVisibility());
        // A fresh screen for the same article shows the earlier count, so the logged-out comment
        // was not stored.
        assertEquals(before, count(open(109)));
    }

    @Test
    public void shareSendsTheArticlePageToWeChat() throws Exception {
        TestServer.start();
        ArticleActivity a = open(110);
        a.findViewById(R.id.article_share).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "请安装QQ浏览器，UC浏览器，今日头条等做为分享源".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The missing-source toast comes without any started screen.
        assertNull(next());

        installShareSource();
        a.findViewById(R.id.article_share).performClick();
        Intent wx = waitNext();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        // The WeChat SDK puts a checksum in the request. The request is rebuilt from the extras to
        // check the page URL built from id 110, the chat-session scene and a non-empty thumbnail.
        assertNotNull(wx.getByteArrayExtra("_mmessage_checksum"));
        SendMessageToWX.Req req = new SendMessageToWX.Req(wx.getExtras());
        assertEquals("https://h5.newsapp.example/#/a_detail?id=110", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.thumbData.length > 0);

        // A share started from the page goes to the Timeline scene and keeps the page's title.
        bridge(a, R.id.article_webview).share(1000, "标题", "https://h5.newsapp.example/x", "描述", "");
        req = new SendMessageToWX.Req(waitNext().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("标题", req.message.title);
    }

    @Test
    public void pageBridgeCallsReachTheArticleScreen() throws Exception {
        TestServer.signIn("abc123");
        final ArticleActivity a = open(111);
        ShareJavaScriptObject js = bridge(a, R.id.article_webview);

        // getuserinfo is answered by loading a javascript: URL that calls JKEventHandler.callBack
        // with the given callback name; the test expects that URL to carry the user's uid and
        // token.
        js.JKEventHandler("{\"methodName\":\"getuserinfo\",\"callBackName\":\"cb\"}");
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((WebView) a.findViewById(R.id.article_webview)).getUrl().startsWith("javascript:JKEventHandler.callBack('cb',");
            }
        });
        String call = ((WebView) a.findViewById(R.id.article_webview)).getUrl();
        assertTrue(call.contains(TGGlobal.uid()) && call.contains(TGGlobal.TOKEN()));

        // The comment list gets the open article's id 111 as aid, since the params give only a
        // type.
        js.JKEventHandler("{\"methodName\":\"morecomment\",\"params\":{\"type\":2}}");
        Intent i = next();
        assertEquals(CommentListActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("111", i.getStringExtra("aid"));

        // Type 2 opens VideoDetailActivity, which loads the video page for id 201, while type 1
        // opens another ArticleActivity.
        js.JKEventHandler("{\"methodName\":\"openother\",\"params\":{\"type\":2,\"id\":201}}");
        i = next();
        assertEquals(201, i.getIntExtra("Id", 0));
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, i).create().get();
        assertEquals("https://h5.newsapp.example/#/v_detail?id=201", ((WebView) video.findViewById(R.id.article_webview)).getUrl());
        js.JKEventHandler("{\"methodName\":\"openother\",\"params\":{\"type\":1,\"id\":105}}");
        assertEquals(ArticleActivity.class.getName(), next().getComponent().getClassName());

        // The comment call opens the screen's own edit bar instead of a new screen, and showMsg
        // shows its text as a toast.
        js.JKEventHandler("{\"methodName\":\"comment\",\"params\":{\"type\":1}}");
        js.showMsg(0, "页面消息");
        assertNull(next());
        assertEquals(View.VISIBLE, a.findViewById(R.id.article_lin_edt).getVisibility());
        assertEquals("页面消息", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        js.back();
        // next() is called only to idle the main looper, so that the finish requested by back has
        // taken place.
        next();
        assertTrue(a.isFinishing());
    }
}
