/*
 * Stand-in for the campus server behind Urls.SERVER_URL, which can't be had here: a small HTTP
 * server on a loopback port that answers common/getUnitReqPath, common/checkVersion and the APK
 * download from the data file beside it (campus-data.json), computing each answer from the
 * request and that data.
 */
package campus;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class CampusServer {
    public static final String CONTEXT = "/edumanage/";

    private final File dataDir;
    private final JsonObject data;
    private final HttpServer server;

    /**
     * Reads dataDir/campus-data.json and listens on a free loopback port.
     */
    public CampusServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        String json = new String(Files.readAllBytes(new File(dataDir, "campus-data.json").toPath()), StandardCharsets.UTF_8);
        data = new Gson().fromJson(json, JsonObject.class);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(CONTEXT + "common/getUnitReqPath", exchange -> send(exchange, 200, unitReqPath(query(exchange))));
        server.createContext(CONTEXT + "common/checkVersion", exchange -> send(exchange, 200, checkVersion(exchange, query(exchange))));
        server.createContext(CONTEXT + "common/download/", this::download);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject unitReqPath(Map<String, String> query) {
        String code = query.get("code");
        JsonObject answer = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("units")) {
            JsonObject unit = element.getAsJsonObject();
            if (code != null && unit.get("code").getAsString().equalsIgnoreCase(code.trim())) {
                answer.addProperty("result", true);
                answer.addProperty("msg", "查询成功");
                answer.add("data", unit);
                answer.addProperty("baseFileUrl", data.get("baseFileUrl").getAsString());
                return answer;
            }
        }
        answer.addProperty("result", false);
        answer.addProperty("msg", code == null || code.trim().isEmpty() ? "校验码不能为空" : "校验码 " + code + " 不存在");
        return answer;
    }

    private JsonObject checkVersion(HttpExchange exchange, Map<String, String> query) {
        JsonObject app = data.getAsJsonObject("app");
        String newest = app.get("version").getAsString();
        JsonObject answer = new JsonObject();
        if (compareVersions(newest, query.get("appVersion")) <= 0) {
            answer.addProperty("result", false);
            answer.addProperty("msg", "已是最新版本");
            return answer;
        }
        JsonObject update = new JsonObject();
        update.addProperty("version", newest);
        update.addProperty("isForced", app.get("isForced").getAsInt());
        update.addProperty("downUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + CONTEXT
                + "common/download/" + app.get("apk").getAsString());
        answer.addProperty("result", true);
        answer.addProperty("msg", "发现新版本 " + newest + "：" + app.get("notes").getAsString());
        answer.add("app", update);
        return answer;
    }

    /**
     * Compares dotted versions part by part as numbers; a missing version is the oldest.
     */
    static int compareVersions(String a, String b) {
        if (b == null || b.isEmpty()) return 1;
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return 0;
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring((CONTEXT + "common/download/").length());
        File file = new File(dataDir, data.getAsJsonObject("app").get("apk").getAsString());
        if (!name.equals(file.getName()) || !file.isFile()) {
            send(exchange, 404, error("文件不存在"));
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject error(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            query.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
