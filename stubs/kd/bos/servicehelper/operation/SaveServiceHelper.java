/**
 * Stand-in for the platform's save service: keeps each object in the in-memory store under its
 * own entity.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            MemoryStore.save(dataEntity.getEntityName(), dataEntity);
        }
    }
}
