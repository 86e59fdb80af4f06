// Stand-in for Realm (its engine is native code for devices): a process-wide in-memory object store.
package io.realm;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Objects are kept per class in insertion order, keyed by their @PrimaryKey field. Writes apply
 * at once, so begin/commitTransaction only mark the block.
 */
public class Realm implements Closeable {

    private static final Map<Class<?>, LinkedHashMap<Object, RealmObject>> STORE = new HashMap<>();

    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        LinkedHashMap<Object, RealmObject> rows = STORE.getOrDefault(type, new LinkedHashMap<>());
        return new RealmQuery<>(type, new ArrayList<>((Collection<E>) rows.values()));
    }

    /** Replaces the stored object with the same primary key, or adds it at the end. */
    public void insertOrUpdate(RealmObject object) {
        Object key = object;
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) key = read(field, object);
        }
        STORE.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(key, object);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
