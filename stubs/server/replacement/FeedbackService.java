/*
 * Stands in for the feedback API (POST https://api-push.kiosk.example/feedback/create): it keeps
 * each message it gets.
 */
package replacement;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * {@code POST /feedback/create} with the form {@code email, name, text, appId}: recorded under
 * "feedback" (read back with {@link ReplacementServer#recorded}) and answered 200.
 */
final class FeedbackService implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().equals("/feedback/create")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Неизвестный запрос".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ReplacementServer.recordForm("feedback", exchange);
        ReplacementServer.sendJson(exchange, new JsonObject());
    }
}
