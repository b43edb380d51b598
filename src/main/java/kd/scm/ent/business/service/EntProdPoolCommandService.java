package kd.scm.ent.business.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 商品池指令服务
 */
public interface EntProdPoolCommandService {


    /**
     * 添加无协议商品池
     * 商品未关联商品池时，新建一个商品池；
     * 商品已关联无协议的商品池时，按商品更新该商品池
     */
    List<Object> addNoProtocolProdPool(DynamicObject[] prodDynArray);


    /**
     *  商品关联协议
     * @param prodPoolIdList  待处理的商品池ID
     * @param prodDynArray  待处理的商品
     */
    void addProdEntry(List<Object> prodPoolIdList, DynamicObject[] prodDynArray);

}
