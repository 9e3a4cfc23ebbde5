package com.zenberel.pushwit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form and JSON conversions for the push service's requests and the tracker's stored items.
 * None of them throws: a value that cannot be converted is logged and left out.
 */
class Utils {

    /**
     * {"appId": "7", "lang": "ru"} gives "appId=7&lang=ru" (in the map's order). Values are sent
     * as given: callers encode those that need it (RegistrationData encodes the time zone id).
     * Null values are left out.
     */
    static String mapToURLParamString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    /**
     * Each item as name=its URL-encoded JSON, joined with "&", e.g.
     * "events[]=%7B%22name%22...&events[]=...".
     */
    static String arrayToURLParamString(String name, List<PushwitTracker.BatchItem> items) {
        StringBuilder builder = new StringBuilder();
        for (PushwitTracker.BatchItem item : items) {
            try {
                String value = URLEncoder.encode(item.toJson().toString(), "UTF-8");
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(name).append('=').append(value);
            } catch (JSONException | UnsupportedEncodingException e) {
                PushLog.e("Failed to convert " + item + " to json", e);
            }
        }
        return builder.toString();
    }

    /** A null map gives an empty object. */
    static JSONObject mapToJSON(Map<String, String> map) {
        JSONObject object = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    PushLog.e("Failed to put " + entry.getKey() + " into json", e);
                }
            }
        }
        return object;
    }

    static String mapToJSONString(Map<String, String> map) {
        return mapToJSON(map).toString();
    }

    /** Reads back what mapToJSONString wrote; null or malformed text gives an empty map. */
    static Map<String, String> mapFromJSON(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            PushLog.e("Failed to read params from " + json, e);
        }
        return map;
    }
}
