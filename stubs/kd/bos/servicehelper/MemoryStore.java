/**
 * Stand-in for the platform's data store, behind the service helpers: records kept in memory by
 * entity, each a copy of what was saved. Ids come from one sequence for the whole store. An entity
 * that extends another, as listed in entity-tables.properties, shares that entity's records.
 */
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Properties EXTENDED_ENTITIES = new Properties();
    private static final Map<String, Map<Long, DynamicObject>> RECORDS = new HashMap<>();
    private static long sequence;

    static {
        try (InputStream in = MemoryStore.class.getResourceAsStream("/entity-tables.properties")) {
            EXTENDED_ENTITIES.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private MemoryStore() {
    }

    private static Map<Long, DynamicObject> records(String entity) {
        return RECORDS.computeIfAbsent(EXTENDED_ENTITIES.getProperty(entity, entity), k -> new LinkedHashMap<>());
    }

    public static synchronized void save(String entity, DynamicObject object) {
        object.assignIds(() -> ++sequence);
        records(entity).put(object.getLong("id"), object.copy());
    }

    public static synchronized DynamicObject find(long id) {
        for (Map<Long, DynamicObject> records : RECORDS.values()) {
            DynamicObject object = records.get(id);
            if (object != null) {
                return object.copy();
            }
        }
        return null;
    }

    /** Copies of the records that have a row passing every filter. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> loaded = new ArrayList<>();
        for (DynamicObject object : records(entity).values()) {
            if (rows(object, propertiesOf(filters)).stream().anyMatch(row -> passes(row, filters))) {
                loaded.add(object.copy());
            }
        }
        return loaded;
    }

    /**
     * The rows passing every filter, each giving values by name. When a name reaches into an entry
     * (entryname.field), a record gives one row per entry row.
     */
    public static synchronized List<Function<String, Object>> query(String entity, Collection<String> names,
                                                                     QFilter[] filters) {
        List<String> read = new ArrayList<>(names);
        read.addAll(propertiesOf(filters));
        List<Function<String, Object>> result = new ArrayList<>();
        for (DynamicObject object : records(entity).values()) {
            rows(object.copy(), read).stream().filter(row -> passes(row, filters)).forEach(result::add);
        }
        return result;
    }

    private static List<String> propertiesOf(QFilter[] filters) {
        List<String> properties = new ArrayList<>();
        for (QFilter filter : filters) {
            properties.addAll(filter.properties());
        }
        return properties;
    }

    private static boolean passes(Function<String, Object> row, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }

    private static List<Function<String, Object>> rows(DynamicObject object, List<String> names) {
        for (String name : names) {
            int dot = name.indexOf('.');
            Object entries = dot < 0 ? null : object.get(name.substring(0, dot));
            if (entries instanceof DynamicObjectCollection) {
                String prefix = name.substring(0, dot + 1);
                List<Function<String, Object>> rows = new ArrayList<>();
                for (DynamicObject entry : (DynamicObjectCollection) entries) {
                    rows.add(n -> n.startsWith(prefix) ? entry.get(n.substring(prefix.length())) : object.get(n));
                }
                return rows;
            }
        }
        return Collections.singletonList(object::get);
    }
}
