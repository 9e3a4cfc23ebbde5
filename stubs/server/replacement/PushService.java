/*
 * Stands in for the push service "pushwit" (push.example) that the bundled push client
 * (com.zenberel.pushwit) registers the device with and posts targeting parameters and events to.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST {@code /device/register}, {@code /device/params} and {@code /device/events}, each a form. A
 * registration stores the device under its token (under its user id while it has none; a
 * {@code previousToken} moves it) and answers {@code {"code":0,"userId":...}} with the user id it
 * got; one without {@code appId} or without any id answers code 1. Parameters and events need a
 * registered token (else HTTP 404); parameters are kept with the device. Every form is recorded as
 * {@code push/register}, {@code push/params} or {@code push/events} (there {@code events[]} holds
 * the JSON array of the events posted).
 */
final class PushService implements HttpHandler {

    /** Registered devices by token (or user id): the registration form and the parameters posted since. */
    private static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/device/".length());
        if (!exchange.getRequestMethod().equals("POST") || !call.matches("register|params|events")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Неизвестный запрос".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        ReplacementServer.recorded("push/" + call).add(form);
        String token = form.get("token");
        JsonObject answer = new JsonObject();
        if (call.equals("register")) {
            String userId = form.get("userId");
            if (form.get("appId") == null || (token == null && userId == null)) {
                answer.addProperty("code", 1);
            } else {
                if (form.get("previousToken") != null) {
                    devices.remove(form.get("previousToken"));
                }
                devices.put(token != null ? token : userId, new ConcurrentHashMap<>(form));
                answer.addProperty("code", 0);
                answer.addProperty("userId", userId);
            }
        } else {
            Map<String, String> device = token == null ? null : devices.get(token);
            if (device == null) {
                ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Устройство не зарегистрировано".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (call.equals("params")) {
                for (Map.Entry<String, JsonElement> param : JsonParser.parseString(form.get("params")).getAsJsonObject().entrySet()) {
                    device.put(param.getKey(), param.getValue().getAsString());
                }
            }
            answer.addProperty("code", 0);
        }
        ReplacementServer.sendJson(exchange, answer);
    }

    /** The posted pairs, decoded; the repeated {@code events[]} pairs are gathered into one JSON array. */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        JsonArray events = new JsonArray();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) {
                continue;
            }
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (key.equals("events[]")) {
                events.add(JsonParser.parseString(value));
            } else {
                form.put(key, value);
            }
        }
        if (events.size() > 0) {
            form.put("events[]", events.toString());
        }
        return form;
    }
}
