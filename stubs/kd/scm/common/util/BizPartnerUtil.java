/**
 * Stand-in for the business-partner helper: the current user's partners come from the stored
 * bos_bizpartneruser records (user, bizpartner).
 */
package kd.scm.common.util;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

public class BizPartnerUtil {
    public static QFilter assembleQFilterBizPartner() {
        List<Long> partnerIds = QueryServiceHelper.query("bos_bizpartneruser", "bizpartner.id bizpartner",
                        new QFilter[] {new QFilter("user", "=", UserServiceHelper.getCurrentUserId())})
                .stream().map(row -> row.getLong("bizpartner")).collect(Collectors.toList());
        return new QFilter("supplier", "in", partnerIds);
    }
}
