/*
 * Performs the app's network work: connectivity checks, ksoap2 SOAP calls and plain HTTP JSON
 * requests. JSON calls start from a JsonRequest, whose constructor chooses GET or POST and the
 * body. getJsonFromUrl sends it with HttpURLConnection and wraps the outcome in a JsonResponse,
 * and the getJsonRowFromUrl helpers keep only the success body. Both the SOAP and JSON paths
 * follow redirects by calling themselves again with the Location URL. The JSON path also refreshes
 * the rToken through RTokenManager and resends when the token has changed, and a shared atomic
 * counter numbers requests for log lines.
 */
package action_media.ekiosk.util.common;

import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.logging.Log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

public class NetUtils
{

    /**
     * Connection kinds returned by getConnectivityStatus; each has the same number as the matching
     * NETWORK_STATUS constant below.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 3;
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIMAX = 2;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_MOBILE = 3;
    public static final int NETWORK_STATUS_WIMAX = 2;
    public static final int NETWORK_STATUS_NOT_CONNECTED = 0;

    /**
     * Shared by SoapRequest and getJsonFromUrl to tag log lines; getAndIncrement gives each call a
     * distinct number even across threads, starting at 1.
     */
    private static AtomicInteger requestNumber = new AtomicInteger(1);

    /**
     * Maps the active network's legacy type to the TYPE constants; no active network, or a type
     * other than Wi-Fi, WiMAX or mobile (such as Ethernet), yields TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork)
        {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX) return TYPE_WIMAX;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Translates the getConnectivityStatus result into the NETWORK_STATUS constants and returns an
     * int despite its name; since both sets share values, Wi-Fi gives 1 in and 1 out, and any
     * unmatched value stays 0.
     */
    public static int getConnectivityStatusString(Context context)
    {
        int conn = NetUtils.getConnectivityStatus(context);
        int status = 0;
        if (conn == NetUtils.TYPE_WIFI)
        {
            status = NETWORK_STATUS_WIFI;
        }
        else if (conn == NetUtils.TYPE_WIMAX)
        {
            status = NETWORK_STATUS_WIMAX;
        }
        else if (conn == NetUtils.TYPE_MOBILE)
        {
            status = NETWORK_STATUS_MOBILE;
        }
        else if (conn == NetUtils.TYPE_NOT_CONNECTED)
        {
            status = NETWORK_STATUS_NOT_CONNECTED;
        }
        return status;
    }

    /**
     * Builds a ksoap2 request from properties, sends it as a .NET-style SOAP 1.1 envelope and
     * returns the response object. It returns null when the call fails, when no body comes back,
     * or when a parameter is an empty Vector. The map's iteration order decides the property order
     * in the request.
     */
    public static SoapObject SoapRequest(final String nameSpace,
                                         final String url,
                                         final String methodName,
                                         final String soapAction,
                                         final HashMap<String, Object> properties)
    {
        SoapObject result = null;
        Boolean correctParams = true;
        // Taken before the try so the final log line carries the id even when the call fails.
        int reqId = requestNumber.getAndIncrement();

        try
        {
            SoapObject request = new SoapObject(nameSpace, methodName);
            for (Map.Entry<String, Object> entry : properties.entrySet())
            {
                // Only values whose class is exactly Vector become a SoapArray; subclasses,
                // including SoapArray itself, and all other values go through addProperty
                // unchanged.
                if (entry.getValue() != null && entry.getValue().getClass() == Vector.class)
                {
                    Vector propVector = (Vector) entry.getValue();
                    // An empty Vector has no first element to take a type from, so it marks the
                    // whole request as unsendable and the method returns null without any network
                    // call.
                    if (propVector.isEmpty())
                    {
                        correctParams = false;
                    }
                    else
                    {
                        // The element type name comes from the first element only, lowercased: a
                        // Vector of Integer gives "integer", which SoapArray writes as every
                        // element's tag name.
                        String aType = propVector.get(0).getClass().getSimpleName().toLowerCase();
                        SoapArray array = new SoapArray(aType);
                        array.addAll(propVector);
                        PropertyInfo pi = new PropertyInfo();
                        pi.setName(entry.getKey());
                        pi.setValue(array);
                        pi.setType(new SoapArray(aType).getClass());
                        request.addProperty(pi);
                    }
                }
                else
                {
                    request.addProperty(entry.getKey(), entry.getValue());
                }
            }
            if (correctParams)
            {
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // implicitTypes leaves out xsi:type attributes, and dotNet selects ksoap2's
                // .NET-compatible encoding.
                envelope.implicitTypes = true;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The timeout is 60000 ms, that is 60 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(url, 60000);

                androidHttpTransport.call(soapAction, envelope);
                // getResponse is cast to SoapObject, so a primitive response throws here, lands in
                // the catch and gives null.
                if (envelope.bodyIn != null)
                    result = (SoapObject) envelope.getResponse();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();

            // An HTTP error status from ksoap2 is checked for a redirect. The first header keyed
            // exactly "Location" (case-sensitive) becomes the new URL, the whole request is
            // repeated with the same arguments, and the retried call's result is returned
            // directly.
            if (e instanceof HttpResponseException)
            {
                HttpResponseException httpResponseException = (HttpResponseException) e;
                Collection responseHeaders = httpResponseException.getResponseHeaders();

                String redirectUrl = null;
                for (Object header : responseHeaders)
                    if (header instanceof HeaderProperty)
                    {
                        HeaderProperty prop = (HeaderProperty) header;

                        if (prop.getKey() != null && prop.getKey().equals("Location"))
                        {
                            redirectUrl = prop.getValue();
                            break;
                        }
                    }

                if (!TextUtils.isEmpty(redirectUrl))
                {
                    return SoapRequest(nameSpace, redirectUrl, methodName, soapAction, properties);
                }
            }
            // Reached for every other failure, including HTTP errors without a Location header;
            // result stays null.
            Log.e("Failed to perform soap request", e);
        }

        Log.v("[" + reqId + "] Finished with result: " + result);
        return result;
    }

    /**
     * Describes one JSON call: URL, method, headers and either a raw JSON body or form parameters.
     * getJsonFromUrl reads its fields directly and overwrites url when following a redirect or
     * swapping the rToken.
     */
    public static class JsonRequest
    {
        private String method;
        private Map<String, String> params = new HashMap<String, String>();
        private Map<String, String> headers = new HashMap<String, String>();


        private String url;
        private String json;

        /**
         * Sets the headers shared by all requests; each public constructor calls it first, so
         * later puts such as Content-Type add to these defaults.
         */
        private JsonRequest()
        {
            headers.put("Connection", "Keep-Alive");
            headers.put("Accept", "application/json,text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            headers.put("User-Agent", EkioskContext.getUserAgent());
        }

        public JsonRequest(String url)
        {
            this();
            this.url = url;
            this.method = "GET";
        }

        public JsonRequest(String url, String json)
        {
            this();
            this.url = url;
            this.json = json;
            headers.put("Content-Type", "application/json; charset=utf-8");

            this.method = "POST";
        }

        /**
         * Form POST: params is copied, so later changes to the caller's map do not reach the
         * request. No Content-Type is set here.
         */
        public JsonRequest(String url, Map<String, String> params)
        {
            this();
            this.url = url;
            this.params = new HashMap<String, String>(params);
            this.method = "POST";
        }

        private String getMethod()
        {
            return method;
        }

        /**
         * json wins over params, though no constructor sets both. Params are URL-encoded as a
         * query string in map iteration order, e.g. {a=1, b=x y} gives a=1&b=x%20y; with neither
         * present, null means no body.
         */
        private byte[] getBody()
        {
            if (this.json != null)
            {
                return this.json.getBytes(Charset.forName("UTF-8"));
            }
            else
            {
                if (params.size() > 0)
                {
                    Uri.Builder builder = new Uri.Builder();
                    for (Map.Entry<String, String> entry : params.entrySet())
                    {
                        builder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                    String query = builder.build().getEncodedQuery();

                    return query.getBytes(Charset.forName("UTF-8"));
                }
                else
                    return null;
            }
        }

        /**
         * Builds the log text: url, then the JSON body if any, then params as key = value pairs
         * joined by semicolons, ending with a period.
         */
        @Override
        public String toString()
        {
            StringBuilder builder = new StringBuilder();

            builder.append("url: " + this.url);
            if(json != null)
            {
                builder.append("; body: " + this.json);
            }
            if(this.params.size() > 0)
            {
                builder.append("; params: ");

                boolean first = true;
                for(Map.Entry<String, String> entry: this.params.entrySet())
                {
                    if(!first) builder.append("; ");
                    first = false;
                    builder.append(entry.getKey() + " = " + entry.getValue());
                }
            }

            builder.append('.');

            return builder.toString();
        }
    }

    /**
     * Outcome of getJsonFromUrl. A success carries responseString with code 200; a failure carries
     * errorString and the HTTP code, or 0 when an exception occurred, and leaves responseString
     * null.
     */
    public static class JsonResponse
    {
        private int httpCode;
        private String responseString;
        private String errorString;

        /**
         * Always records 200, even when the actual 2xx code was different, such as 201.
         */
        private JsonResponse(String responseString)
        {
            this.httpCode = 200;
            this.responseString = responseString;
        }

        private JsonResponse(int httpCode, String errorString)
        {
            this.httpCode = httpCode;
            this.errorString = errorString;
        }

        public int getHttpCode()
        {
            return httpCode;
        }

        public String getErrorString()
        {
            return errorString;
        }

        public String getResponseString()
        {
            return responseString;
        }
    }

    /**
     * Sends the request and sorts the status code: 301 to 399 follows Location, 200 to 299 reads
     * the body, and anything else (including 300 and 4xx/5xx) reads the error stream. It never
     * throws; an exception becomes a JsonResponse with code 0 and the exception message. Redirects
     * and rToken retries recurse with the same JsonRequest, and each gets a new log number.
     */
    public static JsonResponse getJsonFromUrl(JsonRequest jsonRequest)
    {
        int lastRequest = requestNumber.getAndIncrement();
        Log.v("[" + lastRequest + "] Executing json request: " + jsonRequest.toString());

        try
        {
            URL url = new URL(jsonRequest.url);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();


            // The default headers, plus Content-Type for JSON posts, must be applied before
            // connecting, as HttpURLConnection requires.
            for (Map.Entry<String, String> entry : jsonRequest.headers.entrySet())
            {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // Only the connect timeout is set, to 15000 ms; reads use the connection's default.
            urlConnection.setConnectTimeout(15000);
            if (jsonRequest.getMethod().equalsIgnoreCase("POST"))
            {
                // A chunk length of 0 asks for the default chunk size, so the body streams without
                // a known length.
                urlConnection.setChunkedStreamingMode(0);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
            }
            else
            {
                urlConnection.setRequestMethod("GET");
            }

            if (jsonRequest.getMethod().equalsIgnoreCase("POST"))
            {
                urlConnection.connect();

                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                // A POST without json or params has no body to write.
                if (jsonRequest.getBody() != null)
                    wr.write(jsonRequest.getBody());
                wr.flush();
            }

            // getResponseCode sends the request if it has not gone yet, which is how a GET gets
            // sent.
            int responseCode = urlConnection.getResponseCode();

            // Both bounds are exclusive: 301, 302 and 307 redirect, while 300 falls to the error
            // branch.
            if (responseCode > 300 && responseCode < 400)
            {
                Log.w("[" + lastRequest + "] Server returned code" + responseCode);
                String location = urlConnection.getHeaderField("Location");
                if (!TextUtils.isEmpty(location))
                {
                    // The request object is reused with the new URL, so the method, headers and
                    // body go to the redirect target as well.
                    jsonRequest.url = location;
                    return getJsonFromUrl(jsonRequest);
                }
                else
                {
                    Log.w("[" + lastRequest + "] Failed to redirect" + responseCode);
                    return new JsonResponse(responseCode, "Failed to redirect");
                }
            }
            else if (responseCode >= 200 && responseCode < 300)
            {
                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());

                // streamToString removes the line breaks in the body.
                String serverResponse = StreamUtils.streamToString(stream);

                Log.v("[" + lastRequest + "] Server responded with code: " + responseCode + "; response body: " + serverResponse);

                // A success body that contains the rToken marker text triggers a token refresh. If
                // the token changed, the old rtoken=value in the URL is swapped for the new one
                // and the request is resent; if it did not, the body with the marker is returned
                // as an ordinary success.
                if(serverResponse.contains("rToken не найден"))
                {
                    // Captured before updateRToken so the URL substitution can find the value the
                    // request was sent with.
                    final String previousToken = RTokenManager.getInstance().getRToken();

                    boolean successfullyUpdated = updateRToken();
                    if(successfullyUpdated)
                    {
                        jsonRequest.url = jsonRequest.url.replaceAll("rtoken=" + previousToken, "rtoken=" + RTokenManager.getInstance().getRToken());

                        return getJsonFromUrl(jsonRequest);
                    }
                }

                return new JsonResponse(serverResponse);
            }
            else
            {
                InputStream stream = new BufferedInputStream(urlConnection.getErrorStream());

                // An error with an empty body has no error stream.
                String serverResponse = urlConnection.getErrorStream() == null ? "" : StreamUtils.streamToString(stream);

                Log.w("[" + lastRequest + "] Server responded with code: " + responseCode + "; response body: " + serverResponse);
                return new JsonResponse(responseCode, serverResponse);
            }
        }
        catch (Exception e)
        {
            Log.w("[" + lastRequest + "] Failed with error: " + e.getMessage());
            e.printStackTrace();

            return new JsonResponse(0, e.getMessage());
        }
    }

    /**
     * Asks RTokenManager for a fresh token synchronously on the calling thread and reports success
     * only when the stored token differs afterwards, so an unchanged token stops getJsonFromUrl
     * from resending in a loop.
     */
    private static boolean updateRToken()
    {
        Log.e("Токен не найден, запрашиваем новый и пробуем снова");

        final String currentToken = RTokenManager.getInstance().getRToken();
        RTokenManager.getInstance().updateSync();

        return !RTokenManager.getInstance().getRToken().equals(currentToken);
    }

    /**
     * Each getJsonRowFromUrl overload returns only the success body; any non-2xx code, failed
     * redirect or exception gives null, since those responses carry text only in errorString.
     */
    public static String getJsonRowFromUrl(final String url)
    {
        JsonResponse jsonResponse = NetUtils.getJsonFromUrl(new JsonRequest(url));
        return jsonResponse.getResponseString();
    }

    /**
     * Form POST of properties; the LinkedHashMap order is lost because JsonRequest copies it into
     * a HashMap.
     */
    public static String getJsonRowFromUrl(final String url, final LinkedHashMap<String, String> properties)
    {
        JsonResponse jsonResponse = NetUtils.getJsonFromUrl(new JsonRequest(url, properties));
        return jsonResponse.getResponseString();
    }

    /**
     * POST with a raw JSON body.
     */
    public static String getJsonRowFromUrl(final String url, final String json)
    {
        JsonResponse jsonResponse = NetUtils.getJsonFromUrl(new JsonRequest(url, json));
        return jsonResponse.getResponseString();
    }

    /**
     * Checks the legacy active NetworkInfo first and falls back to isOnlineNew when it reports not
     * connected or throws, so either API reporting a usable network gives true.
     */
    public static boolean isOnline()
    {
        boolean isOnline = false;
        // Uses the app-wide context from EkioskContext rather than one passed in.
        ConnectivityManager cm = (ConnectivityManager) EkioskContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        try
        {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
            {
                isOnline = true;
            }

            if (!isOnline)
            {
                isOnline = isOnlineNew(cm);
            }
            Log.i("Network connection status " + (isOnline ? "connected" : "not connected"));
        }
        catch (Exception e)
        {
            Log.e("Failed to get network information ", e);
            isOnline = isOnlineNew(cm);
        }
        return isOnline;
    }

    /**
     * On API 23 (M) and above, returns true when the active network has a cellular, Ethernet,
     * Wi-Fi or VPN transport; below API 23, or with no capabilities for the active network,
     * returns false.
     */
    private static boolean isOnlineNew(ConnectivityManager conManager)
    {
        boolean isOnline = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            NetworkCapabilities netCapab = conManager.getNetworkCapabilities(conManager.getActiveNetwork());
            if (netCapab != null)
            {
                isOnline = netCapab.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || netCapab.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) || netCapab.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || netCapab.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            }
        }
        return isOnline;
    }

    /**
     * A Vector that ksoap2 serializes as an array: each element is written under the type name
     * given at construction, in the Microsoft serialization arrays namespace.
     */
    public static class SoapArray extends Vector implements KvmSerializable
    {
        private String arrayTypeName;

        public SoapArray(String aTypeName)
        {
            super();
            arrayTypeName = aTypeName;
        }

        @Override
        public Object getProperty(int index)
        {
            return this.get(index);
        }

        @Override
        public int getPropertyCount()
        {
            return this.size();
        }

        /**
         * index and properties are ignored, so every element gets the same name and namespace.
         */
        @Override
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info)
        {
            info.name = arrayTypeName;
            info.namespace = "http://schemas.microsoft.com/2003/10/Serialization/Arrays";
        }

        /**
         * Appends rather than replacing at index, so deserialized elements fill the vector in
         * arrival order.
         */
        @Override
        public void setProperty(int index, Object value)
        {
            this.add(value);
        }
    }
}
