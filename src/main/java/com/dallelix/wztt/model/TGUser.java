/*
 * Realm model of the account saved at sign-in. Each public accessor goes through its field's
 * realmGet$ or realmSet$ method, as the proxy interface requires. username has only a setter, and
 * remebertoken is reachable only through its proxy pair.
 */
package com.dallelix.wztt.model;

import io.realm.RealmObject;
import io.realm.TGUserRealmProxyInterface;

/**
 * The logged-in user, kept as the only TGUser in the app's Realm.
 */
public class TGUser extends RealmObject implements TGUserRealmProxyInterface {

    private String uid;
    private String username;
    private String password;
    private String token;
    private String remebertoken;

    /**
     * TGUserCache sets uid, token, username and password inside one transaction, after clearing
     * older users.
     */
    public String getUid() {
        return realmGet$uid();
    }

    public void setUid(String uid) {
        realmSet$uid(uid);
    }

    public void setUsername(String username) {
        realmSet$username(username);
    }

    public String getPassword() {
        return realmGet$password();
    }

    public void setPassword(String password) {
        realmSet$password(password);
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    public String realmGet$uid() {
        return uid;
    }

    public void realmSet$uid(String value) {
        uid = value;
    }

    public String realmGet$username() {
        return username;
    }

    public void realmSet$username(String value) {
        username = value;
    }

    public String realmGet$password() {
        return password;
    }

    public void realmSet$password(String value) {
        password = value;
    }

    public String realmGet$token() {
        return token;
    }

    public void realmSet$token(String value) {
        token = value;
    }

    /**
     * Nothing in this class sets remebertoken except this proxy pair, so it stays null unless
     * Realm code writes it.
     */
    public String realmGet$remebertoken() {
        return remebertoken;
    }

    public void realmSet$remebertoken(String value) {
        remebertoken = value;
    }
}
