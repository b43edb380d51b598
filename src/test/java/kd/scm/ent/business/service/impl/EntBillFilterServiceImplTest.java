/*
 * Checks the two bill list filters against requests owned by the current user's partner and by
 * another user's partner. The current user comes from the kd.userid system property. It is set
 * just before the service is built and cleared after each test so no later test inherits it.
 */
package kd.scm.ent.business.service.impl;

import static kd.scm.ent.business.example.Records.newObject;
import static kd.scm.ent.business.example.Records.save;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EntBillFilterServiceImplTest {
    @After
    public void signOut() {
        System.clearProperty("kd.userid");
    }

    @Test
    public void filtersKeepTheBillsOfTheCurrentUsersPartners() {
        // The first partner is linked to the saved user and the second to id user + 1, so only one
        // belongs to the current user. The three bills vary supplier and origin.
        long partner = save(newObject("bd_supplier")).getLong("id");
        long otherPartner = save(newObject("bd_supplier")).getLong("id");
        long user = save(newObject("bos_user")).getLong("id");
        save(newObject("bos_bizpartneruser", "user_id", user, "bizpartner_id", partner));
        save(newObject("bos_bizpartneruser", "user_id", user + 1, "bizpartner_id", otherPartner));
        save(newObject("ent_prodrequest", "billno", "own", "supplier_id", partner, "origin", "1"));
        save(newObject("ent_prodrequest", "billno", "own-origin-2", "supplier_id", partner, "origin", "2"));
        save(newObject("ent_prodrequest", "billno", "other", "supplier_id", otherPartner, "origin", "1"));
        System.setProperty("kd.userid", String.valueOf(user));

        EntBillFilterServiceImpl service = new EntBillFilterServiceImpl();

        assertEquals(Collections.singletonList("own"), billnos(service.getEntProdrequestQfilter()));
        // Both filters are run against ent_prodrequest. The first is expected to keep only the
        // partner's origin 1 bill, and the price-request filter both partner bills whatever their
        // origin.
        assertEquals(Arrays.asList("own", "own-origin-2"), billnos(service.getEntPricePrequestQfilter()));
    }

    private static List<String> billnos(QFilter filter) {
        return QueryServiceHelper.query("ent_prodrequest", "billno", filter.toArray()).stream()
                .map(bill -> bill.getString("billno")).collect(Collectors.toList());
    }
}
