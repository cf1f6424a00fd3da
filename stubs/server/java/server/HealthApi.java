// Stand-in for the health SDK's server API (cn.jalvovio, paths under /miao/, see ApiUrls), part of StandInServer.
// Real state in memory: apps (one app id/secret pair, a setting), users (uid -> open_id, a new access_token at each
// register), the device catalogue (seed file stubs/server/health/catalogue.json), bindings and readings.
// Checks kept real: unknown open_appid or bad sign -> status 401; missing/wrong open_id/access_token -> 403
// (all but register); a bind of a device bound to another user -> data {}.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HealthApi implements HttpHandler {
    /** The app id/secret pair the server knows (settings miao.app.id / miao.app.secret). */
    public static String appId() {
        return System.getProperty("miao.app.id", "stand-in-app");
    }

    public static String appSecret() {
        return System.getProperty("miao.app.secret", "stand-in-secret");
    }

    /** reading types: functional_id, path name, fields */
    private static final Object[][] TYPES = {
            {1, "sport", new String[]{"steps", "distance", "calories", "date_time"}},
            {2, "sleep", new String[]{"duration", "effect_duration", "deep_time", "light_time", "date_time"}},
            {3, "pressure", new String[]{"high_press", "low_press", "heart_rate"}},
            {4, "glucose", new String[]{"glucose_value", "level"}},
            {5, "temperature", new String[]{"temperature", "level"}},
            {7, "slimming", new String[]{"weight", "bmi", "fat_ratio", "muscle", "bone_mass", "metabolism", "moisture", "fat_scale", "operationType"}},
            {8, "heart", new String[]{"heart_rate"}},
            {9, "spo2", new String[]{"blood_oxygen", "heart_rate"}},
    };

    private final Map<String, String> openIds = new HashMap<>();      // uid -> open_id
    private final Map<String, String> tokens = new HashMap<>();       // open_id -> access_token
    private final Map<String, String> bindings = new LinkedHashMap<>(); // device_sn|device_no -> open_id
    private final List<JsonObject> readings = new ArrayList<>();       // each with open_id, functional_id, fields
    private final JsonArray catalogue;
    private final JsonArray types;
    private int userCount;
    private long tokenCount;

    public HealthApi() {
        String dir = System.getProperty("standin.dir", "stubs/server");
        try (Reader reader = Files.newBufferedReader(Paths.get(dir, "health", "catalogue.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            catalogue = seed.getAsJsonArray("devices");
            types = seed.getAsJsonArray("types");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/miao/".length());
        if (path.equals("h5/device")) {
            page(exchange, query(exchange.getRequestURI().getRawQuery()));
            return;
        }
        Map<String, String> p = params(exchange);
        JsonObject reply;
        synchronized (this) {
            reply = answer(path, p);
        }
        StandInServer.send(exchange, 200, "application/json", reply.toString());
    }

    private JsonObject answer(String path, Map<String, String> p) {
        if (!appId().equals(p.get("open_appid")) || !sign(p).equals(p.get("sign"))) {
            return status(401, "unknown app or bad sign");
        }
        if (path.equals("user/register")) {
            return register(p.get("uid"));
        }
        String openId = p.get("open_id");
        if (openId == null || !tokens.containsKey(openId) || !tokens.get(openId).equals(p.get("access_token"))) {
            return status(403, "invalid user token");
        }
        switch (path) {
            case "device/types":
                return ok(types);
            case "device/list":
                return ok(page(filter(p.get("ctype_id"), null), p));
            case "device/search":
                return ok(filter(null, p.get("keyword")));
            case "device/detail": {
                JsonObject d = device("device_id", p.get("device_id"));
                return d == null ? status(404, "no such device") : ok(d);
            }
            case "user/devices":
                return ok(page(userDevices(openId), p));
            case "device/check": {
                String owner = bindings.get(key(p));
                JsonObject data = new JsonObject();
                data.addProperty("status", owner == null ? 1 : owner.equals(openId) ? 3 : 2);
                return ok(data);
            }
            case "device/bind": {
                if (device("device_sn", p.get("device_sn")) == null) {
                    return status(404, "no such device");
                }
                String owner = bindings.get(key(p));
                JsonObject data = new JsonObject();
                if (owner == null || owner.equals(openId)) {
                    bindings.put(key(p), openId);
                    data.addProperty("device_no", p.get("device_no"));
                }
                return ok(data);
            }
            case "device/unbind": {
                JsonObject data = new JsonObject();
                data.addProperty("status", openId.equals(bindings.get(key(p))) && bindings.remove(key(p)) != null ? 1 : 0);
                return ok(data);
            }
            case "device/unbindAll": {
                int before = bindings.size();
                bindings.values().removeIf(openId::equals);
                JsonObject data = new JsonObject();
                data.addProperty("summary_rst", before - bindings.size());
                return ok(data);
            }
            default:
        }
        for (Object[] type : TYPES) {
            if (path.equals("upload/" + type[1])) {
                return upload(openId, (int) type[0], (String[]) type[2], p);
            }
            if (path.equals("data/" + type[1])) {
                JsonArray list = query(openId, (int) type[0], p);
                if ((int) type[0] != 8) {
                    return ok(list);
                }
                JsonObject nested = new JsonObject();
                nested.add("data", list);
                return ok(nested);
            }
        }
        if (path.equals("data/all")) {
            return ok(all(openId, p));
        }
        return status(404, "no such api: " + path);
    }

    private JsonObject register(String uid) {
        if (uid == null || uid.isEmpty()) {
            return status(400, "uid missing");
        }
        String openId = openIds.computeIfAbsent(uid, u -> "oid" + (++userCount));
        String token = md5(openId + ":" + (++tokenCount) + ":" + System.nanoTime());
        tokens.put(openId, token);
        JsonObject data = new JsonObject();
        data.addProperty("open_id", openId);
        data.addProperty("access_token", token);
        return ok(data);
    }

    private JsonObject upload(String openId, int functionalId, String[] fields, Map<String, String> p) {
        String deviceSn = p.get("device_sn");
        // device_no arrives URL-encoded once
        String deviceNo = p.get("device_no") == null ? "" : URLDecoder.decode(p.get("device_no"), StandardCharsets.UTF_8);
        long now = System.currentTimeMillis();
        if (functionalId == 8) {
            JsonArray heart = JsonParser.parseString(p.getOrDefault("heart", "[]")).getAsJsonArray();
            for (JsonElement e : heart) {
                JsonObject r = reading(openId, 8, deviceSn, deviceNo, e.getAsJsonObject().get("time").getAsLong());
                r.add("heart_rate", e.getAsJsonObject().get("value"));
                readings.add(r);
            }
            return ok(new JsonObject());
        }
        long measureTime = p.containsKey("measure_time") ? Long.parseLong(p.get("measure_time")) : now;
        if (functionalId == 1) {
            // one sport record per device and day
            readings.removeIf(r -> r.get("functional_id").getAsInt() == 1 && r.get("open_id").getAsString().equals(openId)
                    && r.get("device_sn").getAsString().equals(String.valueOf(deviceSn))
                    && r.get("device_no").getAsString().equals(deviceNo)
                    && r.get("date_time").getAsString().equals(p.get("date_time")));
        }
        JsonObject r = reading(openId, functionalId, deviceSn, deviceNo, measureTime);
        for (String f : fields) {
            String v = p.get(f);
            if (v != null) {
                r.add(f, f.equals("date_time") ? new JsonPrimitive(v) : number(v));
            }
        }
        if ((functionalId == 1 || functionalId == 2) && !r.has("date_time")) {
            r.addProperty("date_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(measureTime)));
        }
        if (functionalId == 4) {
            double g = r.get("glucose_value").getAsDouble();
            r.addProperty("level", g < 3.9 ? 1 : g <= 6.1 ? 2 : 3);
        } else if (functionalId == 5) {
            r.addProperty("level", r.get("temperature").getAsDouble() < 37.3 ? 0 : 1);
        }
        readings.add(r);
        return ok(new JsonObject());
    }

    private static JsonPrimitive number(String v) {
        try {
            return new JsonPrimitive(Long.parseLong(v));
        } catch (NumberFormatException e) {
            return new JsonPrimitive(Double.parseDouble(v));
        }
    }

    private JsonObject reading(String openId, int functionalId, String deviceSn, String deviceNo, long measureTime) {
        JsonObject r = new JsonObject();
        r.addProperty("open_id", openId);
        r.addProperty("functional_id", functionalId);
        r.addProperty("device_sn", String.valueOf(deviceSn));
        r.addProperty("device_no", deviceNo);
        JsonObject d = device("device_sn", deviceSn);
        r.addProperty("data_source", d == null ? "" : d.get("device_name").getAsString());
        r.addProperty("open_profile_id", 0);
        r.addProperty("measure_time", measureTime);
        return r;
    }

    private List<JsonObject> matching(String openId, int functionalId, Map<String, String> p) {
        long start = Long.parseLong(p.getOrDefault("start_time", "0"));
        long end = Long.parseLong(p.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : readings) {
            long t = r.get("measure_time").getAsLong();
            if (r.get("open_id").getAsString().equals(openId)
                    && (functionalId == 0 || r.get("functional_id").getAsInt() == functionalId)
                    && matches(p.get("device_sn"), r.get("device_sn").getAsString())
                    && matches(p.get("device_no"), r.get("device_no").getAsString())
                    && t >= start && t <= end) {
                out.add(r);
            }
        }
        return out;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private JsonArray query(String openId, int functionalId, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonObject r : matching(openId, functionalId, p)) {
            JsonObject copy = r.deepCopy();
            copy.remove("open_id");
            copy.remove("functional_id");
            list.add(copy);
        }
        return list;
    }

    private JsonArray all(String openId, Map<String, String> p) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject r : matching(openId, 0, p)) {
            String k = r.get("device_sn").getAsString() + "|" + r.get("device_no").getAsString();
            JsonObject g = groups.get(k);
            if (g == null) {
                g = new JsonObject();
                g.add("device_sn", r.get("device_sn"));
                g.add("device_no", r.get("device_no"));
                g.add("data_source", r.get("data_source"));
                g.add("data", new JsonArray());
                groups.put(k, g);
            }
            JsonObject copy = r.deepCopy();
            copy.remove("open_id");
            g.getAsJsonArray("data").add(copy);
        }
        JsonArray out = new JsonArray();
        groups.values().forEach(out::add);
        return out;
    }

    private JsonArray filter(String ctypeId, String keyword) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue) {
            JsonObject d = withBindnum(e.getAsJsonObject());
            if ((ctypeId == null || ctypeId.equals("0") || ctypeId.equals(d.get("ctype_id").getAsString()))
                    && (keyword == null || d.get("device_name").getAsString().contains(keyword))) {
                out.add(d);
            }
        }
        return out;
    }

    private JsonObject withBindnum(JsonObject device) {
        JsonObject d = device.deepCopy();
        int n = 0;
        for (String k : bindings.keySet()) {
            if (k.startsWith(d.get("device_sn").getAsString() + "|")) {
                n++;
            }
        }
        d.addProperty("bindnum", n);
        return d;
    }

    private JsonArray userDevices(String openId) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, String> b : bindings.entrySet()) {
            if (b.getValue().equals(openId)) {
                String[] k = b.getKey().split("\\|", 2);
                JsonObject d = withBindnum(device("device_sn", k[0]));
                d.addProperty("device_no", k[1]);
                out.add(d);
            }
        }
        return out;
    }

    private static JsonObject page(JsonArray all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("page_size", "0"));
        int no = Math.max(1, Integer.parseInt(p.getOrDefault("page_no", "1")));
        if (size <= 0) {
            size = Math.max(1, all.size());
        }
        JsonArray data = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) {
            data.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
        page.addProperty("page_no", no);
        page.addProperty("page_size", size);
        page.addProperty("total", all.size());
        page.addProperty("total_page", (all.size() + size - 1) / size);
        return page;
    }

    private JsonObject device(String field, String value) {
        for (JsonElement e : catalogue) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String key(Map<String, String> p) {
        return p.get("device_sn") + "|" + p.get("device_no");
    }

    /** The device page: the device, the caller's binding and last readings. */
    private void page(HttpExchange exchange, Map<String, String> p) throws IOException {
        StringBuilder html = new StringBuilder("<html><body>");
        synchronized (this) {
            JsonObject d = device("device_sn", p.get("device_sn"));
            String openId = p.get("open_id");
            if (!appId().equals(p.get("open_appid")) || openId == null || !p.getOrDefault("access_token", "").equals(tokens.get(openId))) {
                StandInServer.send(exchange, 403, "text/html", "<html><body>403</body></html>");
                return;
            }
            if (d == null) {
                StandInServer.send(exchange, 404, "text/html", "<html><body>404</body></html>");
                return;
            }
            html.append("<h1>").append(d.get("device_name").getAsString()).append("</h1><p>")
                    .append(d.get("device_des").getAsString()).append("</p><ul>");
            for (Map.Entry<String, String> b : bindings.entrySet()) {
                if (b.getValue().equals(openId) && b.getKey().startsWith(p.get("device_sn") + "|")) {
                    html.append("<li>bound: ").append(b.getKey().substring(b.getKey().indexOf('|') + 1)).append("</li>");
                }
            }
            html.append("</ul><ol>");
            List<JsonObject> mine = matching(openId, 0, Collections.singletonMap("device_sn", p.get("device_sn")));
            for (int i = Math.max(0, mine.size() - 5); i < mine.size(); i++) {
                html.append("<li>").append(mine.get(i)).append("</li>");
            }
        }
        html.append("</ol></body></html>");
        StandInServer.send(exchange, 200, "text/html", html.toString());
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = status(200, "ok");
        o.add("data", data);
        return o;
    }

    private static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    /** lowercase md5 of the sorted k=v pairs (sign left out) joined by &, then &key=<appSecret> */
    static String sign(Map<String, String> p) {
        List<String> keys = new ArrayList<>(p.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(p.get(k));
        }
        return md5(sb.append("&key=").append(appSecret()).toString());
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query string, then a JSON body (values as their JSON text; strings bare) or a form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody()).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) {
                    p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else if (!body.isEmpty()) {
            p.putAll(query(body));
        }
        return p;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
