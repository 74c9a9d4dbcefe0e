/* Stand-in for io.realm.DynamicRealm (see Realm.java): what a migration is handed. */
package io.realm;

public class DynamicRealm {

    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
