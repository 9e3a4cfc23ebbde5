/*
 * Stands in for the legal-documents full-text search (search.kiosk-backend.example/service/search.asmx):
 * the SOAP 1.2 Search operation of util.common.SearchSoap, over the documents in stubs/data/npd.json.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the articles (and untyped headings) whose caption or text holds the search string, ignoring
 * case, in document order, and answers page {@code PageNumber} of them, 50 a page, as
 * {@code itemfound} elements: {@code docId}, {@code artname} (the article's caption),
 * {@code attributesRow} (the document and its revision) and {@code snippet} (the paragraph that
 * holds the string, or the first one, with the words holding it in {@code <b>}). Each request is
 * recorded under "search" (PageNumber, SearchString).
 */
final class NpdSearchService implements HttpHandler {

    private static final int PAGE_SIZE = 50;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String searched = unescape(element(body, "SearchString"));
        String pageNumber = element(body, "PageNumber");
        if (searched.isEmpty() || !pageNumber.matches("\\d+")) {
            ReplacementServer.send(exchange, 400, "text/plain; charset=utf-8", "Нет строки поиска или номера страницы".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> request = new LinkedHashMap<>();
        request.put("PageNumber", pageNumber);
        request.put("SearchString", searched);
        ReplacementServer.recorded("search").add(request);

        List<String> items = new ArrayList<>();
        String wanted = searched.toLowerCase(NpdService.RUSSIAN);
        for (JsonElement element : ReplacementServer.data("npd")) {
            JsonObject document = element.getAsJsonObject();
            for (NpdService.Heading heading : NpdService.headings(document)) {
                if ((heading.type.equals("article") || heading.type.equals("untyped"))
                        && (heading.caption() + " " + plain(heading.paragraphs)).toLowerCase(NpdService.RUSSIAN).contains(wanted)) {
                    items.add(item(document, heading, wanted));
                }
            }
        }
        int from = (Integer.parseInt(pageNumber) - 1) * PAGE_SIZE;
        StringBuilder reply = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                + "<SearchResponse xmlns=\"http://search.publisher.example\"><SearchResult>");
        for (String item : items.subList(Math.min(from, items.size()), Math.min(from + PAGE_SIZE, items.size()))) {
            reply.append(item);
        }
        reply.append("</SearchResult></SearchResponse></soap:Body></soap:Envelope>");
        ReplacementServer.send(exchange, 200, "application/soap+xml; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String item(JsonObject document, NpdService.Heading heading, String wanted) {
        String snippet = heading.paragraphs.isEmpty() ? "" : plain(heading.paragraphs.subList(0, 1));
        for (String paragraph : heading.paragraphs) {
            if (plain(List.of(paragraph)).toLowerCase(NpdService.RUSSIAN).contains(wanted)) {
                snippet = plain(List.of(paragraph));
                break;
            }
        }
        StringBuilder marked = new StringBuilder();
        for (String word : snippet.split(" ")) {
            String escaped = NpdService.escape(word);
            marked.append(marked.length() == 0 ? "" : " ")
                    .append(word.toLowerCase(NpdService.RUSSIAN).contains(wanted) ? "<b>" + escaped + "</b>" : escaped);
        }
        return "<itemfound><docId>" + document.get("uid").getAsLong() + "</docId>"
                + "<artname>" + NpdService.escape(heading.caption()) + "</artname>"
                + "<attributesRow>" + NpdService.escape(document.get("title").getAsString() + ", ред. от " + document.get("revisionDate").getAsString())
                + "</attributesRow><snippet>" + marked + "</snippet></itemfound>";
    }

    /** The paragraphs' text without tags, one space apart. */
    private static String plain(List<String> paragraphs) {
        return String.join(" ", paragraphs).replaceAll("<[^>]*>", "").replace("&amp;", "&");
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
