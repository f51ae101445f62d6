/*
 * Sends CDO transactions through ZiRuEngine.invokeNative, to the BackendServer or to local
 * sockets, and checks the reply envelopes. Cases include success, refusal codes, cut and refused
 * connections, host rules and backup URLs, along with cookie scoping and debug logging. send
 * builds a request from a service, transaction and login id, waits up to ten seconds for the
 * callback and parses the reply XML. Several tests reassign the static AppConfig.serviceUrl to
 * point the engine elsewhere.
 */
package com.evtalio.ziru.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evtalio.backend.BackendServer;
import com.evtalio.wwt.AppDriver;
import com.evtalio.wwt.CGMainActivity;
import com.evtalio.ziru.AppConfig;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.net.cookie.CookieStore;
import com.soldenix.cdolib.data.cdo.CDO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** CDO transactions from the engine to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CdoTransportTest {

    /**
     * Written by the invokeNative callback and polled by send. send resets it to null before each
     * call so an earlier answer is never taken.
     */
    private ZiRuEngine engine;
    private String reply;

    @Before
    public void setUp() {
        CGMainActivity activity = AppDriver.start();
        engine = activity.engine;
    }

    private CDO send(String service, String trans, String loginId) {
        CDO request = new CDO();
        request.setStringValue("strServiceName", service);
        request.setStringValue("strTransName", trans);
        request.setStringValue("strLoginId", loginId);
        reply = null;
        engine.invokeNative(result -> reply = result, request, engine.getFormManager().getCurrentForm());
        assertTrue("no reply", AppDriver.waitUntil(() -> reply != null, 10000));
        return CDO.fromXML(reply);
    }

    /**
     * getIntegerValue throws on a missing field, so a reply without cdoReturn's nCode fails here.
     */
    private static int code(CDO reply) {
        return reply.getCDOValue("cdoReturn").getIntegerValue("nCode");
    }

    @Test
    public void transactionReachesStandInAndReplyComesBack() {
        // The backend answers this login id with salt 7d1f3a and a 32-character strRandom.
        CDO result = send("UserService", "beforeLogin", "13800138001");
        assertEquals(0, code(result));
        assertEquals("7d1f3a", result.getCDOValue("cdoResponse").getStringValue("strSalt"));
        assertEquals(32, result.getCDOValue("cdoResponse").getStringValue("strRandom").length());
    }

    @Test
    public void refusedTransactionsCarryCodeAndText() {
        // An unknown login id gives code 10. An unknown transaction gives -1, with text naming the
        // service and transaction.
        CDO unknownUser = send("UserService", "beforeLogin", "10000000000");
        assertEquals(10, code(unknownUser));
        CDO unknownTrans = send("UserService", "noSuchTrans", "13800138001");
        assertEquals(-1, code(unknownTrans));
        assertTrue(unknownTrans.getCDOValue("cdoReturn").getStringValue("strText").contains("UserService.noSuchTrans"));
    }

    @Test
    public void logsOnlyInDebugMode() {
        // With debug off, a transaction must log nothing under the Logger tag. Debug is switched
        // back on before the check.
        engine.setDebugMode(false);
        ShadowLog.clear();
        send("UserService", "beforeLogin", "13800138001");
        engine.setDebugMode(true);
        assertTrue(ShadowLog.getLogsForTag("Logger").isEmpty());
    }

    @Test
    public void cookiesGoOnlyToTheirOwnHost() {
        // Cookies saved for the backend URL are returned for it and for no other host.
        CookieStore store = new CookieStore();
        HttpUrl backend = HttpUrl.get(BackendServer.get().serviceUrl());
        store.saveFromResponse(backend, Arrays.asList(Cookie.parse(backend, "SID=s1"), Cookie.parse(backend, "JSESSIONID=j1")));
        assertEquals(2, store.loadForRequest(backend).size());
        assertTrue(store.loadForRequest(HttpUrl.get("http://pages.example/a.htm")).isEmpty());
    }

    @Test
    public void cutReplyAnswersOnce() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // A one-shot server sends headers promising 100 bytes, writes only five and closes its
            // output, then reads until the client closes.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n<CDO>".getBytes(StandardCharsets.US_ASCII));
                    socket.shutdownOutput();
                    socket.getInputStream().readAllBytes();
                } catch (IOException ignored) {
                }
            }).start();
            AppConfig.serviceUrl = "http://127.0.0.1:" + server.getLocalPort() + "/handleTrans.cdo";
            List<String> replies = new CopyOnWriteArrayList<>();
            CDO request = new CDO();
            request.setStringValue("strServiceName", "UserService");
            request.setStringValue("strTransName", "beforeLogin");
            // A null form means no page is involved.
            engine.invokeNative(replies::add, request, null);
            assertTrue(AppDriver.waitUntil(() -> !replies.isEmpty(), 10000));
            // Waits a further 300 ms so that a late second callback would be counted. Exactly one
            // reply, a -90000 failure, must arrive.
            AppDriver.settle(300);
            assertEquals(1, replies.size());
            assertEquals(-90000, code(CDO.fromXML(replies.get(0))));
        }
    }

    @Test
    public void unreachableServerGivesFailureEnvelope() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppConfig.serviceUrl = "http://127.0.0.1:" + port + "/handleTrans.cdo";
        CDO result = send("UserService", "beforeLogin", "13800138001");
        assertEquals(-90000, code(result));
        // The failure envelope's text ends in (10008), and the envelope still carries a
        // cdoResponse.
        assertTrue(result.getCDOValue("cdoReturn").getStringValue("strText").endsWith("(10008)"));
        assertNotNull(result.getCDOValue("cdoResponse"));
    }

    @Test
    public void hostRuleRewritesServiceHost() {
        // Reaches the backend's port under an .example host that does not resolve, so the first
        // call fails.
        String port = System.getProperty("ziru.serviceUrl").replaceAll(".*:(\\d+)/.*", "$1");
        AppConfig.serviceUrl = "http://backend.lender.example:" + port + "/handleTrans.cdo";
        assertEquals(-90000, code(send("UserService", "beforeLogin", "13800138001")));
        engine.loadHostRules("{\"serviceKeys\":[{\"serviceKey\":[\"UserService\"],\"serviceValue\":{\"default\":\"127.0.0.1\"}}]}");
        assertEquals(0, code(send("UserService", "beforeLogin", "13800138001")));
    }

    @Test
    public void backupUrlIsTriedWhenFirstRefuses() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + port + "/handleTrans.cdo";
        AppConfig.serviceUrl = dead;
        // The dead URL is mapped to a list that holds itself first and then the backend. The call
        // succeeds through the second.
        engine.applyConfig("{\"backupURL\":{\"" + dead + "\":[\"" + dead + "\",\"" + BackendServer.get().serviceUrl() + "\"]}}");
        assertEquals(0, code(send("UserService", "beforeLogin", "13800138001")));
    }
}
