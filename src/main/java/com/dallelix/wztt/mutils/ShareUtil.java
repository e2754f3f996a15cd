/*
 * Shares one text with several remote pictures to WeChat's timeline screen. The work starts on a
 * new thread that downloads each picture, re-encodes it as JPEG into the cache and turns it into a
 * content URI via FileProvider. It then returns to the main thread to send a single
 * ACTION_SEND_MULTIPLE intent. The caller is expected to have shown BaseActivity's progress
 * dialog, which this code closes.
 */
package com.dallelix.wztt.mutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.dallelix.wztt.todaynews.base.BaseActivity;
import com.dallelix.wztt.utils.ImageUtils;
import com.dallelix.wztt.utils.TGAppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Shares text with pictures to WeChat's timeline.
 */
public class ShareUtil {

    /**
     * This must equal the authority the FileProvider is declared with; otherwise getUriForFile
     * throws, and each picture falls into the catch.
     */
    public static final String AUTHORITY = "com.dallelix.wztt.fileprovider";
    private static final String WX_PACKAGE = "com.tencent.mm";
    private static final String WX_TIMELINE = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /**
     * Fetches the pictures on a worker thread into the cache folder "share", then, on the main
     * thread, closes the caller's progress dialog and hands text and pictures to WeChat.
     */
    public static void simpleMultiShare(final Activity activity, final String text, final ArrayList<String> imageUrls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<Uri>();
                File dir = new File(activity.getCacheDir(), "share");
                // The mkdirs result is ignored: an existing folder is fine, and a failure shows up
                // as a write error for each picture.
                dir.mkdirs();
                for (int i = 0; i < imageUrls.size(); i++) {
                    // A null bitmap skips the picture but keeps index i, so file names can have
                    // gaps, for example share_0.jpg and share_2.jpg.
                    Bitmap bitmap = ImageUtils.getBitmap(imageUrls.get(i));
                    if (bitmap == null) {
                        continue;
                    }
                    // Files are named by index only, so each share overwrites the files of the
                    // previous one.
                    File file = new File(dir, "share_" + i + ".jpg");
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        uris.add(FileProvider.getUriForFile(activity, AUTHORITY, file));
                    } catch (Exception e) {
                        // this picture is left out
                    }
                    // The bitmap is recycled after the write attempt, whether the write failed or
                    // not.
                    bitmap.recycle();
                }
                // The dialog and startActivity are touched only from the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity instanceof BaseActivity) {
                            ((BaseActivity) activity).dismissProgressDialog();
                        }
                        // With no usable picture, nothing is shared and only a toast appears.
                        if (uris.isEmpty()) {
                            TGAppHelper.showToastShort("图片获取失败");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        // The explicit component sends the intent only to WeChat's timeline
                        // screen; if that screen is absent, the catch below shows a toast.
                        intent.setComponent(new ComponentName(WX_PACKAGE, WX_TIMELINE));
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        intent.putExtra(Intent.EXTRA_TEXT, text);
                        intent.putExtra("Kdescription", text);
                        // This grants WeChat read access to the content URIs; without it, the
                        // files cannot be opened from WeChat.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            TGAppHelper.showToastShort("请先安装微信");
                        }
                    }
                });
            }
        }).start();
    }
}
