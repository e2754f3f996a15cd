/*
 * Getter and setter pairs for TGUser's uid, username, password, token and remebertoken, through
 * which Realm proxy code reaches each stored field.
 */
package io.realm;

public interface TGUserRealmProxyInterface {
    public String realmGet$uid();
    public void realmSet$uid(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$password();
    public void realmSet$password(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public String realmGet$remebertoken();
    public void realmSet$remebertoken(String value);
}
