/*
 * Sends a paged search to a fixed SOAP 1.2 endpoint over HttpURLConnection and returns the raw XML
 * reply. A SearchSoapRequest builds the headers and escaped XML body in its constructor, and
 * searchRequest posts them and wraps the reply in a SearchSoapResponse. Non-200 codes and I/O
 * failures both produce an empty response, which isSuccessfull reports as failure, so callers
 * cannot tell the two apart.
 */
package action_media.ekiosk.util.common;

import action_media.ekiosk.object.EkioskContext;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class SearchSoap
{

    /**
     * Only status 200 counts; other 2xx codes, redirects and errors all return an empty response
     * without reading the body.
     */
    public static SearchSoapResponse searchRequest(SearchSoapRequest searchSoapRequest)
    {
        try
        {
            URL url = new URL("http://search.kiosk-backend.example/service/search.asmx");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            for(Map.Entry<String, String> entry: searchSoapRequest.getHeaders().entrySet())
            {
                urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
            }

            // The connect timeout is 10000 ms, and a chunk length of 0 uses the default chunk
            // size.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");

            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

            wr.write(searchSoapRequest.getXmlBody());
            wr.flush();

            int responseCode = urlConnection.getResponseCode();

            if(responseCode == 200)
            {
                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
                String serverResponse = StreamUtils.streamToString(stream);
                return new SearchSoapResponse(serverResponse);
            }
            else
            {
                return new SearchSoapResponse("");
            }
        }
        catch (IOException e)
        {
            // Any I/O failure, including a timeout, prints the stack trace and returns an empty
            // response.
            e.printStackTrace();
            return new SearchSoapResponse("");
        }
    }

    public static class SearchSoapRequest
    {
        private HashMap<String, String> headers;
        private String xmlBody;
        private static final String SOAP_ACTION = "http://search.publisher.example/Search";
        /**
         * SOAP 1.2 template: the first %s takes the page number and the second the escaped search
         * string; PubDivId is fixed at 3.
         */
        private static final String REQUEST_XML = "" +
                "        <soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body><Search xmlns=\"http://search.publisher.example\"><PageNumber>%s</PageNumber><PubDivId>3</PubDivId><SearchString>%s</SearchString></Search></soap12:Body></soap12:Envelope>";

        public SearchSoapRequest(String searchString, int pageNumber)
        {
            this.headers = new HashMap<String, String>();
            this.headers.put("Content-Type", "text/xml; charset=utf-8");
            this.headers.put("User-Agent", EkioskContext.getUserAgent());
            // The SOAPAction header names the operation, built from the Search element's namespace
            // in the template plus /Search.
            this.headers.put("SOAPAction", SOAP_ACTION);
            this.headers.put("Connection","Keep-Alive");

            // Escaping keeps user text from breaking the XML: page 2 and "a&b" give
            // <PageNumber>2</PageNumber> and <SearchString>a&amp;b</SearchString>. A null search
            // string is formatted as the text null.
            xmlBody = String.format(REQUEST_XML, pageNumber, escapeXml(searchString));
        }

        /**
         * Replaces the five XML special characters with their entities. For example, a<b&c becomes
         * a&lt;b&amp;c.
         */
        private static String escapeXml(String value)
        {
            if (value == null)
            {
                return null;
            }
            StringBuilder sb = new StringBuilder(value.length());
            for (int i = 0; i < value.length(); i++)
            {
                char c = value.charAt(i);
                switch (c)
                {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&apos;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }

        public HashMap<String, String> getHeaders()
        {
            return headers;
        }

        public byte[] getXmlBody()
        {
            // Encoded as UTF-8 on each call, matching the charset in the Content-Type header.
            return this.xmlBody.getBytes(Charset.forName("UTF-8"));
        }
    }

    public static class SearchSoapResponse
    {
        private String responseString;

        public SearchSoapResponse(String xmlString)
        {
            this.responseString = xmlString;
        }

        public String getResponseString()
        {
            return responseString;
        }

        public boolean isSuccessfull()
        {
            // True for any non-empty response; the empty string from a failure, or null, gives
            // false.
            return !TextUtils.isEmpty(this.responseString);
        }
    }
}
