/*
 * Keeps the device's push registration state (user name, token, language and the previous user
 * name and token) in a private SharedPreferences file, and builds the form-encoded request body
 * for the server from it. The constructor loads the stored values. setRegistrationId, setUsername
 * and setLanguage clear the matching synchronized flag when the value really changes, then write
 * every field back. The update methods set the flags again once the server has accepted a request.
 * isSynchronizedWithServer is true only while all three flags are set.
 */
package com.zenberel.pushwit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

class RegistrationData {

    private static final String SHARED_PREFERENCES_NAME = "pushwit_registration";
    private static final String SHARED_PREFERENCES_PREVIOUS_USERNAME = "previousUsername";
    private static final String SHARED_PREFERENCES_USERNAME = "username";
    private static final String SHARED_PREFERENCES_PREVIOUS_REGISTRATION_ID = "previousRegistrationId";
    private static final String SHARED_PREFERENCES_REGISTRATION_ID = "registrationId";
    private static final String SHARED_PREFERENCES_USERNAME_SYNCHRONIZED = "usernameSynchronized";
    private static final String SHARED_PREFERENCES_REGISTRATION_ID_SYNCHRONIZED = "registrationIdSynchronized";
    private static final String SHARED_PREFERENCES_DEVELOPER_APP_LANGUAGE = "developerSetLanguage";
    private static final String SHARED_PREFERENCES_APP_LANGUAGE = "language";
    private static final String SHARED_PREFERENCES_APP_LANGUAGE_SYNCHRONIZED = "languageSynchronized";

    static final String PARAM_USERNAME = "username";
    static final String PARAM_REGISTRATION_ID = "regId";
    static final String PARAM_TOKEN = "token";

    static final String PARAM_USER_ID = "userId";
    static final String PARAM_PREV_TOKEN = "previousToken";
    static final String PARAM_APP_ID = "appId";
    static final String PARAM_TIMEZONE_OFFSET = "timeZoneOffset";
    static final String PARAM_CURRENT_TIME_UTC = "currentTimeUTC";
    static final String PARAM_TIMEZONE = "timezone";
    static final String PARAM_DST_OFFSET = "dstOffset";
    static final String PARAM_PREVIOUS_REGISTRATION_ID = "previousRegId";
    static final String PARAM_PREVIOUS_USERNAME = "previousUsername";
    static final String PARAM_DEVICE_TYPE = "deviceType";
    static final String PARAM_LANGUAGE = "language";

    static final String PARAM_LANG = "lang";

    private SharedPreferences sharedPreferences;

    private String previousUsername;
    private String username;

    private String previousRegistrationId;
    private String registrationId;

    private String language = null;

    private boolean usernameSynchronized;
    private boolean regIdSynchronized;
    private boolean languageSynchronized;

    private String developerSetLanguage = null;

    public RegistrationData(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The current device locale is what gets sent when no language has been set explicitly; it
        // is also compared with the stored value below.
        this.language = context.getResources().getConfiguration().locale.getLanguage();
        readFromSharedPreferences();
    }

    private void readFromSharedPreferences() {
        previousUsername = sharedPreferences.getString(SHARED_PREFERENCES_PREVIOUS_USERNAME, null);
        username = sharedPreferences.getString(SHARED_PREFERENCES_USERNAME, null);
        previousRegistrationId = sharedPreferences.getString(SHARED_PREFERENCES_PREVIOUS_REGISTRATION_ID, null);
        registrationId = sharedPreferences.getString(SHARED_PREFERENCES_REGISTRATION_ID, null);
        developerSetLanguage = sharedPreferences.getString(SHARED_PREFERENCES_DEVELOPER_APP_LANGUAGE, null);
        usernameSynchronized = sharedPreferences.getBoolean(SHARED_PREFERENCES_USERNAME_SYNCHRONIZED, false);
        regIdSynchronized = sharedPreferences.getBoolean(SHARED_PREFERENCES_REGISTRATION_ID_SYNCHRONIZED, false);
        languageSynchronized = sharedPreferences.getBoolean(SHARED_PREFERENCES_APP_LANGUAGE_SYNCHRONIZED, false);

        // If the locale differs from the one saved by the last write, the language counts as
        // unsent, so a locale change alone leads to a new request.
        String savedLanguage = sharedPreferences.getString(SHARED_PREFERENCES_APP_LANGUAGE, null);
        if (!TextUtils.equals(savedLanguage, language)) {
            languageSynchronized = false;
        }
    }

    public boolean isSynchronizedWithServer() {
        return regIdSynchronized && usernameSynchronized && languageSynchronized;
    }

    /**
     * Set new registration id. If old registration id is exists
     * (from previous application run or from last synchronized registration id)
     * previous registration id received and sent to server with current reg. id
     */
    public void setRegistrationId(String newRegistrationId) {

        // Equal values, including both null, change nothing and write nothing, so repeated calls
        // with the same token cause no request.
        if (TextUtils.equals(newRegistrationId, registrationId)) {
            return;
        }
        // The old token becomes the previous one only if the server already knew it. Example: A is
        // synced and B is set, so previous is A; C is then set before B is sent, so previous stays
        // A and B is dropped.
        if (regIdSynchronized) {
            this.previousRegistrationId = registrationId;
        }
        this.registrationId = newRegistrationId;
        this.regIdSynchronized = false;

        updateSharePreferences();
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Returns true only when the name actually changed; the same previous-value rule as for the
     * token applies.
     */
    public boolean setUsername(String newUsername) {
        if (TextUtils.equals(newUsername, username)) {
            return false;
        }
        if (usernameSynchronized) {
            previousUsername = username;
        }
        this.username = newUsername;
        usernameSynchronized = false;
        updateSharePreferences();
        return true;
    }

    public boolean setLanguage(String language) {
        // Compared with the explicit language, not the locale; passing null clears the override,
        // so the locale is sent again.
        if (TextUtils.equals(language, developerSetLanguage)) {
            return false;
        }
        developerSetLanguage = language;
        languageSynchronized = false;
        updateSharePreferences();
        return true;
    }

    /**
     * Only changes memory; the value reaches storage with the next write made by another method.
     */
    public void setPreviousUsername(String previousUsername) {
        this.previousUsername = previousUsername;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Writes every field in one batch, including the current locale as the saved language. apply()
     * is asynchronous, so a crash right after may lose the write.
     */
    private void updateSharePreferences() {
        sharedPreferences.edit().putString(SHARED_PREFERENCES_PREVIOUS_USERNAME, previousUsername)
                .putString(SHARED_PREFERENCES_PREVIOUS_REGISTRATION_ID, previousRegistrationId)
                .putString(SHARED_PREFERENCES_USERNAME, username)
                .putString(SHARED_PREFERENCES_REGISTRATION_ID, registrationId)
                .putString(SHARED_PREFERENCES_APP_LANGUAGE, language)
                .putString(SHARED_PREFERENCES_DEVELOPER_APP_LANGUAGE, developerSetLanguage)
                .putBoolean(SHARED_PREFERENCES_USERNAME_SYNCHRONIZED, usernameSynchronized)
                .putBoolean(SHARED_PREFERENCES_REGISTRATION_ID_SYNCHRONIZED, regIdSynchronized)
                .putBoolean(SHARED_PREFERENCES_APP_LANGUAGE_SYNCHRONIZED, languageSynchronized)
                .apply();
    }

    /**
     * Called after the server accepted a request; clearing the previous token stops it from being
     * sent again.
     */
    public void updateRegistration() {
        previousRegistrationId = null;
        regIdSynchronized = true;
        updateSharePreferences();
    }

    /**
     * Adopts the user id returned by the server as the stored name and drops the previous one.
     */
    public void updateUsername(String userId) {
        previousUsername = null;
        username = userId;
        usernameSynchronized = true;
        updateSharePreferences();
    }

    public void updateLanguage() {
        languageSynchronized = true;
        updateSharePreferences();
    }

    public String getUrlParamString() throws UnsupportedEncodingException {
        TimeZone tz;
        Map<String, String> params = new HashMap<>();

        params.put(PARAM_APP_ID, PushwitConfig.appId);
        params.put(PARAM_TOKEN, registrationId);
        params.put(PARAM_PREV_TOKEN, previousRegistrationId);
        params.put(PARAM_USER_ID, username);
        // An explicitly set language wins over the device locale.
        params.put(PARAM_LANG, developerSetLanguage == null ? language : developerSetLanguage);
        Calendar cal = Calendar.getInstance();

        tz = cal.getTimeZone();
        params.put(PARAM_TIMEZONE, URLEncoder.encode(tz.getID(), "UTF-8"));
        params.put(PARAM_CURRENT_TIME_UTC, Long.toString(cal.getTimeInMillis()));
        // Full offset from UTC in minutes at the current instant, daylight saving included.
        // Example: +7200000 ms gives 7200000/1000/60 = 120.
        params.put(PARAM_TIMEZONE_OFFSET, Integer.toString(tz.getOffset(cal.getTimeInMillis()) / 1000 / 60));
        // Only the daylight-saving part, in minutes. Example: 3600000 ms gives 60, and 0 outside
        // summer time.
        params.put(PARAM_DST_OFFSET, Integer.toString(cal.get(Calendar.DST_OFFSET) / 1000 / 60));

        return Utils.mapToURLParamString(params);
    }

    public String getAppId() {
        return PushwitConfig.appId;
    }

    /**
     * Needs both a name and a token, plus all three flags set.
     */
    public boolean isRegistered() {
        return username != null && registrationId != null && isSynchronizedWithServer();
    }
}
