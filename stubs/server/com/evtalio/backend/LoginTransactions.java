package com.evtalio.backend;

import com.evtalio.backend.BackendServer.Refusal;
import com.evtalio.dafylib.util.HashUtil;
import com.soldenix.cdolib.data.cdo.CDO;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Login: beforeLogin hands out a one-time random and the user's salt; APPLogin accepts
 * lower(md5(lower(md5(random)) + salt + token)) for the user's current token, then issues a new
 * token.
 */
class LoginTransactions {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(final BackendServer server) {
        final Map<String, String> randoms = new HashMap<>();
        server.register("UserService.beforeLogin", (request, response) -> {
            String loginId = BackendServer.require(request, "strLoginId");
            JSONObject user = server.userByLoginId(loginId);
            String random = newToken();
            randoms.put(loginId, random);
            response.setStringValue("strRandom", random);
            response.setStringValue("strSalt", user.getString("strSalt"));
        });
        server.register("UserService.APPLogin", (request, response) -> {
            String loginId = BackendServer.require(request, "strLoginId");
            String token = BackendServer.require(request, "strLoginToken");
            JSONObject user = server.userByLoginId(loginId);
            String random = randoms.remove(loginId);
            if (random == null) {
                throw new Refusal(-2, "请先获取随机数");
            }
            String expected = HashUtil.md5(HashUtil.md5(random).toLowerCase()
                    + user.getString("strSalt") + user.getString("strLoginToken")).toLowerCase();
            if (!expected.equals(token)) {
                throw new Refusal(-3, "登录令牌无效，请重新登录");
            }
            String newToken = newToken();
            user.put("strLoginToken", newToken);
            response.setStringValue("strLoginToken", newToken);
            CDO cdoUser = new CDO();
            cdoUser.setLongValue("lId", user.getLong("lId"));
            for (String name : new String[]{"strName", "strLoginId", "strDeptName", "strDeptProvinceName", "strDeptCityName"}) {
                cdoUser.setStringValue(name, user.getString(name));
            }
            response.setCDOValue("cdoUser", cdoUser);
        });
    }

    static String newToken() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
