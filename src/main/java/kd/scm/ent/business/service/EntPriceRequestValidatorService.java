package kd.scm.ent.business.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 企业调价申请单关联协议校验服务
 */
public interface EntPriceRequestValidatorService {


    /**
     * 校验单据分录商品是否关联商品池
     */
    StringBuilder checkGoodsProtocol(DynamicObject[] dynamicObjects);
}
