package com.evtalio.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP for the pages' bridge: {@code POST /http/store/<name>} keeps the body, and
 * {@code POST /http/upload} keeps the multipart part {@code file}; both answer, as JSON, the name
 * it is kept under, its size, MD5, and the URL that serves it back ({@code GET /files/...}).
 * {@code GET /image/<rrggbb>.png} draws a PNG of that colour, for the pages' image cache.
 */
class HttpEndpoints {

    static void register(final BackendServer server) {
        server.context("/http/store/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/http/store/".length());
            keep(server, exchange, name, BackendServer.readAll(exchange.getRequestBody()));
        });
        server.context("/http/upload", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 maps each byte to one char, so the part's bytes come back unchanged.
            String body = new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            for (String part : body.split(boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                String headers = headerEnd < 0 ? "" : part.substring(0, headerEnd);
                if (headers.contains("name=\"file\"")) {
                    String fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                    byte[] bytes = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                    keep(server, exchange, "upload-" + fileName, bytes);
                    return;
                }
            }
            BackendServer.send(exchange, 400, "text/plain", "no part file".getBytes(StandardCharsets.UTF_8));
        });
        server.context("/image/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.matches("/image/[0-9a-fA-F]{6}\\.png")) {
                BackendServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String color = path.substring("/image/".length(), "/image/".length() + 6);
            BackendServer.send(exchange, 200, "image/png", UpgradeTransactions.image(color, "png"));
        });
    }

    private static void keep(BackendServer server, HttpExchange exchange, String name, byte[] bytes) throws IOException {
        try {
            JSONObject answer = new JSONObject();
            answer.put("name", name);
            answer.put("size", bytes.length);
            answer.put("md5", UpgradeTransactions.md5(bytes));
            answer.put("url", server.putFile(name, bytes));
            BackendServer.send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            BackendServer.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
