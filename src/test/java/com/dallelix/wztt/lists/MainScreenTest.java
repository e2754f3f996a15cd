/*
 * Tests of the main screen: the news categories paged to the end, the row layouts for one or three
 * pictures, the reload after the network comes back, the video tab, and the me tab and h5 bridge
 * calls that switch tabs. Field a holds the main screen built by startApp(), which every test
 * calls first. The static helpers find the category page the user sees, flatten shown texts into
 * one "|"-joined string, scroll, find rows by their text and tap them; HotNewsTest reuses texts.
 * Lists are awaited by polling through TestServer.waitUntil, since rows arrive from the stub
 * server.
 */
package com.dallelix.wztt.lists;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.activity.CommonWBActivity;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.utils.ShareJavaScriptObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, the news and video lists by category. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends TestServer {

    /**
     * Main screen built by startApp(); rows() and the checks read its views.
     */
    private MainActivity a;

    /** The category page the user sees: the selected page of the shown tab. */
    static View page(FragmentActivity a) {
        // Takes the first top-level fragment that is not hidden and has a view, then the first of
        // its child fragments with the user-visible hint and a view, the page a ViewPager adapter
        // marks as current. Returns null before any such view exists.
        for (Fragment tab : a.getSupportFragmentManager().getFragments()) {
            if (!tab.isHidden() && tab.getView() != null) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page.getUserVisibleHint() && page.getView() != null) {
                        return page.getView();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first: each shown TextView adds its text followed by "|", and every child of a
     * ViewGroup is visited in order. Views inside a hidden parent are not shown, so they add
     * nothing; the category bar, for example, gives "推荐|社会|科技|娱乐|体育|".
     */
    static String texts(View v) {
        String s = "";
        if (v.isShown() && v instanceof TextView) {
            s = ((TextView) v).getText() + "|";
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /** Waits for the shown page's rows, then returns its list. */
    private RecyclerView rows() throws Exception {
        // More than one item means rows arrived beyond the footer alone; page(a) is looked up
        // again on each poll because it is null until the page exists.
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return page(a) != null && ((RecyclerView) page(a).findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 1;
            }
        });
        return page(a).findViewById(R.id.recyclerView);
    }

    /** Scrolls to the footer until it reads done; a page of rows arrives per scroll. */
    static void scrollToEnd(final RecyclerView rv, final String done) throws Exception {
        // The scroll sits inside the polled condition, so each poll jumps to the last item and
        // asks for the next page, until the footer shows the done text.
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
                return texts(rv).contains(done);
            }
        });
    }

    /** The position of the shown row whose texts start with the given ones. */
    static int at(RecyclerView rv, String texts) {
        // Scans positions from 0; findViewHolderForAdapterPosition gives null for a row that is
        // not laid out, so the text must belong to a shown row. Only a prefix has to match, as in
        // at(rv, "社区志愿者").
        int p = 0;
        while (!texts(rv.findViewHolderForAdapterPosition(p).itemView).startsWith(texts)) {
            p++;
        }
        return p;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent tap(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The next start is read from the application's shadow rather than a single activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void startApp() throws Exception {
        TestServer.start();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The recommended category is paged until the footer reads done, and the second category shows
     * row 101 with three pictures and row 102 with one.
     */
    @Test
    public void newsCategoriesPageToTheEndAndOpenArticles() throws Exception {
        startApp();
        RecyclerView rv = rows();
        // The category bar must hold exactly these five titles in this order.
        assertTrue(texts(a.findViewById(R.id.ll_titles)).equals("推荐|社会|科技|娱乐|体育|"));
        scrollToEnd(rv, "没有更多了");
        // all 14 articles once, the oldest last, then the footer
        assertEquals(15, rv.getAdapter().getItemCount());
        assertTrue(texts(rv.findViewHolderForAdapterPosition(13).itemView).startsWith("科研团队研制出可降解塑料新材料|"));
        Intent open = tap(rv, 13);
        assertEquals("com.dallelix.wztt.activity.ArticleActivity", open.getComponent().getClassName());
        assertEquals(108, open.getIntExtra("Id", 0));

        ((LinearLayout) a.findViewById(R.id.ll_titles)).getChildAt(1).performClick();
        rv = rows();
        // 101 has three pictures, 102 one
        View three = rv.findViewHolderForAdapterPosition(at(rv, "城市地铁新线路今日开通 沿线居民出行更便捷|")).itemView;
        View one = rv.findViewHolderForAdapterPosition(at(rv, "社区志愿者走访独居老人 送上冬季取暖物资|")).itemView;
        assertEquals(View.VISIBLE, three.findViewById(R.id.llCenterImg).getVisibility());
        assertEquals(View.GONE, three.findViewById(R.id.rlRightImg).getVisibility());
        assertEquals(View.GONE, one.findViewById(R.id.llCenterImg).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.rlRightImg).getVisibility());
        assertBareRowShowsNoPictures(rv);
        assertEquals(102, tap(rv, at(rv, "社区志愿者")).getIntExtra("Id", 0));
    }

    /**
     * Two pages are loaded, then the network goes away while scrolling to the end; the no-network
     * panel shows, and its retry, once the network is back, reloads from the first page, so row 0
     * reads as before.
     */
    @Test
    public void withoutNetworkRetryReloadsFromTheFirstPage() throws Exception {
        startApp();
        RecyclerView rv = rows();
        String first = texts(rv.findViewHolderForAdapterPosition(0).itemView);
        rv.scrollToPosition(5);
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // More than 10 items means a second page has arrived; the list is looked up again
                // from the current page on each poll.
                return ((RecyclerView) page(a).findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 10;
            }
        });
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app is made to see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        final View panel = page(a).findViewById(R.id.rl_no_net);
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return panel.isShown();
            }
        });
        // A connected wifi network is restored before the retry.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        panel.findViewById(R.id.fresh).performClick();
        rv = rows();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(first, texts(rv.findViewHolderForAdapterPosition(0).itemView));
    }

    @Test
    public void videoTabListsVideosAndOpensThem() throws Exception {
        startApp();
        rows();
        a.findViewById(R.id.rb_video).performClick();
        idle();
        RecyclerView rv = rows();
        String tab = texts(a.findViewById(R.id.fl_content));
        // The video tab shows its own categories and not the news tab's "24小时热闻" header.
        assertTrue(tab.contains("热门|搞笑|生活|") && !tab.contains("24小时热闻"));
        scrollToEnd(rv, "没有更多了");
        // 7 = 6 videos plus the footer, so position 5 is the last video, 206.
        assertEquals(7, rv.getAdapter().getItemCount());
        assertTrue(texts(rv.findViewHolderForAdapterPosition(5).itemView).startsWith("阳台小菜园种植全过程|"));
        Intent open = tap(rv, 5);
        assertEquals("com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity", open.getComponent().getClassName());
        assertEquals(206, open.getIntExtra("Id", 0));
    }

    /**
     * Without sign-in the me tab starts LoginActivity and news stays checked; a bridge task from
     * an h5 page finishes that page and switches main to the video tab for task 4 and back to the
     * news tab for task 1.
     */
    @Test
    public void meAsksForLoginAndTaskPagesSwitchTabs() throws Exception {
        startApp();
        RadioButton news = a.findViewById(R.id.rb_news), video = a.findViewById(R.id.rb_video);
        a.findViewById(R.id.rb_me).performClick();
        assertEquals("com.dallelix.wztt.activity.LoginActivity",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isChecked());

        CommonWBActivity web = Robolectric.buildActivity(CommonWBActivity.class).setup().get();
        new ShareJavaScriptObject(web, null).task(4);
        // Runs the tab switch posted to the main thread before rows() waits for the shown page's
        // list.
        idle();
        rows();
        assertTrue(video.isChecked() && web.isFinishing());
        assertTrue(texts(a.findViewById(R.id.fl_content)).contains("热门|搞笑|生活|"));
        web = Robolectric.buildActivity(CommonWBActivity.class).setup().get();
        new ShareJavaScriptObject(web, null).task(1);
        idle();
        rows();
        assertTrue(news.isChecked() && web.isFinishing());
        assertTrue(texts(a.findViewById(R.id.fl_content)).contains("24小时热闻|推荐|"));
    }
}
