package kd.scm.ent.business.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Each operation has a check step that returns a result map and a message step. The message step
 * shows that map in the given view together with selectEntryIdAndRowIndexs.
 */
public interface EntSpuValidatorService {
    /**
     * 单据的提交前置校验
     * @param spus spus
     * @param selectEntryIdAndRowIndexs selectEntryIdAndRowIndexs
     * @return Map
     */
    Map<String, Object> submitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs);

    /**
     * 单据的提交提示信息
     * @param result result
     * @param view view
     * @param selectEntryIdAndRowIndexs selectEntryIdAndRowIndexs
     */
    void submitMessageShow(Map<String, Object> result, IFormView view, Map<Long, Integer> selectEntryIdAndRowIndexs);

    /**
     * 单据的撤销前置校验
     * @param spus spus
     * @param selectEntryIdAndRowIndexs selectEntryIdAndRowIndexs
     * @return Map
     */
    Map<String, Object> unSubmitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs);

    /**
     * 单据的撤销提示信息
     * @param result result
     * @param view view
     * @param selectEntryIdAndRowIndexs selectEntryIdAndRowIndexs
     */
    void unSubmitMessageShow(Map<String, Object> result, IFormView view, Map<Long, Integer> selectEntryIdAndRowIndexs);
}
