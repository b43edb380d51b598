package kd.scm.ent.business.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Each operation has a check step that returns a result map and a message step. The message step
 * shows that map in the given view together with prodsCount.
 */
public interface EntSpuValidatorService {
    /**
     * 单据的提交前置校验
     * @param dymList dymList
     * @param prodsCount prodsCount
     * @return Map
     */
    Map<String, Object> submitHandleAndValid(DynamicObject[] dymList, Map<Long, Integer> prodsCount);

    /**
     * 单据的提交提示信息
     * @param result result
     * @param view view
     * @param prodsCount prodsCount
     */
    void submitMessageShow(Map<String, Object> result, IFormView view, Map<Long, Integer> prodsCount);

    /**
     * 单据的撤销前置校验
     * @param dymList dymList
     * @param prodsCount prodsCount
     * @return Map
     */
    Map<String, Object> unSubmitHandleAndValid(DynamicObject[] dymList, Map<Long, Integer> prodsCount);

    /**
     * 单据的撤销提示信息
     * @param result result
     * @param view view
     * @param prodsCount prodsCount
     */
    void unSubmitMessageShow(Map<String, Object> result, IFormView view, Map<Long, Integer> prodsCount);
}
