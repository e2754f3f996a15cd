package com.dallelix.wztt.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallelix.wztt.TestServer;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Waits and calls shared by the tests of the me tab and the user's own screens. */
class MeKit implements TGResponseHandler<String> {

    int code;
    String data;

    public void onComplete(int code, String msg, String data) {
        this.code = code;
        this.data = data;
    }

    /** Waits for the answer; returns its data. */
    String await() throws Exception {
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return code != 0;
            }
        });
        return data;
    }

    /** uid and token of the signed-in user, plus key/value pairs. */
    static Map<String, String> auth(String... kv) {
        Map<String, String> m = new HashMap<>();
        m.put("uid", TGGlobal.uid());
        m.put("token", TGGlobal.TOKEN());
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    static void text(final TextView v, final String text) throws Exception {
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return v.getText().toString().equals(text);
            }
        });
    }

    static void shown(final View a, final int id) throws Exception {
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** Waits for n rows (the load-more footer counts), then lays the screen out so rows exist. */
    static void rows(final Activity a, final RecyclerView rv, final int n) throws Exception {
        TestServer.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter().getItemCount() == n;
            }
        });
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The screen the click started, with its class checked. */
    static Intent opened(Activity a, View clicked, Class<?> screen) {
        clicked.performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }
}
