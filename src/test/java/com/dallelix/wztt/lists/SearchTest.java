/*
 * Drives the search screen under Robolectric against the test server, reading what it shows
 * through the helpers shared with MainScreenTest, whose texts results, as the assertions show, put
 * a '|' after each text. The first test walks one session: blank input, a search whose rows mix
 * videos and articles and page to the end, a search with no hits, then the history list with
 * reuse, single delete and clear. The second rebuilds the app's storage as a restart would and
 * checks that the signed-in user and the history come back.
 */
package com.dallelix.wztt.lists;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.dallelix.wztt.R;
import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.activity.SearchActivity;
import com.dallelix.wztt.todaynews.ui.activity.MainActivity;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dallelix.wztt.lists.MainScreenTest.at;
import static com.dallelix.wztt.lists.MainScreenTest.idle;
import static com.dallelix.wztt.lists.MainScreenTest.scrollToEnd;
import static com.dallelix.wztt.lists.MainScreenTest.tap;
import static com.dallelix.wztt.lists.MainScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier gives a 2000dp-high screen, so the list can lay out more of its rows
 * without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchTest extends TestServer {

    /**
     * The screen under test; each test sets it before calling search or history, since both read
     * it.
     */
    private SearchActivity a;

    /**
     * Types the word, presses the search button and lets the server's answers arrive; toasts are
     * reset first so a toast read afterwards belongs to this search.
     */
    private void search(String word) throws Exception {
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.editText_search)).setText(word);
        a.findViewById(R.id.tv_search).performClick();
        finishRequests();
    }

    /**
     * idle is called first so work the screen has posted is done before the history texts are
     * read.
     */
    private String history() {
        idle();
        return texts(a.findViewById(R.id.ll_historyListView));
    }

    @Test
    public void searchKeepsEachWordOnceAndPagesMixedRows() throws Exception {
        TestServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_search).performClick();
        // The search screen is built from the intent MainActivity started, so it gets the extras
        // the main screen puts in.
        a = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = a.findViewById(R.id.listView_search);
        ((EditText) a.findViewById(R.id.editText_search)).setText("  ");
        a.findViewById(R.id.tv_search).performClick();
        idle();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(0, a.queryData().size());
        assertEquals("暂无搜索记录|", texts(a.findViewById(R.id.ll_content)));

        search("人");
        // tap returns the intent the row started: a video row opens VideoDetailActivity and an
        // article row ArticleActivity, each with the item's Id extra.
        Intent open = tap(rv, at(rv, "小猫学会开门 主人哭笑不得|"));
        assertEquals("com.dallelix.wztt.todaynews.ui.activity.VideoDetailActivity", open.getComponent().getClassName());
        assertEquals(201, open.getIntExtra("Id", 0));
        open = tap(rv, at(rv, "城市马拉松报名人数突破五万|"));
        assertEquals("com.dallelix.wztt.activity.ArticleActivity", open.getComponent().getClassName());
        assertEquals(113, open.getIntExtra("Id", 0));
        // a row holder reused for a one-picture article shows no three-picture row
        RecyclerView.ViewHolder holder = rv.getAdapter().onCreateViewHolder(rv, 0);
        rv.getAdapter().onBindViewHolder(holder, at(rv, "人工智能助手"));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.llCenterImg).getVisibility());
        rv.getAdapter().onBindViewHolder(holder, at(rv, "城市马拉松"));
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.rlRightImg).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.llCenterImg).getVisibility());
        // five rows, then page 1 answers 1003
        scrollToEnd(rv, "没有更多了");
        // Six items are the five results plus the row showing the no-more text.
        assertEquals(6, rv.getAdapter().getItemCount());

        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.editText_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        finishRequests();
        // A word with no hits shows the nothing-found toast and empties the list instead of
        // keeping the earlier rows.
        search("城市/地铁");
        assertEquals("没有找到相关内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());

        a.findViewById(R.id.iv_del).performClick();
        // 人 is listed once though searched twice, and 城市/地铁 is kept with its slash.
        assertEquals("搜索历史|清除历史记录|人|城市/地铁|", history());
        ListView rows = a.findViewById(R.id.history_listView);
        ShadowToast.reset();
        // Tapping a history row copies its word back into the field and searches it again.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        finishRequests();
        assertEquals("人", ((EditText) a.findViewById(R.id.editText_search)).getText().toString());
        assertEquals(6, rv.getAdapter().getItemCount());

        a.findViewById(R.id.iv_del).performClick();
        // history() runs first so the list has laid out its rows; child 1 is the 城市/地铁 row.
        history();
        rows.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertEquals("搜索历史|清除历史记录|人|", history());
        // Clearing goes through a confirmation dialog; its positive button empties the stored
        // history and brings back the empty-history text.
        a.findViewById(R.id.tv_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, a.queryData().size());
        assertEquals("", texts(a.findViewById(R.id.ll_historyListView)));
        assertEquals("暂无搜索记录|", texts(a.findViewById(R.id.ll_content)));
    }

    /**
     * Searches as a signed-in user, then rebuilds storage as a restart would; the same user and
     * the history entry must be read back.
     */
    @Test
    public void aRestartKeepsTheSignedInUserAndTheHistory() throws Exception {
        TestServer.signIn("abc123");
        // The uid is kept before the restart to compare with the user read afterwards.
        String uid = TGGlobal.uid();
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search("人");
        // a new start opens the Realm again, as App.onCreate does
        TGAppHelper.registerContext(RuntimeEnvironment.getApplication());
        assertEquals(uid, TGGlobal.getUser().getUid());
        a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        a.findViewById(R.id.iv_del).performClick();
        assertEquals("搜索历史|清除历史记录|人|", history());
    }
}
