// Stand-in for Realm's RealmQuery: filters the stored objects of one class by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> type;
    private final List<E> rows;

    RealmQuery(Class<E> type, List<E> rows) {
        this.type = type;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field;
        try {
            field = type.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + type.getName());
        }
        rows.removeIf(row -> !Objects.equals(Realm.read(field, row), value));
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(rows);
    }

    /** Answers at once, like findAll. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }
}
