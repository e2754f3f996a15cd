// Stand-in for Realm (not served; its native core can't load here): an object store kept in the
// file that its configuration names. Models are kept as the plain objects createObject makes;
// getInstance reads them from that file and each commitTransaction writes them back, with Gson.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Gson GSON = new Gson();

    private final RealmConfiguration mConfiguration;
    private final Thread mThread = Thread.currentThread();
    private final Map<Class<?>, List<RealmObject>> mObjects = new HashMap<Class<?>, List<RealmObject>>();
    private final Map<String, Table> mTables = new HashMap<String, Table>();
    private boolean mInTransaction;
    final Schema schema = new Schema();

    private Realm(RealmConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * Unlike Realm, which keeps one cached instance per thread and configuration, this builds a
     * new instance each call and reads the file again, so two instances on one thread hold
     * separate objects.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = new Realm(configuration);
        realm.load();
        return realm;
    }

    public String getPath() {
        return mConfiguration.getPath();
    }

    /**
     * Realm throws when a transaction is already open and makes other threads wait for the write
     * lock; here the flag is just set again and nothing is locked.
     */
    public void beginTransaction() {
        checkIfValid();
        mInTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        mInTransaction = false;
        save();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
        object.realm = this;
        objects(clazz).add(object);
        return object;
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKey) {
        Field key = null;
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                key = f;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " has no primary key");
        }
        if (primaryKey == null) {
            throw new IllegalArgumentException("Primary key value must not be null.");
        }
        if (where(clazz).matching(key, primaryKey).size() > 0) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKey);
        }
        E object = createObject(clazz);
        try {
            key.setAccessible(true);
            key.set(object, primaryKey);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public void clear(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        for (RealmObject object : objects(clazz)) {
            object.realm = null;
        }
        objects(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(clazz, objects(clazz));
    }

    void remove(RealmObject object) {
        checkInTransaction();
        objects(object.getClass()).remove(object);
        object.realm = null;
    }

    boolean contains(RealmObject object) {
        return objects(object.getClass()).contains(object);
    }

    Table getTable(Class<? extends RealmObject> clazz) {
        schema.getColumnInfo(clazz);
        return mTables.get("class_" + clazz.getSimpleName());
    }

    /**
     * Realm also rejects use of a closed instance; this checks only the thread.
     */
    void checkIfValid() {
        if (Thread.currentThread() != mThread) {
            throw new IllegalStateException("Realm access from incorrect thread.");
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!mInTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void load() {
        File file = new File(getPath());
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            JsonObject store = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : store.entrySet()) {
                Class<?> clazz = Class.forName(entry.getKey());
                for (JsonElement element : entry.getValue().getAsJsonArray()) {
                    RealmObject object = (RealmObject) GSON.fromJson(element, clazz);
                    object.realm = this;
                    objects(clazz).add(object);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private void save() {
        JsonObject store = new JsonObject();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : mObjects.entrySet()) {
            JsonArray objects = new JsonArray();
            for (RealmObject object : entry.getValue()) {
                objects.add(GSON.toJsonTree(object));
            }
            store.add(entry.getKey().getName(), objects);
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getPath()), "UTF-8")) {
            GSON.toJson(store, writer);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot write " + getPath(), e);
        }
    }

    private List<RealmObject> objects(Class<?> clazz) {
        List<RealmObject> list = mObjects.get(clazz);
        if (list == null) {
            list = new ArrayList<RealmObject>();
            mObjects.put(clazz, list);
        }
        return list;
    }

    /**
     * Column indices per model, made as Realm's generated mediator makes them: the model's
     * generated proxy class sets up its table (initTable) and checks it (validateTable).
     */
    class Schema {
        private final Map<Class<?>, ColumnInfo> mColumnInfos = new HashMap<Class<?>, ColumnInfo>();

        ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
            ColumnInfo info = mColumnInfos.get(clazz);
            if (info == null) {
                ImplicitTransaction transaction = new ImplicitTransaction(getPath(), mTables);
                try {
                    Class<?> proxy = Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
                    proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                    info = (ColumnInfo) proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
                } catch (Exception e) {
                    throw new IllegalStateException("No schema for " + clazz.getName(), e);
                }
                mColumnInfos.put(clazz, info);
            }
            return info;
        }
    }
}
