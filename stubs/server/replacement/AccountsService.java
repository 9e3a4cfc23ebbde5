/*
 * Stands in for the id2 sign-in service (accounts.example), which is not rebuilt: a plain stand-in
 * with the one account of stubs/data/accounts.json, sessions kept in memory, and no products.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The id2 mobile API: form posts to {@code /api/rest/mobile} ({@code login}, {@code getprofile},
 * {@code getaccess}, {@code validate}, {@code gettoken2}), answered as {@code {Data, Error{Code,
 * Message, ActivityID}}}, and {@code GET /api/product/user/<appId>/<token>/<rand>/<sig>}, answered
 * as {@code {products}}. A token it issued is valid for an hour (then code 8, and gettoken2 renews
 * it); one it never issued is code 6. The account owns no product: only a test gives it some
 * ({@link #give}); a token then also opens those products' presses on the content server.
 */
public final class AccountsService implements HttpHandler {

    private static final int TOKEN_LIFETIME_SECONDS = 3600;
    /** Press id of a product that holds every press (as the client reads it). */
    private static final int ALL_PRESSES = 630;

    /** Issued token to its session. */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final JsonArray products = new JsonArray();

    /**
     * Test hook: the account owns product {@code product2} (a Version_Id of
     * stubs/data/presstoproduct.json) until {@code dateEnd} ("yyyy-MM-ddTHH:mm:ss"); a null product
     * takes every product back.
     */
    public static synchronized void give(Integer product2, String dateEnd) {
        if (product2 == null) {
            products.asList().clear();
            return;
        }
        JsonObject product = new JsonObject();
        product.addProperty("product2", product2);
        product.addProperty("dateStart", "2024-01-01T00:00:00");
        product.addProperty("dateEnd", dateEnd);
        products.add(product);
    }

    /** Test hook: the token's lifetime is over. */
    public static void expire(String token) {
        sessions.get(token).expires = 0;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/api/product/user/")) {
            String[] parts = path.split("/");
            if (parts.length != 8 || !sessions.containsKey(parts[5])) {
                ReplacementServer.send(exchange, 401, "text/plain; charset=utf-8", "Неизвестный токен".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject answer = new JsonObject();
            synchronized (AccountsService.class) {
                answer.add("products", products.deepCopy());
            }
            ReplacementServer.sendJson(exchange, answer);
        } else if (path.equals("/api/rest/mobile") && exchange.getRequestMethod().equals("POST")) {
            ReplacementServer.sendJson(exchange, answer(ReplacementServer.recordForm("accounts", exchange)));
        } else {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Неизвестный запрос".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(Map<String, String> form) {
        String method = String.valueOf(form.get("method"));
        if (method.equals("login")) {
            JsonObject account = ReplacementServer.data("accounts").get(0).getAsJsonObject();
            if (!account.get("Login").getAsString().equalsIgnoreCase(String.valueOf(form.get("login")))) {
                return reply(null, 16, "Пользователь не найден");
            }
            if (!account.get("Password").getAsString().equals(form.get("pass"))) {
                return reply(null, 17, "Неверный логин или пароль");
            }
            return reply(issue(account.get("Login").getAsString()), 0, null);
        }
        String token = String.valueOf(form.get("token"));
        Session session = sessions.get(token);
        if (session == null) {
            return reply(null, 6, "Токен не существует");
        }
        if (method.equals("gettoken2")) {
            sessions.remove(token);
            return reply(issue(session.login), 0, null);
        }
        if (session.expires < System.currentTimeMillis()) {
            return reply(null, 8, "Срок действия токена истёк");
        }
        JsonObject data = new JsonObject();
        if (method.equals("validate")) {
            data.addProperty("ExpirationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(session.expires)));
        } else if (method.equals("getprofile")) {
            data = ReplacementServer.data("accounts").get(0).getAsJsonObject().deepCopy();
            data.remove("Password");
        } else if (method.equals("getaccess")) {
            data.add("AccessList", new JsonArray());
        } else {
            return reply(null, 11, "Неверный формат команды");
        }
        return reply(data, 0, null);
    }

    /** A new token for the login, granted the presses of the account's products. */
    private static JsonObject issue(String login) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, new Session(login, System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000L));
        ReplacementServer.grant(token, presses());
        JsonObject data = new JsonObject();
        data.addProperty("Token", token);
        // Spelled so by the service.
        data.addProperty("Tll", TOKEN_LIFETIME_SECONDS);
        return data;
    }

    private static synchronized Integer[] presses() {
        Set<Integer> presses = new HashSet<>();
        for (JsonElement product : products) {
            for (JsonElement row : ReplacementServer.data("presstoproduct")) {
                if (row.getAsJsonObject().get("Version_Id").equals(product.getAsJsonObject().get("product2"))) {
                    presses.add(row.getAsJsonObject().get("Press_Id").getAsInt());
                }
            }
        }
        if (presses.remove(ALL_PRESSES)) {
            for (JsonElement press : ReplacementServer.data("presses")) {
                presses.add(press.getAsJsonObject().get("Id").getAsInt());
            }
        }
        return presses.toArray(new Integer[0]);
    }

    private static JsonObject reply(JsonObject data, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        error.addProperty("ActivityID", UUID.randomUUID().toString());
        JsonObject reply = new JsonObject();
        reply.add("Data", data);
        reply.add("Error", error);
        return reply;
    }

    private static final class Session {
        final String login;
        /** The end of the token's lifetime (ms). */
        volatile long expires;

        Session(String login, long expires) {
            this.login = login;
            this.expires = expires;
        }
    }
}
