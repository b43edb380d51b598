package kd.scm.ent.business.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Builds, saves and reloads the records that the tests put into the store.
 */
final class Records {
    private Records() {
    }

    static DynamicObject newObject(String entity, Object... namesAndValues) {
        return fill(BusinessDataServiceHelper.newDynamicObject(entity), namesAndValues);
    }

    static DynamicObject row(DynamicObject parent, String entry, Object... namesAndValues) {
        return fill(parent.getDynamicObjectCollection(entry).addNew(), namesAndValues);
    }

    static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[] {object});
        return object;
    }

    static DynamicObject stored(DynamicObject object) {
        return BusinessDataServiceHelper.load(object.getEntityName(), "id",
                new QFilter[] {new QFilter("id", "=", object.getLong("id"))})[0];
    }

    private static DynamicObject fill(DynamicObject object, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }
}
