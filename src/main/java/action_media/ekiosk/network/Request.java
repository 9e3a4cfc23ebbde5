package action_media.ekiosk.network;

import java.util.Map;

/**
 * One call of the API: the endpoint and the parameters sent to it.
 */
public class Request {
    private Method method;
    private Map<String, String> params;

    public Request(Method method, Map<String, String> params) {
        this.method = method;
        this.params = params;
    }

    public Method getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
