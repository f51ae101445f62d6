/*
 * Registers the account handlers on the shared server, and each one reads or writes server.data,
 * the in-memory JSON that reset() reloads from the seed. Most handlers first look the user up with
 * userById, so an unknown id is refused with code 10 before anything else is read. The deals array
 * links two calls: investorAuth appends a deal and returns its serial, and getTradeProcessing
 * later finds that serial, builds a page and serves it through putFile. unread is a separate
 * counter over the messages array.
 */
package com.evtalio.backend;

import com.evtalio.backend.BackendServer.Refusal;
import com.soldenix.cdolib.data.cdo.CDO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The mine tab, from each user's data: assets (the amount lent summed from the lend records), the
 * depository account's state and the authorisation's, the avatar (an image it draws and serves),
 * and the investor authorisation, which stores a deal under a new serial whose state and result
 * page (served here) the trade query gives.
 */
class AccountTransactions {

    /**
     * Each lambda runs inside BackendServer.answer, which holds the server's lock, so the changes
     * made here to server.data never interleave.
     */
    static void register(final BackendServer server) {
        server.register("LendIntentService.getAssetByLenderId", (request, response) -> {
            long userId = BackendServer.requireLong(request, "lLenderId");
            // Called only for its refusal: an unknown lender id ends the transaction with code 10
            // before any figure is built.
            server.userById(userId);
            // A user with no assets entry gets null here, and both balances below then read as 0.
            JSONObject assets = server.data.getJSONObject("assets").optJSONObject(String.valueOf(userId));
            long lending = 0;
            JSONArray lends = server.data.getJSONArray("lends");
            // lending sums lLendPrincipal over this user's lends and skips lends of other users.
            // For example, two lends of 500 and 300 give 800.
            for (int i = 0; i < lends.length(); i++) {
                if (lends.getJSONObject(i).getLong("lUserId") == userId) {
                    lending += lends.getJSONObject(i).getLong("lLendPrincipal");
                }
            }
            CDO asset = new CDO();
            asset.setLongValue("lAvailableBalance", assets == null ? 0 : assets.getLong("lAvailableBalance"));
            asset.setLongValue("lReceivedInterest", assets == null ? 0 : assets.getLong("lReceivedInterest"));
            asset.setLongValue("lLending", lending);
            response.setCDOValue("cdoAsset", asset);
        });
        server.register("AccountSearchService.getAccountInfo", (request, response) -> {
            JSONObject account = account(server, request);
            // With no account the response stays empty but the code is still 0, so the caller sees
            // success without cdoAccountInfo.
            if (account != null) {
                CDO info = new CDO();
                // getInt throws when a key is missing from the account, and answer turns that into
                // code -1.
                for (String name : new String[]{"nThirdAuthState0", "nThirdBankState0", "nUserAccountType"}) {
                    info.setIntegerValue(name, account.getInt(name));
                }
                response.setCDOValue("cdoAccountInfo", info);
            }
        });
        server.register("AccountSearchService.getFinancialManAuth", (request, response) -> {
            JSONObject account = account(server, request);
            // Having no account and having an account without nAuthState both give an empty,
            // successful response.
            if (account != null && account.has("nAuthState")) {
                CDO auth = new CDO();
                auth.setIntegerValue("nState", account.getInt("nAuthState"));
                response.setCDOValue("cdoAccountAuthMsg", auth);
            }
        });
        server.register("MobileService.investorAuth", (request, response) -> {
            JSONObject account = account(server, request);
            JSONArray deals = server.data.getJSONArray("deals");
            JSONObject deal = new JSONObject();
            // The serial is DS, then the current epoch seconds, then the new deal's 1-based
            // position. For example, the third deal made at second 1000 gets DS10003.
            deal.put("strDealSN", "DS" + (System.currentTimeMillis() / 1000) + (deals.length() + 1));
            deal.put("lUserId", BackendServer.requireLong(request, "lUserId"));
            deal.put("frontRetUrl", BackendServer.require(request, "frontRetUrl"));
            deal.put("returnRetUrl", BackendServer.require(request, "returnRetUrl"));
            // The stored state is the account's nDealState, or 10 when there is no account or it
            // lacks that key. getTradeProcessing reports this state as is and treats 30 as failed.
            deal.put("nState", account == null ? 10 : account.optInt("nDealState", 10));
            // The deal stays in server.data in memory until reset() reloads the seed.
            deals.put(deal);
            response.setStringValue("strDealSN", deal.getString("strDealSN"));
        });
        server.register("BusinessService.getTradeProcessing", (request, response) -> {
            String serial = BackendServer.require(request, "strDealSN");
            JSONArray deals = server.data.getJSONArray("deals");
            for (int i = 0; i < deals.length(); i++) {
                JSONObject deal = deals.getJSONObject(i);
                // A linear scan by serial, where the first matching deal wins.
                if (deal.getString("strDealSN").equals(serial)) {
                    CDO trade = new CDO();
                    trade.setIntegerValue("nState", deal.getInt("nState"));
                    // The page links to the returnRetUrl stored with the deal, inserted into the
                    // HTML exactly as it was received.
                    String page = "<html><head><meta charset=\"utf-8\"><title>存管账户授权</title></head><body><a href=\""
                            + deal.getString("returnRetUrl") + "\">授权 " + serial + "</a></body></html>";
                    CDO result = new CDO();
                    result.setStringValue("resptx", deal.getInt("nState") == 30 ? "授权失败，请重新授权" : "授权处理中");
                    // The file name comes from the serial, so a repeated query replaces the same
                    // file and returns the same URL.
                    result.setStringValue("respUrl", server.putFile("authorize-" + serial + ".htm", page.getBytes(StandardCharsets.UTF_8)));
                    CDO detail = new CDO();
                    detail.setCDOValue("strData", result);
                    response.setCDOValue("cdoTrade", trade);
                    response.setCDOValue("cdoTradeDetailResult", detail);
                    return;
                }
            }
            // An unknown serial is refused with code 20, and answer drops the response.
            throw new Refusal(20, "交易不存在");
        });
        server.register("UserService.queryHeadPortrait", (request, response) -> {
            String userId = BackendServer.require(request, "lUserId");
            // No userById check is made here, so an unknown user or one without an avatars entry
            // gets an empty, successful response.
            String color = server.data.getJSONObject("avatars").optString(userId, "");
            if (!color.isEmpty()) {
                CDO user = new CDO();
                // The image is drawn again on each request and replaces the file of the same name.
                user.setStringValue("strPath", server.putFile("avatar-" + userId + ".jpg", UpgradeTransactions.image(color, "jpg")));
                response.setCDOValue("cdoUser", user);
            }
        });
    }

    /** The requesting user's depository account; null when none is opened. */
    private static JSONObject account(BackendServer server, CDO request) throws Exception {
        // Refuses with -60001 when lUserId is missing or not a number, and with 10 when no user
        // has that id.
        long userId = BackendServer.requireLong(request, "lUserId");
        server.userById(userId);
        return server.data.getJSONObject("accounts").optJSONObject(String.valueOf(userId));
    }

    /** The user's unread messages. */
    static int unread(BackendServer server, long userId) throws Exception {
        int count = 0;
        JSONArray messages = server.data.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            // getBoolean throws when bRead is missing, so every message needs that flag.
            if (message.getLong("lUserId") == userId && !message.getBoolean("bRead")) {
                count++;
            }
        }
        return count;
    }
}
