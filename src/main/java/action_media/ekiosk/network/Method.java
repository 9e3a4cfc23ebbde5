/*
 * Describes each API call as an enum constant that bundles its HTTP verb, endpoint path and
 * expected request and response body kinds. Callers read these through the getters to build a
 * request, and both getUrl variants put the fixed server root in front of the path.
 */
package action_media.ekiosk.network;

import java.util.Locale;

public enum Method {
    POST_FEEDBACK(HttpMethod.POST, "/feedback/create", ExpectedInput.NONE, ExpectedOutput.NONE);

    private HttpMethod method;
    private String url;
    private ExpectedInput input;
    private ExpectedOutput output;

    Method(HttpMethod method, String url, ExpectedInput input, ExpectedOutput output) {
        this.method = method;
        this.url = url;
        this.input = input;
        this.output = output;
    }

    public HttpMethod getHttpMethod() {
        return method;
    }

    public String getUrl() {
        return "https://api-push.kiosk.example" + url;
    }

    /**
     * The path is used as a format pattern, so any placeholders take urlParams in order. Extra
     * params are ignored, and Locale.US keeps the formatting the same whatever the device locale.
     */
    public String getUrl(String[] urlParams) {
        return String.format(Locale.US, "https://api-push.kiosk.example" + url, urlParams);
    }

    public ExpectedInput getExpectedInput() {
        return input;
    }

    public ExpectedOutput getExpectedOutput() {
        return output;
    }

    public boolean isHttpMethod(HttpMethod httpMethod) {
        return getHttpMethod().equals(httpMethod);
    }

    public enum ExpectedOutput {
        JSON_OBJECT, JSON_ARRAY, MULTIPART, NONE
    }

    public enum ExpectedInput {
        JSON_OBJECT, JSON_ARRAY, MULTIPART, NONE
    }
}
