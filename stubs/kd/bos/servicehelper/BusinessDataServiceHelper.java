/**
 * Stand-in for the platform's business data service: new objects, and whole records loaded from
 * the in-memory store (the selected properties are not narrowed).
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return MemoryStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }
}
