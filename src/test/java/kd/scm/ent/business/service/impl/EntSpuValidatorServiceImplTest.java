/*
 * Checks the SPU submit and withdraw checks and the messages they show. Each test builds saved
 * SKUs and an SPU whose link rows share one confirmation status. It runs submitHandleAndValid or
 * unSubmitHandleAndValid with a selection map. It then compares the result's successNum, failNum
 * and msg with the text the view printed into a UTF-8 buffer.
 */
package kd.scm.ent.business.service.impl;

import static kd.scm.ent.business.example.Records.newObject;
import static kd.scm.ent.business.example.Records.row;
import static kd.scm.ent.business.example.Records.save;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.PrintFormView;

public class EntSpuValidatorServiceImplTest {
    private static final long CATEGORY = 9001L;
    private static final long SUPPLIER = 9002L;
    private static final long BASE = 9101L;
    private static final long RED = 9102L;
    /**
     * An empty selection; tests passing it still see every link row counted, so no selection means
     * all rows.
     */
    private static final Map<Long, Integer> ALL = Collections.emptyMap();

    private final EntSpuValidatorServiceImpl service = new EntSpuValidatorServiceImpl();
    /**
     * Collects what the view prints. JUnit builds a new instance per test, so each test starts
     * with an empty buffer and a fresh view from openView.
     */
    private final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    private PrintFormView view;

    @Before
    public void openView() throws UnsupportedEncodingException {
        view = new PrintFormView(new PrintStream(shown, true, "UTF-8"));
    }

    @Test
    public void submitPassesCheckedEntriesToTheBuyer() {
        // Both rows are confirmed (C) and link audited SKUs. Submit is expected to set the SPU to
        // B and each row to A, then show one success line.
        DynamicObject spu = spu("C", sku("C"), sku("C"));

        Map<String, Object> result = service.submitHandleAndValid(new DynamicObject[] {spu}, ALL);
        service.submitMessageShow(result, view, ALL);

        assertCounts(2, 0, "", result);
        assertEquals("B", spu.getString("status"));
        spu.getDynamicObjectCollection("spuskumapentry").forEach(entry -> assertEquals("A", entry.getString("confirmstatus")));
        assertShown("[success] 提交成功。\n");
    }

    @Test
    public void withdrawTurnsSubmittedEntriesBack() {
        // Rows awaiting confirmation (A) on a submitted SPU (B). Withdraw is expected to set the
        // SPU back to A and each row to C.
        DynamicObject spu = spu("A", sku("C"), sku("C"));
        spu.set("status", "B");

        Map<String, Object> result = service.unSubmitHandleAndValid(new DynamicObject[] {spu}, ALL);
        service.unSubmitMessageShow(result, view, ALL);

        assertCounts(2, 0, "", result);
        assertEquals("A", spu.getString("status"));
        spu.getDynamicObjectCollection("spuskumapentry").forEach(entry -> assertEquals("C", entry.getString("confirmstatus")));
        assertShown("[success] 撤销成功。\n");
    }

    @Test
    public void buyerVoidAndDisabledSpusAreRejectedWhole() {
        // Each SPU is rejected whole for one reason: origin 2, status E or enable 0.
        DynamicObject buyers = spu("C", sku("C"), sku("C"));
        buyers.set("origin", "2");
        DynamicObject voided = spu("C", sku("C"), sku("C"));
        voided.set("status", "E");
        DynamicObject disabled = spu("C", sku("C"), sku("C"));
        disabled.set("enable", "0");
        DynamicObject[] spus = {buyers, voided, disabled};

        Map<String, Object> result = service.submitHandleAndValid(spus, ALL);
        service.submitMessageShow(result, view, ALL);

        // The void and disabled lines carry {0}, which is replaced by the operation's name. The
        // buyer line has none, so the same lines, with the other word, serve for withdraw.
        String lines = buyers.getString("number") + ":采购方维护的商品SPU，不允许修改。\n"
                + voided.getString("number") + "：单据已作废，不允许{0}。\n"
                + disabled.getString("number") + "：单据已禁用，不允许{0}。\n";
        assertCounts(0, 5, lines.replace("{0}", "提交"), result);
        // Shown output is a header line, the message lines and a closing newline.
        assertShown("[message Default] 提交失败。\n" + lines.replace("{0}", "提交") + "\n");
        assertCounts(0, 5, lines.replace("{0}", "撤销"), service.unSubmitHandleAndValid(spus, ALL));
    }

    @Test
    public void aSkuLinkedByTwoSpusFailsBoth() {
        DynamicObject sku = sku("C");
        // One SKU linked by two SPUs submitted together fails row 1 of each, and the second SPU is
        // expected to keep status A.
        DynamicObject first = spu("C", sku);
        DynamicObject second = spu("C", sku);

        Map<String, Object> result = service.submitHandleAndValid(new DynamicObject[] {first, second}, ALL);

        assertCounts(0, 2, first.getString("number") + "：第1行，SKU被多个SPU同时关联，不允许同时提交。\n"
                + second.getString("number") + "：第1行，SKU被多个SPU同时关联，不允许同时提交。\n", result);
        assertEquals("A", second.getString("status"));
    }

    @Test
    public void skusHeldByASpuUnderConfirmationOrAChangeBillFail() {
        DynamicObject held = sku("C");
        DynamicObject changing = sku("C");
        // The holder keeps the first SKU in a row awaiting confirmation (A). The change bill, with
        // bill status B and cfmstatus A, keeps the second SKU busy. The third SKU is free, giving
        // one success and two failures.
        DynamicObject holder = save(spu("A", held));
        save(newObject("ent_prodchange_manage", "billno", "CHG-" + changing.getLong("id"), "prod", changing,
                "billstatus", "B", "cfmstatus", "A"));
        DynamicObject spu = spu("C", held, changing, sku("C"));
        Map<Long, Integer> selection = selection(spu);

        Map<String, Object> result = service.submitHandleAndValid(new DynamicObject[] {spu}, selection);
        service.submitMessageShow(result, view, selection);

        // Messages number rows from 1, matching the seq-minus-1 indices in the selection: row 1 is
        // index 0.
        String lines = spu.getString("number") + "：第1行，SKU已被SPU【" + holder.getString("number") + "】关联且采购方确认中。\n"
                + spu.getString("number") + "：第2行，SKU【" + changing.getString("number") + "】正在变更中【CHG-"
                + changing.getLong("id") + "】，无法关联，请删除。\n";
        assertCounts(1, 2, lines, result);
        assertShown("[message Default] 共3条分录，提交成功1条，失败2条。\n" + lines + "\n");
    }

    @Test
    public void anUnauditedSkuOrNothingToSubmitShowsWhy() {
        // The SPU's only row links an unaudited SKU and fails. Submitting an empty array
        // separately shows a tip instead of counts.
        DynamicObject spu = spu("C", sku("A"));

        Map<String, Object> result = service.submitHandleAndValid(new DynamicObject[] {spu}, ALL);
        service.submitMessageShow(service.submitHandleAndValid(new DynamicObject[0], ALL), view, ALL);

        assertCounts(0, 1, spu.getString("number")
                + "：第1行，关联的SKU未审核或不存在，请先新增或审核SKU再重新关联后提交采购方。\n", result);
        assertShown("[tip] 只能提交存在待提交分录的单据。\n");
    }

    @Test
    public void withdrawOfEntriesNotAwaitingConfirmationFails() {
        // The third row is set to D, and the second row's id is removed from the selection. Only
        // rows 1 and 3 count, row 3 fails, and the SPU stays B.
        DynamicObject spu = spu("A", sku("C"), sku("C"), sku("C"));
        spu.set("status", "B");
        spu.getDynamicObjectCollection("spuskumapentry").get(2).set("confirmstatus", "D");
        Map<Long, Integer> selection = selection(spu);
        selection.remove(spu.getDynamicObjectCollection("spuskumapentry").get(1).getLong("id"));

        Map<String, Object> result = service.unSubmitHandleAndValid(new DynamicObject[] {spu}, selection);
        service.unSubmitMessageShow(result, view, selection);
        // Withdraw on an SPU whose only row is confirmed (C) finds nothing awaiting confirmation
        // and adds the tip line to the same view output.
        service.unSubmitMessageShow(service.unSubmitHandleAndValid(new DynamicObject[] {spu(
                "C", sku("C"))}, ALL), view, ALL);

        String line = spu.getString("number") + "：第3行，仅支持确认状态为待确认的分录进行撤销。\n";
        assertCounts(1, 1, line, result);
        assertEquals("B", spu.getString("status"));
        assertShown("[message Default] 共2条分录，撤销成功1条，失败1条\n" + line + "\n[tip] 只能撤销存在待确认分录的单据。\n");
    }

    /** A stored audited or unaudited SKU that carries the base and the red attribute value. */
    private static DynamicObject sku(String status) {
        // Saved twice: the first save assigns the id the number is built from, and the second
        // stores that number.
        DynamicObject sku = newObject("ent_prodmanage", "status", status, "enable", "1", "category_id", CATEGORY,
                "supplier_id", SUPPLIER);
        row(sku, "prodattributeentry", "prodattributevalue_id", BASE);
        row(sku, "prodattributeentry", "prodattributevalue_id", RED);
        save(sku);
        sku.set("number", "SKU-" + sku.getLong("id"));
        return save(sku);
    }

    /** A saved SPU with one red link entry per SKU, each in the given confirmation status. */
    private static DynamicObject spu(String confirmStatus, DynamicObject... skus) {
        // The SPU's base value and its single red sale value match those on the SKUs. The number
        // is set from the id after saving and is not stored unless the caller saves again, as the
        // holder in one test does.
        DynamicObject spu = newObject("ent_spu", "status", "A", "enable", "1", "origin", "1",
                "group_id", CATEGORY, "supplier_id", SUPPLIER);
        row(spu, "baseattributeentry", "prodattributevalue_id", BASE);
        row(row(spu, "saleattributeentry"), "saleatrvalueentry", "saleprodattributevalueid_id", RED);
        for (DynamicObject sku : skus) {
            row(row(spu, "spuskumapentry", "goods_id", sku.getLong("id"), "confirmstatus", confirmStatus),
                    "spuatrdetailentry", "saleprodattributevalueid_id", RED);
        }
        save(spu);
        spu.set("number", "SPU-" + spu.getLong("id"));
        return spu;
    }

    /** Every link entry of the SPU, by id, with its row index. */
    private static Map<Long, Integer> selection(DynamicObject spu) {
        // Maps row id to seq minus 1, so seq 1 gives index 0.
        Map<Long, Integer> selection = new HashMap<>();
        spu.getDynamicObjectCollection("spuskumapentry").forEach(entry ->
                selection.put(entry.getLong("id"), entry.getInt("seq") - 1));
        return selection;
    }

    /**
     * The counts are compared as boxed Integer values, and msg through its toString.
     */
    private static void assertCounts(int successNum, int failNum, String msg, Map<String, Object> result) {
        assertEquals(successNum, result.get("successNum"));
        assertEquals(failNum, result.get("failNum"));
        assertEquals(msg, result.get("msg").toString());
    }

    private void assertShown(String expected) {
        // Each \n in the expectation becomes the platform line separator, so expectations written
        // with \n match what the view printed on any system.
        assertEquals(expected.replace("\n", System.lineSeparator()), new String(shown.toByteArray(), StandardCharsets.UTF_8));
    }
}
