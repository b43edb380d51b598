/*
 * Checks the product-pool commands. addNoProtocolProdPool is expected to create an audited pool
 * for a product with no protocol row. It also refreshes the pool named by a product's protocol row
 * when that row has no protocol id. addProdEntry is expected to add one protocol row per pool to
 * each product and leave no pool tied to an unaudited one. Every product is saved with price 10
 * and ORG as its creating org.
 */
package kd.scm.ent.business.service.impl;

import static kd.scm.ent.business.example.Records.newObject;
import static kd.scm.ent.business.example.Records.row;
import static kd.scm.ent.business.example.Records.save;
import static kd.scm.ent.business.example.Records.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class EntProdPoolCommandServiceImplTest {
    private static final long ORG = 9001L;
    private static final long PROTOCOL = 9500L;

    private final EntProdPoolCommandServiceImpl service = new EntProdPoolCommandServiceImpl();

    @Test
    public void productsWithNoProtocolEntryGetANewAuditedPool() {
        DynamicObject fresh = product("C");
        DynamicObject underProtocol = product("C");
        // This row has both a pool and a protocol id, so the product is expected to get no new
        // pool; only the fresh product yields one.
        row(underProtocol, "protocolentry", "prodpool_id", save(newObject("pmm_prodpool")).getLong("id"),
                "protocol_id", PROTOCOL);

        List<Object> poolIds = service.addNoProtocolProdPool(new DynamicObject[] {fresh, underProtocol});

        assertEquals(1, poolIds.size());
        DynamicObject pool = BusinessDataServiceHelper.load("pmm_prodpool", "id",
                new QFilter[] {new QFilter("id", "=", poolIds.get(0))})[0];
        // The new pool is expected to be audited (C) and tied to the fresh product. Its audit org
        // should be the product's creating org and its effect status "0".
        assertEquals("C", pool.getString("status"));
        assertEquals(fresh.getLong("id"), pool.getLong("goods_id"));
        assertEquals(ORG, pool.getLong("auditorg_id"));
        assertEquals("0", pool.getString("effectstatus"));
    }

    @Test
    public void aPoolWithoutProtocolIsRefreshedFromItsProduct() {
        // The pool's price is 5 and the product's unsaved price is 12, so the assertion shows the
        // pool took the in-memory value. The product's protocol row has no protocol id.
        DynamicObject pool = save(newObject("pmm_prodpool", "price", 5, "status", "C"));
        DynamicObject product = product("C");
        row(product, "protocolentry", "prodpool_id", pool.getLong("id"));
        product.set("price", 12);

        // An empty result means no new pool; the existing pool instead gets the product's price
        // and org.
        assertTrue(service.addNoProtocolProdPool(new DynamicObject[] {product}).isEmpty());
        assertEquals(12, stored(pool).get("price"));
        assertEquals(ORG, stored(pool).getLong("auditorg_id"));
        assertEquals(0, pools(product).size());
    }

    @Test
    public void productsGetAnEntryPerPoolAndUnauditedOnesAreUnlinked() {
        DynamicObject audited = product("C");
        DynamicObject draft = product("A");
        // Two pools belong to the audited product, the first under a protocol, and one to the
        // draft. addProdEntry receives all three ids together with both products.
        long first = save(newObject("pmm_prodpool", "goods", audited, "protocol_id", PROTOCOL)).getLong("id");
        long second = save(newObject("pmm_prodpool", "goods", audited)).getLong("id");
        long third = save(newObject("pmm_prodpool", "goods", draft)).getLong("id");

        service.addProdEntry(Arrays.asList(first, second, third), new DynamicObject[] {audited, draft});

        DynamicObjectCollection entries = stored(audited).getDynamicObjectCollection("protocolentry");
        // The audited product gets one row per pool in the given order, and the protocol id is
        // copied only to the first pool's row. The draft still gets a row, yet afterwards no pool
        // is tied to it.
        assertEquals(2, entries.size());
        assertEquals(first, entries.get(0).getLong("prodpool_id"));
        assertEquals(PROTOCOL, entries.get(0).getLong("protocol_id"));
        assertEquals(second, entries.get(1).getLong("prodpool_id"));
        assertEquals(third, stored(draft).getDynamicObjectCollection("protocolentry").get(0).getLong("prodpool_id"));
        assertEquals(2, pools(audited).size());
        assertEquals(0, pools(draft).size());
    }

    private static DynamicObject product(String status) {
        return save(newObject("ent_prodmanage", "name", "goods", "status", status, "price", 10, "createorg_id", ORG));
    }

    private static DynamicObjectCollection pools(DynamicObject product) {
        return QueryServiceHelper.query("ent_prodpool", "id", new QFilter[] {new QFilter("goods", "=", product.getLong("id"))});
    }
}
