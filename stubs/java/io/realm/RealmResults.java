// Stand-in for Realm (not served; its native core can't load here): the objects a query found,
// taken when the query ran.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults() {
    }
}
