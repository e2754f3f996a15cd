package com.dallelix.wztt.mutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

/**
 * Hands share requests to WeChat directly through its entry activity.
 */
public class MMessageAct {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String WX_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    /** QQ浏览器, UC浏览器, 今日头条: the share sources the screens name. */
    private static final String[] SHARE_SOURCES = {"com.tencent.mtt", "com.UCMobile", "com.ss.android.article.news"};

    /**
     * True when one of the share sources is installed.
     */
    public static boolean checkPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : SHARE_SOURCES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next one
            }
        }
        return false;
    }

    /**
     * Starts WeChat's entry activity with the request bundle and content; false when WeChat is not
     * there.
     */
    public static boolean sendToWx(Context context, String content, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(WX_PACKAGE, WX_ENTRY);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, context.getPackageName());
        intent.putExtra(ConstantsAPI.CONTENT, content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
