// Stand-in for Realm (not served; its native core can't load here): access to a store's tables
// by name, for the generated proxies' table setup.
package io.realm.internal;

import java.util.Map;

public class ImplicitTransaction {

    private final String mPath;
    private final Map<String, Table> mTables;

    public ImplicitTransaction(String path, Map<String, Table> tables) {
        mPath = path;
        mTables = tables;
    }

    public boolean hasTable(String name) {
        return mTables.containsKey(name);
    }

    public Table getTable(String name) {
        Table table = mTables.get(name);
        if (table == null) {
            table = new Table(name);
            mTables.put(name, table);
        }
        return table;
    }

    public String getPath() {
        return mPath;
    }
}
