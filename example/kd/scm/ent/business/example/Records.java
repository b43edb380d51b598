/*
 * Wraps the platform's data helpers so examples and tests can build a record in one call from
 * alternating field names and values. They can also add entry rows, save a record and reload it by
 * id.
 */
package kd.scm.ent.business.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Builds, saves and reloads the records that the example and the tests put into the store.
 */
public final class Records {
    private Records() {
    }

    public static DynamicObject newObject(String entity, Object... namesAndValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), namesAndValues);
    }

    /**
     * Adds a new row to the parent's named entry collection and returns it, so calls can nest to
     * fill a row's own sub-entry.
     */
    public static DynamicObject row(DynamicObject parent, String entry, Object... namesAndValues) {
        return fill(parent.getDynamicObjectCollection(entry).addNew(), namesAndValues);
    }

    public static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    /**
     * Takes the first result, so it expects a record with the object's entity and id to exist
     * already.
     */
    public static DynamicObject stored(DynamicObject object) {
        return BusinessDataServiceHelper.load(object.getEntityName(), "id",
                new QFilter[] {new QFilter("id", "=", object.getLong("id"))})[0];
    }

    private static DynamicObject fill(DynamicObject object, Object... namesAndValues) {
        // Reads pairs two at a time: an even index holds a field name and the next index its
        // value. An odd-length list fails on its last name with an index error.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }
}
