/*
 * Drives the account screens against the shared stub server and checks the toast text, the next
 * started screen and the stored user after each step: registering with an SMS code, logging in,
 * resetting a forgotten password, changing it, the settings page's update and logout, and an
 * expired token. Each test builds its screens with Robolectric and waits on the main looper
 * through the helpers at the bottom. The TestServer base class waits after every test for the
 * app's pending requests, so a late answer cannot land in the next test.
 */
package com.dallelix.wztt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts through their screens against the stub server: register, login, reset, change, settings, expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends TestServer {

    @Test
    public void registerWithTheSmsCodeSignsIn() throws Exception {
        // The server is started first because lastSmsCode is read from it once the app has asked
        // for a code.
        NewsServer server = TestServer.start();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With an empty phone field, tapping the code button only shows the empty-phone toast.
        assertEquals("请输入手机号", click(a, R.id.bound_tv_count));
        String phone = TestServer.newPhone();
        type(a, R.id.username, phone);
        assertEquals("成功", click(a, R.id.bound_tv_count));
        String code = server.lastSmsCode(phone);
        TextView count = a.findViewById(R.id.bound_tv_count);
        // One second after the code is sent, the button reads 59秒 and cannot be tapped. Another 60
        // seconds take the countdown past zero, and the button returns to its retry text and can
        // be tapped again.
        idle(Duration.ofSeconds(1));
        assertEquals("59秒", count.getText().toString());
        assertFalse(count.isClickable());
        idle(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", count.getText().toString());
        assertTrue(count.isClickable());

        // Picks a code that surely differs from the real one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        type(a, R.id.text_reward, code.equals("000000") ? "111111" : "000000");
        type(a, R.id.text_password, "abc123");
        assertEquals("验证码错误或已失效", click(a, R.id.login_regist));
        // A rejected code must leave no stored user and start no screen.
        assertNull(TGGlobal.getUser());
        assertNull(shadowOf(a).getNextStartedActivity());

        type(a, R.id.text_reward, code);
        assertEquals("成功", click(a, R.id.login_regist));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        // Registration is expected to store the typed password and a non-empty uid, open
        // MainActivity and finish the register screen.
        assertEquals("abc123", TGGlobal.PWD());
        assertFalse(TGGlobal.uid().isEmpty());
        assertTrue(a.isFinishing());

        // The agreement link opens CommonWBActivity with the client's user_agree address as its
        // url extra.
        a.findViewById(R.id.text_msg).performClick();
        Intent agree = next();
        assertEquals(CommonWBActivity.class.getName(), agree.getComponent().getClassName());
        assertEquals(TGHttpClient.user_agree, agree.getStringExtra("url"));
    }

    @Test
    public void loginChecksFieldsAndStoresTheUser() throws Exception {
        // signIn leaves its user stored, so dropUser clears it; the login screen then starts
        // signed out, and the null check after the wrong password holds.
        String phone = TestServer.signIn("abc123");
        dropUser();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("请输入手机号", click(a, R.id.login_btn));
        type(a, R.id.username, phone);
        // A three-letter password is below the five-character minimum, so the length toast is
        // shown.
        type(a, R.id.text_password, "abc");
        assertEquals("密码长度不得小于5位", click(a, R.id.login_btn));
        // abc124 differs from the registered abc123 by one character and must be refused.
        assertEquals("手机号或密码错误", login(phone, "abc124"));
        assertNull(TGGlobal.getUser());
        assertEquals("成功", login(phone, "abc123"));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("abc123", TGGlobal.PWD());
        assertFalse(TGGlobal.TOKEN().isEmpty());

        a.findViewById(R.id.tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.tv_forget).performClick();
        assertEquals(ForgetPwdActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetWithCodeAndToken() throws Exception {
        NewsServer server = TestServer.start();
        String phone = TestServer.signIn("abc123");
        ForgetPwdActivity f = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        // A phone that was never registered gets the not-registered toast, and the code button
        // stays clickable.
        type(f, R.id.username, TestServer.newPhone());
        assertEquals("该手机号尚未注册", click(f, R.id.bound_tv_count));
        assertTrue(f.findViewById(R.id.bound_tv_count).isClickable());
        type(f, R.id.username, phone);
        assertEquals("成功", click(f, R.id.bound_tv_count));
        String code = server.lastSmsCode(phone);
        type(f, R.id.text_reward, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误或已失效", click(f, R.id.next));
        type(f, R.id.text_reward, code);
        f.findViewById(R.id.next).performClick();
        // A correct code opens ModifyPwdActivity with the phone in the username extra and a reset
        // token in the remebertoken extra.
        Intent modify = next();
        assertEquals(phone, modify.getStringExtra("username"));

        // A copy of that intent with only the token replaced by stale must be refused with the
        // expired-link toast.
        Intent stale = new Intent(modify).putExtra("remebertoken", "stale");
        ModifyPwdActivity m = Robolectric.buildActivity(ModifyPwdActivity.class, stale).setup().get();
        type(m, R.id.new_pwd, "new123");
        type(m, R.id.sure_pwd, "new123");
        assertEquals("重置链接已失效，请重新获取验证码", click(m, R.id.modify_pwd));
        m = Robolectric.buildActivity(ModifyPwdActivity.class, modify).setup().get();
        type(m, R.id.new_pwd, "new123");
        type(m, R.id.sure_pwd, "new124");
        assertEquals("新密码和确认密码不同", click(m, R.id.modify_pwd));
        type(m, R.id.sure_pwd, "new123");
        // A matching new password leads back to LoginActivity and clears the stored user; from
        // then on only the new password logs in.
        m.findViewById(R.id.modify_pwd).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertNull(TGGlobal.getUser());
        assertEquals("手机号或密码错误", login(phone, "abc123"));
        assertEquals("成功", login(phone, "new123"));
    }

    @Test
    public void changePasswordChecksTheOldOneAndLogsOut() throws Exception {
        String phone = TestServer.signIn("abc123");
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(a, R.id.old_pwd, "abc124");
        type(a, R.id.new_pwd, "new123");
        // The submit button is enabled only while all three fields are filled: typing the
        // confirmation enables it, and emptying the new password disables it again.
        assertFalse(a.findViewById(R.id.modify_pwd).isEnabled());
        type(a, R.id.sure_pwd, "new123");
        assertTrue(a.findViewById(R.id.modify_pwd).isEnabled());
        type(a, R.id.new_pwd, "");
        assertFalse(a.findViewById(R.id.modify_pwd).isEnabled());
        type(a, R.id.new_pwd, "new123");
        assertEquals("您输入的旧密码不正确", click(a, R.id.modify_pwd));
        type(a, R.id.old_pwd, "abc123");
        assertEquals("成功", click(a, R.id.modify_pwd));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertNull(TGGlobal.getUser());
        assertEquals("成功", login(phone, "new123"));
    }

    @Test
    public void settingsOfferANewerVersionAndLogOut() throws Exception {
        NewsServer server = TestServer.start();
        TestServer.signIn("abc123");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("v1.0.3", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("已是最新版本", click(a, R.id.rl_update));
        // Compared as plain strings, 1.0.10 would sort below 1.0.3, so this step passes only if
        // the versions are compared number by number. The finally block restores 1.0.3 because the
        // server is static and shared by later tests.
        server.setVersion("1.0.10");
        try {
            a.findViewById(R.id.rl_update).performClick();
            TestServer.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits until the latest dialog is no longer a ProgressDialog, which should
                    // leave the update offer as the latest dialog.
                    return !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
                }
            });
        } finally {
            server.setVersion("1.0.3");
        }
        // Accepting the offer is expected to queue exactly one DownloadManager request for the
        // versioned APK address.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("https://api.newsapp.example/app/stt_1.0.10.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true); // FileProvider keeps an earlier test's folders; this one's are fresh
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Sends the download-complete broadcast with the queued request's id; the app should then
        // start an intent typed as an Android package archive.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(shadowOf(dm).getRequest(0)).getId()));
        assertEquals("application/vnd.android.package-archive", next().getType());

        a.findViewById(R.id.rl_change_pwd).performClick();
        assertEquals(ChangePwdActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.btn_logout).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertNull(TGGlobal.getUser());
    }

    @Test
    public void anExpiredSessionDropsTheUserAndOpensLogin() throws Exception {
        TestServer.signIn("abc123");
        // Realm allows changes to a stored object only inside a write transaction, so the token is
        // replaced with stale between begin and commit.
        TGAppHelper.RealmDB().beginTransaction();
        TGGlobal.getUser().setToken("stale");
        TGAppHelper.RealmDB().commitTransaction();
        ChangePwdActivity a = Robolectric.buildActivity(ChangePwdActivity.class).setup().get();
        type(a, R.id.old_pwd, "abc123");
        type(a, R.id.new_pwd, "new123");
        type(a, R.id.sure_pwd, "new123");
        // The stale token makes the server refuse the change. The app is then expected to show the
        // expired-login toast, drop the stored user and open LoginActivity.
        assertEquals("登录已失效，请重新登录", click(a, R.id.modify_pwd));
        assertNull(TGGlobal.getUser());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Deletes every stored TGUser inside a Realm transaction, so TGGlobal.getUser() returns null
     * afterwards.
     */
    private static void dropUser() {
        TGAppHelper.RealmDB().beginTransaction();
        TGAppHelper.RealmDB().clear(com.dallelix.wztt.model.TGUser.class);
        TGAppHelper.RealmDB().commitTransaction();
    }

    /** Clicks, waits for the next toast and returns its text. */
    private static String click(Activity a, int id) throws Exception {
        // Counting the toasts before the tap lets two identical toasts in a row, such as 成功 twice,
        // still count as a new one.
        final int shown = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown;
            }
        });
        // Only the latest toast is returned, so a second toast shown in the same wait hides the
        // first.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on a fresh login screen and returns the toast. */
    private static String login(String phone, String password) throws Exception {
        // A new LoginActivity is built on each call, so no text typed in an earlier call remains.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.username, phone);
        type(a, R.id.text_password, password);
        return click(a, R.id.login_btn);
    }

    /** Waits for the next screen any part of the app starts. */
    private static Intent next() throws Exception {
        final Intent[] next = {null};
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // seen once; the intent is kept in the array while waiting.
                return (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }
}
