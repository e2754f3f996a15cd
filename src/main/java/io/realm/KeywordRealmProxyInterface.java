/*
 * Accessors that generated Realm code uses to read and write Keyword's keyword field.
 */
package io.realm;

public interface KeywordRealmProxyInterface {
    public String realmGet$keyword();
    public void realmSet$keyword(String value);
}
