/**
 * Stand-in for the store-data helper: keeps the given bills in the store.
 */
package kd.scm.common.store;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class SRMStoreDataTraceHelper {
    public static void saveStoreData(DynamicObject[] bills) {
        SaveServiceHelper.save(bills);
    }
}
