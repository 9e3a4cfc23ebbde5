/*
 * Lists login failure kinds, each pairing a numeric code with a string resource id.
 */
package action_media.ekiosk.model.id2;

import action_media.ekiosk.R;
import action_media.ekiosk.object.EkioskContext;

public enum Id2Error {
    NO_USER(16, R.string.login_error_no_profile),
    WRONG_PASSWORD(17, R.string.login_error_password),


    AUTH_FAIL(-1, R.string.login_error_auth_fail),
    PROFILE_ERROR(-2, R.string.login_error_profile),
    NO_SUBSCRIPTIONS(-3, R.string.login_error_no_subs),
    SUBSCRIPTIONS_FAIL(-4, R.string.login_error_subs_fail),
    UNKNOWN_ERROR(-10, R.string.login_error_unknow),
    ;
    private int code;
    private int errorDescription;


    Id2Error(int code, int description) {
        this.code = code;
        this.errorDescription = description;
    }

    public int getCode() {
        return code;
    }

    /**
     * Looks up the resource text through EkioskContext.getContext() on every call rather than
     * storing the text.
     */
    public String getErrorDescription() {
        return EkioskContext.getContext().getString(errorDescription);
    }

    /**
     * Scans values() in order; a code that matches no constant, such as 5, returns null, so
     * callers must handle that case.
     */
    public static Id2Error fromCode(int code) {
        for (Id2Error error : values()) {
            if(error.getCode() == code) return error;
        }
        return null;
    }
}
