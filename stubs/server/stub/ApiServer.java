package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the app's video API server (which can't be had here), serving stubs/catalogue.json
 * on 127.0.0.1. POST with a JSON body; replies {"code":0,"msg":"","data":...}, code 404 for an
 * unknown id, channel or path. Lists carry no url: the app fetches it per play with video/url.
 */
public class ApiServer {
    private static final int PAGE = 4;
    /** Where a video's media stands: MEDIA + id + ".mp4". */
    private static final String MEDIA = "http://localhost/media/";
    private final HttpServer server;
    private final JsonObject catalogue;
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<String, Integer> cursors = new HashMap<>();

    private ApiServer(HttpServer server, JsonObject catalogue) {
        this.server = server;
        this.catalogue = catalogue;
        for (JsonElement e : catalogue.getAsJsonArray("videos")) videos.add(e.getAsJsonObject());
    }

    /** Port 0 picks a free port; the catalogue is read relative to the working directory. */
    public static ApiServer start(int port) throws IOException {
        JsonObject catalogue;
        try (Reader r = new InputStreamReader(new FileInputStream("stubs/catalogue.json"), StandardCharsets.UTF_8)) {
            catalogue = new JsonParser().parse(r).getAsJsonObject();
        }
        ApiServer api = new ApiServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), catalogue);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> mediaUrls() {
        List<String> urls = new ArrayList<>();
        for (JsonObject v : videos) urls.add(MEDIA + str(v, "id") + ".mp4");
        return urls;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject body = new JsonObject();
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement e = new JsonParser().parse(r);
            if (e.isJsonObject()) body = e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // a malformed body counts as empty
        }
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        JsonObject video = null;
        for (JsonObject v : videos) if (str(v, "id").equals(str(body, "id"))) video = v;
        String channel = path.equals("videos") ? str(body, "channel_id") : video == null ? "" : str(video, "channel");
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject v : videos) if (v != video && (path.equals("video/list") || str(v, "channel").equals(channel))) others.add(v);
        JsonElement data = null;
        if (path.equals("tabs")) {
            data = catalogue.get("tabs");
        } else if (path.equals("videos") && !others.isEmpty()) {
            // load_type 2 or 1: the first page (cursor reset); 0: the next page
            int pg = num(body, "load_type") == 0 ? cursors.getOrDefault(channel, 0) : 0;
            cursors.put(channel, pg + 1);
            data = page(others, pg * PAGE, PAGE);
        } else if (video != null && path.equals("video/list")) {
            data = page(others, (Math.max(num(body, "pg"), 1) - 1) * PAGE, PAGE);
        } else if (video != null && path.equals("video/relations")) {
            data = page(others, 0, others.size());
        } else if (video != null && path.equals("video/url")) {
            data = new JsonPrimitive(MEDIA + str(video, "id") + ".mp4");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", data == null ? 404 : 0);
        reply.addProperty("msg", data == null ? "not found: " + path + " " + body : "");
        reply.add("data", data);
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** list[from, from + n) */
    private static JsonArray page(List<JsonObject> list, int from, int n) {
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(from + n, list.size()); i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    /** Lenient: 2, 2.0 and "2" alike; missing is 0. */
    private static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? (int) e.getAsDouble() : 0;
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stub serving stubs/catalogue.json at " + api.baseUrl());
    }
}
