// Stand-in for the BP SDK's registration host (com.k.a.core.ApiManager, http://openapi.sdk-service.example/openApi.json),
// part of StandInServer. The checkAppkey registration is a licence check: it always refuses (403), after reading the
// request so that its method and key can be told in the reply.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class BpOpenApi implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = "";
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            method = body.get("method").getAsString();
        } catch (RuntimeException e) {
            StandInServer.send(exchange, 400, "application/json", "{\"code\":400,\"msg\":\"bad request\"}");
            return;
        }
        StandInServer.send(exchange, 403, "application/json",
                "{\"code\":403,\"msg\":\"" + method + ": app key not registered\"}");
    }
}
