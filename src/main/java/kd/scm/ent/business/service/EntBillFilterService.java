package kd.scm.ent.business.service;

import kd.bos.orm.query.QFilter;

/**
 * 企业单据过滤服务（商务服务）
 */
public interface EntBillFilterService {
    /**
     * 需求单过滤
     */
    QFilter getEntProdrequestQfilter();

    /**
     * 申请单过滤
     */
    QFilter getEntPricePrequestQfilter();
}
