package action_media.ekiosk.network;

import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.StreamUtils;
import action_media.ekiosk.util.logging.Log;

import android.net.Uri;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the push service's REST API described by Method. Calls are synchronous: run them off
 * the main thread.
 */
public class Api {

    /**
     * Sends the parameters as a JSON object when the method expects one, as form fields
     * otherwise (in the query string for a GET), and reads the reply as the method expects.
     *
     * @return never null: a Response without error on a 2xx reply, NO_INTERNET when offline,
     * UNKNOWN_ERROR with the reason otherwise
     */
    public static Response sendRequest(Request request) {
        if (!NetUtils.isOnline()) {
            return new Response(ServerError.NO_INTERNET);
        }
        Method method = request.getMethod();
        try {
            boolean jsonBody = method.getExpectedInput() == Method.ExpectedInput.JSON_OBJECT;
            String body;
            if (jsonBody) {
                body = new JSONObject(request.getParams()).toString();
            } else {
                Uri.Builder builder = new Uri.Builder();
                for (Map.Entry<String, String> entry : request.getParams().entrySet()) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                body = builder.build().getEncodedQuery();
            }
            boolean inQuery = method.isHttpMethod(HttpMethod.GET);
            String url = method.getUrl();
            if (inQuery && body != null) {
                url = url + "?" + body;
            }

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method.getHttpMethod().name());
            if (!inQuery && body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", jsonBody
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream output = connection.getOutputStream();
                output.write(body.getBytes("UTF-8"));
                output.close();
            }

            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w("API " + url + " answered " + code);
                return new Response(ServerError.UNKNOWN_ERROR, "HTTP " + code);
            }
            switch (method.getExpectedOutput()) {
                case JSON_OBJECT:
                    return new Response(new JSONObject(StreamUtils.streamToString(connection.getInputStream())));
                case JSON_ARRAY:
                    return new Response(new JSONArray(StreamUtils.streamToString(connection.getInputStream())));
                default:
                    return new Response();
            }
        } catch (Exception e) {
            Log.e("API request " + method + " failed", e);
            return new Response(ServerError.UNKNOWN_ERROR, e.getMessage());
        }
    }
}
