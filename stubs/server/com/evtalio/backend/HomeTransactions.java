package com.evtalio.backend;

import com.soldenix.cdolib.data.cdo.CDO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The home and invest tabs: banners (with images it draws and serves; the app fetches them from
 * the setting ziru.fileServerUrl, pointed here), notices (with the user's unread messages), the
 * front-page and regular products (the amount sold summed from the lend records) and the newest
 * lend records with their lenders' mobiles. A list with no rows is left out of the reply, and the
 * app reads a missing list as none.
 */
class HomeTransactions {

    static void register(final BackendServer server) {
        System.setProperty("ziru.fileServerUrl", server.baseUrl() + "/files");
        server.register("AdvertisementService.getWhellADInfo", (request, response) -> {
            BackendServer.require(request, "strAdId");
            JSONArray ads = server.data.getJSONArray("ads");
            List<CDO> rows = new ArrayList<>();
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                server.putFile(ad.getString("strImageUrl").substring(1), UpgradeTransactions.image(ad.getString("color"), "jpg"));
                rows.add(row(ad));
            }
            putRows(response, "cdosAD", rows.toArray(new CDO[0]));
        });
        server.register("NoticeMsgConsumerService.getFloatLayerInfo", (request, response) -> {
            BackendServer.require(request, "nChannel");
            JSONArray notices = server.data.getJSONArray("notices");
            List<CDO> rows = new ArrayList<>();
            for (int i = 0; i < notices.length(); i++) {
                rows.add(row(notices.getJSONObject(i)));
            }
            putRows(response, "cdosPublicMessage", rows.toArray(new CDO[0]));
            long userId = BackendServer.requireLong(request, "lUserId");
            if (userId != -1) {
                response.setIntegerValue("nMineUnreadCount", AccountTransactions.unread(server, userId));
            }
        });
        server.register("LendProductService.getProductListOfFrontPage", (request, response) -> {
            BackendServer.require(request, "lUserId");
            putRows(response, "cdosRecord", products(server, true, 0, Integer.parseInt(BackendServer.require(request, "nPageSize"))));
        });
        server.register("RegLendProductService.getRegLendProductList", (request, response) -> {
            int offset = Integer.parseInt(BackendServer.require(request, "nRecordOffset"));
            putRows(response, "cdosProductList", products(server, false, offset, Integer.parseInt(BackendServer.require(request, "nPageSize"))));
        });
        server.register("RegLendIntentService.getNewestLendIntentV1", (request, response) -> {
            List<JSONObject> lends = new ArrayList<>();
            JSONArray all = server.data.getJSONArray("lends");
            for (int i = 0; i < all.length(); i++) {
                lends.add(all.getJSONObject(i));
            }
            lends.sort((a, b) -> b.optString("tsLendDate").compareTo(a.optString("tsLendDate")));
            List<CDO> rows = new ArrayList<>();
            for (JSONObject lend : lends.subList(0, Math.min(10, lends.size()))) {
                CDO row = new CDO();
                row.setStringValue("strMobile", server.userById(lend.getLong("lUserId")).getString("strLoginId"));
                row.setLongValue("lLendPrincipal", lend.getLong("lLendPrincipal"));
                row.setStringValue("tsLendDate", lend.getString("tsLendDate"));
                rows.add(row);
            }
            putRows(response, "cdosNewestLendIntent", rows.toArray(new CDO[0]));
        });
    }

    private static void putRows(CDO response, String name, CDO[] rows) {
        if (rows.length > 0) {
            response.setCDOArrayValue(name, rows);
        }
    }

    /** The products (front-page ones only, or all) from offset, with lSalesAmount summed from the lend records. */
    private static CDO[] products(BackendServer server, boolean frontPageOnly, int offset, int pageSize) throws Exception {
        JSONArray products = server.data.getJSONArray("products");
        JSONArray lends = server.data.getJSONArray("lends");
        List<CDO> rows = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (frontPageOnly && product.getInt("nFrontPage") != 1) {
                continue;
            }
            long sales = 0;
            for (int j = 0; j < lends.length(); j++) {
                if (lends.getJSONObject(j).getLong("lProductId") == product.getLong("lId")) {
                    sales += lends.getJSONObject(j).getLong("lLendPrincipal");
                }
            }
            CDO row = row(product);
            row.setStringValue("lSalesAmount", String.valueOf(sales));
            rows.add(row);
        }
        return rows.subList(Math.min(offset, rows.size()), Math.min(offset + pageSize, rows.size())).toArray(new CDO[0]);
    }

    /** Every field of the record, as text. */
    static CDO row(JSONObject record) throws Exception {
        CDO row = new CDO();
        for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.setStringValue(key, String.valueOf(record.get(key)));
        }
        return row;
    }
}
