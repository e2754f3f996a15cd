/*
 * Downloads an APK through the system DownloadManager and opens the installer when that download
 * completes. downloadApp registers a receiver, enqueues the request and keeps its id in the
 * singleton. The receiver matches a completion broadcast against that id, saves its Context in
 * mContext, reads the local file URI, calls installApp and then unregisters itself. installApp
 * depends on mContext and, on Android N and above, on mVersion, both set along that path.
 */
package com.dallelix.wztt.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;

public class TGAppManager {
    private static final String TAG = TGAppManager.class.getSimpleName();
    /**
     * Created eagerly; the private constructor stops other classes from making more instances.
     */
    public static TGAppManager shareInstance = new TGAppManager();
    private Context mContext;
    /**
     * Stays -1 until a download is enqueued. Each downloadApp call overwrites it, so only the
     * latest download leads to an install.
     */
    private long mDownloadId = -1;
    private String mVersion;

    private TGAppManager() {
    }

    public void downloadApp(String url, String version) {
        // On N and above, the Downloads path and the stt_ prefix go to FileUtils.delFileByName,
        // and the version is kept so installApp can rebuild the file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mVersion = version;
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    Environment.DIRECTORY_DOWNLOADS + File.separator;
            FileUtils.delFileByName(path, "stt_");
        }
        // Registered before enqueueing, so the receiver is in place when the completion broadcast
        // arrives. Each call registers another receiver.
        registerDownloadBroadcastReceiver();
        DownloadManager dm = TGAppHelper.getDownloadManager();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getDownloadApkName(version));
        request.setVisibleInDownloadsUi(true);
        mDownloadId = dm.enqueue(request);
    }

    /**
     * Example: version 2.1 gives stt_2.1.apk, the same name installApp rebuilds from mVersion on N
     * and above.
     */
    private String getDownloadApkName(String version) {
        return "stt_" + version + ".apk";
    }

    private void registerDownloadBroadcastReceiver() {
        try {
            TGAppHelper.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equalsIgnoreCase(intent.getAction())) {
                        mContext = context;
                        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                        // Completions of other downloads carry a different id; they are ignored
                        // and the receiver stays registered.
                        if (mDownloadId == downloadId) {
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(downloadId);
                            DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                            Cursor c = dManager.query(query);
                            // If the query returns no row, nothing is installed, but the cursor is
                            // still closed and the receiver unregistered.
                            if (c.moveToFirst()) {
                                String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                installApp(localUri);
                            }
                            c.close();
                            context.unregisterReceiver(this);
                        }
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
            // A registration failure is only printed; the download is still enqueued, but no
            // install follows.
            e.printStackTrace();
        }
    }

    public void installApp(String localUri) {
        // Does nothing unless the URI ends with .apk.
        if (localUri != null && localUri.endsWith(".apk")) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                        Environment.DIRECTORY_DOWNLOADS + File.separator + "stt_" + mVersion + ".apk";
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.dallelix.wztt.fileprovider", new File(apkPath));
                Log.d(TAG, contentUri.toString());
                install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                // Below N, the DownloadManager's local URI is passed directly. NEW_TASK is needed
                // because mContext is a receiver context, not an activity.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.setDataAndType(Uri.parse(localUri),
                        "application/vnd.android.package-archive");
            }
            mContext.startActivity(install);
        }
    }

    public void uninstallApp(String PackageName) {
        Log.d(TAG,PackageName);
        // The package: URI makes ACTION_DELETE open the system uninstall prompt for that package.
        Uri packageURI = Uri.parse("package:" + PackageName);
        Intent uninstall = new Intent(Intent.ACTION_DELETE, packageURI);
        TGAppHelper.getContext().startActivity(uninstall);
    }
}
