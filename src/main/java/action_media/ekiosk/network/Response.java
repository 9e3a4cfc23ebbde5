/*
 * Holds the outcome of a network call: either a ServerError with a message, or a parsed JSON
 * object or array. Success means only that the error code is null.
 */
package action_media.ekiosk.network;

import org.json.JSONArray;
import org.json.JSONObject;

public class Response {
    private ServerError errorCode;
    private String errorMessage;

    private JSONObject jsonObject;
    private JSONArray jsonArray;

    /**
     * The no-argument form ends with no error, no message and no JSON, so isSuccessful returns
     * true.
     */
    public Response() {
        this(null, null);
    }

    public Response(ServerError errorCode) {
        this(errorCode, null);
    }

    /**
     * An explicit message is kept even when the code is null, which gives a successful response
     * that still carries text.
     */
    public Response(ServerError errorCode, String errorMessage) {
        this.errorCode = errorCode;

        // Without an explicit message, fall back to a default one for the error code
        if (errorMessage == null && errorCode != null) {
            // The switch covers both ServerError values, so new Response(NO_INTERNET) gets "No
            // connection error".
            switch (errorCode) {
                case UNKNOWN_ERROR:
                    this.errorMessage = "Data error";
                    break;
                case NO_INTERNET:
                    this.errorMessage = "No connection error";
                    break;
            }
        } else
            this.errorMessage = errorMessage;

        jsonObject = null;
    }

    public Response(JSONObject jsonObject) {
        this.errorCode = null;
        this.errorMessage = null;

        this.jsonObject = jsonObject;
    }

    public Response(JSONArray jsonArray) {
        this.errorCode = null;
        this.errorMessage = null;

        this.jsonArray = jsonArray;
    }

    public boolean isSuccessful() {
        return errorCode == null;
    }

    public ServerError getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public JSONArray getJsonArray() {
        return jsonArray;
    }
}
