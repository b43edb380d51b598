/*
 * Validates supplier-side SPU documents and updates them for submit or withdraw.
 * submitHandleAndValid first checks each SPU header, then each selected SKU mapping entry one by
 * one, then checks the surviving SKUs against other bills. Only entries that pass every check are
 * marked and counted. unSubmitHandleAndValid flips confirmed entries back and may reset the SPU
 * status. Each handler returns a map with successNum, failNum and msg. The matching message-show
 * method reads that map with the same selection map, so the two calls must be made as a pair.
 */
package kd.scm.ent.business.service.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.ent.business.service.EntSpuValidatorService;

/**
 * Holds no state of its own: each call builds its own counters, message buffer and SKU maps, so
 * separate calls share nothing.
 */
public class EntSpuValidatorServiceImpl implements EntSpuValidatorService {
    @Override
    public Map<String,Object> submitHandleAndValid(DynamicObject[] spus,Map<Long,Integer> selectEntryIdAndRowIndexs){
        // The keys "successNum", "failNum" and "msg" are read back by casting in
        // submitMessageShow, so their names and value types must stay in step with that method.
        Map<String,Object> res =  new HashMap<>(8);
        int successNum = 0;
        int failNum = 0;
        StringBuilder msg = new StringBuilder();
        // 存储关联sku的分录
        Map<Long,DynamicObject> skuAndSpuEntryMap = new HashMap<>(64);
        // Keyed by goods id like skuAndSpuEntryMap, and holds the SPU that first claimed each SKU.
        // Unlike the entry map, its key is never removed during the loop, so every later entry
        // with the same SKU is treated as a duplicate.
        Map<Long,DynamicObject> skuAndSpuMap = new HashMap<>(64);
        for (DynamicObject spu : spus) {
            String number = spu.getString("number");
            // An SPU with origin "2" adds exactly one failure, whatever its entry count, while
            // header failures at the next check add one failure per affected entry.
            if("2".equals(spu.getString("origin"))){
                msg.append(ResManager.loadKDString("{0}:采购方维护的商品SPU，不允许修改。",
                        "EntSpuValidatorServiceImpl_0", "scm-ent-business",
                        spu.getString("number"))).append("\n");
                failNum++;
                continue;
            }
            DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
            // 校验分录或单据数据不完整
            if(!checkSpuInfo(spu,msg)){
                // Counts one failure per entry that would have been processed. With an empty
                // selection map that is every entry. For example, 4 entries with 2 of them
                // selected adds 2.
                failNum = (int)(failNum + spuskumapentry.stream().filter(k-> (selectEntryIdAndRowIndexs.isEmpty() || selectEntryIdAndRowIndexs.containsKey(k.getLong("id")))).count());
                continue;
            }
            for (DynamicObject entry : spuskumapentry) {
                long entryId = entry.getLong("id");
                // An empty selection map means the whole document was chosen, so every entry is
                // checked. Otherwise only entries whose id is a key are checked.
                if(!selectEntryIdAndRowIndexs.containsKey(entryId) && !selectEntryIdAndRowIndexs.isEmpty()){
                    continue;
                }
                // 属性是否一致
                if(!checkAttributeConsistency(spu,entry,msg,selectEntryIdAndRowIndexs)){
                    failNum = failNum + 1;
                    continue;
                }
                //  校验确认状态是否为待提交或者已驳回
                if(!"C".equals(entry.getString("confirmstatus")) && !"D".equals(entry.getString("confirmstatus"))){
                    // 多选校验不通过分录
                    if(!selectEntryIdAndRowIndexs.isEmpty()){
                        // Selection values are 0-based row indexes, so an entry stored with index
                        // 4 is reported as row 5. Without a selection no line is written and the
                        // entry only adds to failNum.
                        msg.append(ResManager.loadKDString("{0}：第{1}行，仅支持确认状态为待提交/已驳回的分录进行提交。",
                                "EntProdSpuList_3", "scm-ent-formplugin",
                                number,selectEntryIdAndRowIndexs.get(entryId) + 1)).append("\n");
                    }
                    failNum = failNum + 1;
                    continue;
                }
                // 校验sku是否被多个spu关联且同时提交
                DynamicObject firstSpu = skuAndSpuMap.get(entry.getLong("goods_id"));
                if( firstSpu != null){
                    DynamicObject firstSpuEntry = skuAndSpuEntryMap.remove(entry.getLong("goods_id"));
                    if(null != firstSpuEntry) {
                        failNum = failNum + 1;
                        msg.append(ResManager.loadKDString("{0}：第{1}行，SKU被多个SPU同时关联，不允许同时提交。",
                                "EntSpuSubmitValidator_6", "scm-ent-business",
                                firstSpu.getString("number"),
                                selectEntryIdAndRowIndexs.isEmpty() ? firstSpuEntry.getInt("seq")
                                        : selectEntryIdAndRowIndexs.get(firstSpuEntry.getLong("id")) + 1)).append("\n");
                    }
                    msg.append(ResManager.loadKDString("{0}：第{1}行，SKU被多个SPU同时关联，不允许同时提交。",
                            "EntSpuSubmitValidator_6", "scm-ent-business",
                            number,
                            selectEntryIdAndRowIndexs.isEmpty() ? entry.getInt("seq")
                                    : selectEntryIdAndRowIndexs.get(entryId) + 1)).append("\n");
                    failNum = failNum + 1;
                    continue;
                }else{
                    // Both maps are filled together so that later code can find the SPU to update
                    // from an entry's goods id.
                    skuAndSpuEntryMap.put(entry.getLong("goods_id"),entry);
                    skuAndSpuMap.put(entry.getLong("goods_id"),spu);
                }
            }
        }
        //校验失败，sku已被其他单据关联且未终止
        int checkedNum = skuAndSpuEntryMap.size();
        checkSkuIsRelatingOtherBill(skuAndSpuEntryMap,skuAndSpuMap,selectEntryIdAndRowIndexs,msg);
        failNum = failNum + checkedNum - skuAndSpuEntryMap.size();
        // Only entries still in the map after every check reach this point, and they are the only
        // ones counted as successes.
        for (Map.Entry<Long, DynamicObject> objectEntry : skuAndSpuEntryMap.entrySet()) {
            DynamicObject entry = objectEntry.getValue();
            Long prodId = objectEntry.getKey();
            entry.set("confirmstatus","A");
            // The result and note fields are overwritten with a single space here, not with an
            // empty or null value.
            entry.set("entryresult"," ");
            entry.set("note"," ");
            // Runs once per surviving entry, so an SPU with several passing entries is set to the
            // same value more than once.
            skuAndSpuMap.get(prodId).set("status",BillStatusEnum.SUBMIT.getVal());
            successNum = successNum + 1;

        }
        res.put("successNum",successNum);
        res.put("failNum",failNum);
        res.put("msg",msg);
        return res;
    }

    /**
     * The checks run in a fixed order and return at the first failure, except the sale attribute
     * loop, which collects all its messages before failing. Only that loop can add more than one
     * line.
     */
    private   boolean checkSpuInfo(DynamicObject spu,StringBuilder msg){
        String number = spu.getString("number");
        String status = spu.getString("status");
        String enable = spu.getString("enable");
        if("E".equals(status)){
            msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已作废，不允许提交。",
                    "EntSpuSubmitValidator_2", "scm-ent-business"),number)).append("\n");
            return false;
        }
        if("0".equals(enable)){
            msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已禁用，不允许提交。",
                    "EntSpuSubmitValidator_10", "scm-ent-business"),number)).append("\n");
            return false;
        }
        DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
        DynamicObjectCollection baseattributeentry = spu.getDynamicObjectCollection("baseattributeentry");
        DynamicObjectCollection saleattributeentry = spu.getDynamicObjectCollection("saleattributeentry");
        // A true result means no entry has both a SKU and a confirm status of C or D. An empty
        // collection also gives true, so this message comes before the empty-SKU-entry message.
        if(checkSkuMap(spuskumapentry)){
            msg.append(MessageFormat.format(ResManager.loadKDString("{0}：关联SKU分录没有可提交采购方确认的分录。",
                    "EntSpuSubmitValidator_0", "scm-ent-business"),number)).append("\n");
            return false;
        }
        if(baseattributeentry.size() == 0){
            msg.append(ResManager.loadKDString("{0}：请填写基本属性分录必录项。",
                    "EntSpuSubmitCheckValidator_1","scm-ent-business",number)).append("\n");
            return false;
        }
        if(saleattributeentry.size() == 0){
            msg.append(ResManager.loadKDString("{0}：请填写销售属性分录必录项。",
                    "EntSpuSubmitCheckValidator_2","scm-ent-business",number)).append("\n");
            return false;
        }
        // 校验spu中的销售属性的内容是否为空
        boolean isMsg = false;
        // Each sale attribute row with no value rows is reported by its own seq before the method
        // fails.
        for (DynamicObject row : saleattributeentry) {
            DynamicObjectCollection saleatrvalueentry = row.getDynamicObjectCollection("saleatrvalueentry");
            if(saleatrvalueentry.size() == 0){
                msg.append(ResManager.loadKDString("{0}：第{1}行销售属性对应的销售属性内容为空。",
                        "EntSpuSubmitCheckValidator_4","scm-ent-business",number,row.getInt("seq"))).append("\n");
                isMsg = true;
            }
        }
        if (isMsg){
            return false;
        }
        if(spuskumapentry.size() == 0){
            msg.append(ResManager.loadKDString("{0}：请填写关联SKU分录必录项。",
                    "EntSpuSubmitCheckValidator_3","scm-ent-business",number)).append("\n");
            return false;
        }
        return true;
    }

    /**
     * Returns false as soon as one entry has non-null goods and confirm status C or D. It returns
     * true otherwise, including when the collection is empty.
     */
    private boolean checkSkuMap(DynamicObjectCollection spuSkuMapCol) {
    // 校验是否不存在商品不为空且确认状态为待提交/已驳回的关联SKU分录
        for (DynamicObject spuDy : spuSkuMapCol) {
            DynamicObject goods = spuDy.getDynamicObject("goods");
            if( goods != null){
                if("C".equals(spuDy.getString("confirmstatus")) || "D".equals(spuDy.getString("confirmstatus"))){
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * 校验SPU和SKU的属性是否一致，不一致时填充错误信息.
     *
     * @param spu 待校验的SPU,entry 待校验的SPU分录,msg 错误提示
     * @return 是否校验通过
     */
    private boolean checkAttributeConsistency(DynamicObject spu,DynamicObject entry,StringBuilder msg,Map<Long,Integer> selectEntryIdAndRowIndexs) {
        // 获取基本属性和销售属性的值
        DynamicObjectCollection baseattributeentry = spu.getDynamicObjectCollection("baseattributeentry");
        // 将 SPU 所有属性的值放入一个列表spuAttributes中方便后续查询比对
        List<String> spuAttributes = baseattributeentry.stream()
                .map(e -> e.getString("prodattributevalue_id"))
                .collect(Collectors.toList());
        // Sale attribute values come from this entry's own detail rows, so the SPU-side list
        // differs from entry to entry, while the base attributes are shared by all entries.
        entry.getDynamicObjectCollection("spuatrdetailentry")
                .forEach(e -> spuAttributes.add(e.getString("saleprodattributevalueid_id")));
        // 获取当前的 SKU 商品在 SKU 表单中录入的所有属性的值
        DynamicObject sku = entry.getDynamicObject("goods");
        String number = spu.getString("number");
        // The SKU must exist, have status "C" and enable "1". If it does, it is still rejected
        // when it already carries an SPU number. The else branch returns, so sku is non-null
        // below.
        if(null != sku && "C".equals(sku.getString("status")) && "1".equals(sku.getString("enable"))){
            if(StringUtils.isNotBlank(sku.getString("spunumber"))){
                int seq = 0 ;
                // The shown row number comes from the selection map as index + 1 when a selection
                // exists and the entry id is nonzero. Otherwise it falls back to the entry's seq.
                // The same rule is repeated in each branch below.
                if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                    seq = selectEntryIdAndRowIndexs.get(entry.getLong("id")) + 1;
                }else{
                    seq = entry.getInt("seq");
                }
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU已关联SPU，不能再次关联。",
                        "EntSpuSubmitValidator_5", "scm-ent-business",
                        number,seq)).append("\n");
                return false;
            }
        }else{
            int seq = 0 ;
            if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                seq = selectEntryIdAndRowIndexs.get(entry.getLong("id")) + 1;
            }else{
                seq = entry.getInt("seq");
            }
            msg.append(ResManager.loadKDString("{0}：第{1}行，关联的SKU未审核或不存在，请先新增或审核SKU再重新关联后提交采购方。",
                    "EntSpuSubmitValidator_1", "scm-ent-business",number,seq))
                    .append("\n");
            return false;
        }

        // 校验所属商品分类是否一致
        if(spu.getLong("group_id") != sku.getLong("category_id")){
            int seq = 0 ;
            if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                seq = selectEntryIdAndRowIndexs.get(entry.getLong("id")) + 1;
            }else{
                seq = entry.getInt("seq");
            }
            msg.append(ResManager.loadKDString("{0}：第{1}行，SKU与SPU商品分类不一致。",
                    "EntSpuSubmitValidator_8", "scm-ent-business",number,seq))
                    .append("\n");
            return false;
        }

        // 校验商家是否一致
        if (spu.getLong("supplier_id") != sku.getLong("supplier_id")) {
            int seq = 0 ;
            if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                seq = selectEntryIdAndRowIndexs.get(entry.getLong("id")) + 1;
            }else{
                seq = entry.getInt("seq");
            }
            msg.append(ResManager.loadKDString("{0}：第{1}行，SKU与SPU所属商家不一致。",
                    "EntSpuSubmitValidator_9", "scm-ent-business",number,seq))
                    .append("\n");
            return false;
        }

        // 将 SKU 所有商品参数属性存入一个集合skuAttributes
        DynamicObjectCollection skuAttributeEntries = sku.getDynamicObjectCollection("prodattributeentry");
        // A set is used so each SPU value is found quickly. Duplicates in the SKU rows do not
        // matter.
        Set<String> skuAttributes = skuAttributeEntries.stream()
                .map(e -> e.getString("prodattributevalue_id"))
                .collect(Collectors.toSet());

        // 如果SPU的属性不在SKU属性中，则将其记录到错误信息中
        for (String spuAttribute : spuAttributes) {
            if (!skuAttributes.contains(spuAttribute)) {
                int seq = 0 ;
                if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                    seq = selectEntryIdAndRowIndexs.get(entry.getLong("id")) + 1;
                }else{
                    seq = entry.getInt("seq");
                }
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU商品参数未包含SPU商品属性。",
                        "EntSpuSubmitValidator_4", "scm-ent-business",number,seq))
                        .append("\n");
                return false;
            }
        }
        return true;

    }

    /**
     * 校验sku是否被其他spu关联且未终止.
     *
     * @param  skuAndSpuEntryMap 待校验的sku及对应spu的分录信息,
     *          skuAndSpuMap sku及对应spu信息，
     *          selectEntryIdAndRowIndexs 选中的分录id，
     *          msg 错误提示
     */
    private void checkSkuIsRelatingOtherBill(Map<Long,DynamicObject> skuAndSpuEntryMap,Map<Long,DynamicObject> skuAndSpuMap,
                                             Map<Long,Integer> selectEntryIdAndRowIndexs,StringBuilder msg){
        // Looks for SPUs whose mapping entries already link one of these SKUs with confirm status
        // A, leaving out documents with status E.
        QFilter qFilter = new QFilter("spuskumapentry.goods","in",skuAndSpuEntryMap.keySet());
        qFilter.and("spuskumapentry.confirmstatus","=","A");
        qFilter.and("status","!=","E");
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ent_spu",
                "number,spuskumapentry.goods goods",
                qFilter.toArray(), "number")) {
            dataSet.forEach(row -> {
                // Removing the key from both maps takes the SKU out of the submit set. A later row
                // with the same goods then gets null and is skipped, so each SKU is reported once.
                DynamicObject entry = skuAndSpuEntryMap.remove(row.getLong("goods"));
                DynamicObject spu = skuAndSpuMap.remove(row.getLong("goods"));
                // 同一SKU已在前面的行中处理过
                if (entry == null || spu == null) {
                    return;
                }
                long entryId = entry.getLong("id");
                int rowIndex = 0;
                if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                    rowIndex = selectEntryIdAndRowIndexs.get(entryId) + 1;
                }else {
                    rowIndex = entry.getInt("seq");
                }
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU已被SPU【{2}】关联且采购方确认中。",
                        "EntSpuSubmitCheckValidator_5",
                        "scm-ent-business",spu.getString("number"),
                        rowIndex,
                        row.getString("number"))).append("\n");

            });
        }
        // 校验sku是否已被变更中单据关联;
        QFilter changeQFilter = new QFilter("prod","in",skuAndSpuEntryMap.keySet());
        // Uses the key set left after the first query, so a SKU already removed there is not
        // queried or reported again here.
        changeQFilter.and("billstatus","in", Arrays.asList("B","C"));
        changeQFilter.and("cfmstatus","!=","B");
        // The change-bill number and goods number come from the query row, while the SPU number
        // and row number come from the entry being submitted.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ent_prodchange_manage",
                "billno,prod.id goods,prod.number goodsnumber",
                changeQFilter.toArray(), "billno")) {
            dataSet.forEach(row -> {
                DynamicObject entry = skuAndSpuEntryMap.remove(row.getLong("goods"));
                DynamicObject spu = skuAndSpuMap.remove(row.getLong("goods"));
                // 同一SKU已在前面的行中处理过
                if (entry == null || spu == null) {
                    return;
                }
                long entryId = entry.getLong("id");
                int rowIndex = 0;
                if(!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ){
                    rowIndex = selectEntryIdAndRowIndexs.get(entryId) + 1;
                }else {
                    rowIndex = entry.getInt("seq");
                }
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU【{2}】正在变更中【{3}】，无法关联，请删除。",
                        "EntSpuSubmitCheckValidator_6",
                        "scm-ent-business",
                        spu.getString("number"),rowIndex,
                        row.getString("goodsnumber"),
                        row.getString("billno"))).append("\n");
            });
        }
    }
    /*
    * @Description 显示处理结果信息
    * */
    @Override
    public void submitMessageShow(Map<String,Object> res,IFormView view,Map<Long,Integer> selectEntryIdAndRowIndexs){
        int successNum = (int)res.get("successNum");
        int failNum = (int)res.get("failNum");
        StringBuilder msg =(StringBuilder) res.get("msg");

        // With no selection, any success shows only the success notification, even if failures
        // occurred, and msg is not shown. With a selection, a mix of results shows the count
        // dialog. For example, 2 successes and 1 failure show 3 entries, 2 succeeded and 1 failed.
        if (successNum > 0 && (failNum == 0 || selectEntryIdAndRowIndexs.isEmpty())) {
            //表示未选择分录
            view.showSuccessNotification(ResManager.loadKDString("提交成功。", "EntProdSpuList_4",
                    "scm-ent-formplugin"));

        } else if (successNum > 0 && failNum > 0) {
            view.showMessage(ResManager.loadKDString("共{0}条分录，提交成功{1}条，失败{2}条。",
                    "EntProdSpuList_5", "scm-ent-formplugin", successNum + failNum, successNum, failNum), msg.toString(),
                    MessageTypes.Default);

        } else if (successNum == 0 && selectEntryIdAndRowIndexs.isEmpty() && msg.length() == 0) {
            // Reached only when nothing was selected, nothing succeeded and no message was
            // written.
            view.showTipNotification(ResManager.loadKDString("只能提交存在待提交分录的单据。", "EntProdSpuEdit_24", "scm-ent-formplugin"));

        } else {
            view.showMessage(ResManager.loadKDString("提交失败。", "EntProdSpuList_6", "scm-ent-formplugin"),
                    msg.toString(), MessageTypes.Default);
        }

    }

    /**
     * Withdraws selected entries (or all entries when the selection map is empty) in memory. It
     * returns the same result map shape as submit, for use with unSubmitMessageShow.
     */
    @Override
    public Map<String, Object> unSubmitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs) {
        Map<String,Object> res =  new HashMap<>(8);
        int successNum = 0;
        int failNum = 0;
        StringBuilder msg = new StringBuilder();
        for (DynamicObject spu : spus) {
            // As in submit, origin "2" adds one failure per SPU, while the void and disabled
            // checks below add one failure per affected entry.
            if("2".equals(spu.getString("origin"))){
                msg.append(ResManager.loadKDString("{0}:采购方维护的商品SPU，不允许修改。",
                        "EntSpuValidatorServiceImpl_0", "scm-ent-business",
                        spu.getString("number"))).append("\n");
                failNum++;
                continue;
            }
            String status = spu.getString("status");
            String enable = spu.getString("enable");
            DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
            // 校验单据是否已作废或已禁用
            if("E".equals(status)){
                msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已作废，不允许撤销。",
                        "EntSpuSubmitValidator_3", "scm-ent-business"),spu.getString("number"))).append("\n");
                failNum = (int)(failNum + spuskumapentry.stream().filter(k-> (selectEntryIdAndRowIndexs.isEmpty() || selectEntryIdAndRowIndexs.containsKey(k.getLong("id")))).count());
                continue;
            }
            if("0".equals(enable)){
                msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已禁用，不允许撤销。",
                        "EntSpuSubmitValidator_11", "scm-ent-business"),spu.getString("number"))).append("\n");
                failNum = (int)(failNum + spuskumapentry.stream().filter(k-> (selectEntryIdAndRowIndexs.isEmpty() || selectEntryIdAndRowIndexs.containsKey(k.getLong("id")))).count());
                continue;
            }
            for (DynamicObject entry : spuskumapentry) {
                long entryId = entry.getLong("id");
                if(!selectEntryIdAndRowIndexs.isEmpty() && !selectEntryIdAndRowIndexs.containsKey(entryId)){
                    continue;
                }
                String confirmstatus = entry.getString("confirmstatus");
                // Only status A is turned back to C. Any other status fails, with a message only
                // when a selection exists.
                if("A".equals(confirmstatus)){
                    entry.set("confirmstatus","C");
                    successNum = successNum + 1;
                }else{
                    // 多选校验不通过分录，提示 待确认分录才可撤销
                    if(!selectEntryIdAndRowIndexs.isEmpty()){
                        msg.append(ResManager.loadKDString("{0}：第{1}行，仅支持确认状态为待确认的分录进行撤销。",
                                "EntProdSpuList_8", "scm-ent-formplugin",
                                spu.getString("number"),selectEntryIdAndRowIndexs.get(entryId) + 1)).append("\n");
                    }
                    failNum = failNum + 1;
                }
            }
            // 判断所有分录状态是否为未确认状态，变更变更单据状态
            if (checkEntryConfirmStatusAllChange(spu)) {
                spu.set("status", BillStatusEnum.SAVE.getVal());
            }

        }
        res.put("successNum",successNum);
        res.put("failNum",failNum);
        res.put("msg",msg);
        return res;
    }

    /**
     * 检查单据分录确认状态是否均为未确认状态
     * @param spu SPU对象
     * @return boolean
     */
    private boolean checkEntryConfirmStatusAllChange(DynamicObject spu) {
        // Returns false at the first entry whose confirm status is not C.
        DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
        for (DynamicObject entry : spuskumapentry) {
            String confirmstatus = entry.getString("confirmstatus");
            if (!"C".equals(confirmstatus)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void unSubmitMessageShow(Map<String, Object> res, IFormView view, Map<Long, Integer> selectEntryIdAndRowIndexs) {
        int successNum = (int)res.get("successNum");
        int failNum = (int)res.get("failNum");
        StringBuilder msg =(StringBuilder) res.get("msg");
        // Also shows success when both counts are zero, which happens when the selection matched
        // no entries of the given SPUs.
        if ((successNum > 0 && (failNum == 0 || selectEntryIdAndRowIndexs.isEmpty()))
                || (successNum == 0 && failNum == 0 )) {
            //表示未选择分录
            view.showSuccessNotification(ResManager.loadKDString("撤销成功。", "EntProdSpuList_9",
                    "scm-ent-formplugin"));

        } else if (successNum > 0 && failNum > 0) {
            view.showMessage(ResManager.loadKDString("共{0}条分录，撤销成功{1}条，失败{2}条",
                            "EntProdSpuList_10", "scm-ent-formplugin",
                            successNum + failNum, successNum, failNum),
                        msg.toString(),MessageTypes.Default);

        } else if (successNum == 0 && selectEntryIdAndRowIndexs.isEmpty() && msg.length() == 0 && failNum > 0) {
            // Needs failNum > 0 with an empty msg and no selection. That happens when entries were
            // not A and so no per-row message was written, such as an SPU whose entries are all C.
            view.showTipNotification(ResManager.loadKDString("只能撤销存在待确认分录的单据。",
                            "EntProdSpuEdit_25",
                            "scm-ent-formplugin"));
        } else {
            view.showMessage(ResManager.loadKDString("撤销失败。",
                    "EntProdSpuList_11", "scm-ent-formplugin"), msg.toString(),
                            MessageTypes.Default);
        }
    }
}
