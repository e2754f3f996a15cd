package com.dallelix.wztt.mutils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;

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
     * Starts WeChat's entry activity with the request bundle and content, signed with the SDK's
     * checksum that WeChat checks; false when WeChat is not there.
     */
    public static boolean sendToWx(Context context, String content, Bundle bundle) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = WX_PACKAGE;
        args.targetClassName = WX_ENTRY;
        args.content = content;
        args.bundle = bundle;
        return MMessageActV2.send(context, args);
    }
}
