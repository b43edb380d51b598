/**
 * Stand-in for the platform's query service: plain rows from the in-memory store. Selectors are
 * "expression alias" pairs split by commas; a reference gives its id.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (String selector : selectFields.split(",")) {
            String[] parts = selector.trim().split("\\s+");
            aliases.put(parts[parts.length - 1], parts[0]);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Function<String, Object> values : MemoryStore.query(entityName, aliases.values(), filters)) {
            DynamicObject row = new DynamicObject(entityName);
            aliases.forEach((alias, expression) -> {
                Object value = values.apply(expression);
                row.set(alias, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            });
            result.add(row);
        }
        return result;
    }

    /**
     * Here orderBys is read as one selected alias, sorted ascending as text with nulls first,
     * while the platform takes an order expression such as "field desc".
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        List<Row> rows = new ArrayList<>();
        query(entityName, selectFields, filters).stream()
                .sorted(Comparator.comparing(row -> row.getString(orderBys),
                        Comparator.nullsFirst(Comparator.naturalOrder())))
                .forEach(row -> rows.add(new Row() {
                    @Override
                    public long getLong(String name) {
                        return row.getLong(name);
                    }

                    @Override
                    public String getString(String name) {
                        return row.getString(name);
                    }
                }));
        return new DataSet() {
            @Override
            public Iterator<Row> iterator() {
                return rows.iterator();
            }

            // Does nothing here because the rows are already in memory, while the platform's data
            // set frees its resources on close.
            @Override
            public void close() {
            }
        };
    }
}
