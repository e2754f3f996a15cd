// Stand-in for Realm (not served; its native core can't load here): base of the stored models.
package io.realm;

import io.realm.internal.Table;

public abstract class RealmObject {

    protected Realm realm;
    protected Table.Row row;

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
