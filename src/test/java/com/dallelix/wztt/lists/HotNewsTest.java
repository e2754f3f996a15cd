/*
 * Tests the hot news screen opened from the main screen's tv_hot: its list waits for an adapter,
 * then shows the stub server's articles of today and yesterday in two groups under separate sticky
 * headers, 13 rows in all. The row text is checked through MainScreenTest.texts, which joins each
 * shown TextView's text with "|". Clicking a row of the wrapped list opens ArticleActivity with
 * that row's article_id as the "Id" extra.
 */
package com.dallelix.wztt.lists;

import android.content.Intent;
import android.widget.ListAdapter;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.activity.HotNewsActivity;
import com.dallelix.wztt.model.HotNews;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.dallelix.wztt.lists.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HotNewsTest extends TestServer {

    @Test
    public void todayAndYesterdayUnderHeadersOpenTheArticle() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_hot).performClick();
        HotNewsActivity a = Robolectric.buildActivity(HotNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final StickyListHeadersListView list = a.findViewById(R.id.plistview);
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // "今天|" in the joined texts means the today header is shown.
        assertTrue(texts(list).contains("今天|"));
        // the seed's articles of today, then those of yesterday, each group under its own header
        ListAdapter rows = list.getAdapter();
        assertEquals(13, rows.getCount());
        HotNews first = (HotNews) rows.getItem(0), last = (HotNews) rows.getItem(12);
        assertTrue(texts(list).contains(first.time + "|" + first.title + "|"));
        assertEquals("今天", first.date);
        assertEquals("昨天", last.date);
        // Different header ids put the first and the last row under separate headers.
        assertTrue(list.getAdapter().getHeaderId(0) != list.getAdapter().getHeaderId(12));

        // Clicks the wrapped list's child at index 2, passed as position 2 with id 2; the opened
        // id is then compared with the adapter's item 2.
        list.getWrappedList().performItemClick(list.getWrappedList().getChildAt(2), 2, 2);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals("com.dallelix.wztt.activity.ArticleActivity", open.getComponent().getClassName());
        assertEquals(((HotNews) rows.getItem(2)).article_id, open.getIntExtra("Id", 0));
    }
}
