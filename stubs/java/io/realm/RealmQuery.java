// Stand-in for Realm (not served; its native core can't load here): a query over the stored
// objects of one model; field values are read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> mClass;
    private final List<RealmObject> mObjects;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<Object> mValues = new ArrayList<Object>();

    RealmQuery(Class<E> clazz, List<RealmObject> objects) {
        mClass = clazz;
        mObjects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            return matching(mClass.getDeclaredField(fieldName), value);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + mClass.getSimpleName());
        }
    }

    RealmQuery<E> matching(Field field, Object value) {
        field.setAccessible(true);
        mFields.add(field);
        mValues.add(value);
        return this;
    }

    /**
     * The matches are picked once, when findAll runs; Realm's own results follow later writes, but
     * here only the objects matching now are added.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<E>();
        for (RealmObject object : mObjects) {
            if (matches(object)) {
                results.add(mClass.cast(object));
            }
        }
        return results;
    }

    public E findFirst() {
        for (RealmObject object : mObjects) {
            if (matches(object)) {
                return mClass.cast(object);
            }
        }
        return null;
    }

    int size() {
        return findAll().size();
    }

    private boolean matches(RealmObject object) {
        try {
            for (int i = 0; i < mFields.size(); i++) {
                Object actual = mFields.get(i).get(object);
                Object wanted = mValues.get(i);
                if (wanted == null ? actual != null : !wanted.equals(actual)) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }
}
