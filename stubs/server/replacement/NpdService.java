/*
 * Stands in for the legal-documents (NPD) service (npd.kiosk.example): answers the GET requests of
 * helper.NpdHelper, /?mobile/json/<entity>/key=value/..., from the documents in stubs/data/npd.json.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The grammar that helper.NpdHelper's Javadoc gives: {@code hyperlink/guid=}, {@code anchorstoparts},
 * {@code documentinfo} (with the table of contents as TOC XML, and the part that holds
 * {@code anchor=}), {@code documentpart/part=} (HTML) and {@code document} (the current revision).
 * A document of stubs/data/npd.json has sections (its reader parts, one page each; a section may
 * open a "part" heading), chapters and articles; its headings are numbered in document order, so
 * structure ids and parts agree between the contents and the pages. Anything unknown answers the
 * content API's error envelope.
 */
final class NpdService implements HttpHandler {

    static final Locale RUSSIAN = new Locale("ru");

    /** One heading of a document, in document order: docroot, part, section, chapter, article or untyped. */
    static final class Heading {
        final String type;
        final String number;
        final String title;
        final String anchor;
        /** 1-based reader part (section) holding it; 0 for the document's root. */
        final int part;
        final List<String> paragraphs = new ArrayList<>();

        Heading(String type, JsonObject node, String title, int part) {
            this.type = type;
            this.number = node.has("num") ? node.get("num").getAsString() : "";
            this.title = title;
            this.anchor = node.has("anchor") ? node.get("anchor").getAsString() : "";
            this.part = part;
            if (node.has("text")) {
                for (JsonElement paragraph : node.getAsJsonArray("text")) {
                    paragraphs.add(paragraph.getAsString());
                }
            }
        }

        /** The caption as a reader sees it, e.g. "Статья 115. Продолжительность ...". */
        String caption() {
            switch (type) {
                case "section":
                    return "Раздел " + number + ". " + title;
                case "chapter":
                    return "Глава " + number + ". " + title;
                case "article":
                    return "Статья " + number + ". " + title;
                default:
                    return title;
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // One raw query holding '/' and '=': segments split on '/', values URL-decoded.
        String query = exchange.getRequestURI().getRawQuery();
        String[] segments = query == null ? new String[0] : query.split("/");
        if (segments.length < 3 || !segments[0].equals("mobile") || !segments[1].equals("json")) {
            ReplacementServer.send(exchange, 404, "text/plain; charset=utf-8", "Неизвестный запрос".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> keys = new HashMap<>();
        for (int i = 3; i < segments.length; i++) {
            int eq = segments[i].indexOf('=');
            if (eq > 0) {
                keys.put(segments[i].substring(0, eq), URLDecoder.decode(segments[i].substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        ReplacementServer.sendJson(exchange, answer(segments[2], keys));
    }

    private static JsonObject answer(String entity, Map<String, String> keys) {
        if (entity.equals("hyperlink")) {
            return hyperlink(String.valueOf(keys.get("guid")).toLowerCase(Locale.ROOT));
        }
        JsonObject document = document(keys.get("module_id"), keys.get("document_id"));
        if (document == null) {
            return ReplacementServer.error(404, "Документ не найден");
        }
        List<Heading> headings = headings(document);
        JsonObject answer = new JsonObject();
        switch (entity) {
            case "document":
                for (String field : new String[] {"uid", "moduleId", "title", "revisionDate"}) {
                    answer.add(field, document.get(field));
                }
                return answer;
            case "anchorstoparts":
                JsonObject map = new JsonObject();
                for (Heading heading : headings) {
                    if (!heading.anchor.isEmpty()) {
                        map.addProperty(heading.anchor.toLowerCase(Locale.ROOT), heading.part);
                    }
                }
                answer.add("AnchorToPartMap", map);
                return answer;
            case "documentinfo":
                answer.add("DocumentName", document.get("title"));
                answer.addProperty("Parts", document.getAsJsonArray("sections").size());
                answer.addProperty("DocExists", true);
                answer.addProperty("Toc", toc(headings));
                answer.addProperty("AnchoredPart", anchoredPart(headings, keys.get("anchor")));
                return answer;
            case "documentpart":
                String content = part(headings, keys.get("part"));
                if (content == null) {
                    return ReplacementServer.error(404, "Нет такой части документа");
                }
                answer.addProperty("Content", content);
                answer.addProperty("DocExits", true);
                return answer;
            default:
                return ReplacementServer.error(404, "Неизвестная сущность " + entity);
        }
    }

    private static JsonObject hyperlink(String guid) {
        for (JsonElement element : ReplacementServer.data("npd")) {
            JsonObject document = element.getAsJsonObject();
            JsonElement anchor = document.getAsJsonObject("links").get(guid);
            if (anchor != null) {
                JsonObject target = new JsonObject();
                target.addProperty("TargetExists", true);
                target.add("ModuleID", document.get("moduleId"));
                target.add("DocumentID", document.get("uid"));
                target.add("Anchor", anchor);
                return target;
            }
        }
        return ReplacementServer.error(404, "Ссылка не найдена");
    }

    /** The document with these ids, or null. */
    static JsonObject document(String moduleId, String documentId) {
        for (JsonElement element : ReplacementServer.data("npd")) {
            JsonObject document = element.getAsJsonObject();
            if (document.get("moduleId").getAsString().equals(moduleId) && document.get("uid").getAsString().equals(documentId)) {
                return document;
            }
        }
        return null;
    }

    /** The document's headings in document order; a heading's structure id is its index + 1. */
    static List<Heading> headings(JsonObject document) {
        List<Heading> headings = new ArrayList<>();
        headings.add(new Heading("docroot", new JsonObject(), document.get("title").getAsString(), 0));
        int part = 0;
        for (JsonElement sectionElement : document.getAsJsonArray("sections")) {
            JsonObject section = sectionElement.getAsJsonObject();
            part++;
            if (section.has("part")) {
                JsonObject partNode = section.getAsJsonObject("part");
                headings.add(new Heading("part", partNode, partNode.get("title").getAsString(), part));
            }
            headings.add(new Heading("section", section, section.get("title").getAsString(), part));
            for (JsonElement chapterElement : section.getAsJsonArray("chapters")) {
                JsonObject chapter = chapterElement.getAsJsonObject();
                headings.add(new Heading("chapter", chapter, chapter.get("title").getAsString(), part));
                for (JsonElement articleElement : chapter.getAsJsonArray("articles")) {
                    JsonObject article = articleElement.getAsJsonObject();
                    String type = article.has("type") ? article.get("type").getAsString() : "article";
                    headings.add(new Heading(type, article, article.get("title").getAsString(), part));
                }
            }
        }
        return headings;
    }

    /** The table of contents as NpdListNode.listFromXml reads it. */
    private static String toc(List<Heading> headings) {
        StringBuilder toc = new StringBuilder("<TOC><totalElements>").append(headings.size()).append("</totalElements>");
        for (int i = 0; i < headings.size(); i++) {
            Heading heading = headings.get(i);
            toc.append("<heading type=\"").append(heading.type).append("\" specialNumbering=\"").append(escape(heading.number))
                    .append("\" anchor=\"").append(heading.anchor).append("\" structId=\"").append(i + 1).append("\">")
                    .append(escape(heading.title)).append("</heading>");
        }
        return toc.append("</TOC>").toString();
    }

    /** The part holding the anchor (any case, with or without '#'); 1 without one or for an unknown one. */
    private static int anchoredPart(List<Heading> headings, String anchor) {
        if (anchor != null) {
            for (Heading heading : headings) {
                if (!heading.anchor.isEmpty() && heading.anchor.equalsIgnoreCase(anchor.replace("#", ""))) {
                    return Math.max(1, heading.part);
                }
            }
        }
        return 1;
    }

    /** The HTML of one part, or null when the document has no such part. */
    private static String part(List<Heading> headings, String number) {
        int part = Integer.parseInt(String.valueOf(number));
        StringBuilder html = new StringBuilder();
        for (Heading heading : headings) {
            if (heading.part != part) {
                continue;
            }
            String tag = heading.type.equals("part") ? "h1" : heading.type.equals("section") ? "h2" : heading.type.equals("chapter") ? "h3" : "h4";
            html.append('<').append(tag).append(" id=\"").append(heading.anchor).append("\">").append(escape(heading.caption()))
                    .append("</").append(tag).append('>');
            for (String paragraph : heading.paragraphs) {
                html.append("<p>").append(paragraph).append("</p>");
            }
        }
        return html.length() == 0 ? null : html.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
