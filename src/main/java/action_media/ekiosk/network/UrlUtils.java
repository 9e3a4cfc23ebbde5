package action_media.ekiosk.network;

import java.net.URL;
import java.util.HashMap;

public class UrlUtils {
    public static HashMap<String, String> getUrlQueryParams(String url) throws Exception {
        String query = new URL(url).getQuery();
        HashMap<String, String> map = new HashMap<>();

        // Later duplicate keys overwrite earlier ones, and values are not URL-decoded.
        for (String s : query.split("&")) {
            String[] keyAndValue = s.split("=");

            map.put(keyAndValue[0], keyAndValue[1]);
        }

        return map;
    }
}
