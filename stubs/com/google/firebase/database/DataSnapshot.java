/*
 * Stand-in for Firebase's Realtime Database client (see FirebaseDatabase): called members only.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.Map;

/** A node's value at one moment. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** String, Long, Double, Boolean, or a Map for a node with children; null for nothing. */
    public Object getValue() {
        return value;
    }

    /** The value itself, or, for a node with children, a new T whose public fields take them. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) return valueType.cast(value);
        if (!(value instanceof Map)) {
            throw new DatabaseException("Failed to convert " + value.getClass().getName() + " to " + valueType.getName());
        }
        try {
            T bean = valueType.getConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child != null) field.set(bean, child);
            }
            return bean;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new DatabaseException("Failed to convert to " + valueType.getName() + ": " + e);
        }
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path.replaceAll("^/+|/+$", "")));
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
