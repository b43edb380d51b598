/*
 * Checks how writeBackSpu fills an SPU's link rows from SKUs. Each test saves its own SPU with one
 * base value and a red and a blue link row. It builds SKUs over freshly saved products with the
 * helper below. It then reads the SPU and products back to see which rows got goods, what the msg
 * entry reports and what spunumber remains.
 */
package kd.scm.ent.business.service.impl;

import static kd.scm.ent.business.example.Records.newObject;
import static kd.scm.ent.business.example.Records.row;
import static kd.scm.ent.business.example.Records.save;
import static kd.scm.ent.business.example.Records.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.ent.business.model.prod.Sku;

public class EntProdManageAuditServiceImplTest {
    private static final long ORG = 9001L;
    private static final long SUPPLIER = 9002L;
    private static final long BASE = 9101L;
    private static final long RED = 9102L;
    private static final long BLUE = 9103L;

    private final EntProdManageAuditServiceImpl service = new EntProdManageAuditServiceImpl();

    @Test
    public void auditedSkusFillTheirSpusLinkEntriesAndLeaveTheirSpuNumber() {
        DynamicObject spu = spu("WB-1");
        Sku red = sku("WB-1", ORG, SUPPLIER, BASE, RED);
        Sku blue = sku("WB-1", ORG, SUPPLIER, BASE, BLUE);

        // The list is in reverse order, yet red is expected in row 0 and blue in row 1. The match
        // therefore goes by sale value, not by list position.
        Map<String, Object> result = service.writeBackSpu(Arrays.asList(blue, red));

        assertTrue(result.isEmpty());
        DynamicObjectCollection entries = stored(spu).getDynamicObjectCollection("spuskumapentry");
        assertEquals(red.getId(), entries.get(0).getLong("goods_id"));
        assertEquals(blue.getId(), entries.get(1).getLong("goods_id"));
        // A linked SKU's product is expected to keep spunumber as a single space.
        assertEquals(" ", product(red).getString("spunumber"));
    }

    @Test
    public void skusUnlikeTheirSpuAreReportedAndNotLinked() {
        DynamicObject spu = spu("WB-2");
        // Each SKU breaks one rule: another org, another supplier, or missing attributes. noBase
        // gets base {RED} and sale {0}, and noEntry gets base {BASE} and sale {0}.
        Sku otherOrg = sku("WB-2", ORG + 1, SUPPLIER, BASE, RED);
        Sku otherSupplier = sku("WB-2", ORG, SUPPLIER + 1, BASE, RED);
        Sku noBase = sku("WB-2", ORG, SUPPLIER, RED);
        Sku noEntry = sku("WB-2", ORG, SUPPLIER, BASE);

        Map<String, Object> result = service.writeBackSpu(Arrays.asList(otherOrg, otherSupplier, noBase, noEntry));

        // One line per SKU in input order, with noEntry expected to get the same message as
        // noBase. No row gets a goods id, and a reported SKU's spunumber is still a single space.
        assertEquals(otherOrg.getNumber() + "：SKU的采购组织与SPU审批组织不一致。\n"
                + otherSupplier.getNumber() + "：SKU的采购组织与SPU所属商家不一致。\n"
                + noBase.getNumber() + "：SKU商品参数未包含SPU商品属性。\n"
                + noEntry.getNumber() + "：SKU商品参数未包含SPU商品属性。\n", result.get("msg").toString());
        stored(spu).getDynamicObjectCollection("spuskumapentry")
                .forEach(entry -> assertEquals(0, entry.getLong("goods_id")));
        assertEquals(" ", product(otherOrg).getString("spunumber"));
    }

    @Test
    public void anEntryLinkedBeforeAndAMissingSpuAreReported() {
        DynamicObject spu = spu("WB-3");
        Sku first = sku("WB-3", ORG, SUPPLIER, BASE, RED);
        // The first call links the red row, so a second red SKU finds it taken. The orphan names
        // an SPU number that no saved SPU has.
        service.writeBackSpu(Arrays.asList(first));
        Sku second = sku("WB-3", ORG, SUPPLIER, BASE, RED);
        Sku orphan = sku("WB-NONE", ORG, SUPPLIER, BASE, RED);

        Map<String, Object> result = service.writeBackSpu(Arrays.asList(second, orphan));

        assertEquals(second.getNumber() + "：关联SKU分录已关联其他SKU。\n"
                + orphan.getNumber() + "：SPU已被删除。\n", result.get("msg").toString());
        assertEquals(first.getId(), stored(spu).getDynamicObjectCollection("spuskumapentry").get(0).getLong("goods_id"));
        assertEquals(" ", product(orphan).getString("spunumber"));
    }

    /** A stored SPU with one base attribute and a red and a blue link entry. */
    private static DynamicObject spu(String number) {
        // Each link row gets one sale detail, red then blue. The rows have no goods id until a
        // write-back fills them.
        DynamicObject spu = newObject("ent_spu", "number", number, "orgfield_id", ORG, "supplier_id", SUPPLIER);
        row(spu, "baseattributeentry", "prodattributevalue_id", BASE);
        for (long saleValue : new long[] {RED, BLUE}) {
            row(row(spu, "spuskumapentry"), "spuatrdetailentry", "saleprodattributevalueid_id", saleValue);
        }
        return save(spu);
    }

    /** A SKU of a stored product; the first attribute value is its base one, the second its sale one. */
    private static Sku sku(String spuNumber, long org, long supplier, long... values) {
        // The product record only carries the SPU number; org, supplier and attribute sets live on
        // the SKU object alone. Missing varargs become 0L, so sku(n, ORG, SUPPLIER, BASE) gives
        // base {BASE} and sale {0}.
        DynamicObject product = save(newObject("ent_prodmanage", "spunumber", spuNumber));
        Sku sku = new Sku();
        sku.setId(product.getLong("id"));
        sku.setNumber("SKU-" + sku.getId());
        sku.setSpu(spuNumber);
        sku.setCreateOrg(org);
        sku.setSupplier(supplier);
        sku.setBaseAttributeValues(new HashSet<>(Arrays.asList(values.length > 0 ? values[0] : 0L)));
        sku.setSaleAttributeValues(new HashSet<>(Arrays.asList(values.length > 1 ? values[1] : 0L)));
        return sku;
    }

    private static DynamicObject product(Sku sku) {
        // Reloads the product through a new unsaved object that carries only the id.
        return stored(newObject("ent_prodmanage", "id", sku.getId()));
    }
}
