// STAND-IN, not the real backend. The player's screen-management backend (PostgREST RPCs under
// /rest/v1/rpc and edge functions under /functions/v1) commands many screens and is not rebuilt here.
// This small program answers the calls of app.supabase.SupabaseApi from memory on 127.0.0.1,
// stands in for the weather forecast service too (GET /v1/forecast, from the operator's values),
// serves asset files from a folder by plain GET under /storage/v1/object/public/, and has an
// operator side: Java methods for tests, and the same as /operator/* paths for runs (README).
// Start: java -cp <gson jar> stubs/backend/BackendStandIn.java [port] [assets folder]
// The port is the argument, else the system property backend.port, else 54321; the folder is the
// second argument, else backend.assets, else stubs/backend/assets.
package backend;

import com.google.gson.Gson;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public final class BackendStandIn {
    private static final String ASSETS_PATH = "/storage/v1/object/public/";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final List<String> ACK_DONE = List.of("acknowledged", "executed", "failed", "expired");

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final HttpServer server;
    private final File assets;
    /** Pairing code to {code, status, fingerprint, screen_id, screen_code, screen_name}. */
    private final Map<String, JsonObject> pairings = new LinkedHashMap<>();
    private final Map<String, JsonObject> manifests = new HashMap<>();
    private final Map<String, String> layouts = new HashMap<>();
    private final Map<String, String> walls = new HashMap<>();
    private final Map<String, List<JsonObject>> commands = new HashMap<>();
    /** The app release offered to every screen {version_code, version_name, apk_url, checksum, ...}, or null. */
    private JsonObject update;
    /** The weather forecast service's answer (FetchWeatherJob reads current and daily), as the operator set it. */
    private JsonObject weather;
    /** Request bodies by kind: pairings, heartbeats, acks, logs, pops, screenshots. */
    private final Map<String, List<JsonObject>> received = new HashMap<>();

    private BackendStandIn(int port, File assets) throws IOException {
        this.assets = assets;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a stand-in on 127.0.0.1; port 0 takes a free port. */
    public static BackendStandIn start(int port, File assets) throws IOException {
        return new BackendStandIn(port, assets);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 54321);
        File assets = new File(args.length > 1 ? args[1] : System.getProperty("backend.assets", "stubs/backend/assets"));
        BackendStandIn standIn = start(port, assets);
        System.out.println("Backend stand-in at " + standIn.url() + ", assets from " + assets.getAbsolutePath());
    }

    /** The base URL to give SupabaseApi (system property supabase.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ── Operator side ──

    public synchronized void pair(String code, String screenId, String screenCode, String screenName) {
        JsonObject pairing = pairings.get(code);
        if (pairing == null) throw new IllegalArgumentException("unknown code " + code);
        pairing.addProperty("status", "paired");
        pairing.addProperty("screen_id", screenId);
        pairing.addProperty("screen_code", screenCode);
        pairing.addProperty("screen_name", screenName);
    }

    /** Expires a pairing code: the app's next check of it answers "expired". */
    public synchronized void expire(String code) {
        pairings.remove(code);
    }

    public synchronized void publishManifest(String screenCode, String json) {
        manifests.put(screenCode, JsonParser.parseString(json).getAsJsonObject());
    }

    public synchronized void publishLayout(String screenId, String json) {
        layouts.put(screenId, json);
    }

    /** The wall info is a JSON array, as the backend answers it. */
    public synchronized void publishWall(String screenId, String json) {
        walls.put(screenId, json);
    }

    /** Queues a command {id, type, payload, created_at, expires_at} for a screen code. */
    public synchronized void queueCommand(String screenCode, String json) {
        commands.computeIfAbsent(screenCode, k -> new ArrayList<>()).add(JsonParser.parseString(json).getAsJsonObject());
    }

    /** Offers an app release; its apk_url may point at a file served from the assets folder. */
    public synchronized void publishUpdate(String json) {
        update = JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Sets the weather that /v1/forecast answers for every place: temperature, feels_like and
     * wind_speed, humidity and weather_code, is_day, and the day's temp_min and temp_max.
     */
    public synchronized void publishWeather(String json) {
        JsonObject values = JsonParser.parseString(json).getAsJsonObject();
        JsonObject current = new JsonObject();
        current.add("temperature_2m", values.get("temperature"));
        current.add("apparent_temperature", values.get("feels_like"));
        current.add("relative_humidity_2m", values.get("humidity"));
        current.add("wind_speed_10m", values.get("wind_speed"));
        current.add("weather_code", values.get("weather_code"));
        current.addProperty("is_day", values.get("is_day").getAsBoolean() ? 1 : 0);
        JsonObject daily = new JsonObject();
        daily.add("temperature_2m_min", gson.toJsonTree(List.of(values.get("temp_min"))));
        daily.add("temperature_2m_max", gson.toJsonTree(List.of(values.get("temp_max"))));
        weather = new JsonObject();
        weather.add("current", current);
        weather.add("daily", daily);
    }

    public synchronized List<JsonObject> received(String kind) {
        return new ArrayList<>(received.getOrDefault(kind, List.of()));
    }

    // ── Backend side ──

    private synchronized String rpc(String name, JsonObject body) {
        switch (name) {
            case "player_request_pairing": {
                record("pairings", body);
                String fingerprint = text(body, "p_device_fingerprint");
                for (JsonObject pairing : pairings.values()) {
                    if ("paired".equals(text(pairing, "status")) && fingerprint.equals(text(pairing, "fingerprint"))) {
                        return gson.toJson(pairing);
                    }
                }
                String code;
                do {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < 6; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                    code = sb.toString();
                } while (pairings.containsKey(code));
                JsonObject pairing = new JsonObject();
                pairing.addProperty("code", code);
                pairing.addProperty("status", "pending");
                pairing.addProperty("fingerprint", fingerprint);
                pairings.put(code, pairing);
                return gson.toJson(pairing);
            }
            case "player_check_pairing": {
                JsonObject pairing = pairings.get(text(body, "p_code"));
                return pairing != null ? gson.toJson(pairing) : "{\"status\":\"expired\"}";
            }
            case "player_get_manifest": {
                String screenCode = text(body, "p_screen_code");
                JsonObject manifest = manifests.get(screenCode);
                if (manifest == null) return "null";
                JsonObject answer = manifest.deepCopy();
                answer.add("commands", gson.toJsonTree(commands.getOrDefault(screenCode, List.of())));
                return gson.toJson(answer);
            }
            case "get_screen_layout":
                return layouts.getOrDefault(text(body, "p_screen_id"), "[]");
            case "get_screen_wall_info":
                return walls.getOrDefault(text(body, "p_screen_id"), "[]");
            case "player_heartbeat_v3": {
                record("heartbeats", body);
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.addProperty("server_time", utc.format(new Date()));
                answer.addProperty("has_pending_commands", !commands.getOrDefault(text(body, "p_screen_code"), List.of()).isEmpty());
                return gson.toJson(answer);
            }
            case "player_ack_command": {
                record("acks", body);
                if (ACK_DONE.contains(text(body, "p_status"))) {
                    String id = text(body, "p_command_id");
                    for (Map.Entry<String, List<JsonObject>> queue : commands.entrySet()) {
                        // A screen that takes its unenroll command is unpaired: its device asks for a new code.
                        if (queue.getValue().stream().anyMatch(c -> id.equals(text(c, "id")) && "unenroll".equals(text(c, "type")))) {
                            pairings.values().removeIf(p -> queue.getKey().equals(text(p, "screen_code")));
                        }
                        queue.getValue().removeIf(c -> id.equals(text(c, "id")));
                    }
                }
                return "{\"success\":true}";
            }
            case "player-upload-logs":
                record("logs", body);
                return "{\"success\":true}";
            case "player-report-pop":
                record("pops", body);
                return "{\"success\":true}";
            case "player-upload-screenshot":
                record("screenshots", body);
                return "{\"success\":true}";
            case "player_check_update":
                return update != null ? gson.toJson(update) : "null";
            default:
                return null;
        }
    }

    private String operator(String what, Map<String, String> q, String body) {
        switch (what) {
            case "pair": pair(q.get("code"), q.get("screen_id"), q.get("screen_code"), q.get("screen_name")); break;
            case "expire": expire(q.get("code")); break;
            case "manifest": publishManifest(q.get("screen_code"), body); break;
            case "layout": publishLayout(q.get("screen_id"), body); break;
            case "wall": publishWall(q.get("screen_id"), body); break;
            case "weather": publishWeather(body); break;
            case "command": queueCommand(q.get("screen_code"), body); break;
            case "update": publishUpdate(body); break;
            case "received":
                synchronized (this) {
                    return gson.toJson(q.containsKey("kind") ? received(q.get("kind")) : received);
                }
            default: return null;
        }
        return "{\"success\":true}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = null;
        int status = 200;
        try {
            if (path.startsWith(ASSETS_PATH) && "GET".equals(exchange.getRequestMethod())) {
                File file = new File(assets, path.substring(ASSETS_PATH.length()));
                if (file.getCanonicalPath().startsWith(assets.getCanonicalPath() + File.separator) && file.isFile()) {
                    answer = Files.readAllBytes(file.toPath());
                }
            } else if (path.equals("/v1/forecast") && "GET".equals(exchange.getRequestMethod())) {
                synchronized (this) {
                    if (weather != null) answer = gson.toJson(weather).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                String text = null;
                if (path.startsWith("/rest/v1/rpc/") || path.startsWith("/functions/v1/")) {
                    JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
                    text = rpc(path.substring(path.lastIndexOf('/') + 1), json.getAsJsonObject());
                } else if (path.startsWith("/operator/")) {
                    text = operator(path.substring("/operator/".length()), query(exchange.getRequestURI().getRawQuery()), body);
                }
                if (text != null) answer = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = 400; // a body or an operator call it cannot read
        }
        if (status == 200 && answer == null) status = 404;
        if (status != 200) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            if (!path.startsWith(ASSETS_PATH)) exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private void record(String kind, JsonObject body) {
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(body);
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }
}
