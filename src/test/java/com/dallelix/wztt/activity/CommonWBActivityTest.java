/*
 * Robolectric tests of the in-app h5 page screen, CommonWBActivity: how back navigation walks its
 * web history and what result it leaves, and how JavaScript bridge calls share content, switch the
 * main screen's tabs or open other screens. The bridge is driven through JKEventHandler with a
 * JSON text holding methodName and params. mPage always holds the page built last by page(), which
 * pauses the page before it, so mPage.get() in the checks means that newest page. assertReopened
 * checks the pattern shared by the redirect calls: the page finishes, sets a result, and starts a
 * new h5 page.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.utils.ShareJavaScriptObject;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

import static com.dallelix.wztt.activity.ArticleActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonWBActivityTest extends TestServer {

    /**
     * Controller of the newest page built by page(); read by assertReopened and by the test body's
     * isFinishing checks. Null until the first page() call.
     */
    private ActivityController<CommonWBActivity> mPage;

    /** Opens an h5 page as the me tab does; the page shown before goes to the background. */
    private ShareJavaScriptObject page(String title) {
        // Pausing the previous page moves it to the background before the next one is created; on
        // the first call there is nothing to pause.
        if (mPage != null) {
            mPage.pause();
        }
        // Only the title varies between pages; the url extra is always the invite page, so the
        // screens reached in the redirect checks follow from the bridge method, not from this url.
        mPage = Robolectric.buildActivity(CommonWBActivity.class, new Intent()
                .putExtra("title", title).putExtra("url", TGHttpClient.invite_friend)).setup();
        // The bridge object comes from the web view with id common_webview, through bridge() from
        // the static import of ArticleActivityTest.
        return bridge(mPage.get(), R.id.common_webview);
    }

    /**
     * params is spliced in unquoted, so it must already be JSON text; for example call(js,
     * "bindzfb", "{\"type\":1}") sends {"methodName":"bindzfb","params":{"type":1}}.
     */
    private static void call(ShareJavaScriptObject js, String method, String params) {
        js.JKEventHandler("{\"methodName\":\"" + method + "\",\"params\":" + params + "}");
    }

    /** The page finished with the listed titles' result and opened the h5 page url with title. */
    private void assertReopened(String title, String url) {
        // The started intent is read before the checks on the finished page.
        Intent i = next();
        assertTrue(mPage.get().isFinishing());
        // Every redirect checked here leaves a result intent whose "key" extra is "-----", the
        // same value back navigation leaves in the first test.
        assertEquals("-----", shadowOf(mPage.get()).getResultIntent().getStringExtra("key"));
        assertEquals(title, i.getStringExtra("title"));
        assertEquals(url, i.getStringExtra("url"));
    }

    /**
     * Two paths: the invite row is started for a result and, once its history is used up, the back
     * arrow finishes with a result; the task row is started plainly, and the back key finishes it
     * with no result intent.
     */
    @Test
    public void meTabPageGoesBackThroughHistoryThenSetsResult() throws Exception {
        TestServer.signIn("abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        main.findViewById(R.id.rl_invite).performClick();
        // The invite row starts the page for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        CommonWBActivity wb = Robolectric.buildActivity(CommonWBActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(shown(wb.getWindow().getDecorView()).contains("邀请好友"));
        WebView web = wb.findViewById(R.id.common_webview);
        assertEquals(TGHttpClient.invite_friend, web.getUrl());
        // The ShadowWebView is reached through getView(), cast to android.webkit.WebView, and its
        // history is filled by hand.
        ShadowWebView history = shadowOf((android.webkit.WebView) web.getView());
        // Two entries mean the page can go back exactly once before the next back click finishes
        // it.
        history.pushEntryToHistory(TGHttpClient.invite_friend);
        history.pushEntryToHistory(TGHttpClient.jfdh);

        wb.findViewById(R.id.text_back).performClick();
        assertEquals(1, history.getGoBackInvocations());
        assertFalse(wb.isFinishing());
        wb.findViewById(R.id.text_back).performClick();
        assertTrue(wb.isFinishing());
        // 0 is Activity.RESULT_CANCELED; the page sets no explicit OK code but still attaches a
        // result intent.
        assertEquals(0, shadowOf(wb).getResultCode());
        assertEquals("-----", shadowOf(wb).getResultIntent().getStringExtra("key"));

        main.findViewById(R.id.rl_task).performClick();
        // The task row starts its page plainly, not for a result, which is why no result intent is
        // expected after the back key.
        wb = Robolectric.buildActivity(CommonWBActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(TGHttpClient.sign_in, ((WebView) wb.findViewById(R.id.common_webview)).getUrl());
        // A key other than back leaves the page open.
        wb.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(wb.isFinishing());
        wb.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(wb.isFinishing());
        assertNull(shadowOf(wb).getResultIntent());
    }

    /**
     * Runs without a signed-in user: sharing is tried before and after a share source exists, then
     * every bridge method that leaves or redirects the page is checked in turn against the same
     * main screen.
     */
    @Test
    public void pageBridgeCallsShareSwitchTabsAndOpenScreens() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShareJavaScriptObject js = page("邀请好友");
        String link = "{\"type\":1,\"title\":\"邀请\",\"url\":\"https://h5.newsapp.example/#/invite\",\"desc\":\"来读新闻\"}";
        call(js, "my_invite", link);
        // With no share source installed, a share starts nothing and only shows the toast.
        assertNull(next());
        assertEquals("请安装QQ浏览器，UC浏览器，今日头条等做为分享源", ShadowToast.getTextOfLatestToast());
        installShareSource();
        call(js, "my_invite", link);
        // The share request is rebuilt from the extras of the started intent, so its scene, link
        // and description can be checked.
        SendMessageToWX.Req req = new SendMessageToWX.Req(waitNext().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://h5.newsapp.example/#/invite", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("来读新闻", req.message.description);
        // Types 2, 3 and 4 all take the same path to the timeline share screen, with text and
        // several pictures.
        for (int type = 2; type <= 4; type++) {
            call(js, "my_invite", "{\"type\":" + type + ",\"desc\":\"晒收入\",\"images\":\"https://api.newsapp.example/pic/a.png;;null;"
                    + "https://api.newsapp.example/pic/b.png\"}");
            Intent shared = waitNext();
            assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", shared.getComponent().getClassName());
            assertEquals("晒收入", shared.getStringExtra(Intent.EXTRA_TEXT));
            ArrayList<Uri> pictures = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // Of the four ';'-separated pieces in images, only the two URLs become pictures; the
            // empty piece and "null" give none.
            assertEquals(2, pictures.size());
        }

        // bindzfb with type 1 opens AlipayActivity and leaves the h5 page open.
        call(js, "bindzfb", "{\"type\":1}");
        assertEquals(AlipayActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(mPage.get().isFinishing());

        call(page("晒晒收入"), "task_yqhy", "{}");
        assertReopened("邀请好友", TGHttpClient.invite_friend);
        call(page("邀请好友"), "task_sssr", "{}");
        assertReopened("晒晒收入", TGHttpClient.shai);
        call(page("积分兑换"), "gototask", "{}");
        assertReopened("任务系统", TGHttpClient.sign_in);

        // gotoarticle passes its id on as the "Id" extra and finishes the page.
        call(page("任务系统"), "gotoarticle", "{\"id\":105}");
        assertEquals(105, next().getIntExtra("Id", 0));
        assertTrue(mPage.get().isFinishing());

        call(page("任务系统"), "task_spgk", "{}");
        // The started intent itself is not checked here; the checks are on the page and on main's
        // tabs.
        next();
        assertTrue(mPage.get().isFinishing());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_video)).isChecked());
        // Fragment 1 of main is the video tab; task_complete below hides it again and shows
        // fragment 0, the news tab.
        assertFalse(main.getSupportFragmentManager().getFragments().get(1).isHidden());
        call(page("任务系统"), "task_complete", "{}");
        next();
        assertTrue(((RadioButton) main.findViewById(R.id.rb_news)).isChecked());
        assertTrue(main.getSupportFragmentManager().getFragments().get(1).isHidden());
        assertFalse(main.getSupportFragmentManager().getFragments().get(0).isHidden());
    }
}
