package kd.scm.ent.business.service;

import java.util.List;
import java.util.Map;

import kd.scm.ent.business.model.prod.Sku;

/**
 * Writes audited SKUs back into the SKU mapping entries of their SPUs.
 */
public interface EntProdManageAuditService {

    /**
     * 商品管理审核时回写spu
     * @param skuList 商品list
     * @return msg 操作信息
     */
    Map<String, Object> writeBackSpu(List<Sku> skuList);
}
