/*
 * Bridges JavaScript in an embedded WebView to the rest of the app. Page scripts call the
 * @JavascriptInterface methods to read or store preference values through TGAppHelper, get a
 * device id, or send a JSON command to JKEventHandler. Most actions become broadcast Intents with
 * an action string and extras, so they take effect only where a receiver is registered for that
 * action. The userinfo command is answered asynchronously: a runnable posted to a Handler loads a
 * javascript: URL that calls the page's JKEventHandler.callBack with the callback name and a
 * uid/token JSON string.
 */
package com.dallelix.wztt.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJavaScriptObject {

    private static final String TAG = ShareJavaScriptObject.class.getSimpleName();

    public static final String ACTION_SHARE_FROM_WEB = "com.dallelix.wztt.SHARE";
    public static final String ACTION_SHARE_FROM_WEB_TO_QQ_OR_UC = "com.dallelix.wztt.QQUC";

    /**
     * Shared by backAction and showMessage; receivers tell them apart by the type extra, 5 or
     * 5000.
     */
    public static final String ACTION_BACK = "back";

    public static final String ACTION_MY_GOTOTASK = "com.dallelix.wztt.gototask";
    public static final String ACTION_MY_SHARE = "com.dallelix.wztt.myshare";
    public static final String ACTION_MY_RECORD = "com.dallelix.wztt.record";

    /**
     * Equal to ACTION_VIDEO_LISTITEM, so a receiver tells news from video by the type extra.
     */
    public static final String ACTION_NEWS_LISTITEM = "com.dallelix.wztt.listitem";
    public static final String ACTION_NEWS_COMMENT = "com.dallelix.wztt.news_com";
    /**
     * Equal to ACTION_VIDEO_QSF; the type extra carries the news/video distinction.
     */
    public static final String ACTION_NEWS_QSF = "com.dallelix.wztt.qsf";

    public static final String ACTION_VIDEO_LISTITEM = "com.dallelix.wztt.listitem";
    public static final String ACTION_VIDEO_COMMENT = "com.dallelix.wztt.video_com";
    public static final String ACTION_VIDEO_QSF = "com.dallelix.wztt.qsf";

    public static final String ACTION_TASK = "com.dallelix.wztt.task";

    private Context context = null;
    private WebView webView = null;
    /**
     * Created on the constructing thread, whose Looper it uses. androidCallJs posts to it so that
     * loadUrl runs there and not on the thread that called the bridge method.
     */
    private Handler mHandler = new Handler();

    /**
     * Created on the first getUuid call and reused after that.
     */
    public DeviceUuidFactory factory = null;

    public ShareJavaScriptObject(Context cxt, WebView wv) {
        context = cxt;
        webView = wv;
    }


    @JavascriptInterface
    public String getUserInfo() {
        // Returns an empty string when nothing has been stored under this key, because
        // getStringConfig defaults to "".
        return TGAppHelper.getStringConfig("pref_key_userinfo");
    }

    @JavascriptInterface
    public void setUserInfo(String userInfo) {
        // Writes under the same key getUserInfo reads, committed synchronously.
        TGAppHelper.putStringConfig("pref_key_userinfo", userInfo);
    }

    @JavascriptInterface
    public String getUuid() {
        if (factory == null) {
            factory = new DeviceUuidFactory(context);
        }
        // Returns the string form of the value the factory reports.
        return factory.getDeviceUuid().toString();
    }

    @JavascriptInterface
    public void setUid(String UID) {
        TGAppHelper.putStringConfig("pref_key_uid", UID);
    }

    @JavascriptInterface
    public void showMsg(int type, String msg) {
        // The type argument is ignored; the text goes out as an ACTION_BACK broadcast with type
        // 5000.
        showMessage(msg);
    }

    @JavascriptInterface
    public void back() {
        backAction();
    }

    @JavascriptInterface
    public void share(int type, String shareInfo, String shareUrl, String shareDesc, String imageUrl) {
        // The code selects the path: 1000 shareTimeline, 2000 shareFriend, 3000 openBowserShare,
        // 4000 inviteFriend. Any other value does nothing.
        if (type == 1000) {
            shareTimeline(shareInfo, shareUrl, shareDesc, imageUrl);
        } else if (type == 2000) {
            shareFriend(shareInfo, shareUrl, shareDesc, imageUrl);
        } else if (type == 3000) {
            openBowserShare(shareInfo, shareUrl, shareDesc, imageUrl);
        } else if (type == 4000) {
            inviteFriend(shareInfo, shareUrl, shareDesc, imageUrl);
        }
    }

    /**
     * Broadcasts ACTION_SHARE_FROM_WEB with shareType 1000; the receiver reads the title, url,
     * desc and imageUrl extras.
     */
    public void shareTimeline(String shareInfo, String shareUrl, String shareDesc, String imageUrl) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SHARE_FROM_WEB);
        intent.putExtra("shareType", 1000);
        intent.putExtra("title", shareInfo);
        intent.putExtra("url", shareUrl);
        intent.putExtra("desc", shareDesc);
        intent.putExtra("imageUrl", imageUrl);
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as shareTimeline but with shareType 2000, so one receiver can handle both and
     * branch on the type.
     */
    public void shareFriend(String shareInfo, String shareUrl, String shareDesc, String imageUrl) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SHARE_FROM_WEB);
        intent.putExtra("shareType", 2000);
        intent.putExtra("title", shareInfo);
        intent.putExtra("url", shareUrl);
        intent.putExtra("desc", shareDesc);
        intent.putExtra("imageUrl", imageUrl);
        context.sendBroadcast(intent);
    }

    public void inviteFriend(String shareInfo, String shareUrl, String shareDesc, String imageUrl) {
        Intent intent = new Intent();
        intent.setAction(ACTION_SHARE_FROM_WEB);
        intent.putExtra("shareType", 4000);
        intent.putExtra("title", shareInfo);
        intent.putExtra("url", shareUrl);
        intent.putExtra("desc", shareDesc);
        // Sends an empty string here in place of the imageUrl argument.
        intent.putExtra("imageUrl", "");
        context.sendBroadcast(intent);
    }


    /**
     * Unlike the other share paths, this one does not broadcast. It opens the system chooser with
     * a plain-text ACTION_SEND whose text is shareInfo and shareUrl joined by a newline.
     */
    public void shareFromSystem(String shareInfo, String shareUrl, String shareDesc, String imageUrl) {
        Intent intent_share = new Intent();
        intent_share.setAction(Intent.ACTION_SEND);
        intent_share.setType("text/plain");
        intent_share.putExtra(Intent.EXTRA_SUBJECT, "分享渠道");
        intent_share.putExtra(Intent.EXTRA_TEXT, shareInfo + "\n" + shareUrl);
        intent_share = Intent.createChooser(intent_share, "分享标题");
        context.startActivity(intent_share);
    }

    /**
     * Uses its own action with shareType 3000, so a different receiver from the other shares
     * handles it.
     */
    public void openBowserShare(String shareInfo, String shareUrl, String shareDesc, String imageUrl) {
        Intent intent_share = new Intent();
        intent_share.setAction(ACTION_SHARE_FROM_WEB_TO_QQ_OR_UC);
        intent_share.putExtra("shareType", 3000);
        intent_share.putExtra("title", shareInfo);
        intent_share.putExtra("url", shareUrl);
        intent_share.putExtra("desc", shareDesc);
        intent_share.putExtra("imageUrl", imageUrl);
        context.sendBroadcast(intent_share);

    }

    public void backAction() {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACK);
        // Type 5 marks a back request; the msg extra is fixed text.
        intent.putExtra("type", 5);
        intent.putExtra("msg", "msg");
        context.sendBroadcast(intent);
    }

    public void showMessage(String msg) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BACK);
        // Type 5000 on the same action marks a message to display, carried in msg.
        intent.putExtra("type", 5000);
        intent.putExtra("msg", msg);
        context.sendBroadcast(intent);
    }

    /**
     * The 1/2 type codes here are shared by moreComment and qsf. A type other than 1 or 2 leaves
     * the action unset, and the intent is still broadcast with its extras.
     */
    public void listItem(int type, int id) {
        Intent intent = new Intent();
        //1新闻 2视频
        if (type == 1) {
            intent.setAction(ACTION_NEWS_LISTITEM);
        } else if (type == 2) {
            intent.setAction(ACTION_VIDEO_LISTITEM);
        }
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike listItem, news and video comments get distinct actions here. Any other type sends an
     * intent with no action.
     */
    public void moreComment(int type) {
        Intent intent = new Intent();
        if (type == 1) {
            intent.setAction(ACTION_NEWS_COMMENT);
        } else if (type == 2) {
            intent.setAction(ACTION_VIDEO_COMMENT);
        }
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * Both branches set the same action string, so only the type extra differs.
     */
    public void qsf(int type) {
        Intent intent = new Intent();
        if (type == 1) {
            intent.setAction(ACTION_NEWS_QSF);
        } else if (type == 2) {
            intent.setAction(ACTION_VIDEO_QSF);
        }
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * JKEventHandler passes 1 to 4, depending on which of the four task commands arrived.
     */
    public void task(int type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_TASK);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * JKEventHandler fills these values from the my_invite command's params, using -1 and empty
     * strings for missing keys.
     */
    public void my_invite(int type, String title, String url, String desc, String imageUrl) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MY_SHARE);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("desc", desc);
        intent.putExtra("imageUrl", imageUrl);
        context.sendBroadcast(intent);
    }

    /**
     * Reached from the bindzfb command, which supplies the type or -1.
     */
    public void apply(int type) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MY_RECORD);
        intent.putExtra("type", type);
        context.sendBroadcast(intent);
    }

    /**
     * JKEventHandler sends type 1 with id -1 for gototask, and type 2 with the article id for
     * gotoarticle.
     */
    public void gototask(int type, int id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MY_GOTOTASK);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        context.sendBroadcast(intent);
    }

    /**
     * Takes a JSON object with optional methodName, params and callBackName keys; for most
     * commands, params is parsed again as its own JSON object. Example:
     * {"methodName":"openother","params":"{\"type\":1,\"id\":42}"} ends in listItem(1, 42).
     */
    @JavascriptInterface
    public void JKEventHandler(String json) {
        try {
            // A missing key leaves the value empty, so no command matches and the call does
            // nothing.
            String params = "";
            String methodName = "";
            String callBackName = "";

            // Stays -1 when params lacks the key, and that -1 is passed on.
            int type = -1;
            int id = -1;

            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("methodName")) {
                methodName = jsonObject.getString("methodName");
            }
            if (jsonObject.has("params")) {
                params = jsonObject.getString("params");
            }
            if (jsonObject.has("callBackName")) {
                callBackName = jsonObject.getString("callBackName");
            }

            // The checks are separate ifs, but the command names are distinct, so at most one
            // branch runs per call. The userinfo command is ignored without a non-empty callback
            // name.
            if (methodName.equals(ShareJavaScriptContants.USERINFO) && !callBackName.equals("")) {
                androidCallJs(callBackName);
            }

            if (methodName.equals(ShareJavaScriptContants.MORECOMMENT)) {
                // If params is empty or not valid JSON, this throws JSONException, and the outer
                // catch drops the command silently.
                JSONObject object = new JSONObject(params);
                if (object.has("type")) {
                    type = object.getInt("type");
                }
                moreComment(type);
            }

            if (methodName.equals(ShareJavaScriptContants.QSF)) {
                JSONObject object = new JSONObject(params);
                if (object.has("type")) {
                    type = object.getInt("type");
                }
                qsf(type);
            }

            if (methodName.equals(ShareJavaScriptContants.OPENOTHER)) {
                JSONObject object = new JSONObject(params);
                if (object.has("type")) {
                    type = object.getInt("type");
                }
                if (object.has("id")) {
                    id = object.getInt("id");
                }
                listItem(type, id);
            }
            // The four task commands map to codes 1 to 4 in the order checked.
            if (methodName.equals(ShareJavaScriptContants.TASK_COMP)) {
                task(1);
            }

            if (methodName.equals(ShareJavaScriptContants.TASK_YQHY)) {
                task(2);
            }
            if (methodName.equals(ShareJavaScriptContants.TASK_SSSR)) {
                task(3);
            }
            if (methodName.equals(ShareJavaScriptContants.TASK_SPGK)) {
                task(4);
            }
            if (methodName.equals(ShareJavaScriptContants.BINDZFB)) {
                JSONObject object = new JSONObject(params);
                if (object.has("type")) {
                    type = object.getInt("type");
                }
                apply(type);
            }
            if (methodName.equals(ShareJavaScriptContants.GOTOTASK)) {
                // No params are read for this command.
                gototask(1, -1);
            }

            if (methodName.equals(ShareJavaScriptContants.GOTOARTICLE)) {
                JSONObject object = new JSONObject(params);
                if (object.has("id")) {
                    id = object.getInt("id");
                }
                gototask(2, id);
            }

            if (methodName.equals(ShareJavaScriptContants.SHOWMSG)) {
                // Here params is shown directly as a short toast. It is not parsed as JSON and
                // does not go through showMessage.
                TGAppHelper.showToastShort(params);
            }

            if (methodName.equals(ShareJavaScriptContants.SHARE)) {
                String title = "";
                String url = "";
                String desc = "";
                String images = "";
                int inviteType = -1;
                // Keys missing from params keep the defaults above, so "{}" gives my_invite(-1,
                // "", "", "", ""). Note that the images key feeds imageUrl.
                JSONObject object = new JSONObject(params);
                if (object.has("type")) {
                    inviteType = object.getInt("type");
                }
                if (object.has("title")) {
                    title = object.getString("title");
                }
                if (object.has("url")) {
                    url = object.getString("url");
                }
                if (object.has("desc")) {
                    desc = object.getString("desc");
                }
                if (object.has("images")) {
                    images = object.getString("images");
                }
                my_invite(inviteType, title, url, desc, images);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * userinfo() is evaluated when the runnable runs, not when the command arrived. For callback
     * cb, the page receives JKEventHandler.callBack('cb', '<escaped JSON>').
     */
    private void androidCallJs(final String callBackName) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String js = "javascript:JKEventHandler.callBack(" + jsString(callBackName) + ","
                        + jsString(userinfo()) + ")";
                webView.loadUrl(js);
            }
        });
    }

    private static String jsString(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Character.isLetterOrDigit also accepts non-ASCII letters, so the c < 128 check
            // limits pass-through to ASCII.
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    /**
     * Builds {"uid":...,"token":...} from TGGlobal. If a put throws, the exception is swallowed
     * and the fields added so far are returned; the object itself is created first, so the result
     * is never null.
     */
    public String userinfo() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("uid", TGGlobal.uid());
            jsonObject.put("token", TGGlobal.TOKEN());
        } catch (Exception e) {
        }
        return jsonObject.toString();
    }
}
