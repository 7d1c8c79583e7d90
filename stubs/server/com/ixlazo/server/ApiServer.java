/*
 * Stand-in for the app's API server (that server can't be had here). It answers
 * GET /api/latestVersion from the bundle zip files in a folder, named
 * <networkId>-<screenDensity>-<configurationId>.zip, and serves those files under /bundles/.
 *
 * Run: java stubs/server/com/ixlazo/server/ApiServer.java <bundle folder> [port, default 8085]
 */
package com.ixlazo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ApiServer {

    private static final String RFC_822 = "EEE, dd MMM yyyy HH:mm:ss Z";

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8085;
        HttpServer server = start(new File(args[0]), port);
        System.out.println("API server on http://localhost:" + server.getAddress().getPort() + "/api serving " + args[0]);
    }

    public static HttpServer start(final File bundles, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/latestVersion", exchange -> latestVersion(exchange, bundles));
        server.createContext("/bundles/", exchange -> {
            File file = new File(bundles, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/zip", Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    private static void latestVersion(HttpExchange exchange, File bundles) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }

        String prefix = query.get("nid") + "-" + query.get("screenDensity") + "-";
        File newest = null;
        long newestId = -1;
        File[] files = bundles.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.startsWith(prefix) && name.endsWith(".zip")) {
                try {
                    long id = Long.parseLong(name.substring(prefix.length(), name.length() - 4));
                    if (id > newestId) {
                        newestId = id;
                        newest = file;
                    }
                } catch (NumberFormatException e) {
                    // not a bundle of this naming
                }
            }
        }

        if (newest == null) {
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }

        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/bundles/" + newest.getName();
        String json = "{\"configurationId\":" + newestId
                + ",\"url\":\"" + url + "\""
                + ",\"hash\":\"" + sha1(newest) + "\""
                + ",\"critical\":false"
                + ",\"screenDensity\":\"" + query.get("screenDensity") + "\""
                + ",\"modificationTime\":\"" + new SimpleDateFormat(RFC_822, Locale.US).format(new Date(newest.lastModified())) + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
