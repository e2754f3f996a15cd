/*
 * Wraps TGHttpClient's register and login so that a successful answer is written to Realm before
 * the caller hears of it. Only params go to the server; phone and password are used just for the
 * stored record. saveUser builds the handler both calls pass on. That handler reads uid and token
 * from the data JSON, replaces the stored user, and then forwards code, message and data to the
 * caller.
 */
package com.dallelix.wztt.cache;

import com.dallelix.wztt.http.TGHttpClient;
import com.dallelix.wztt.http.TGResponseHandler;
import com.dallelix.wztt.model.TGUser;
import com.dallelix.wztt.utils.TGAppHelper;
import com.dallelix.wztt.utils.TGGlobal;

import java.util.Map;

import io.realm.Realm;

import org.json.JSONObject;

/**
 * Registers or logs in and, on success, keeps the user (uid, token, username, password) as the
 * only stored TGUser before the caller's handler gets the answer.
 */
public class TGUserCache {

    /**
     * A single shared instance; the class keeps no state of its own.
     */
    public static final TGUserCache shareInstance = new TGUserCache();

    public void register(String phone, String password, Map params, TGResponseHandler<String> handler) {
        TGHttpClient.shareInstance.register(params, saveUser(phone, password, handler));
    }

    public void login(String phone, String password, Map params, TGResponseHandler<String> handler) {
        TGHttpClient.shareInstance.login(params, saveUser(phone, password, handler));
    }

    private TGResponseHandler<String> saveUser(final String phone, final String password,
                                               final TGResponseHandler<String> handler) {
        return new TGResponseHandler<String>() {
            @Override
            public void onComplete(int code, String msg, String data) {
                // Only the success code touches Realm; any other code passes through unchanged.
                if (code == TGGlobal.SUCCESS) {
                    try {
                        JSONObject user = new JSONObject(data);
                        // getString throws when uid or token is missing, which jumps to the catch
                        // before the transaction starts.
                        String uid = user.getString("uid");
                        String token = user.getString("token");
                        Realm realm = TGAppHelper.RealmDB();
                        realm.beginTransaction();
                        // clear removes every TGUser, so after the commit exactly one remains.
                        realm.clear(TGUser.class);
                        TGUser tgUser = realm.createObject(TGUser.class);
                        tgUser.setUid(uid);
                        tgUser.setToken(token);
                        // When the answer has no username, the phone number is stored as the
                        // username.
                        tgUser.setUsername(user.optString("username", phone));
                        tgUser.setPassword(password);
                        realm.commitTransaction();
                    } catch (Exception e) {
                        code = TGGlobal.ERR_SERVER;
                        msg = "服务器返回数据格式错误";
                    }
                }
                // The caller's handler is reached on every path, after the write when the write
                // succeeds.
                handler.onComplete(code, msg, data);
            }
        };
    }
}
