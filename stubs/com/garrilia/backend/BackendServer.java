// Stand-in for the VPN provider's backend: a small local HTTP server answering the two calls the app
// makes (GET /config and POST /login), computed from the request and the users file. Servers it lists
// are plain TCP endpoints on this machine, opened by the engine stand-ins instead of a tunnel.
package com.garrilia.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.utils.Encryption;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public class BackendServer {

    /** Same key as com.garrilia.Application.ssps. */
    public static final String KEY = "g4rr1l1a-ssps";
    private static final String PASS_SUFFIX = "-44991221";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", BackendServer::handle);
        // The dispatcher thread inherits daemon status from the thread that starts the server.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("backend.port", 8080);
        HttpServer server = start(port);
        System.out.println("Backend listening on http://" + server.getAddress().getHostString() + ":" + port);
        // The HTTP threads are daemons, so keep main alive while running standalone.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/config") && method.equalsIgnoreCase("GET")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null || host.isEmpty()) {
                    host = "127.0.0.1:" + ex.getLocalAddress().getPort();
                }
                String loginUrl = "http://" + host + "/login";
                String enc = Encryption.EncryptOrDecrypt(loginUrl, KEY);
                send(ex, 200, "text/plain; charset=utf-8", b64(enc));
            } else if (path.equals("/login") && method.equalsIgnoreCase("POST")) {
                Map<String, String> form = parseForm(ex.getRequestBody());
                JsonObject payload = login(form.get("username"), form.get("pass"));
                JsonObject body = new JsonObject();
                body.addProperty("data", randomLetters() + b64(payload.toString()));
                send(ex, 200, "application/json; charset=utf-8", body.toString());
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static JsonObject login(String username, String pass) throws IOException {
        String file = System.getProperty("backend.users", "stubs/com/garrilia/backend/users.json");
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        JsonObject users = new Gson().fromJson(text, JsonObject.class);
        JsonObject result = new JsonObject();
        if (username == null || !users.has(username) || !(username + PASS_SUFFIX).equals(pass)) {
            result.addProperty("response_code", "0");
            result.addProperty("message", "Invalid PIN");
            return result;
        }
        JsonObject user = users.getAsJsonObject(username);
        String validity = user.get("validity").getAsString();
        JsonArray bundle = new JsonArray();
        for (JsonElement el : user.getAsJsonArray("servers")) {
            JsonObject s = el.getAsJsonObject();
            JsonObject out = new JsonObject();
            for (String k : new String[]{"ip", "bundleName", "ipName", "note", "typeTxt", "priority"}) {
                out.addProperty(k, s.has(k) ? s.get(k).getAsString() : "");
            }
            int type = s.has("type") ? s.get("type").getAsInt() : 0;
            out.addProperty("type", type);
            out.addProperty("config", b64(s.has("config") ? s.get("config").getAsString() : ""));
            bundle.add(out);
        }
        String first = bundle.size() > 0 ? bundle.get(0).getAsJsonObject().get("ip").getAsString() : "";
        String second = bundle.size() > 1 ? bundle.get(1).getAsJsonObject().get("ip").getAsString() : first;
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(validity));
        result.addProperty("response_code", "1");
        result.addProperty("message", "Login successful");
        result.addProperty("server_ip", first);
        result.addProperty("server_ip_du", second);
        result.addProperty("expire_in_days", String.valueOf(days));
        result.addProperty("validity_date", validity);
        result.add("ip_bundle", bundle);
        return result;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String randomLetters() {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        ThreadLocalRandom r = ThreadLocalRandom.current();
        return "" + letters.charAt(r.nextInt(letters.length())) + letters.charAt(r.nextInt(letters.length()));
    }

    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
