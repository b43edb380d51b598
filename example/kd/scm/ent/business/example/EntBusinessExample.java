/*
 * Saves two suppliers, each tied to a user through a bos_bizpartneruser row, then runs five
 * service classes over bills, products, a pool and SPUs, printing results after each numbered
 * step. The steps share records and must run in order. SKU-1's pool from step 2 becomes its
 * protocol pool in step 4. The pool ids returned in step 4 feed step 5. SPU-1, saved in step 3, is
 * submitted in step 6 and withdrawn in step 7. The SKU-4 draft made before step 2 is linked by
 * SPU-3 in step 6.
 */
package kd.scm.ent.business.example;

import static kd.scm.ent.business.example.Records.newObject;
import static kd.scm.ent.business.example.Records.row;
import static kd.scm.ent.business.example.Records.save;
import static kd.scm.ent.business.example.Records.stored;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.PrintFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.ent.business.model.prod.Sku;
import kd.scm.ent.business.service.impl.EntBillFilterServiceImpl;
import kd.scm.ent.business.service.impl.EntPriceRequestValidatorServiceImpl;
import kd.scm.ent.business.service.impl.EntProdManageAuditServiceImpl;
import kd.scm.ent.business.service.impl.EntProdPoolCommandServiceImpl;
import kd.scm.ent.business.service.impl.EntSpuValidatorServiceImpl;

/**
 * Plays the platform plug-ins' part: puts a few records into the stand-in store, runs the seven
 * jobs through the service classes and prints what they return, show or leave in the store.
 */
public class EntBusinessExample {
    /**
     * Fixed ids for the organisation, category and attribute values. They are never saved as
     * records here; they only need to match across the products, SKUs and SPUs built below. WEIGHT
     * is the base value on every product, and RED or BLUE is the sale value.
     */
    private static final long ORG = 9001L;
    private static final long CATEGORY = 9002L;
    private static final long WEIGHT = 9101L;
    private static final long RED = 9102L;
    private static final long BLUE = 9103L;

    public static void main(String[] args) {
        // Messages that the SPU service shows in steps 6 and 7 are printed to standard output
        // through this view.
        IFormView view = new PrintFormView(System.out);
        // The current user id comes from the kd.userid system property, or 1 if it is unset. The
        // first link ties this user to SUP-A and the second ties id + 1 to SUP-B, so step 1 has
        // one partner of this user and one of another user.
        long userId = Long.getLong("kd.userid", 1L);
        long partnerA = save(newObject("bd_supplier", "number", "SUP-A")).getLong("id");
        long partnerB = save(newObject("bd_supplier", "number", "SUP-B")).getLong("id");
        save(newObject("bos_bizpartneruser", "user_id", userId, "bizpartner_id", partnerA));
        save(newObject("bos_bizpartneruser", "user_id", userId + 1, "bizpartner_id", partnerB));

        System.out.println("== 1. bill list filters (user " + userId + ")");
        // REQ-1 and REQ-2 differ only in origin, and REQ-1 and REQ-3 only in supplier, so the
        // printed lists show which condition each filter applies.
        save(newObject("ent_prodrequest", "billno", "REQ-1", "supplier_id", partnerA, "origin", "1"));
        save(newObject("ent_prodrequest", "billno", "REQ-2", "supplier_id", partnerA, "origin", "2"));
        save(newObject("ent_prodrequest", "billno", "REQ-3", "supplier_id", partnerB, "origin", "1"));
        save(newObject("ent_pricerequest", "billno", "PR-1", "supplier_id", partnerA));
        save(newObject("ent_pricerequest", "billno", "PR-2", "supplier_id", partnerB));
        EntBillFilterServiceImpl filterService = new EntBillFilterServiceImpl();
        System.out.println("demand bills: " + billnos("ent_prodrequest", filterService.getEntProdrequestQfilter()));
        System.out.println("price requests: " + billnos("ent_pricerequest", filterService.getEntPricePrequestQfilter()));

        // Three audited products (status C) and one draft (status A). All carry spunumber SPU-1
        // and the WEIGHT base value. SKU-3 belongs to the other supplier.
        DynamicObject sku1 = product("SKU-1", partnerA, "C", RED);
        DynamicObject sku2 = product("SKU-2", partnerA, "C", BLUE);
        DynamicObject sku3 = product("SKU-3", partnerB, "C", RED);
        DynamicObject draft = product("SKU-4", partnerA, "A", RED);

        System.out.println("== 2. price-request pool check");
        // PR-3 has one row pointing at SKU-1's pool and one row with no pool, while PR-4's only
        // row has the pool. The check therefore gets one bill of each kind, and neither bill is
        // saved beforehand.
        DynamicObject pool = save(newObject("pmm_prodpool", "name", "pool of SKU-1", "goods", sku1, "status", "C"));
        DynamicObject priceRequest = newObject("ent_pricerequest", "billno", "PR-3", "supplier_id", partnerA);
        row(priceRequest, "entryentity", "goods_id", sku1.getLong("id"), "prodpool_id", pool.getLong("id"));
        row(priceRequest, "entryentity", "goods_id", sku2.getLong("id"));
        DynamicObject pricedRequest = newObject("ent_pricerequest", "billno", "PR-4", "supplier_id", partnerA);
        row(pricedRequest, "entryentity", "goods_id", sku1.getLong("id"), "prodpool_id", pool.getLong("id"));
        System.out.print(new EntPriceRequestValidatorServiceImpl()
                .checkGoodsProtocol(new DynamicObject[] {priceRequest, pricedRequest}));
        // Reads PR-3 back from the store, so the printed status and suggestion are the saved ones,
        // not the in-memory copy.
        System.out.println("PR-3 cfmstatus: " + stored(priceRequest).getString("cfmstatus") + ", "
                + stored(priceRequest).getString("suggestion"));

        System.out.println("== 3. SKU write-back on product audit");
        // SPU-1 matches the products' org, category and supplier A. It has WEIGHT as its base
        // attribute and RED and BLUE as sale values. Its two confirmed link rows, one per sale
        // value, have no goods set yet.
        DynamicObject spu = newObject("ent_spu", "number", "SPU-1", "orgfield_id", ORG, "supplier_id", partnerA,
                "group_id", CATEGORY, "status", "A", "enable", "1", "origin", "1");
        row(spu, "baseattributeentry", "prodattributevalue_id", WEIGHT);
        DynamicObject sale = row(spu, "saleattributeentry");
        row(sale, "saleatrvalueentry", "saleprodattributevalueid_id", RED);
        row(sale, "saleatrvalueentry", "saleprodattributevalueid_id", BLUE);
        row(row(spu, "spuskumapentry", "confirmstatus", "C"), "spuatrdetailentry",
                "saleprodattributevalueid_id", RED);
        row(row(spu, "spuskumapentry", "confirmstatus", "C"), "spuatrdetailentry",
                "saleprodattributevalueid_id", BLUE);
        save(spu);
        // SKU-1 (red) and SKU-2 (blue) each fit one link row. SKU-3 is a second red one from the
        // other supplier. The draft names SPU-9, which no saved SPU has.
        Map<String, Object> writeBack = new EntProdManageAuditServiceImpl().writeBackSpu(
                Arrays.asList(sku(sku1, "SPU-1", RED), sku(sku2, "SPU-1", BLUE), sku(sku3, "SPU-1", RED),
                        sku(draft, "SPU-9", RED)));
        // Prints the collected messages, then each link row's goods number from the reloaded SPU.
        // SKU-1's saved spunumber is printed in quotes so that a blank value still shows.
        System.out.print("msg:\n" + writeBack.get("msg"));
        stored(spu).getDynamicObjectCollection("spuskumapentry").forEach(entry ->
                System.out.println("SPU-1 row " + entry.getInt("seq") + " goods " + entry.getString("goods.number")));
        System.out.println("SKU-1 spunumber: '" + stored(sku1).getString("spunumber") + "'");

        System.out.println("== 4. add no-protocol product pools");
        // SKU-1 gets a protocol row pointing at its existing pool and a price of 12, both only in
        // memory. The pool service therefore sees the new price without it being saved.
        DynamicObject pooled = stored(sku1);
        row(pooled, "protocolentry", "prodpool_id", pool.getLong("id"));
        pooled.set("price", 12);
        EntProdPoolCommandServiceImpl poolService = new EntProdPoolCommandServiceImpl();
        // SKU-2 and the draft SKU-4 have no protocol rows; the same array is passed again in step
        // 5.
        DynamicObject[] products = {stored(sku2), stored(draft), pooled};
        List<Object> poolIds = poolService.addNoProtocolProdPool(products);
        for (Object poolId : poolIds) {
            // Each returned id is loaded back to print the name and status the new pool was saved
            // with.
            DynamicObject newPool = BusinessDataServiceHelper.load("ent_prodpool", "id",
                    new QFilter[] {new QFilter("id", "=", poolId)})[0];
            System.out.println("new pool " + poolId + ": " + newPool.getString("name") + ", status "
                    + newPool.getString("status"));
        }
        // The earlier pool's price as stored shows whether SKU-1's in-memory price of 12 reached
        // it.
        System.out.println("pool of SKU-1 price: " + stored(pool).get("price"));

        System.out.println("== 5. link products to pools");
        // Links the products to the pools made in step 4, then counts each product's protocol rows
        // as reloaded from the store.
        poolService.addProdEntry(poolIds, products);
        for (DynamicObject product : products) {
            System.out.println(product.getString("number") + " protocol entries: "
                    + stored(product).getDynamicObjectCollection("protocolentry").size());
        }
        System.out.println("pools still linked to SKU-4: " + QueryServiceHelper.query("pmm_prodpool", "id",
                new QFilter[] {new QFilter("goods", "=", draft.getLong("id"))}).size());

        System.out.println("== 6. SPU submit");
        // Three SPUs are submitted together. SPU-1 comes from step 3. SPU-2 has origin 2 and
        // nothing else. SPU-3's one confirmed link row names the unaudited SKU-4.
        DynamicObject foreign = newObject("ent_spu", "number", "SPU-2", "origin", "2");
        DynamicObject unaudited = newObject("ent_spu", "number", "SPU-3", "supplier_id", partnerA,
                "group_id", CATEGORY, "status", "A", "enable", "1", "origin", "1");
        row(unaudited, "baseattributeentry", "prodattributevalue_id", WEIGHT);
        row(row(unaudited, "saleattributeentry"), "saleatrvalueentry", "saleprodattributevalueid_id", RED);
        row(unaudited, "spuskumapentry", "confirmstatus", "C", "goods_id", draft.getLong("id"));
        // Gives SKU-2 a change bill with bill status B and confirmation status A before the submit
        // runs.
        save(newObject("ent_prodchange_manage", "billno", "CHG-1", "prod_id", sku2.getLong("id"), "billstatus", "B",
                "cfmstatus", "A"));
        // SPU-2 has no link rows, so the selection built from these three holds only rows of SPU-1
        // and SPU-3.
        DynamicObject[] spus = {stored(spu), foreign, save(unaudited)};
        Map<Long, Integer> selection = selection(spus);
        EntSpuValidatorServiceImpl spuService = new EntSpuValidatorServiceImpl();
        Map<String, Object> submit = spuService.submitHandleAndValid(spus, selection);
        // Saves the SPUs as the submit left them, before the message is shown and SPU-1 is
        // reloaded.
        SaveServiceHelper.save(spus);
        spuService.submitMessageShow(submit, view, selection);
        System.out.println("SPU-1 status: " + stored(spu).getString("status"));

        System.out.println("== 7. SPU withdraw");
        // Withdraw works on fresh copies of SPU-1 and SPU-3 from the store. It reuses the step 6
        // selection, which is keyed by the same entry ids.
        spus = new DynamicObject[] {stored(spu), stored(unaudited)};
        Map<String, Object> withdraw = spuService.unSubmitHandleAndValid(spus, selection);
        SaveServiceHelper.save(spus);
        spuService.unSubmitMessageShow(withdraw, view, selection);
        System.out.println("SPU-1 status: " + stored(spu).getString("status"));
    }

    /**
     * Saves a product with org ORG, category CATEGORY, price 10 and spunumber SPU-1. It gets two
     * attribute rows: WEIGHT first, then the given sale value.
     */
    private static DynamicObject product(String number, long supplier, String status, long saleValue) {
        DynamicObject product = newObject("ent_prodmanage", "number", number, "name", "goods " + number,
                "supplier_id", supplier, "createorg_id", ORG, "category_id", CATEGORY, "status", status,
                "enable", "1", "price", 10, "spunumber", "SPU-1");
        row(product, "prodattributeentry", "prodattributevalue_id", WEIGHT);
        row(product, "prodattributeentry", "prodattributevalue_id", saleValue);
        return save(product);
    }

    /** Each SKU link entry by id, with its row index as the list shows it. */
    private static Map<Long, Integer> selection(DynamicObject[] spus) {
        // Keys are link-row ids from every SPU in the array; each value is seq minus 1, so seq 1
        // maps to index 0. An SPU without link rows adds nothing.
        Map<Long, Integer> selection = new HashMap<>();
        for (DynamicObject spu : spus) {
            spu.getDynamicObjectCollection("spuskumapentry").forEach(entry ->
                    selection.put(entry.getLong("id"), entry.getInt("seq") - 1));
        }
        return selection;
    }

    private static Sku sku(DynamicObject product, String spuNumber, long saleValue) {
        // Builds the audit input from a saved product. Id, number, org and supplier come from the
        // record, while the SPU number is given here. Each attribute set holds one value: WEIGHT
        // as base and the passed sale value.
        Sku sku = new Sku();
        sku.setId(product.getLong("id"));
        sku.setNumber(product.getString("number"));
        sku.setSpu(spuNumber);
        sku.setCreateOrg(product.getLong("createorg_id"));
        sku.setSupplier(product.getLong("supplier_id"));
        sku.setBaseAttributeValues(new HashSet<>(Collections.singletonList(WEIGHT)));
        sku.setSaleAttributeValues(new HashSet<>(Collections.singletonList(saleValue)));
        return sku;
    }

    private static List<String> billnos(String entity, QFilter filter) {
        // Returns the billno of each bill the filter's conditions select, in the order the query
        // yields them.
        List<String> billnos = new ArrayList<>();
        QueryServiceHelper.query(entity, "billno", filter.toArray()).forEach(bill -> billnos.add(bill.getString("billno")));
        return billnos;
    }
}
