/*
 * Checks how WXEntryActivity reacts to WeChat's answers to a share: answer builds a share response
 * with a given error code, sends it through the WeChat SDK as WeChat would, and builds the
 * activity from the intent that sending started. The test then reads the toasts shown for success,
 * cancel and failure.
 */
package com.dallelix.wztt.wxapi;

import com.dallelix.wztt.TestServer;

import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends TestServer {

    /** WeChat's answer to a share, sent to the app the way WeChat sends it, then opened. */
    private static WXEntryActivity answer(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Robolectric records the activity start instead of running it, so the recorded intent is
        // taken next and the activity built from it.
        MMessageActV2.send(app, args);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void weChatAnswerShowsItsToast() {
        assertTrue(answer(BaseResp.ErrCode.ERR_OK).isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("发送取消", ShadowToast.getTextOfLatestToast());
        answer(BaseResp.ErrCode.ERR_SENT_FAILED);
        // No reset happens in between, so a count of 2 means the failed send added no toast to the
        // two before it.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
