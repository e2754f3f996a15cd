/*
 * Read-only holder for the user-center answer. Gson fills the private fields by name, so each
 * field name must match its JSON key, and nothing outside can change them.
 */
package com.dallelix.wztt.model;

/**
 * The user-center answer, read with Gson.
 */
public class TGUserCenter {

    private String uid;
    private String nickname;
    private int coin;
    private String cash;
    private String headimgurl;
    private int has_withdraw_account;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getCoin() {
        return coin;
    }

    public String getCash() {
        return cash;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getHas_withdraw_account() {
        return has_withdraw_account;
    }
}
