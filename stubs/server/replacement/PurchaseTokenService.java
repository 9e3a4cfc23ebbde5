/*
 * Stands in for the content service's purchase-token SOAP call (content.shop.example,
 * /content/ContentService.svc/soap, GetGoogleReceiptToken), which is not rebuilt: it takes the
 * receipts as they come and answers them with a new token.
 */
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP 1.1 {@code GetGoogleReceiptToken}: each {@code <string>} item of {@code receipts} is a JSON
 * receipt {"purchaseData", "signature"} (PurchaseHelper). The answer's
 * {@code GetGoogleReceiptTokenResult/rToken} is a new token, granted on the content server the
 * presses of the receipts' SKUs ({@code <nameSpace>.<pressId>.<period>}); no receipt gives a token
 * that opens nothing. The receipts are recorded under "purchase-token", one form each.
 */
final class PurchaseTokenService implements HttpHandler {

    private static final Pattern ITEM = Pattern.compile("<(?:\\w+:)?string\\b[^>]*>([^<]*)</(?:\\w+:)?string>");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<Integer> presses = new ArrayList<>();
        Matcher item = ITEM.matcher(body);
        while (item.find()) {
            JsonObject receipt = JsonParser.parseString(unescape(item.group(1))).getAsJsonObject();
            Map<String, String> recorded = new LinkedHashMap<>();
            recorded.put("purchaseData", receipt.get("purchaseData").getAsString());
            recorded.put("signature", receipt.get("signature").getAsString());
            ReplacementServer.recorded("purchase-token").add(recorded);
            String sku = JsonParser.parseString(recorded.get("purchaseData")).getAsJsonObject().get("productId").getAsString();
            String[] parts = sku.split("\\.");
            presses.add(Integer.parseInt(parts[parts.length - 2]));
        }
        String token = UUID.randomUUID().toString();
        ReplacementServer.grant(token, presses.toArray(new Integer[0]));
        String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<GetGoogleReceiptTokenResponse xmlns=\"urn:IContentService\"><GetGoogleReceiptTokenResult>"
                + "<rToken>" + token + "</rToken></GetGoogleReceiptTokenResult></GetGoogleReceiptTokenResponse>"
                + "</s:Body></s:Envelope>";
        ReplacementServer.send(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private static String unescape(String xml) {
        return xml.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
