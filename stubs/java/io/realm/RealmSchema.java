/* Stand-in for io.realm.RealmSchema (see Realm.java): the in-memory store has no schema to edit. */
package io.realm;

public class RealmSchema {
}
