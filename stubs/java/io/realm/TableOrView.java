// Stand-in for Realm (not served; its native core can't load here): what a row search answers
// when no row matches.
package io.realm;

public interface TableOrView {
    long NO_MATCH = -1;
}
