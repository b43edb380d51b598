/**
 * Stand-in for the platform's operation service: "save" stores the objects; "submit" moves a
 * record from status A to B and "audit" from B to C; any other status, or operation, is an error
 * for that object.
 */
package kd.bos.servicehelper.operation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class OperationServiceHelper {
    private static final Map<String, String[]> STATUS_STEPS = new HashMap<>();

    static {
        STATUS_STEPS.put("save", new String[0]);
        STATUS_STEPS.put("submit", new String[] {"A", "B"});
        STATUS_STEPS.put("audit", new String[] {"B", "C"});
    }

    /**
     * Neither overload reads option, while the platform hands its variables to the operation.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pkIds,
                                                 OperateOption option) {
        List<DynamicObject> dataEntities = MemoryStore.load(entityNumber, new QFilter[] {new QFilter("id", "in", pkIds)});
        OperationResult result = executeOperate(operationKey, entityNumber,
                dataEntities.toArray(new DynamicObject[0]), option);
        for (Object pkId : pkIds) {
            if (dataEntities.stream().noneMatch(dataEntity -> dataEntity.getLong("id") == ((Number) pkId).longValue())) {
                result.getAllErrorOrValidateInfo().add(pkId + ": not in the store");
            }
        }
        return result;
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber,
                                                 DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        // This stub knows only these three operations, while the platform runs whatever operations
        // the entity's metadata defines.
        String[] step = STATUS_STEPS.get(operationKey);
        for (DynamicObject dataEntity : dataEntities) {
            String status = dataEntity.getString("status");
            if (step == null || step.length > 0 && !step[0].equals(status)) {
                result.getAllErrorOrValidateInfo().add(dataEntity.getLong("id") + ": " + operationKey
                        + " is not allowed in status " + status);
                continue;
            }
            if (step.length > 0) {
                dataEntity.set("status", step[1]);
            }
            MemoryStore.save(entityNumber, dataEntity);
            result.getSuccessPkIds().add(dataEntity.getLong("id"));
        }
        return result;
    }
}
