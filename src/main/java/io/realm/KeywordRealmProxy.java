/*
 * Realm proxy for Keyword, stored in table class_Keyword with one non-null string column, keyword,
 * which is also the indexed primary key. Static helpers create or verify that table schema, build
 * managed objects from a JSON object or stream, copy unmanaged objects into a Realm and make
 * detached copies. Instance accessors read and write the current row through the column index that
 * KeywordColumnInfo resolves once. Equality and hashing depend on the realm path, table name and
 * row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dallelix.wztt.model.Keyword;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordRealmProxy extends Keyword
	implements RealmObjectProxy, KeywordRealmProxyInterface {

    /**
     * Resolves the keyword column index once, so the accessors use a number instead of looking up
     * the name. The map is sized for the single field.
     */
    static final class KeywordColumnInfo extends ColumnInfo {

        public final long keywordIndex;

        KeywordColumnInfo(String path, Table table) {
            Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.keywordIndex = getValidColumnIndex(path, table, "Keyword", "keyword");
            indicesMap.put("keyword", this.keywordIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Given by the schema and cast in the constructor, so passing a different ColumnInfo subtype
     * throws ClassCastException.
     */
    private final KeywordColumnInfo columnInfo;

    /**
     * Unmodifiable list of persisted field names, which getFieldNames returns as is.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("keyword");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    KeywordRealmProxy(ColumnInfo columnInfo) {
    	super();
        this.columnInfo = (KeywordColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public String realmGet$keyword() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.keywordIndex);
    }

    public void realmSet$keyword(String value) {
        realm.checkIfValid();
        // keyword is non-nullable, so null is rejected before the row is touched. The JSON paths
        // below can route null here and then throw.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field keyword to null.");
        } else {
            row.setString(columnInfo.keywordIndex, value);
        }
    }

    /**
     * Builds the table only when it is absent: the column first, then the search index and primary
     * key, which both need the column to exist. An existing table is returned without any checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Keyword")) {
            Table table = transaction.getTable("class_Keyword");
            table.addColumn(RealmFieldType.STRING, "keyword", Table.NOT_NULLABLE);
            table.addSearchIndex(table.getColumnIndex("keyword"));
            table.setPrimaryKey("keyword");
            return table;
        }
        return transaction.getTable("class_Keyword");
    }

    /**
     * Each mismatch with the expected schema throws RealmMigrationNeededException. The checks run
     * in this order: table present, exactly 1 column, name, type, nullability, primary key, index.
     */
    public static KeywordColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Keyword")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Keyword class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Keyword");
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The bound of 1 matches the column count verified just above.
        for (long i = 0; i < 1; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the name check so that the nullability check can use keywordIndex.
        final KeywordColumnInfo columnInfo = new KeywordColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("keyword")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'keyword' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("keyword") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'keyword' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.keywordIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'keyword' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'keyword' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (table.getPrimaryKey() != table.getColumnIndex("keyword")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'keyword' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("keyword"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'keyword' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Keyword";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * With update set, looks up a row whose primary key equals the JSON keyword and wraps it.
     * Otherwise, or when no row matches, a new object is created. Example: with {"keyword":"news"}
     * and update true, an existing "news" row is reused; if none exists, a row keyed "news" is
     * created.
     */
    @SuppressWarnings("cast")
    public static Keyword createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Keyword obj = null;
        if (update) {
            Table table = realm.getTable(Keyword.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (!json.isNull("keyword")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("keyword"));
                if (rowIndex != TableOrView.NO_MATCH) {
                    obj = new KeywordRealmProxy(realm.schema.getColumnInfo(Keyword.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // A missing key calls createObject without a key, and a JSON null passes null as the
            // key.
            if (json.has("keyword")) {
                if (json.isNull("keyword")) {
                    obj = (io.realm.KeywordRealmProxy) realm.createObject(Keyword.class, null);
                } else {
                    obj = (io.realm.KeywordRealmProxy) realm.createObject(Keyword.class, json.getString("keyword"));
                }
            } else {
                obj = (io.realm.KeywordRealmProxy) realm.createObject(Keyword.class);
            }
        }
        // The value is written again after the object is obtained, and a JSON null reaches
        // realmSet$keyword and throws IllegalArgumentException.
        if (json.has("keyword")) {
            if (json.isNull("keyword")) {
                ((KeywordRealmProxyInterface) obj).realmSet$keyword(null);
            } else {
                ((KeywordRealmProxyInterface) obj).realmSet$keyword((String) json.getString("keyword"));
            }
        }
        return obj;
    }

    /**
     * Creates the object before reading any JSON, so no primary key is supplied at creation. Names
     * other than keyword are skipped.
     */
    @SuppressWarnings("cast")
    public static Keyword createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Keyword obj = realm.createObject(Keyword.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("keyword")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    ((KeywordRealmProxyInterface) obj).realmSet$keyword(null);
                } else {
                    ((KeywordRealmProxyInterface) obj).realmSet$keyword((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm at the same path is returned unchanged. With update
     * set, a null key throws. A matching row is cached and passed to update. When nothing matches,
     * the code falls back to copy, which creates a new row.
     */
    public static Keyword copyOrUpdate(Realm realm, Keyword object, boolean update,
            Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Keyword realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Keyword.class);
            long pkColumnIndex = table.getPrimaryKey();
            if (((KeywordRealmProxyInterface) object).realmGet$keyword() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, ((KeywordRealmProxyInterface) object).realmGet$keyword());
            if (rowIndex != TableOrView.NO_MATCH) {
                realmObject = new KeywordRealmProxy(realm.schema.getColumnInfo(Keyword.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static Keyword copy(Realm realm, Keyword newObject, boolean update,
            Map<RealmObject, RealmObjectProxy> cache) {
        // The key is supplied at creation, and the cache entry is recorded before the field is
        // set. The setter then writes the same value again.
        Keyword realmObject = realm.createObject(Keyword.class, ((KeywordRealmProxyInterface) newObject).realmGet$keyword());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        ((KeywordRealmProxyInterface) realmObject).realmSet$keyword(((KeywordRealmProxyInterface) newObject).realmGet$keyword());
        return realmObject;
    }

    /**
     * Returns null past maxDepth or for null input. A cached copy first made at a depth no greater
     * than currentDepth is returned as is. If it is reached at a shallower depth, minDepth is
     * lowered and the field is copied again. Example: cached at depth 2 and reached again at depth
     * 1, minDepth becomes 1 and keyword is recopied.
     */
    public static Keyword createDetachedCopy(Keyword realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        Keyword unmanagedObject;
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmObject> cachedObject = cache.get(realmObject);
        if (cachedObject != null) {
            unmanagedObject = (Keyword) cachedObject.object;
            if (currentDepth >= cachedObject.minDepth) {
                return unmanagedObject;
            }
            unmanagedObject = (Keyword) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            unmanagedObject = new Keyword();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, unmanagedObject));
        }
        ((KeywordRealmProxyInterface) unmanagedObject).realmSet$keyword(((KeywordRealmProxyInterface) realmObject).realmGet$keyword());
        return unmanagedObject;
    }

    /**
     * The primary key is the only field and already matches, so the found row is returned
     * unchanged.
     */
    static Keyword update(Realm realm, Keyword realmObject, Keyword newObject, Map<RealmObject, RealmObjectProxy> cache) {
        return realmObject;
    }

    @Override
    public String toString() {
        // A deleted or closed row must not be read, so a fixed text is returned instead.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Keyword = [");
        stringBuilder.append("{keyword:");
        stringBuilder.append(realmGet$keyword());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the realm path, table name and row index with the multiplier 31. The long index is
     * folded to an int by xoring its two halves, so index 5 contributes 5.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row index of the same table in Realms with
     * the same path. Field values are not compared.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KeywordRealmProxy aKeyword = (KeywordRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aKeyword.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aKeyword.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aKeyword.row.getIndex()) return false;

        return true;
    }

}
