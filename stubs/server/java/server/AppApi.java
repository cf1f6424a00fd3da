// Stand-in for the app's own API hosts (api.example, api.healthapp.example, api.service.example, health.example):
// device catalogue, keyword search, bindings and their data sources, the phone's own data source, version check,
// sport data and file upload. Part of StandInServer (register(server) adds its path prefixes). Real state in memory,
// the catalogue from the seed file stubs/server/app/device-catalogue.json. Signed requests carry timestamp_tag and
// sign_tag = md5(k1=v1&...&timestamp_tag=t&key=SECRET) (form posts, in sent order) or the sorted JSON fields (JSON
// posts); a bad or missing sign is refused with success "-1". The secret is the setting miao.app.secret (AppConfig.APP_SECRET).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppApi implements HttpHandler {

    private static final String[] FUNCTION_NAMES = {"", "运动", "睡眠", "血压", "血糖", "温度", "行为监测", "瘦身", "心率", "血氧"};

    public static String appSecret() {
        return System.getProperty("miao.app.secret", "YOUR_APP_SECRET");
    }

    private final JsonArray categories;
    private final JsonArray devices;
    private final JsonArray keywords;
    private final JsonObject version;
    /** userId -> (deviceId -> binding) */
    private final Map<String, Map<String, JsonObject>> bindings = new LinkedHashMap<>();
    /** sport uploads and uploaded files, in arrival order */
    public final List<JsonObject> sportData = Collections.synchronizedList(new ArrayList<JsonObject>());
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

    private static AppApi instance;

    /** The instance serving the running StandInServer (tests read its state). */
    public static AppApi get() {
        return instance;
    }

    public static void register(StandInServer server) {
        instance = new AppApi();
        for (String prefix : new String[]{"/health-api/device/", "/sunhealthy-api/device/", "/health-api/shortkey/",
                "/health-api/version/", "/app-api/upload/", "/app-api/sportdata/", "/app-api/download/"}) {
            server.route(prefix, instance);
        }
    }

    public AppApi() {
        String dir = System.getProperty("standin.dir", "stubs/server");
        try (Reader reader = Files.newBufferedReader(Paths.get(dir, "app", "device-catalogue.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            categories = seed.getAsJsonArray("categories");
            devices = seed.getAsJsonArray("devices");
            keywords = seed.getAsJsonArray("keywords");
            version = seed.getAsJsonObject("version");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (path.startsWith("/app-api/download/")) {
            // the update package named by version.linkUrl
            StandInServer.send(exchange, 200, "application/vnd.android.package-archive", "stand-in package " + name);
            return;
        }
        if (path.startsWith("/app-api/upload/")) {
            reply(exchange, upload(body, type));
            return;
        }
        if (type.contains("json")) {
            JsonObject json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            reply(exchange, sportData(json));
            return;
        }
        LinkedHashMap<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        if (!name.equals("getUserLocalDatasourceState") && !signed(form)) {
            reply(exchange, result("-1", "签名错误"));
            return;
        }
        JsonObject answer;
        switch (name) {
            case "getAllDeviceCata":
                answer = data(categories);
                break;
            case "getDeviceByClass":
                answer = data(byClass(form.get("deviceCataId"), intOf(form.get("page"), 1), intOf(form.get("size"), 20)));
                break;
            case "getAllMKey":
                JsonArray keys = new JsonArray();
                for (JsonElement k : keywords) {
                    JsonObject o = new JsonObject();
                    o.add("keyes", k);
                    keys.add(o);
                }
                answer = data(keys);
                break;
            case "searchDeviceByKeyword":
                answer = data(search(form.get("keyWord")));
                break;
            case "bindNewDevice":
                answer = bind(form);
                break;
            case "getAllBindDevice":
                answer = data(bound(form.get("userId")));
                break;
            case "openBindDevice":
            case "stopBindDevice":
                answer = setSource(form, name.equals("openBindDevice") ? "1" : "0");
                break;
            case "delBindDevice":
                answer = bindingsOf(form.get("userId")).remove(String.valueOf(form.get("deviceId"))) != null
                        ? result("0", "解绑成功") : result("-1", "未绑定该设备");
                break;
            case "getUserLocalDatasourceState":
                answer = result("0", "");
                JsonObject state = new JsonObject();
                state.addProperty("isBindLocalDataSource", String.valueOf(!anySourceOpen(form.get("userId"))));
                answer.add("data", state);
                break;
            case "stopUserAllDevice":
                for (JsonObject binding : bindingsOf(form.get("userId")).values()) {
                    for (JsonElement t : binding.getAsJsonArray("deviceTypes")) {
                        t.getAsJsonObject().addProperty("status", "0");
                    }
                }
                answer = result("0", "已开启本机数据源");
                break;
            case "getNewVersion":
                answer = "Android".equals(form.get("updateClassify")) ? data(one(version)) : result("-1", "未知平台");
                break;
            default:
                StandInServer.send(exchange, 404, "text/plain", "unknown " + path);
                return;
        }
        reply(exchange, answer);
    }

    private JsonArray byClass(String cataId, int page, int size) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement d : devices) {
            if (d.getAsJsonObject().get("deviceCataId").getAsString().equals(cataId)) {
                all.add(withBindNum(d.getAsJsonObject()));
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    private JsonArray search(String keyword) {
        JsonArray out = new JsonArray();
        if (keyword == null || keyword.trim().isEmpty()) {
            return out;
        }
        for (JsonElement e : devices) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("deviceName").getAsString().contains(keyword) || d.get("description").getAsString().contains(keyword)) {
                out.add(withBindNum(d));
            }
        }
        return out;
    }

    private JsonObject withBindNum(JsonObject device) {
        JsonObject copy = device.deepCopy();
        int count = 0;
        for (Map<String, JsonObject> own : bindings.values()) {
            if (own.containsKey(device.get("deviceId").getAsString())) {
                count++;
            }
        }
        copy.addProperty("bindingNum", String.valueOf(count));
        return copy;
    }

    private JsonObject bind(Map<String, String> form) {
        String userId = form.get("userId");
        String deviceId = form.get("deviceId");
        JsonObject device = null;
        for (JsonElement e : devices) {
            if (e.getAsJsonObject().get("deviceId").getAsString().equals(deviceId)) {
                device = e.getAsJsonObject();
            }
        }
        if (userId == null || userId.isEmpty() || device == null) {
            return result("-1", "设备或用户不存在");
        }
        for (Map.Entry<String, Map<String, JsonObject>> other : bindings.entrySet()) {
            JsonObject b = other.getValue().get(deviceId);
            if (!other.getKey().equals(userId) && b != null && b.get("deviceNo").getAsString().equals(form.get("deviceNo"))) {
                return result("-1", "该设备已被其他用户绑定");
            }
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (String key : new String[]{"deviceTitle", "userId", "deviceId", "deviceImg", "deviceSn", "deviceNo", "description"}) {
            binding.addProperty(key, form.get(key) == null ? "" : form.get(key));
        }
        // the data sources are the device's functions; the newest bound device becomes the open source
        JsonArray types = new JsonArray();
        for (String code : device.get("functionTypeDes").getAsString().split(",")) {
            JsonObject t = new JsonObject();
            t.addProperty("deviceType", code);
            t.addProperty("deviceName", FUNCTION_NAMES[intOf(code, 0) % FUNCTION_NAMES.length]);
            t.addProperty("status", "1");
            types.add(t);
        }
        binding.add("deviceTypes", types);
        bindingsOf(userId).put(deviceId, binding);
        return result("0", "绑定成功");
    }

    private JsonArray bound(String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject b : bindingsOf(userId).values()) {
            out.add(b);
        }
        return out;
    }

    private JsonObject setSource(Map<String, String> form, String status) {
        JsonObject binding = bindingsOf(form.get("userId")).get(String.valueOf(form.get("deviceId")));
        if (binding == null) {
            return result("-1", "未绑定该设备");
        }
        for (JsonElement t : binding.getAsJsonArray("deviceTypes")) {
            if (t.getAsJsonObject().get("deviceType").getAsString().equals(form.get("deviceType"))) {
                t.getAsJsonObject().addProperty("status", status);
                return result("0", "1".equals(status) ? "数据源已开启" : "数据源已关闭");
            }
        }
        return result("-1", "没有该数据源");
    }

    /** The phone is the data source only while no bound device's source is open. */
    private boolean anySourceOpen(String userId) {
        for (JsonObject b : bindingsOf(userId).values()) {
            for (JsonElement t : b.getAsJsonArray("deviceTypes")) {
                if ("1".equals(t.getAsJsonObject().get("status").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private Map<String, JsonObject> bindingsOf(String userId) {
        Map<String, JsonObject> own = bindings.get(String.valueOf(userId));
        if (own == null) {
            own = new LinkedHashMap<>();
            bindings.put(String.valueOf(userId), own);
        }
        return own;
    }

    private JsonObject sportData(JsonObject json) {
        List<String> keys = new ArrayList<>(json.keySet());
        keys.remove("sign_tag");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('=').append(json.get(key).getAsString()).append('&');
        }
        if (!json.has("sign_tag") || !md5(sb.append("key=").append(appSecret()).toString()).equals(json.get("sign_tag").getAsString())) {
            return result("-1", "签名错误");
        }
        if (intOf(json.has("steps") ? json.get("steps").getAsString() : null, -1) < 0) {
            return result("-1", "步数错误");
        }
        sportData.add(json);
        return result("0", "上传成功");
    }

    /** multipart/form-data with one "file" part; the reply's data is the stored file's address */
    private JsonObject upload(byte[] body, String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return result("-1", "没有文件");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("name=\"file\"")) {
                String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                String stored = "upload-" + (files.size() + 1) + ".png";
                files.put(stored, content.getBytes(StandardCharsets.ISO_8859_1));
                JsonObject answer = result("0", "");
                answer.addProperty("data", "https://service.example/files/" + stored);
                return answer;
            }
        }
        return result("-1", "没有文件");
    }

    private static boolean signed(LinkedHashMap<String, String> form) {
        String sign = form.get("sign_tag");
        String timestamp = form.get("timestamp_tag");
        if (sign == null || timestamp == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getKey().equals("sign_tag") && !e.getKey().equals("timestamp_tag")) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("timestamp_tag=").append(timestamp).append("&key=").append(appSecret());
        return md5(sb.toString()).equals(sign);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static LinkedHashMap<String, String> parseForm(String body) throws IOException {
        LinkedHashMap<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static JsonObject result(String success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject data(JsonArray array) {
        JsonObject o = result("0", "");
        o.add("data", array);
        return o;
    }

    private static JsonArray one(JsonObject item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        StandInServer.send(exchange, 200, "application/json", answer.toString());
    }
}
