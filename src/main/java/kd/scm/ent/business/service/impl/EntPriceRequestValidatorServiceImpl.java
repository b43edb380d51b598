/*
 * Scans price-adjustment request bills for entry rows that have no product pool. For each affected
 * bill it adds one report line with the bill number and the goods codes of those rows, and sets
 * the bill's status to D with a rejection suggestion. The trace store save runs only when at least
 * one bill was flagged, and the returned builder stays empty when none was.
 */
package kd.scm.ent.business.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.ent.business.service.EntPriceRequestValidatorService;

/**
 * @desc: 企业调价申请单关联协议校验服务
 */
public class EntPriceRequestValidatorServiceImpl implements EntPriceRequestValidatorService {

    @Override
    public StringBuilder checkGoodsProtocol(DynamicObject[] dynamicObjects) {
        StringBuilder sb = new StringBuilder();
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            boolean hasChange = false;
            // Each line is a label, the bill number, a space, a second label, then each pool-less
            // goods code followed by a comma, so goods G1 and G2 give "G1,G2,".
            StringBuilder numbers = new StringBuilder(ResManager.loadKDString(
                    "单据编号：", "EntPriceRequestValidatorServiceImpl_0", "scm-ent-business",
                    new Object[0]));
            numbers.append(dynamicObject.getString("billno")).append(" ").append(ResManager.loadKDString("商品编码：", "EntPriceRequestValidatorServiceImpl_2", "scm-ent-business",
                    new Object[0]));
            for (DynamicObject entry : entryentity) {
                if (entry.getDynamicObject("prodpool") == null) {
                    numbers.append(entry.getString("goods.number")).append(",");
                    hasChange = true;
                }
            }
            if (hasChange ) {
                sb.append(numbers).append("\n");
                dynamicObject.set("cfmstatus", "D");
                dynamicObject.set("suggestion", ResManager.loadKDString("因部分商品已关联协议，数据变化，打回重新申请。", "EntPriceRequestValidatorServiceImpl_1", "scm-ent-business",
                        new Object[0]));
            }
        }
        // The whole input array is passed to the trace store, including bills that were not
        // flagged.
        if (sb.length() > 0) {
            /** 操作留痕*/
            SRMStoreDataTraceHelper.saveStoreData(dynamicObjects);
        }
        return sb;
    }
}
