// Stand-in for Baidu Mobile Statistics (not served): it sends nothing and only logs which page
// the app shows or leaves.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";

    public static void onResume(Context context) {
        Log.d(TAG, "page start (not sent): " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page end (not sent): " + context.getClass().getSimpleName());
    }
}
