/*
 * Both filters start from the business-partner filter built by BizPartnerUtil, and the
 * requirement-bill filter also keeps only rows whose origin equals "1".
 */
package kd.scm.ent.business.service.impl;

import kd.bos.orm.query.QFilter;
import kd.scm.common.util.BizPartnerUtil;
import kd.scm.ent.business.service.EntBillFilterService;

/**
 * 商务服务过滤
 */
public class EntBillFilterServiceImpl implements  EntBillFilterService{
    @Override
    public QFilter getEntProdrequestQfilter() {
        return getListFilter().and(new QFilter("origin", "=", "1"));
    }

    @Override
    public QFilter getEntPricePrequestQfilter() {
        return getListFilter();
    }

    private QFilter getListFilter(){
        return BizPartnerUtil.assembleQFilterBizPartner();
    }
}
