package com.dallelix.wztt;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dallelix.wztt.cache.TGUserCache;
import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.todaynews.model.News;
import com.dallelix.wztt.todaynews.ui.adapter.BaseRecyPRAdapter;

import com.android.volley.RequestQueue;

import org.junit.After;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stub news server once, points the app's HTTPS traffic at it through the JVM's proxy
 * setting and trusts its certificate, and helps tests wait for answers and sign a fresh user in.
 * Test classes extend it so that each test's requests are answered within that test, not in the
 * next one.
 */
public class TestServer {

    private static NewsServer server;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    public static synchronized NewsServer start() throws java.io.IOException {
        if (server == null) {
            server = NewsServer.start(0);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.port()));
            System.setProperty("javax.net.ssl.trustStore", "stubs/resources/stubserver/trust.p12");
            System.setProperty("javax.net.ssl.trustStorePassword", "newsapp");
        }
        return server;
    }

    /** Runs the main looper until done answers true, for at most 15 seconds. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Waits until every request the app has sent is answered and its answer handled. */
    @After
    public void finishRequests() throws Exception {
        Field queue = TGHttpClient.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        final Set<?> requests = (Set<?>) current.get(queue.get(TGHttpClient.shareInstance));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                synchronized (requests) {
                    return requests.isEmpty();
                }
            }
        });
    }

    /** A phone number no other test has used. */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    /** Registers a new phone through the app's own calls, which stores it as the signed-in TGUser; returns the phone. */
    public static String signIn(String password) throws Exception {
        start();
        final String phone = newPhone();
        final int[] code = {0};
        TGResponseHandler<String> handler = new TGResponseHandler<String>() {
            @Override
            public void onComplete(int c, String msg, String data) {
                code[0] = c;
            }
        };
        Callable<Boolean> answered = new Callable<Boolean>() {
            public Boolean call() {
                return code[0] != 0;
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("agentid", "test");
        TGHttpClient.shareInstance.sendSms(params, handler);
        waitUntil(answered);
        params = new HashMap<>();
        params.put("username", phone);
        params.put("smscode", server.lastSmsCode(phone));
        params.put("password", password);
        params.put("register_ip", "");
        params.put("agents", "android");
        code[0] = 0;
        TGUserCache.shareInstance.register(phone, password, params, handler);
        waitUntil(answered);
        if (code[0] != 1001) {
            throw new AssertionError("sign-in failed: " + code[0]);
        }
        return phone;
    }

    /** Binds an item without pictures into row 0's holder, which shows some: no picture row may stay. */
    @SuppressWarnings("unchecked")
    public static void assertBareRowShowsNoPictures(RecyclerView rv) throws Exception {
        Field data = BaseRecyPRAdapter.class.getDeclaredField("mDataList");
        data.setAccessible(true);
        List<News> rows = (List<News>) data.get(rv.getAdapter());
        News bare = new News();
        bare.PICTURL = new ArrayList<String>();
        rows.add(bare);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
        rv.getAdapter().onBindViewHolder(holder, rows.size() - 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.rlRightImg).getVisibility());
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.llCenterImg).getVisibility());
        rows.remove(bare);
        rv.getAdapter().onBindViewHolder(holder, 0);
    }
}
