/*
 * Keeps the logged-in session in static fields and falls back to the first TGUser record stored in
 * Realm when the cached uid or token is empty. userJump relies on uid() to decide whether a user
 * is logged in, and opens LoginActivity when no uid is found. The status codes at the end are
 * shared constants for checking results.
 */
package com.dallelix.wztt.utils;

import android.content.Intent;

import com.dallelix.wztt.activity.LoginActivity;
import com.dallelix.wztt.model.TGUser;

public class TGGlobal {

    //UID为空则表示用户需要做登录操作
    public static String uid = "";
    public static String token = "";
    public static String SEX = "1";

    public static String uid(){
        if("".equals(uid) || uid == null){
            return getUser()!=null ? getUser().getUid() : "";
        }else {
            return uid;
        }
    }

    public static String TOKEN(){
        if("".equals(token) || token == null){
            return getUser()!=null ? getUser().getToken() : "";
        }else {
            return token;
        }
    }

    public static TGUser getUser() {
        return TGAppHelper.RealmDB().where(TGUser.class).findFirst();
    }

    public static String PWD(){
        return  getUser() != null ? getUser().getPassword() : "";
    }

    public static boolean userJump() {
        boolean isLoged = false;
        // An empty result means neither the static field nor a stored user supplies a uid, so the
        // login screen is started and false is returned.
        if (uid().equals("")) {
            Intent intent = new Intent();
            intent.setClass(TGAppHelper.getContext(), LoginActivity.class);
            // The new-task flag is required when the context starting the activity is not itself
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TGAppHelper.getContext().startActivity(intent);
        }else {
            isLoged = true;
        }
        return isLoged;
    }

    public static final int COMPLETE = 1003;//完成

    public static final int ERR_SERVER = -2; // 服务器错误
    public static final int ERR_INTERNAL = -1; // 服务器内部错误

    public static final int OUT_DATE = 1005;//过期了
    public static final int SUCCESS = 1001;//成功

}
