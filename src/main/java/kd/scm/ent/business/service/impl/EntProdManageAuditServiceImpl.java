/*
 * Writes audited SKUs back into their SPUs. SKUs are grouped by SPU number and the matching
 * ent_spu records are loaded. Each group is first pruned of SKUs whose organization, supplier or
 * base attribute values disagree with the SPU, then matched against the SPU's SKU mapping rows by
 * sale attribute values. Every rejection adds one line to a shared error builder. After the SPUs
 * are saved, the spunumber of every input product is set to a single space and saved, whether or
 * not its SKU was written back.
 */
package kd.scm.ent.business.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.ent.business.model.prod.Sku;
import kd.scm.ent.business.service.EntProdManageAuditService;

public class EntProdManageAuditServiceImpl implements EntProdManageAuditService {
    @Override
    public Map<String, Object> writeBackSpu(List<Sku> skuLists) {
        // The capacity 8 is only a sizing hint, since the map gains at most the single key "msg".
        Map<String, Object> res = new HashMap<>(8);
        // Null or empty input returns the empty map without loading or saving anything.
        if (skuLists == null || skuLists.isEmpty()) {
            return res;
        }

        // sku集合
        List<Sku> skuList = new ArrayList<>(skuLists);
        StringBuilder error = new StringBuilder();
        // 获取SPU编号集合
        List<String> spuList = new ArrayList<>(skuList.size());
        // Grouping keeps SKUs that share an SPU in one list, so A and B on S1 and C on S2 give
        // {S1:[A,B], S2:[C]}, while spuList holds S1 twice.
        Map<String, List<Sku>> spuAndSkusMap = new HashMap<>(skuList.size());
        for (Sku sku : skuList) {
            spuList.add(sku.getSpu());
            List<Sku> skus = spuAndSkusMap.computeIfAbsent(sku.getSpu(),
                    k -> new ArrayList<>());
            skus.add(sku);
        }
        QFilter qFilter = new QFilter("number", "in", spuList);
        DynamicObject[] spus = BusinessDataServiceHelper.load("ent_spu",
                "id," +
                        "number," +
                        "orgfield," +
                        "supplier," +
                        "baseattributeentry.prodattributevalue," +
                        "spuatrdetailentry.saleprodattributevalueid," +
                        "spuskumapentry.goods",
                qFilter.toArray());
        for (DynamicObject spu : spus) {
            // Removing the group here leaves in the map only SPU numbers with no loaded record, so
            // if S2 is not found, C stays and is reported as deleted below.
            List<Sku> skus = spuAndSkusMap.remove(spu.getString("number"));
            // 判断sku信息是否与spu一致
            removeSkuDifferentFromSpu(skus, spu, error);
            // The group shrinks in two passes, first through the mismatch checks and then through
            // matching, and each SKU surviving both fit no mapping row and is reported.
            if (!skus.isEmpty()){
                setSkuToSkuEntryOrRemove(skus, spu, error);
                for (Sku sku : skus) {
                    error.append(ResManager.loadKDString("{0}：SKU商品参数未包含SPU商品属性。",
                            "EntProdManageAuditServiceImpl_4", "scm-ent-business", sku.getNumber()))
                            .append("\n");
                }
            }
        }
        // 将未匹配到SPU中的剩余SKU信息打到错误信息里
        for (Map.Entry<String, List<Sku>> entry : spuAndSkusMap.entrySet()) {
            List<Sku> skus = entry.getValue();
            for (Sku sku : skus) {
                error.append(ResManager.loadKDString("{0}：SPU已被删除。",
                        "EntProdManageAuditServiceImpl_5", "scm-ent-business", sku.getNumber()))
                        .append("\n");
            }
        }
        // The SPUs are saved even when errors were collected, so mapping rows already filled are
        // kept.
        SaveServiceHelper.save(spus);
        // 清空商品中的SPU编号
        DynamicObject[] prods = BusinessDataServiceHelper.load("ent_prodmanage",
                "spunumber",
                new QFilter[] {
                        new QFilter("id", "in", skuList.stream()
                                .map(Sku::getId)
                                .toArray())
                });
        // skuList is the unpruned copy, so every input product id, matched or rejected, has its
        // spunumber overwritten with a single space.
        for (DynamicObject prod : prods) {
            prod.set("spunumber", " ");
        }
        SaveServiceHelper.save(prods);
        // The value under msg is the StringBuilder itself, with one newline-terminated line per
        // problem, and no key is added when nothing failed.
        if (error.length() > 0) {
            res.put("msg", error);
        }
        return res;
    }

    /**
     * 判断sku信息是否与spu一致，并移除不一致的SKU
     * @param skus skuList
     * @param spu dynamic
     * @param error info
     */
    private void removeSkuDifferentFromSpu(List<Sku> skus, DynamicObject spu, StringBuilder error) {
        // Checks run in the order organization, supplier, base attributes, and the first failing
        // check removes the SKU with one message, so a SKU failing several checks gets only the
        // first. Removal goes through the iterator, so the list owned by the caller's map shrinks
        // in place.
        long spuOrgId = spu.getLong("orgfield_id");
        long spuSupId = spu.getLong("supplier_id");
        List<Long> spuBaseAttributeValues = spu.getDynamicObjectCollection("baseattributeentry")
                .stream()
                .map(entry -> entry.getLong("prodattributevalue_id"))
                .collect(Collectors.toList());
        for (Iterator<Sku> iterator = skus.iterator(); iterator.hasNext(); ) {
            Sku sku = iterator.next();
            if (spuOrgId != sku.getCreateOrg()) {
                error.append(ResManager.loadKDString("{0}：SKU的采购组织与SPU审批组织不一致。",
                                "EntProdManageAuditServiceImpl_0", "scm-ent-business", sku.getNumber()))
                        .append("\n");
                iterator.remove();
            } else if (spuSupId != sku.getSupplier()) {
                error.append(ResManager.loadKDString("{0}：SKU的采购组织与SPU所属商家不一致。",
                                "EntProdManageAuditServiceImpl_1", "scm-ent-business", sku.getNumber()))
                        .append("\n");
                iterator.remove();
            } else if (!skuCheckSpuBaseAttribute(spuBaseAttributeValues, sku.getBaseAttributeValues())) {
                error.append(ResManager.loadKDString("{0}：SKU商品参数未包含SPU商品属性。",
                        "EntProdManageAuditServiceImpl_2", "scm-ent-business", sku.getNumber())).append("\n");
                iterator.remove();
            }
        }
    }

    /**
     * 向spu分录中设置sku信息
     * @param skus skuList
     * @param spu dynamic
     * @param error info
     */
    private void setSkuToSkuEntryOrRemove(List<Sku> skus, DynamicObject spu, StringBuilder error) {
        // Each mapping row is compared with every remaining SKU: a row needing sale values {10,20}
        // matches a SKU holding {10,20,30} but not one holding {10}, and a row with no detail
        // values matches any SKU.
        DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
        for (DynamicObject entry : spuskumapentry) {
            DynamicObjectCollection spuatrdetailentry = entry
                    .getDynamicObjectCollection("spuatrdetailentry");
            List<Long> spuEntryAttributeValues = spuatrdetailentry.stream()
                    .map(k -> k.getLong("saleprodattributevalueid_id"))
                    .collect(Collectors.toList());
            for (Iterator<Sku> iterator = skus.iterator(); iterator.hasNext(); ) {
                Sku sku = iterator.next();
                Set<Long> skuSaleAttributeValues = sku.getSaleAttributeValues();
                boolean isContain = true;
                for (Long spuEntryAttributeValue : spuEntryAttributeValues) {
                    if (!skuSaleAttributeValues.contains(spuEntryAttributeValue)) {
                        isContain = false;
                        break;
                    }
                }
                // A matched SKU is removed even when the row already had goods, so it is reported
                // here and not again as unmatched.
                if (isContain) {
                    // 避免重复写入
                    if (entry.getDynamicObject("goods") != null) {
                        error.append(ResManager.loadKDString("{0}：关联SKU分录已关联其他SKU。",
                                "EntProdManageAuditServiceImpl_3", "scm-ent-business", sku.getNumber()))
                                .append("\n");
                    } else {
                        entry.set("goods_id", sku.getId());
                    }
                    // 成功匹配后移除该SKU，进行下一次匹配
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 判断sku商品属性值是否全部包含spu属性值
     * @param spuBaseAttributeValues spu属性值集合
     * @param skuBaseAttributeValues sku属性值集合
     * @return 是否一致
     */
    private boolean skuCheckSpuBaseAttribute(List<Long> spuBaseAttributeValues,Set<Long> skuBaseAttributeValues) {
        // An empty SPU attribute list returns true, so every SKU passes this check.
        for (Long spuBaseAttributeValue : spuBaseAttributeValues) {
            if(!skuBaseAttributeValues.contains(spuBaseAttributeValue)){
                return false;
            }
        }
        return true;
    }
}
