// Stand-in for Realm (not served; its native core can't load here): the column types in use.
package io.realm;

public enum RealmFieldType {
    STRING
}
