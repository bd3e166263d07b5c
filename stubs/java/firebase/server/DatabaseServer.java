// Stand-in for the Firebase Realtime Database server: keeps a JSON tree in memory and answers
// Firebase's REST protocol on loopback. GET /path.json gives the node (or null);
// GET /path.json?orderBy="child"&equalTo=value gives the children whose child equals the value;
// PUT /path.json sets the node (null removes it). The start takes its port from the system
// property firebase.database.port, default 9000 (the Firebase emulator's database port).
package firebase.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseServer {
    private final HttpServer server;
    private JsonElement root;

    public DatabaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Every request is answered without checking an auth parameter or security rules, unlike the
     * real database.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String answer;
        if (!path.endsWith(".json")) {
            status = 404;
            answer = "{\"error\":\"404 Not Found\"}";
        } else if ("GET".equals(exchange.getRequestMethod())) {
            answer = String.valueOf(read(keys(path), parameters(exchange.getRequestURI().getRawQuery())));
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            JsonElement value = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            write(keys(path), value);
            answer = value.toString();
        } else {
            // POST, PATCH and DELETE end here with 405, though the real database's REST API uses
            // them to push, update and delete.
            status = 405;
            answer = "{\"error\":\"Method not allowed\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.substring(0, path.length() - ".json".length()).split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return parameters;
    }

    private synchronized JsonElement read(List<String> keys, Map<String, String> parameters) {
        JsonElement node = root;
        for (String key : keys) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        String orderBy = parameters.get("orderBy");
        if (orderBy == null) {
            return node;
        }
        // Here orderBy always names a child. The real server also accepts "$key", "$value" and
        // "$priority" and applies startAt, endAt, limitToFirst and limitToLast, which this code
        // ignores.
        String child = JsonParser.parseString(orderBy).getAsString();
        JsonElement equalTo = parameters.containsKey("equalTo")
                ? JsonParser.parseString(parameters.get("equalTo")) : null;
        Map<String, JsonElement> matches = new TreeMap<>();
        if (node != null && node.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : node.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue().isJsonObject()
                        ? entry.getValue().getAsJsonObject().get(child) : null;
                if (equalTo == null || equalTo.equals(value)) {
                    matches.put(entry.getKey(), entry.getValue());
                }
            }
        }
        JsonObject result = new JsonObject();
        matches.forEach(result::add);
        return result;
    }

    private synchronized void write(List<String> keys, JsonElement value) {
        root = set(root, keys, 0, value);
    }

    /** The node with the value set under keys[i..]; null where nothing is left. */
    private static JsonElement set(JsonElement node, List<String> keys, int i, JsonElement value) {
        if (i == keys.size()) {
            return value.isJsonNull() ? null : value;
        }
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        JsonElement child = set(object.get(keys.get(i)), keys, i + 1, value);
        if (child == null) {
            object.remove(keys.get(i));
        } else {
            object.add(keys.get(i), child);
        }
        return object.size() == 0 ? null : object;
    }
}
