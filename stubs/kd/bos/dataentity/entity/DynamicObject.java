/**
 * Stand-in for the platform's data object: values by property name. A reference property x holds
 * an object, or an id set through x_id; reading x after a set by id gives the stored object with
 * that id, or an object holding only the id when the store has none. A dotted name follows
 * references.
 */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.servicehelper.MemoryStore;

public class DynamicObject {
    private static final String ID_SUFFIX = "_id";
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            if ("id".equals(rest)) {
                return get(head + ID_SUFFIX);
            }
            DynamicObject reference = getDynamicObject(head);
            return reference == null ? null : reference.get(rest);
        }
        if (name.endsWith(ID_SUFFIX)) {
            Object reference = values.get(name.substring(0, name.length() - ID_SUFFIX.length()));
            if (reference instanceof DynamicObject) {
                return ((DynamicObject) reference).get("id");
            }
            return values.getOrDefault(name, 0L);
        }
        Object value = values.get(name);
        long referenceId = toLong(values.get(name + ID_SUFFIX));
        if (value == null && referenceId != 0) {
            value = MemoryStore.find(referenceId);
            if (value == null) {
                DynamicObject idOnly = new DynamicObject(null);
                idOnly.set("id", referenceId);
                value = idOnly;
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        if (name.endsWith(ID_SUFFIX)) {
            values.remove(name.substring(0, name.length() - ID_SUFFIX.length()));
        } else {
            values.remove(name + ID_SUFFIX);
        }
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, k -> new DynamicObjectCollection());
    }

    /** A deep copy, as the store keeps and hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).copy();
            }
            copy.values.put(name, value);
        });
        return copy;
    }

    /** Gives this object and its entry rows that have no id one from the sequence. */
    public void assignIds(java.util.function.LongSupplier sequence) {
        if (getLong("id") == 0) {
            set("id", sequence.getAsLong());
        }
        for (Object value : values.values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(row -> row.assignIds(sequence));
            }
        }
    }

    private static long toLong(Object value) {
        return value == null ? 0L : ((Number) value).longValue();
    }
}
