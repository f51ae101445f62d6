package com.evtalio.backend;

import com.evtalio.backend.BackendServer.Refusal;
import com.soldenix.cdolib.data.cdo.CDO;

import org.json.JSONObject;

/**
 * Gesture password (nPwdType 1): per user, under the data key "gestures" by lId, the hash the app
 * sent (strPassword) and whether the gesture is on (bEnabled). Codes: -60001 bad parameters, 10
 * unknown user, -3 gesture off, -2 mismatch, 0 ok. verifyUserLoginPwd with another nPwdType checks
 * the login password against the hash the user keeps (users[].strPassword).
 */
class GestureTransactions {

    static void register(final BackendServer server) {
        server.register("UserLoginService.updateUserLoginPwd", (request, response) -> {
            String hash = BackendServer.require(request, "strPassword");
            JSONObject gesture = new JSONObject().put("strPassword", hash).put("bEnabled", true);
            server.data.getJSONObject("gestures").put(userId(server, request), gesture);
        });
        server.register("UserLoginService.verifyUserLoginPwd", (request, response) -> {
            if (BackendServer.requireLong(request, "nPwdType") != 1) {
                JSONObject user = server.userById(BackendServer.requireLong(request, "lUserId"));
                if (!user.getString("strPassword").equals(BackendServer.require(request, "strPassword"))) {
                    throw new Refusal(-2, "登录密码错误");
                }
                return;
            }
            JSONObject gesture = server.data.getJSONObject("gestures").optJSONObject(userId(server, request));
            if (gesture == null || !gesture.getBoolean("bEnabled")) {
                throw new Refusal(-3, "手势密码已关闭");
            }
            if (!gesture.getString("strPassword").equals(BackendServer.require(request, "strPassword"))) {
                throw new Refusal(-2, "手势密码错误");
            }
        });
        server.register("UserLoginService.closeUserLoginPwd", (request, response) -> {
            JSONObject gesture = server.data.getJSONObject("gestures").optJSONObject(userId(server, request));
            if (gesture != null) {
                gesture.put("bEnabled", false);
            }
        });
        server.register("UserLoginService.getUserLoginInfo", (request, response) -> {
            JSONObject gesture = server.data.getJSONObject("gestures").optJSONObject(userId(server, request));
            response.setIntegerValue("nGesturePasswordType", gesture != null && gesture.getBoolean("bEnabled") ? 1 : 0);
        });
    }

    /** The known user's lId, for a gesture request (nPwdType 1). */
    private static String userId(BackendServer server, CDO request) throws Exception {
        long lUserId = BackendServer.requireLong(request, "lUserId");
        if (lUserId <= 0 || BackendServer.requireLong(request, "nPwdType") != 1) {
            throw new Refusal(-60001, "参数有误");
        }
        server.userById(lUserId);
        return String.valueOf(lUserId);
    }
}
