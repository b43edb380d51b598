/*
 * Links products to product pools. addNoProtocolProdPool sorts products by their first protocol
 * entry. A product with no entries gets a new pool built from its fields, and one whose first
 * entry lacks a protocol refreshes the pool that entry points to. Products whose first entry has a
 * protocol are skipped. New pools are saved, submitted and audited in that order, and their ids
 * are returned. addProdEntry takes such ids, adds one protocol entry per pool to each product that
 * pool names as goods, saves the products, and then clears goods on pools pointing at products not
 * in status C.
 */
package kd.scm.ent.business.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.ent.business.service.EntProdPoolCommandService;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.enums.ProdEffectStatusEnum;
import kd.scm.malcore.enums.SaleStatusEnum;

public class EntProdPoolCommandServiceImpl implements EntProdPoolCommandService {


    @Override
    public List<Object> addNoProtocolProdPool(DynamicObject[] prodDynArray)  {
        // Stays an empty list when no new pool is needed, and is replaced by the audit result's id
        // list otherwise.
        List<Object> successPkIds = new ArrayList<>(prodDynArray.length);
        //商品对应的新增的商品池
        List<DynamicObject> newProdPoolDynList = new ArrayList<>(prodDynArray.length);
        //商品对应的需要更新的商品池
        Map<Long,DynamicObject> updateProdPoolDynMap = new HashMap<>(prodDynArray.length);
        for (DynamicObject prodDyn : prodDynArray){
            //商品是否关联商品池
            DynamicObjectCollection protocolentry = prodDyn.getDynamicObjectCollection("protocolentry");
            // Only the first protocol entry decides the case, and a product whose first entry
            // carries a protocol falls through with no update and no new pool.
            if (protocolentry.isEmpty() || protocolentry.get(0).get("protocol") == null) {
                if (!protocolentry.isEmpty() && protocolentry.get(0).get("protocol") == null){
                    // Keyed by pool id, so when two products point at the same pool, the later one
                    // in the array is copied into it.
                    updateProdPoolDynMap.put(protocolentry.get(0).getDynamicObject("prodpool").getLong("id"),prodDyn);
                }else {
                    //新建商品池
                    DynamicObject newProdPoolDyn = createNewProdPoolDyn(prodDyn);
                    newProdPoolDynList.add(newProdPoolDyn);
                }
            }

        }
        //按商品更新已关联的商品池
        updateProdPoolByProd(updateProdPoolDynMap);
        //保存,提交,审核
        if (! newProdPoolDynList.isEmpty()) {
            // Updated pools were already saved above, so a failure from here on throws after those
            // updates are stored; the options set here are shared by the save, submit and audit
            // calls.
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", String.valueOf(true));
            option.setVariableValue("isStrict", String.valueOf(false));
            OperationResult saveOpRes = OperationServiceHelper.executeOperate("save", "ent_prodpool", newProdPoolDynList.toArray(new DynamicObject[0]), option);
            if (!saveOpRes.isSuccess()) {
                String msg = ResManager.loadKDString("商品池保存失败，原因：", "EntProdManageSaveOp_0", "scm-ent-opplugin", new Object[0]);
                throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(saveOpRes.getAllErrorOrValidateInfo()));
            }
            // Each step runs only on the ids the previous step reported as successful, and any
            // failure throws a KDBizException with that step's error details appended.
            OperationResult submitOpRes = OperationServiceHelper.executeOperate("submit", "ent_prodpool", saveOpRes.getSuccessPkIds().toArray(), option);
            if (!submitOpRes.isSuccess()) {
                String msg = ResManager.loadKDString("商品池提交失败，原因：", "EntProdManageSaveOp_1", "scm-ent-opplugin", new Object[0]);
                throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(submitOpRes.getAllErrorOrValidateInfo()));
            }
            OperationResult auditOpRes = OperationServiceHelper.executeOperate("audit", "ent_prodpool", submitOpRes.getSuccessPkIds().toArray(), option);
            if (!auditOpRes.isSuccess()) {
                String msg = ResManager.loadKDString("商品池审核失败，原因：", "EntProdManageSaveOp_2", "scm-ent-opplugin", new Object[0]);
                throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(auditOpRes.getAllErrorOrValidateInfo()));
            }
            successPkIds = auditOpRes.getSuccessPkIds();
        }
        return successPkIds;
    }

    @Override
    public void addProdEntry(List<Object> prodPoolIdList, DynamicObject[] prodDynArray)  {
        // An empty id list returns before any query or save, leaving the products untouched.
        if (prodPoolIdList.isEmpty()){
            return;
        }
        // The aliases let goods and protocol be read as plain long ids from the query rows.
        DynamicObjectCollection prodPoolDynArray = QueryServiceHelper.query("ent_prodpool", "id,goods.id goods,protocol.id protocol", new QFilter[]{new QFilter("id", "in", prodPoolIdList)});
        Map<Long, List<DynamicObject>> prodIdAndPoolsMap = new HashMap<>(prodPoolDynArray.size());
        for (DynamicObject prodPoolDyn : prodPoolDynArray){
            // Pools are grouped by goods id so each product finds every new pool naming it; pools
            // P1 and P2 both naming product 5 give {5:[P1,P2]}.
            List<DynamicObject> prodPools = prodIdAndPoolsMap.computeIfAbsent(prodPoolDyn.getLong("goods"),
                    k -> new ArrayList<>(prodPoolDynArray.size()));
            prodPools.add(prodPoolDyn);
        }
        Set<Long> saveStatusProdIds = new HashSet<>(prodDynArray.length);
        for (DynamicObject prodDyn : prodDynArray){
            List<DynamicObject> prodPoolDynList = prodIdAndPoolsMap.get(prodDyn.getLong("id"));
            // Every product not in status C is collected, even one with no new pool, and is later
            // detached from its pools.
            if (!"C".equals(prodDyn.getString("status"))){
                saveStatusProdIds.add(prodDyn.getLong("id"));
            }
            // 该商品没有新建的商品池
            if (prodPoolDynList == null){
                continue;
            }
            for (DynamicObject prodPoolDyn : prodPoolDynList){
                // Each pool of the product appends one protocol entry pointing at that pool and at
                // the pool's protocol.
                DynamicObjectCollection prodProtocolEntry = prodDyn.getDynamicObjectCollection("protocolentry");
                DynamicObject newProdProtocolEntry = prodProtocolEntry.addNew();
                newProdProtocolEntry.set("prodpool_id", prodPoolDyn.getLong("id"));
                newProdProtocolEntry.set("protocol_id", prodPoolDyn.getLong("protocol"));
            }
        }
        // Products are saved before pools are detached, so the new protocol entries are stored
        // before the detach save runs.
        SaveServiceHelper.save(prodDynArray);
        //解除商品池与商品的关联
        deleteProdPoolRelate(saveStatusProdIds);
    }

    /**
     * 状态不为C的商品，解除原先商品池与该商品的关联
     *
     * @param saveStatusProdIds saveStatusProdIds 被保存的商品
     */
    private void deleteProdPoolRelate(Set<Long> saveStatusProdIds){
        // An empty set skips both the load and the save.
        if (saveStatusProdIds.isEmpty()){
            return;
        }
        DynamicObject[] prodPools = BusinessDataServiceHelper.load("pmm_prodpool", "id,goods",
                new QFilter[]{new QFilter("goods", "in", saveStatusProdIds)});
        // Every pmm_prodpool row whose goods is one of these products has goods set to null.
        for (DynamicObject prodPool : prodPools){
            prodPool.set("goods", null);
        }
        SaveServiceHelper.save(prodPools);
    }

    /**
     * Builds an unsaved pmm_prodpool record that copies name, prices, tax fields and unit from the
     * product and uses its create org as both create and audit org. It sets status A and the
     * current user as creator, and the mall, sale and effect statuses to the temporary, hidden and
     * ineffective enum values.
     */
    private DynamicObject createNewProdPoolDyn(DynamicObject prodDyn){
        DynamicObject newProdPoolDyn = BusinessDataServiceHelper.newDynamicObject("pmm_prodpool");
        newProdPoolDyn.set("name", prodDyn.getString("name"));
        newProdPoolDyn.set("goods", prodDyn);
        newProdPoolDyn.set("taxprice", prodDyn.get("taxprice"));
        newProdPoolDyn.set("taxrateid", prodDyn.get("taxrateid"));
        newProdPoolDyn.set("taxrate", prodDyn.get("taxrate"));
        newProdPoolDyn.set("price", prodDyn.get("price"));
        newProdPoolDyn.set("createorg", prodDyn.get("createorg"));
        newProdPoolDyn.set("auditorg", prodDyn.get("createorg"));
        newProdPoolDyn.set("mallstatus", MallStatusEnum.TEMPSTATUS.getVal());
        newProdPoolDyn.set("salestatus", SaleStatusEnum.HIDE.getVal());
        newProdPoolDyn.set("unit", prodDyn.get("unit"));
        newProdPoolDyn.set("platform", "1");
        newProdPoolDyn.set("enable", "1");
        newProdPoolDyn.set("status", "A");
        newProdPoolDyn.set("isgoodvisible", true);
        newProdPoolDyn.set("centralpurtype", "1");
        newProdPoolDyn.set("creator", UserServiceHelper.getCurrentUserId());
        newProdPoolDyn.set("effectstatus", ProdEffectStatusEnum.INEFFECTIVE.getVal());
        return newProdPoolDyn;
    }

    /**
     * Loads the keyed pools, overwrites prices, tax, unit and both organizations from the mapped
     * product, then saves them, leaving the loaded name and goods unchanged.
     */
    private void updateProdPoolByProd(Map<Long,DynamicObject> updateProdPoolDynMap){
        DynamicObject[] prodPoolArray = BusinessDataServiceHelper.load("ent_prodpool", "id,name,goods,taxprice,taxrateid,taxrate,price,unit,createorg,auditorg",
                new QFilter[]{new QFilter("id", "in", updateProdPoolDynMap.keySet())});
        for (DynamicObject prodPoolDyn : prodPoolArray){
            DynamicObject prodDyn = updateProdPoolDynMap.get(prodPoolDyn.getLong("id"));
            prodPoolDyn.set("taxprice", prodDyn.get("taxprice"));
            prodPoolDyn.set("taxrateid", prodDyn.get("taxrateid"));
            prodPoolDyn.set("taxrate", prodDyn.get("taxrate"));
            prodPoolDyn.set("price", prodDyn.get("price"));
            prodPoolDyn.set("unit", prodDyn.get("unit"));
            prodPoolDyn.set("createorg", prodDyn.get("createorg"));
            prodPoolDyn.set("auditorg", prodDyn.get("createorg"));
        }
        SaveServiceHelper.save(prodPoolArray);
    }
}
