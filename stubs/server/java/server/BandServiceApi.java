// Stand-in for the band SDK's hosts (com.cysavia, https://api.band.example:9091, paths under /plugins/ and
// /firmware/), part of StandInServer.
// - healthmanage/bluetoothsdkauth: the SDK licence check; it always refuses, in the SDK's own terms: a 200 answer
//   whose "info" (licence expiry, seconds) has already passed.
// - ictService/getmultfirmware: compares the band's module versions with the seed stubs/server/band/firmware.json
//   and lists the newer firmware files (code "0"); a body it can't read gets code "1".
// - /firmware/<file>: the firmware image (made from the seed entry: its file name repeated to 1 KiB).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BandServiceApi implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/bluetoothsdkauth")) {
            long expired = System.currentTimeMillis() / 1000 - 1;
            StandInServer.send(exchange, 200, "application/json", "{\"info\":\"" + expired + "\"}");
        } else if (path.endsWith("/getmultfirmware")) {
            StandInServer.send(exchange, 200, "application/json", firmwares(exchange));
        } else if (path.startsWith("/firmware/")) {
            String file = path.substring("/firmware/".length());
            for (JsonElement e : seed()) {
                if (file.equals(e.getAsJsonObject().get("file").getAsString())) {
                    StringBuilder image = new StringBuilder();
                    while (image.length() < 1024) {
                        image.append(file);
                    }
                    byte[] bytes = image.substring(0, 1024).getBytes(StandardCharsets.US_ASCII);
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                    return;
                }
            }
            StandInServer.send(exchange, 404, "text/plain", "no firmware " + file);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "unknown band call " + path);
        }
    }

    private String firmwares(HttpExchange exchange) throws IOException {
        JsonObject band;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            band = JsonParser.parseString(body.get("parameters").getAsString()).getAsJsonObject();
        } catch (RuntimeException e) {
            return "{\"code\":\"1\",\"msg\":\"bad parameters\"}";
        }
        String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/firmware/";
        JsonArray list = new JsonArray();
        for (JsonElement e : seed()) {
            JsonObject fw = e.getAsJsonObject();
            JsonElement has = band.get(fw.get("module").getAsString());
            if (has == null || has.isJsonNull() || newer(fw.get("version").getAsString(), has.getAsString())) {
                JsonObject item = new JsonObject();
                item.addProperty("url", base + fw.get("file").getAsString());
                item.addProperty("rank", fw.get("rank").getAsInt());
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", "0");
        reply.add("firmwares", list);
        return new Gson().toJson(reply);
    }

    /** Dotted versions compared number by number; text that is no version counts as oldest. */
    static boolean newer(String offered, String installed) {
        String[] a = offered.split("\\.");
        String[] b = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonArray seed() throws IOException {
        String dir = System.getProperty("standin.dir", "stubs/server");
        try (Reader r = Files.newBufferedReader(Paths.get(dir, "band", "firmware.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonArray();
        }
    }
}
