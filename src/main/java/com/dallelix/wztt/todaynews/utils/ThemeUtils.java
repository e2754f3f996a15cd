/*
 * Applies a theme resource to an activity by passing it straight to Activity.setTheme.
 */
package com.dallelix.wztt.todaynews.utils;

import android.app.Activity;

public class ThemeUtils {

    public static void setTheme(Activity target, int resId) {
        target.setTheme(resId);
    }
}
