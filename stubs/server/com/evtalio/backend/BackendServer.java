/*
 * A transaction request goes from handleTrans, which decodes the form body, to answer. answer
 * parses the CDO, finds the handler by service and transaction name, and wraps the handler's
 * result or refusal in a cdoReturn with nCode and strText. The handlers share the data object and
 * the files map: answer, reset and putFile are synchronized, and handleFile reads the map under
 * the same lock. get() builds the single instance, which registers every transaction class and
 * loads the seed before it starts listening.
 */
package com.evtalio.backend;

import com.soldenix.cdolib.data.cdo.CDO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The backend stand-in: the app's real backend cannot be had, so this small HTTP server on
 * 127.0.0.1 answers its CDO transactions ({@code POST /handleTrans.cdo}, one form field
 * {@code $$CDORequest$$}) from its own data, seeded from {@code stubs/server/data.json} and kept in
 * memory, and serves the files it computes under {@code /files/}. Test code only: the tests and the
 * start launcher run it in-process and point the app at it with the system property
 * {@code ziru.serviceUrl}.
 */
public class BackendServer {

    /** One transaction: reads the request, fills the response, or refuses. */
    public interface Transaction {
        /**
         * Throwing a Refusal sends its code and text, and any other exception sends code -1. In
         * both cases whatever was already put into the response is discarded.
         */
        void handle(CDO request, CDO response) throws Exception;
    }

    /** A non-zero answer code with its text. */
    public static class Refusal extends Exception {
        final int code;

        public Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private static BackendServer instance;

    private final HttpServer http;
    private final Map<String, Transaction> transactions = new HashMap<>();
    /**
     * Keyed by the file name that follows /files/. A later putFile with the same name replaces the
     * bytes.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /** The data, changed by the requests; reset() reloads the seed. */
    public JSONObject data;

    /** The server of this process, started on first use. */
    public static synchronized BackendServer get() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set only once the constructor has returned, so the URL carries the port that was
            // actually bound.
            System.setProperty("ziru.serviceUrl", instance.serviceUrl());
        }
        return instance;
    }

    private BackendServer() throws IOException {
        // Makes AWT run without a display, and is set before anything is registered or served.
        System.setProperty("java.awt.headless", "true");
        // Port 0 lets the system pick a free port, which baseUrl reads back. A backlog of 0 takes
        // the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/handleTrans.cdo", this::handleTrans);
        http.createContext("/files/", this::handleFile);
        // Daemon threads keep the server from holding the JVM open. The cached pool serves
        // requests concurrently, while answer's lock runs the transactions one at a time.
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        // All handlers are registered and the seed is loaded before start(), so the first request
        // already finds a full table and data.
        LoginTransactions.register(this);
        UpgradeTransactions.register(this);
        HttpEndpoints.register(this);
        GestureTransactions.register(this);
        HomeTransactions.register(this);
        AccountTransactions.register(this);
        reset();
        http.start();
    }

    /** Back to the seed data; the files are computed again when asked for. */
    public synchronized void reset() {
        try {
            // The path is relative to the working directory. A missing or malformed file makes
            // reset, and so the first get(), throw IllegalStateException.
            data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The computed files are dropped along with the data they were built from. Handlers put
        // them back on their next request.
        files.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String serviceUrl() {
        return baseUrl() + "/handleTrans.cdo";
    }

    public void register(String serviceAndTrans, Transaction transaction) {
        // The key must be the service name, a dot and the transaction name, as answer builds it.
        // Registering the same key again replaces the earlier handler.
        transactions.put(serviceAndTrans, transaction);
    }

    /** A plain HTTP endpoint under the given path. */
    public void context(String path, HttpHandler handler) {
        http.createContext(path, handler);
    }

    /** Serves the bytes at the returned URL. */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        // The name becomes the last part of the path, which is what handleFile looks up.
        return baseUrl() + "/files/" + name;
    }

    // ---------------------------------------------------------------- data helpers

    public JSONObject userById(long lId) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getLong("lId") == lId) {
                return users.getJSONObject(i);
            }
        }
        throw new Refusal(10, "用户不存在");
    }

    public JSONObject userByLoginId(String loginId) throws Exception {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("strLoginId").equals(loginId)) {
                return users.getJSONObject(i);
            }
        }
        throw new Refusal(10, "用户不存在");
    }

    /** The field as text; refuses when it is missing or empty. */
    public static String require(CDO request, String name) throws Refusal {
        if (request.isEmpty(name)) {
            throw new Refusal(-60001, "缺少参数" + name);
        }
        return request.getStringValue(name);
    }

    public static long requireLong(CDO request, String name) throws Refusal {
        // A missing field and a non-numeric one both end as code -60001, with different texts.
        try {
            return Long.parseLong(require(request, name));
        } catch (NumberFormatException e) {
            throw new Refusal(-60001, "参数有误" + name);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handleTrans(HttpExchange exchange) throws IOException {
        // The body is read whole and split on & and = by hand. Pairs with no = or an empty key are
        // skipped, and a repeated key keeps its last value.
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        // A body without the $$CDORequest$$ field passes null here, which answer refuses with code
        // -1.
        CDO reply = answer(form.get("$$CDORequest$$"));
        // The HTTP status is 200 even for refusals; the outcome is reported only in
        // cdoReturn.nCode.
        send(exchange, 200, "text/xml; charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + reply.toXML()).getBytes(StandardCharsets.UTF_8));
    }

    private synchronized CDO answer(String xml) {
        CDO response = new CDO();
        int code = 0;
        String text = "成功";
        try {
            if (xml == null) {
                throw new Refusal(-1, "缺少请求");
            }
            CDO request;
            try {
                request = CDO.fromXML(xml);
            } catch (RuntimeException e) {
                throw new Refusal(-1, "请求格式有误");
            }
            // require refuses with -60001 when either name field is missing.
            String name = require(request, "strServiceName") + "." + require(request, "strTransName");
            Transaction transaction = transactions.get(name);
            if (transaction == null) {
                throw new Refusal(-1, "未知交易" + name);
            }
            transaction.handle(request, response);
        } catch (Refusal refusal) {
            code = refusal.code;
            text = refusal.getMessage();
            // The partial response is replaced, so nothing a failed handler had already set is
            // sent.
            response = new CDO();
        } catch (Exception e) {
            code = -1;
            // The exception's toString is appended to the text, so the client sees its class and
            // message.
            text = "服务器错误" + e;
            response = new CDO();
        }
        CDO cdoReturn = new CDO();
        cdoReturn.setIntegerValue("nCode", code);
        cdoReturn.setStringValue("strText", text);
        CDO reply = new CDO();
        reply.setCDOValue("cdoReturn", cdoReturn);
        reply.setCDOValue("cdoResponse", response);
        return reply;
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        byte[] bytes;
        synchronized (this) {
            // Everything after /files/ is the key, including any further path segments, and a name
            // that is not stored gets a 404.
            bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/octet-stream", bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // With HttpServer a length of -1 means no body and 0 means chunked, so an empty payload
        // must be sent as -1.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
