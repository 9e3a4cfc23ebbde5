package action_media.ekiosk.network;

import java.net.URL;
import java.util.HashMap;

public class UrlUtils {
    public static HashMap<String, String> getUrlQueryParams(String url) throws Exception {
        String query = new URL(url).getQuery();
        HashMap<String, String> map = new HashMap<>();
        // A URL without a query has no parameters.
        if (query == null) {
            return map;
        }

        // Later duplicate keys overwrite earlier ones, and values are not URL-decoded.
        for (String s : query.split("&")) {
            String[] keyAndValue = s.split("=");

            // "a=" and "a" split to the key alone: the value is empty.
            map.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
        }

        return map;
    }
}
