/*
 * A static, process-wide helper. registerContext must run first: it stores the Context and opens a
 * Realm instance. Most helpers dereference that stored context, covering system services, package
 * info, toasts, a network check and typed get/put calls on one SharedPreferences file named
 * pref_name_base_info.
 */
package com.dallelix.wztt.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class TGAppHelper {

    private static final String TAG = TGAppHelper.class.getName();

    private static Context context;
    private static Realm realm;

    /**
     * With schema version 1 and deleteRealmIfMigrationNeeded, a schema change deletes the stored
     * Realm data rather than migrating it.
     */
    public static void registerContext(Context mContext) {
        context = mContext;
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(context)
                .schemaVersion(1)
                .deleteRealmIfMigrationNeeded()
                .build();
        realm = Realm.getInstance(realmConfig);
    }

    /**
     * Returns null until registerContext runs. Realm instances are bound to the thread that opened
     * them.
     */
    public static Realm RealmDB(){
        return realm;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns true only when a ConnectivityManager exists, an active network is present and
     * connected, and its state is CONNECTED; otherwise it returns false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager)
                getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void showToastShort(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    public static Object getService(String name) {
        return getContext().getSystemService(name);
    }

    public static DownloadManager getDownloadManager() {
        return (DownloadManager) getService(Context.DOWNLOAD_SERVICE);
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * Returns null after logging if the lookup throws NameNotFoundException.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return pi;
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static String appVersion() {
        return getPackageInfo().versionName;
    }

    public static Integer appVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static SharedPreferences getPreference() {
        return context.getSharedPreferences("pref_name_base_info", Context.MODE_PRIVATE);
    }

    /**
     * commit() writes synchronously, so the value is stored when the call returns.
     */
    public static void putStringConfig(String key, String value) {
        getPreference().edit().putString(key, value).commit();
    }

    /**
     * Missing keys read as an empty string here, 0 in getIntConfig and false in getBooleanConfig.
     */
    public static String getStringConfig(String key) {
        return getPreference().getString(key, "");
    }

    public static void putIntConfig(String key, int value) {
        getPreference().edit().putInt(key, value).commit();
    }

    public static int getIntConfig(String key) {
        return getPreference().getInt(key, 0);
    }

    public static void putBooleanConfig(String key, boolean value) {
        getPreference().edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanConfig(String key) {
        return getPreference().getBoolean(key, false);
    }

}
