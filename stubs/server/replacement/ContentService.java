/*
 * Stands in for the content JSON API (content.publisher.example, content.newsstand.example,
 * content.kiosk.example, press-data.example, content.press.example, catalog.example): answers
 * GET /?mobile/json/<entity>/<key>=<value>/... from the data in stubs/data/.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The content API. An entity reads the rows of stubs/data/&lt;entity&gt;.json (articles.json for
 * {@code article}, {@code articlesinfo} and {@code search}) and keeps those whose fields match every
 * {@code key=value} segment that names a field (keys case-insensitive; {@code a;b} matches either),
 * then sorts ({@code sortasc}/{@code sortdesc}) and pages ({@code range=P;S}: an Error past the last
 * page). A trailing {@code count} segment answers the number of rows. A paid article needs a token
 * granted for its press ({@link ReplacementServer#grant}). Each query is recorded ({@code recorded("content")}).
 */
final class ContentService implements HttpHandler {

    private static final Locale RUSSIAN = new Locale("ru");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // One raw query holding '/', '=' and ';': never split on '&' or ';'.
        String query = exchange.getRequestURI().getRawQuery();
        ReplacementServer.recorded("content").add(Collections.singletonMap("query", query));
        String[] segments = query == null ? new String[0] : query.split("/");
        if (segments.length < 3 || !segments[0].equals("mobile") || !segments[1].equals("json")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Неизвестный запрос".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> keys = new HashMap<>();
        boolean count = false;
        for (String segment : Arrays.asList(segments).subList(3, segments.length)) {
            int eq = segment.indexOf('=');
            if (eq > 0) {
                keys.put(segment.substring(0, eq).toLowerCase(Locale.ROOT), segment.substring(eq + 1));
            } else {
                count |= segment.equals("count");
            }
        }
        ReplacementServer.sendJson(exchange, answer(segments[2], keys, count));
    }

    private static JsonObject answer(String entity, Map<String, String> keys, boolean count) {
        boolean articles = entity.equals("article") || entity.equals("articlesinfo") || entity.equals("search");
        JsonArray table = ReplacementServer.data(articles ? "articles" : entity);
        if (table == null) {
            return ReplacementServer.error(404, "Неизвестная сущность " + entity);
        }
        String searched = keys.containsKey("query") ? URLDecoder.decode(keys.get("query"), StandardCharsets.UTF_8) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : table) {
            JsonObject row = element.getAsJsonObject();
            if (matches(row, keys) && (searched == null || text(row).contains(searched.toLowerCase(RUSSIAN)))) {
                rows.add(row);
            }
        }
        sort(rows, keys);
        JsonArray results = new JsonArray();
        if (count) {
            JsonObject counted = new JsonObject();
            counted.addProperty("Count", rows.size());
            results.add(counted);
            return results(results);
        }
        int total = rows.size();
        if (keys.containsKey("range")) {
            String[] range = keys.get("range").split(";");
            int page = Integer.parseInt(range[0]);
            int size = Integer.parseInt(range[1]);
            int from = (page - 1) * size;
            if (page > 1 && from >= total) {
                return ReplacementServer.error(404, "Страница " + page + " вне списка");
            }
            rows = rows.subList(from, Math.min(total, from + size));
        }
        for (JsonObject row : rows) {
            if (entity.equals("article")) {
                JsonObject refusal = refusal(row, keys);
                if (refusal != null) {
                    return refusal;
                }
                JsonObject article = row.deepCopy();
                article.addProperty("XmlContent", "");
                results.add(article);
            } else if (entity.equals("articlesinfo")) {
                JsonObject info = row.deepCopy();
                info.remove("Content");
                results.add(info);
            } else if (entity.equals("search")) {
                results.add(hit(row, searched, total));
            } else {
                results.add(row);
            }
        }
        return results(results);
    }

    /** True when every key that names a field of the row (ignoring case) holds the row's value. */
    private static boolean matches(JsonObject row, Map<String, String> keys) {
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            String wanted = keys.get(field.getKey().toLowerCase(Locale.ROOT));
            if (wanted != null && !Arrays.asList(wanted.split(";")).contains(field.getValue().getAsString())) {
                return false;
            }
        }
        return true;
    }

    /** Title, annotation and the article's text without tags, lower case, for the search. */
    private static String text(JsonObject row) {
        return (row.get("Title").getAsString() + " " + row.get("Annotation").getAsString() + " "
                + row.get("Content").getAsString().replaceAll("<[^>]*>", " ")).toLowerCase(RUSSIAN);
    }

    private static void sort(List<JsonObject> rows, Map<String, String> keys) {
        boolean ascending = keys.containsKey("sortasc");
        String field = ascending ? keys.get("sortasc") : keys.get("sortdesc");
        if (field == null) {
            return;
        }
        Comparator<JsonObject> order = (a, b) -> {
            JsonPrimitive x = field(a, field);
            JsonPrimitive y = field(b, field);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return x.isNumber() && y.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble())
                    : x.getAsString().compareTo(y.getAsString());
        };
        rows.sort(ascending ? order : order.reversed());
    }

    private static JsonPrimitive field(JsonObject row, String name) {
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            if (field.getKey().equalsIgnoreCase(name) && field.getValue().isJsonPrimitive()) {
                return field.getValue().getAsJsonPrimitive();
            }
        }
        return null;
    }

    /**
     * Null when the article may be read: a free one, or a paid one whose press the request's id2
     * token or rToken opens. An rToken this server never issued is "not found", so that the client
     * fetches a new one; otherwise access is refused.
     */
    private static JsonObject refusal(JsonObject article, Map<String, String> keys) {
        if (article.get("GlobalAccess").getAsBoolean()) {
            return null;
        }
        String rToken = keys.get("rtoken");
        if (rToken != null && !rToken.isEmpty() && ReplacementServer.granted(rToken) == null) {
            return ReplacementServer.error(400, "rToken не найден");
        }
        for (String token : new String[] {keys.get("id2token"), rToken}) {
            Set<Integer> presses = ReplacementServer.granted(token);
            if (presses != null && presses.contains(article.get("Press_Id").getAsInt())) {
                return null;
            }
        }
        return ReplacementServer.error(400, "Доступ к контенту запрещен");
    }

    /** One search result: the article with its issue and press. */
    private static JsonObject hit(JsonObject article, String searched, int total) {
        JsonObject magazine = first("magazines", "Id", article.get("Magazine_Id"));
        JsonObject hit = new JsonObject();
        for (String name : new String[] {"Press_Id", "Magazine_Id", "Rubricator_Id", "Title", "Annotation", "GlobalAccess"}) {
            hit.add(name, article.get(name));
        }
        hit.add("Article_Id", article.get("Id"));
        hit.addProperty("Query", searched);
        hit.addProperty("Total", total);
        hit.addProperty("Number", Integer.parseInt(magazine.get("Number").getAsString()));
        hit.add("Date", magazine.get("Date"));
        hit.add("MagazineName", magazine.get("Name"));
        hit.add("PressName", first("presses", "Id", article.get("Press_Id")).get("Name"));
        return hit;
    }

    private static JsonObject first(String table, String field, JsonElement value) {
        for (JsonElement row : ReplacementServer.data(table)) {
            if (row.getAsJsonObject().get(field).equals(value)) {
                return row.getAsJsonObject();
            }
        }
        throw new IllegalStateException(table + " has no " + field + " " + value);
    }

    private static JsonObject results(JsonArray results) {
        JsonObject answer = new JsonObject();
        answer.add("Results", results);
        return answer;
    }
}
