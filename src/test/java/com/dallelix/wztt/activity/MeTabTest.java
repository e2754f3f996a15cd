/*
 * Tests of the me tab for a freshly signed-in user and of the screens it opens for the user's own
 * data, run against the stub server. meTab() must run first in each test: it signs in, builds
 * MainActivity into field a, opens the me tab and waits until the name label shows the user id,
 * which sets both fields the rest of the test reads. nickname() changes the nickname straight
 * through TGHttpClient and waits for the answer, so a test can then check that a refresh, a tab
 * switch or a screen result makes the tab show the new name. account() drives the Alipay and
 * Wechat account screens through a first submission and a reopening.
 */
package com.dallelix.wztt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab of a freshly registered user, and the screens of its own data it opens. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends TestServer {

    /**
     * Main screen built by meTab(); every test here uses it after meTab() has run.
     */
    private MainActivity a;
    private TextView mName;

    /**
     * Ends only once the name label reads "ID:" plus the uid, the form it takes while the user has
     * no nickname.
     */
    private void meTab() throws Exception {
        TestServer.signIn("abc123");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.rb_me).performClick();
        mName = a.findViewById(R.id.tv_name);
        MeKit.text(mName, "ID:" + TGGlobal.uid());
    }

    /**
     * The nickname goes straight to the server, bypassing the screens. await() ends only once a
     * non-zero code arrives; an answer with code 0 would keep it waiting.
     */
    private void nickname(String name) throws Exception {
        MeKit k = new MeKit();
        TGHttpClient.shareInstance.chageInfo(TGGlobal.uid(), TGGlobal.TOKEN(), name, "", "", k);
        k.await();
    }

    /**
     * Checks the values of a fresh user, that every row opens the right screen or h5 page, the
     * online help dialog, and that a pull-to-refresh picks up a nickname changed on the server.
     */
    @Test
    public void showsTheUserOpensEachRowAndRefreshes() throws Exception {
        meTab();
        assertEquals("100", ((TextView) a.findViewById(R.id.integral_tv)).getText().toString());
        assertEquals("1.00", ((TextView) a.findViewById(R.id.money_tv)).getText().toString());
        // Each row pairs a view id with what it must open: a screen class, or a url String, which
        // means an h5 page in CommonWBActivity.
        Object[][] rows = {{R.id.rl_setting, SettingActivity.class}, {R.id.rl_jifen, AlipayActivity.class},
                {R.id.rl_my_fav, MyFavActivity.class}, {R.id.rl_com_news, MyCommentActivity.class},
                {R.id.rl_read_record, ReadRecordActivity.class}, {R.id.rl_message, MessageActivity.class},
                {R.id.rl_task, TGHttpClient.sign_in}, {R.id.rl_invite, TGHttpClient.invite_friend},
                {R.id.rl_income, TGHttpClient.shai}, {R.id.rl_jifen_mingxin, TGHttpClient.score_mingxi},
                {R.id.rl_linqian_mingxin, TGHttpClient.cash_mingxi}, {R.id.rl_hand, TGHttpClient.rookie_help},
                {R.id.rl_coin, TGHttpClient.jf_balance}, {R.id.rl_cash, TGHttpClient.cash_balance}};
        for (Object[] row : rows) {
            // The type of the second cell chooses the case: for the sign_in url the row must open
            // CommonWBActivity with that url, for SettingActivity.class that class itself.
            boolean page = row[1] instanceof String;
            Intent i = MeKit.opened(a, a.findViewById((Integer) row[0]), page ? CommonWBActivity.class : (Class<?>) row[1]);
            if (page) {
                assertEquals(row[1], i.getStringExtra("url"));
            }
        }
        Intent info = MeKit.opened(a, a.findViewById(R.id.imageView_header), PersonInfoActivity.class);
        // The "extra" of the person info intent is JSON text that holds the uid as a quoted
        // string.
        assertTrue(info.getStringExtra("extra").contains("\"uid\":\"" + TGGlobal.uid() + "\""));

        a.findViewById(R.id.rl_online).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) help.findViewById(R.id.content)).getText().toString().contains("客服"));
        help.findViewById(R.id.cancel).performClick();
        assertFalse(help.isShowing());

        nickname("小红");
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_container);
        // The refresh listener is read from the private field mListener by reflection; calling
        // onRefresh on it runs the refresh without a swipe gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        MeKit.text(mName, "昵称:小红");
    }

    /**
     * The activity popup shows on the first visit of the day, each of its pages opens an h5 page
     * and closes it, a later visit the same day shows no new popup, and a stored date from an
     * earlier day makes it show again.
     */
    @Test
    public void activityPopupComesOnceADayAndOpensItsPages() throws Exception {
        meTab();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's content holds a ViewPager as its first child; each page of it is a clickable
        // view.
        ViewPager pages = (ViewPager) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(TGHttpClient.sign_in, MeKit.opened(a, pages.getChildAt(0), CommonWBActivity.class).getStringExtra("url"));
        assertFalse(popup.isShowing());
        // The second page carries its own url and an empty title.
        Intent other = MeKit.opened(a, pages.getChildAt(1), CommonWBActivity.class);
        assertEquals("https://h5.newsapp.example/#/invite", other.getStringExtra("url"));
        assertEquals("", other.getStringExtra("title"));

        // The nickname change gives a visible sign that switching tabs away and back really
        // reloaded the me tab.
        nickname("小刚");
        a.findViewById(R.id.rb_news).performClick();
        a.findViewById(R.id.rb_me).performClick();
        MeKit.text(mName, "昵称:小刚");
        // Runs main-thread tasks due within a second, gives background threads half a second of
        // real time, then runs what they posted, so a second popup would have shown by now if one
        // were coming.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Setting the stored date to a day long past makes the next visit count as a new day, so
        // the popup shows a second time.
        TGAppHelper.putStringConfig("pref_key_date", "2000-01-01");
        a.findViewById(R.id.rb_news).performClick();
        a.findViewById(R.id.rb_me).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() == 2;
            }
        });
    }

    /**
     * Person info shows the uid and opens the account screens; the nickname screen checks its
     * input and hands the new name back; a picked picture is uploaded; and main, once given person
     * info's result, shows the new name and avatar.
     */
    @Test
    public void nicknameAndAvatarChangeInPersonInfo() throws Exception {
        meTab();
        Intent info = MeKit.opened(a, a.findViewById(R.id.layout), PersonInfoActivity.class);
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class, info).setup().get();
        assertEquals(TGGlobal.uid(), ((TextView) p.findViewById(R.id.tv_uid)).getText().toString());
        MeKit.opened(p, p.findViewById(R.id.rl_alipay), AlipayActivity.class);
        MeKit.opened(p, p.findViewById(R.id.rl_wechat), WechatActivity.class);

        Intent nick = MeKit.opened(p, p.findViewById(R.id.rl_nickname), NicknameActivity.class);
        final NicknameActivity n = Robolectric.buildActivity(NicknameActivity.class, nick).setup().get();
        EditText field = n.findViewById(R.id.et_nickname);
        // A name of spaces only counts as empty and is refused with a toast.
        field.setText("  ");
        n.findViewById(R.id.sure_tv).performClick();
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        // A name with a slash and a Latin letter is accepted; the screen finishes with result code
        // 10.
        field.setText("小明/A");
        n.findViewById(R.id.sure_tv).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return n.isFinishing();
            }
        });
        assertEquals(10, shadowOf(n).getResultCode());
        // Robolectric does not pass results between activities built separately, so the nickname
        // screen's result is handed to person info by hand.
        shadowOf(p).receiveResult(nick, 10, shadowOf(n).getResultIntent());
        assertEquals("小明/A", ((TextView) p.findViewById(R.id.tv_nickname)).getText().toString());

        p.findViewById(R.id.rl_head).performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 300x200 PNG is served at the content uri, so the picked picture can be read from
        // the content resolver.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(p.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A successful upload leaves person info with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        // RESULT_OK with no data is enough for main to reload the user, after which the name and,
        // once loaded, the Glide avatar show.
        shadowOf(a).receiveResult(info, Activity.RESULT_OK, null);
        MeKit.text(mName, "昵称:小明/A");
        final ImageView head = a.findViewById(R.id.imageView_header);
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return head.getDrawable() instanceof GlideDrawable;
            }
        });
    }

    /**
     * The first tap on the jifen row opens the Alipay screen because no account is bound; after
     * binding, pref_key_account holds 1 and the same row opens the jfdh exchange page instead.
     */
    @Test
    public void accountsStartEditableWhenEmptyAndOpenTheExchangePage() throws Exception {
        meTab();
        MeKit.opened(a, a.findViewById(R.id.rl_jifen), AlipayActivity.class);
        account(AlipayActivity.class, R.id.alipay_account, R.id.alipay_name, "支付宝");
        assertEquals(1, TGAppHelper.getIntConfig("pref_key_account"));
        assertEquals(TGHttpClient.jfdh, MeKit.opened(a, a.findViewById(R.id.rl_jifen), CommonWBActivity.class).getStringExtra("url"));
        account(WechatActivity.class, R.id.wechat_account, R.id.wechat_name, "微信");
    }

    /**
     * Round 0 builds the screen with no saved account and submits it after two refused tries;
     * round 1 builds it again, finds the saved account shown read-only, and ends at the return
     * after checking that the edit button unlocks it.
     */
    private void account(Class<? extends Activity> screen, int accountId, int nameId, String kind) throws Exception {
        for (int round = 0; round < 2; round++) {
            final Activity s = Robolectric.buildActivity(screen).setup().get();
            // Fields are read only after finishRequests(), so in round 1 they hold what the screen
            // loaded.
            finishRequests();
            EditText account = s.findViewById(accountId), name = s.findViewById(nameId);
            TextView submit = s.findViewById(R.id.submit);
            if (round == 1) {
                assertEquals("a@b.cn", account.getText().toString());
                assertFalse(account.isEnabled() || name.isEnabled());
                assertEquals("修改", submit.getText().toString());
                submit.performClick();
                assertTrue(account.isEnabled() && name.isEnabled());
                assertEquals("提交", submit.getText().toString());
                return;
            }
            assertTrue(account.isEnabled() && name.isEnabled());
            account.setText("a@b.cn");
            // With an account but no name the toast asks for the name.
            submit.performClick();
            assertEquals("请输入" + kind + "姓名", ShadowToast.getTextOfLatestToast());
            // An account of one space counts as empty; with the name filled, the toast now asks
            // for the account.
            account.setText(" ");
            name.setText("张三");
            submit.performClick();
            assertEquals("请输入" + kind + "账号", ShadowToast.getTextOfLatestToast());
            account.setText("a@b.cn");
            submit.performClick();
            TestServer.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return s.isFinishing();
                }
            });
        }
    }
}
