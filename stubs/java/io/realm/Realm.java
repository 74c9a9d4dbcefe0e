/*
 * Stand-in for Realm (io.realm), which is served, but whose core is a native library built for
 * Android devices only and cannot load under Robolectric. A small in-memory object store with the
 * members the app calls: one store for the whole process, as one default Realm file would be.
 * Objects are kept as they are given, so an object found stays live and a setter called on it
 * changes the stored row.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static final Map<Class<?>, List<RealmObject>> store = new HashMap<>();
    private static final Realm instance = new Realm();
    private boolean inTransaction;
    /** The rows as they were when the transaction began, for cancelTransaction. */
    private final Map<Class<?>, List<RealmObject>> before = new HashMap<>();

    public static void init(Context context) {
    }

    /**
     * The in-memory store has no file, schema or migration to configure.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return instance;
    }

    static synchronized List<RealmObject> rows(Class<?> clazz) {
        return store.computeIfAbsent(clazz, k -> new ArrayList<>());
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
        synchronized (Realm.class) {
            before.clear();
            store.forEach((clazz, rows) -> before.put(clazz, new ArrayList<>(rows)));
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Puts back the rows that the transaction added or deleted. */
    public void cancelTransaction() {
        checkInTransaction();
        synchronized (Realm.class) {
            store.forEach((clazz, rows) -> {
                rows.clear();
                rows.addAll(before.getOrDefault(clazz, new ArrayList<>()));
            });
        }
        inTransaction = false;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        rows(object.getClass()).add(object);
        return object;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        rows(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @Override
    public void close() {
    }
}
