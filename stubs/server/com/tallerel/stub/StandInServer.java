/*
 * Stand-in for the SDK's server (a game server that isn't available here): the JDK's HttpServer
 * with accounts, tokens, config, reports, roles and orders in memory. Every request is a form POST;
 * every answer is {"code":0|1,"msg":"...","data":{...}}. Orders answer unpaid unless a test calls
 * markPaid for the game's order id; no request can do that.
 * Run: java stubs/server/com/tallerel/stub/StandInServer.java 8765
 */
package com.tallerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    private final HttpServer server;
    private final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> uniIds = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> config = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> paidCpOrders = ConcurrentHashMap.newKeySet();
    private int nextUserId = 10001;

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server on " + s.url());
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A config value; keys starting with "idConfig." go into the idConfig object. */
    public void setConfig(String key, String value) {
        config.put(key, value);
    }

    public void markPaid(String cpOrderId) {
        paidCpOrders.add(cpOrderId);
    }

    public List<Map<String, String>> reports() {
        return reports;
    }

    public List<Map<String, String>> roles() {
        return roles;
    }

    public List<Map<String, String>> orders() {
        return orders;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String answer;
        synchronized (this) {
            answer = answer(ex.getRequestURI().getPath(), p);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/config": {
                Map<String, String> top = new LinkedHashMap<>();
                Map<String, String> id = new LinkedHashMap<>();
                config.forEach((k, v) -> (k.startsWith("idConfig.") ? id : top).put(k.replace("idConfig.", ""), v));
                String data = json(top);
                return ok(id.isEmpty() ? data : data.substring(0, data.length() - 1)
                        + (top.isEmpty() ? "" : ",") + "\"idConfig\":" + json(id) + "}");
            }
            case "/register": {
                String name = p.getOrDefault("userName", "");
                if (name.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
                    return fail("账号和密码不能为空");
                }
                if (accounts.containsKey(name)) {
                    return fail("账号已存在");
                }
                return ok(json(account(name, p.get("password"))));
            }
            case "/uniLogin": {
                String uniId = p.getOrDefault("uniId", "");
                if (uniId.isEmpty()) {
                    return fail("uniId不能为空");
                }
                String name = uniIds.computeIfAbsent(uniId,
                        u -> account("u" + nextUserId, UUID.randomUUID().toString()).get("userName"));
                return ok(json(accounts.get(name)));
            }
            case "/token": {
                Map<String, String> a = accounts.get(p.getOrDefault("userName", ""));
                if (a == null || !a.get("password").equals(p.get("password"))) {
                    return fail("账号或密码错误");
                }
                if (!p.getOrDefault("realName", "").isEmpty()) {
                    a.put("realName", p.get("realName"));
                    a.put("idNumber", p.get("idNumber"));
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, a.get("userName"));
                Map<String, String> data = new LinkedHashMap<>();
                data.put("userId", a.get("userId"));
                data.put("userName", a.get("userName"));
                data.put("nickName", a.get("nickName"));
                data.put("token", token);
                return ok(json(data));
            }
            case "/report":
                reports.add(p);
                return ok("{}");
            case "/role":
                roles.add(p);
                return ok("{}");
            case "/order": {
                if (!tokens.containsKey(p.getOrDefault("token", ""))) {
                    return fail("请先登录");
                }
                p.put("orderId", "O" + (orders.size() + 1) + "_" + p.get("cpOrderId"));
                p.put("paid", String.valueOf(paidCpOrders.contains(p.get("cpOrderId"))));
                orders.add(p);
                return ok("{\"orderId\":\"" + esc(p.get("orderId")) + "\",\"paid\":" + p.get("paid") + "}");
            }
            default:
                return fail("unknown path " + path);
        }
    }

    private Map<String, String> account(String name, String password) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("userId", String.valueOf(nextUserId++));
        a.put("userName", name);
        a.put("password", password);
        a.put("nickName", name);
        accounts.put(name, a);
        return a;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> p = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":\"" + esc(msg) + "\"}";
    }

    /** Numbers stay numbers, everything else is a string. */
    private static String json(Map<String, String> m) {
        StringBuilder sb = new StringBuilder("{");
        m.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append('"').append(esc(k)).append("\":")
                .append(v.matches("-?\\d{1,9}") ? v : "\"" + esc(v) + "\""));
        return sb.append('}').toString();
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
