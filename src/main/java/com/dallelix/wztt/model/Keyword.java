/*
 * Realm model of one search-history word; the word itself is the primary key, so each word is
 * stored once.
 */
package com.dallelix.wztt.model;

import io.realm.KeywordRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One stored search word of the search history.
 */
public class Keyword extends RealmObject implements KeywordRealmProxyInterface {

    @PrimaryKey
    private String keyword;

    /**
     * The public accessors route through the realmGet$ and realmSet$ pair that the proxy interface
     * declares.
     */
    public String getKeyword() {
        return realmGet$keyword();
    }

    public void setKeyword(String keyword) {
        realmSet$keyword(keyword);
    }

    public String realmGet$keyword() {
        return keyword;
    }

    public void realmSet$keyword(String value) {
        keyword = value;
    }
}
