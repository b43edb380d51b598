/*
 * Checks the price-request pool check. A bill with any row lacking a pool is expected to be listed
 * by goods number and saved with status D and a suggestion. A bill whose rows all have a pool is
 * left untouched and unsaved.
 */
package kd.scm.ent.business.service.impl;

import static kd.scm.ent.business.example.Records.newObject;
import static kd.scm.ent.business.example.Records.row;
import static kd.scm.ent.business.example.Records.save;
import static kd.scm.ent.business.example.Records.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class EntPriceRequestValidatorServiceImplTest {
    private final EntPriceRequestValidatorServiceImpl service = new EntPriceRequestValidatorServiceImpl();

    @Test
    public void billsWithRowsMissingAPoolAreSentBackAndAllBillsKept() {
        long pool = save(newObject("pmm_prodpool")).getLong("id");
        DynamicObject missing = bill("PR-1", pool, "G-1", "G-2", "G-3");
        DynamicObject complete = bill("PR-2", pool, "G-1");

        StringBuilder lines = service.checkGoodsProtocol(new DynamicObject[] {missing, complete});

        // Only PR-1 is listed, with G-2 and G-3 each followed by a comma and the line ending in a
        // newline.
        assertEquals("单据编号：PR-1 商品编码：G-2,G-3,\n", lines.toString());
        assertEquals("D", stored(missing).getString("cfmstatus"));
        assertEquals("因部分商品已关联协议，数据变化，打回重新申请。", stored(missing).getString("suggestion"));
        assertNull(stored(complete).getString("cfmstatus"));
    }

    @Test
    public void billsWhoseRowsAllHaveAPoolAreLeftAlone() {
        long pool = save(newObject("pmm_prodpool")).getLong("id");
        DynamicObject complete = bill("PR-3", pool, "G-1");

        assertEquals("", service.checkGoodsProtocol(new DynamicObject[] {complete}).toString());
        assertNull(complete.getString("cfmstatus"));
        // An id of 0 shows the complete bill was never saved.
        assertEquals(0, complete.getLong("id"));
    }

    /** A new bill whose first goods is in the pool and the others are in none. */
    private static DynamicObject bill(String billno, long pool, String... goodsNumbers) {
        // Each goods is saved as a product. The first row gets the pool id and the rest 0, which
        // the check is expected to treat as no pool.
        DynamicObject bill = newObject("ent_pricerequest", "billno", billno);
        for (int i = 0; i < goodsNumbers.length; i++) {
            DynamicObject goods = save(newObject("ent_prodmanage", "number", goodsNumbers[i]));
            row(bill, "entryentity", "goods", goods, "prodpool_id", i == 0 ? pool : 0L);
        }
        return bill;
    }
}
