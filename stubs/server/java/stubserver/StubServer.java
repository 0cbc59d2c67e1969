/*
 * Stand-in for the app's backend, which can't be had here: a small working server on the JDK's
 * built-in HTTP server, serving what the app calls from the data files in stubs/server/data.
 *
 * Start: mvn -q test-compile exec:java -Dexec.args="8080"
 * (arguments: port [data folder]).
 *
 * POST api/... takes the form field "data" (one JSON text) and answers {"status":1|0,"msg":..,"data":..}.
 * GET serves the data folder's files; in a .json file "{root}" stands for this server's own address.
 * Every request is kept in {@link #received} and printed as one line: its path, then its data or query.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    private final HttpServer server;
    private final File dataDir;
    /** tokens handed out by login and not yet logged out */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** every request that arrived: its path, then its data or query */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        new StubServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data")).start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String text = form.startsWith("data=") ? URLDecoder.decode(form.substring(5), "UTF-8") : "{}";
                JsonObject data = new JsonParser().parse(text).getAsJsonObject();
                arrived(path + " " + data);
                JsonObject reply = api(path, data, exchange);
                if (reply == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            arrived(path + " " + exchange.getRequestURI().getRawQuery());
            File file = new File(dataDir, path);
            if (path.contains("..") || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String name = file.getName();
            if (name.endsWith(".json")) {
                String root = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                bytes = new String(bytes, StandardCharsets.UTF_8).replace("{root}", root).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, contentType(name), bytes);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void arrived(String line) {
        received.add(line);
        System.out.println(line);
    }

    private JsonObject api(String path, JsonObject data, HttpExchange exchange) throws IOException {
        switch (path) {
            case "/api/index/banner":
                return ok("banner", load("banner.json"));
            case "/api/product/list":
                return ok("product", page(data));
            case "/api/site/login":
                for (JsonElement user : load("users.json")) {
                    JsonObject u = user.getAsJsonObject();
                    if (u.get("phone").equals(data.get("phone")) && u.get("password").equals(data.get("password"))) {
                        String token = UUID.randomUUID().toString();
                        tokens.add(token);
                        return ok("token", token);
                    }
                }
                return fail("手机号或密码错误");
            case "/api/site/logout":
                tokens.remove(string(data, "token"));
                return ok(null, null);
            case "/api/center/comment":
                // the comment itself is kept in received
                return tokens.contains(string(data, "token")) ? ok(null, null) : fail("请先登录");
            case "/api/power/real-ip":
                return ok("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
            case "/api/static/url-log":
            case "/api/static/request":
            case "/api/static/log":
            case "/api/product/productmonitor":
                return ok(null, null);
            default:
                return null;
        }
    }

    /** the products of the asked type, the asked page of the asked size */
    private JsonArray page(JsonObject data) throws IOException {
        String type = string(data, "type");
        int page = data.get("page").getAsInt();
        int size = data.get("pagesize").getAsInt();
        JsonArray matching = new JsonArray();
        for (JsonElement product : load("products.json")) {
            if (product.getAsJsonObject().get("type").getAsString().equals(type)) {
                matching.add(product);
            }
        }
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, matching.size()); i++) {
            result.add(matching.get(i));
        }
        return result;
    }

    private JsonArray load(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text).getAsJsonArray();
    }

    private static String string(JsonObject data, String key) {
        JsonElement value = data.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(String key, Object value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 1);
        reply.addProperty("msg", "ok");
        JsonObject body = new JsonObject();
        if (value instanceof JsonElement) {
            body.add(key, (JsonElement) value);
        } else if (value != null) {
            body.addProperty(key, value.toString());
        }
        reply.add("data", body);
        return reply;
    }

    private static JsonObject fail(String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/vnd.android.package-archive";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
