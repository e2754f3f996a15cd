// Stand-in for Realm (not served; its native core can't load here): base of the stored models.
package io.realm;

import io.realm.internal.Table;

public abstract class RealmObject {

    // The store and the row an object belongs to are not written to the store's file.
    protected transient Realm realm;
    protected transient Table.Row row;

    public void removeFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object is not stored in a Realm or was already removed.");
        }
        realm.remove(this);
    }

    public boolean isValid() {
        return realm != null && realm.contains(this);
    }
}
