/*
 * Lists client-side failure kinds, each paired with a negative numeric code.
 */
package action_media.ekiosk.network;

public enum ServerError {

    NO_INTERNET(-2), UNKNOWN_ERROR(-1);

    private int code;

    ServerError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
