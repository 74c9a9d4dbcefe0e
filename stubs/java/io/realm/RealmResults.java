/* Stand-in for io.realm.RealmResults (see Realm.java): the rows a query found, as a list. */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        boolean deleted = Realm.rows(clazz).removeAll(this);
        clear();
        return deleted;
    }
}
