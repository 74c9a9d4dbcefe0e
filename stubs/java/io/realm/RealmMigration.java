/* Stand-in for io.realm.RealmMigration (see Realm.java). */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
