/*
 * A Realm migration that makes no schema changes. migrate builds helper objects, reads the schema
 * and moves a local version counter from 1 to 2. equals and hashCode make any two instances equal.
 */
package com.zallalio.fenixtexadmin.application;

import android.content.Context;

import io.realm.DynamicRealm;
import io.realm.Realm;
import io.realm.RealmMigration;

public class RealmMigrations implements RealmMigration {

    private static Context context;
    private Realm realm;

    public RealmMigrations(Context context) {
        this.realm = Realm.getDefaultInstance();
        this.context = context;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        new FunctionsApp(context);
        new BaseApp(context);

        realm.getSchema();

        // oldVersion is a local copy; raising it affects only checks made later in this method.
        if (oldVersion == 1) {
            oldVersion++;
        }
    }

    /**
     * Constant hash plus type-only equality keep equals and hashCode consistent for every
     * instance.
     */
    @Override
    public int hashCode() {
        return 3;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof RealmMigrations;
    }

}
