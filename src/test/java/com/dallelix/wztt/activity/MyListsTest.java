/*
 * Tests of the user's favourites, comments, read record and messages screens, fed by data first
 * written through TGHttpClient to the stub server. Row counts always include the load-more footer,
 * so 11 rows mean 10 items and the footer. MeKit.rows waits for a count and lays the screen out at
 * 480x800, so row views exist before getChildAt is used; more() scrolls to the footer to load the
 * next page the same way. clear() confirms the clear dialog and waits for the empty view.
 */
package com.dallelix.wztt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity;
import com.dallelix.wztt.utils.TGGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The user's favourites, comments, read record and messages, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends TestServer {

    /**
     * Favourites one article or video as the signed-in user and waits for the server's answer.
     */
    private static void fav(int id) throws Exception {
        MeKit k = new MeKit();
        TGHttpClient.shareInstance.fav(MeKit.auth("article_id", "" + id), k);
        k.await();
    }

    /** Scrolls to the footer and waits for the next page: n rows with the footer. */
    private static void more(android.app.Activity a, RecyclerView rv, int n) throws Exception {
        // Scrolling 10000 pixels reaches the footer, which asks for the next page; the one-second
        // idle lets delayed main-thread work run before the count is awaited.
        rv.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MeKit.rows(a, rv, n);
    }

    private static int color(int id, android.app.Activity a) {
        return a.getResources().getColor(id);
    }

    /**
     * The selected tab's title is main_red and the other one me_1_title.
     */
    private static void tabs(MyFavActivity f, int news, int video) {
        assertEquals(color(news, f), ((TextView) f.findViewById(R.id.news)).getCurrentTextColor());
        assertEquals(color(video, f), ((TextView) f.findViewById(R.id.video)).getCurrentTextColor());
    }

    /**
     * One video (201) and eleven articles (101 to 111) are favourited, so the news list pages as
     * 10 plus 1, newest first, and the video list holds one row.
     */
    @Test
    public void favouritesPageOpenAndDeleteHereAndOnTheServer() throws Exception {
        TestServer.signIn("abc123");
        fav(201);
        for (int id = 101; id <= 111; id++) {
            fav(id);
        }
        MyFavActivity f = Robolectric.buildActivity(MyFavActivity.class).setup().get();
        RecyclerView news = f.findViewById(R.id.recy_fav_news);
        // 11 rows are the first page of 10 articles plus the footer; the next page adds the last
        // article, giving 12.
        MeKit.rows(f, news, 11);
        more(f, news, 12);
        // Scrolling back to the top and laying out again makes child 0 the newest favourite, 111.
        news.scrollToPosition(0);
        MeKit.rows(f, news, 12);
        assertEquals(111, MeKit.opened(f, news.getChildAt(0), ArticleActivity.class).getIntExtra("Id", 0));
        // Deleting a row removes it here (12 rows down to 11) and on the server, where isFav for
        // 111 then answers is_collect 0.
        news.getChildAt(0).findViewById(R.id.tv_del).performClick();
        MeKit.rows(f, news, 11);
        finishRequests();
        MeKit k = new MeKit();
        TGHttpClient.shareInstance.isFav(MeKit.auth("article_id", "111"), k);
        assertEquals("{\"is_collect\":0}", k.await());
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        ViewPager pager = f.findViewById(R.id.pager);
        // Turning the pager to page 1 also recolours the tab titles and the line under the video
        // tab.
        pager.setCurrentItem(1);
        tabs(f, R.color.me_1_title, R.color.main_red);
        assertEquals(color(R.color.main_red, f), ((android.graphics.drawable.ColorDrawable) f.findViewById(R.id.line2).getBackground()).getColor());
        f.findViewById(R.id.ll_news).performClick();
        assertEquals(0, pager.getCurrentItem());
        tabs(f, R.color.main_red, R.color.me_1_title);
        pager.setCurrentItem(1);
        RecyclerView video = f.findViewById(R.id.recy_fav_video);
        // 2 rows: the one favourited video and the footer.
        MeKit.rows(f, video, 2);
        assertEquals(201, MeKit.opened(f, video.getChildAt(0), VideoDetailActivity.class).getIntExtra("Id", 0));
        video.getChildAt(0).findViewById(R.id.tv_del).performClick();
        // Deleting the only video leaves fragment 1's list empty, and its no-data view shows.
        MeKit.shown(f.getSupportFragmentManager().getFragments().get(1).getView(), R.id.rl_no_data);
    }

    /**
     * An empty comment list shows no-data; comments added on a video and an article then list
     * newest first; twelve reads fill the read record over two pages; read record and messages can
     * both be cleared, and a screen built afterwards is still empty.
     */
    @Test
    public void commentsReadRecordAndMessagesPageOpenAndClear() throws Exception {
        TestServer.signIn("abc123");
        MyCommentActivity c = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        MeKit.shown(c.getWindow().getDecorView(), R.id.rl_no_data);
        for (int id : new int[]{101, 201}) {
            MeKit k = new MeKit();
            TGHttpClient.shareInstance.addComment(MeKit.auth("aid", "" + id, "content", "好"), k);
            k.await();
        }
        c = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        RecyclerView rv = c.findViewById(R.id.recyclerView_comment_news);
        // 3 rows: the two comments, newest first so the video 201 at the top, and the footer.
        MeKit.rows(c, rv, 3);
        assertEquals(201, MeKit.opened(c, rv.getChildAt(0), VideoDetailActivity.class).getIntExtra("Id", 0));
        assertEquals(101, MeKit.opened(c, rv.getChildAt(1), ArticleActivity.class).getIntExtra("Id", 0));

        for (int id = 101; id <= 112; id++) {
            MeKit k = new MeKit();
            // Reads 101 to 111, then 201 in place of 112, so the newest entry is a video and
            // twelve reads are recorded.
            TGHttpClient.shareInstance.getArticleDetails(id == 112 ? 201 : id, TGGlobal.TOKEN(), k);
            k.await();
        }
        ReadRecordActivity r = Robolectric.buildActivity(ReadRecordActivity.class).setup().get();
        rv = r.findViewById(R.id.recyclerView_read_record);
        // The first page holds 10 reads plus the footer: 201 first, then 111; more() brings the
        // other two, for 13 rows.
        MeKit.rows(r, rv, 11);
        assertBareRowShowsNoPictures(rv);
        assertEquals(201, MeKit.opened(r, rv.getChildAt(0), VideoDetailActivity.class).getIntExtra("Id", 0));
        assertEquals(111, MeKit.opened(r, rv.getChildAt(1), ArticleActivity.class).getIntExtra("Id", 0));
        more(r, rv, 13);
        clear(r, rv);
        MeKit.shown(Robolectric.buildActivity(ReadRecordActivity.class).setup().get().getWindow().getDecorView(), R.id.rl_no_data);

        MessageActivity m = Robolectric.buildActivity(MessageActivity.class).setup().get();
        rv = m.findViewById(R.id.recyclerView_message);
        // 2 rows: one message and the footer; the message opens an h5 page with its own title and
        // url.
        MeKit.rows(m, rv, 2);
        Intent page = MeKit.opened(m, rv.getChildAt(0), CommonWBActivity.class);
        assertEquals("欢迎加入", page.getStringExtra("title"));
        assertEquals("https://h5.newsapp.example/#/welcome", page.getStringExtra("url"));
        clear(m, rv);
        MeKit.shown(Robolectric.buildActivity(MessageActivity.class).setup().get().getWindow().getDecorView(), R.id.rl_no_data);
    }

    /**
     * Clears after the confirm dialog's positive button; the list then has no rows at all, not
     * even the footer, and its no-data view shows.
     */
    private static void clear(android.app.Activity a, RecyclerView rv) throws Exception {
        a.findViewById(R.id.clear_tv).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        MeKit.rows(a, rv, 0);
        MeKit.shown(a.getWindow().getDecorView(), R.id.rl_no_data);
    }
}
