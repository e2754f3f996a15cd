// Stand-in for Realm (not served; its native core can't load here): the settings of a store kept in a file.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final String mPath;
    private final long mSchemaVersion;
    private final boolean mDeleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        mPath = builder.mPath;
        mSchemaVersion = builder.mSchemaVersion;
        mDeleteRealmIfMigrationNeeded = builder.mDeleteRealmIfMigrationNeeded;
    }

    public String getPath() {
        return mPath;
    }

    public static class Builder {
        private final String mPath;
        private long mSchemaVersion;
        private boolean mDeleteRealmIfMigrationNeeded;

        public Builder(Context context) {
            mPath = new File(context.getFilesDir(), "default.realm").getAbsolutePath();
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        // Objects are read back by their field names, so no migration ever comes up.
        public Builder deleteRealmIfMigrationNeeded() {
            mDeleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
