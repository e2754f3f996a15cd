/*
 * Checks the comment list for one article: seven comments are posted straight through the HTTP
 * client, then the list is read a page at a time, a comment is sent from its own bar, and a
 * pull-to-refresh is simulated. The assertions read the activity's mDatas list, which holds the
 * loaded comments in display order.
 */
package com.dallelix.wztt.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.utils.TGGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest extends TestServer {

    /**
     * Posts to article 113 as the signed-in user and waits for any answer code; a failing code is
     * not checked.
     */
    private static void post(String text) throws Exception {
        final int[] code = {0};
        Map<String, String> map = new HashMap<>();
        map.put("uid", TGGlobal.uid());
        map.put("token", TGGlobal.TOKEN());
        map.put("content", text);
        map.put("aid", "113");
        TGHttpClient.shareInstance.addComment(map, new TGResponseHandler<String>() {
            @Override
            public void onComplete(int c, String msg, String data) {
                code[0] = c;
            }
        });
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code[0] != 0;
            }
        });
    }

    private static void waitFirst(final CommentListActivity c, final String content) throws Exception {
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return c.mDatas.size() > 0 && c.mDatas.get(0).content.equals(content);
            }
        });
    }

    private static void send(CommentListActivity c, String text) {
        c.findViewById(R.id.and_text_comment).performClick();
        ((EditText) c.findViewById(R.id.and_edt_comment)).setText(text);
        c.findViewById(R.id.and_btn_send).performClick();
    }

    @Test
    public void pagesOfFiveNewestFirstRefreshRestartsAndSendPosts() throws Exception {
        TestServer.signIn("abc123");
        // Comment 7 is posted last, so it is the newest.
        for (int i = 1; i <= 7; i++) {
            post("评论" + i);
        }
        final CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class,
                new Intent().putExtra("aid", "113")).setup().get();
        waitFirst(c, "评论7");
        // The first load holds five comments, 评论7 down to 评论3. Scrolling to position 5 loads the
        // next page, which holds the remaining two, so index 6 is 评论1.
        assertEquals(5, c.mDatas.size());
        c.recyclerView.scrollToPosition(5);
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return c.mDatas.size() >= 7;
            }
        });
        assertEquals("评论1", c.mDatas.get(6).content);

        // A blank comment only closes the bar and shows no toast; the single toast counted at the
        // end is the success toast from the real send.
        send(c, "   ");
        assertEquals(View.GONE, c.findViewById(R.id.and_lin_edt).getVisibility());
        send(c, "新评论");
        assertEquals(View.GONE, c.findViewById(R.id.and_lin_edt).getVisibility());
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("", ((EditText) c.findViewById(R.id.and_edt_comment)).getText().toString());

        // The listener is read from SwipeRefreshLayout's private field and called directly, as a
        // pull gesture would do.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(c.findViewById(R.id.srl), "mListener");
        refresh.onRefresh();
        waitFirst(c, "新评论");
        // Refreshing restarts at the first page: five comments, with the new one first and 评论7
        // second.
        assertEquals(5, c.mDatas.size());
        assertEquals("评论7", c.mDatas.get(1).content);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
