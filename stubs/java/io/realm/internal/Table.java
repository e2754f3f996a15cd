// Stand-in for Realm (not served; its native core can't load here): a small in-memory table
// (named columns with a type, nullability and search index, one primary key column, rows of
// values) and its row.
package io.realm.internal;

import io.realm.RealmFieldType;
import io.realm.TableOrView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Columns, rows, search indices and the primary key sit in plain Java lists and sets here, unlike
 * Realm, whose tables live in its native core.
 */
public class Table implements TableOrView {

    public static final boolean NOT_NULLABLE = false;
    private static final long NO_PRIMARY_KEY = -2;

    private final String mName;
    private final List<String> mColumnNames = new ArrayList<String>();
    private final List<RealmFieldType> mColumnTypes = new ArrayList<RealmFieldType>();
    private final List<Boolean> mNullable = new ArrayList<Boolean>();
    private final Set<Long> mSearchIndices = new HashSet<Long>();
    private final List<Object[]> mRows = new ArrayList<Object[]>();
    private long mPrimaryKey = NO_PRIMARY_KEY;

    public Table(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * Any name is taken and its index returned, unlike Realm, which throws
     * IllegalArgumentException for a column name longer than 63 characters.
     */
    public long addColumn(RealmFieldType type, String name, boolean isNullable) {
        mColumnNames.add(name);
        mColumnTypes.add(type);
        mNullable.add(isNullable);
        return mColumnNames.size() - 1;
    }

    public long getColumnCount() {
        return mColumnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return mColumnNames.get((int) columnIndex);
    }

    public long getColumnIndex(String name) {
        return mColumnNames.indexOf(name);
    }

    public RealmFieldType getColumnType(long columnIndex) {
        return mColumnTypes.get((int) columnIndex);
    }

    public boolean isColumnNullable(long columnIndex) {
        return mNullable.get((int) columnIndex);
    }

    public void addSearchIndex(long columnIndex) {
        mSearchIndices.add(columnIndex);
    }

    public boolean hasSearchIndex(long columnIndex) {
        return mSearchIndices.contains(columnIndex);
    }

    public void setPrimaryKey(String columnName) {
        long index = getColumnIndex(columnName);
        if (index == NO_MATCH) {
            throw new IllegalArgumentException("Field '" + columnName + "' does not exist in " + mName);
        }
        mPrimaryKey = index;
    }

    public long getPrimaryKey() {
        return mPrimaryKey;
    }

    public long findFirstString(long columnIndex, String value) {
        for (int i = 0; i < mRows.size(); i++) {
            if (value.equals(mRows.get(i)[(int) columnIndex])) {
                return i;
            }
        }
        return NO_MATCH;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    public static class Row {
        private final Table mTable;
        private final long mIndex;

        Row(Table table, long index) {
            mTable = table;
            mIndex = index;
        }

        public Table getTable() {
            return mTable;
        }

        public long getIndex() {
            return mIndex;
        }

        public String getString(long columnIndex) {
            return (String) mTable.mRows.get((int) mIndex)[(int) columnIndex];
        }

        public void setString(long columnIndex, String value) {
            mTable.mRows.get((int) mIndex)[(int) columnIndex] = value;
        }
    }
}
