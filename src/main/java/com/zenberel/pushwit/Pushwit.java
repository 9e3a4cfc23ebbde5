/*
 * Public entry point of the SDK. init stores the sender id, app id and server URL in shared static
 * config, checks that the app's own package can be looked up, and starts registration and the
 * event tracker. Every other call except getAppId and the two logging setters first runs
 * checkInit, so init must come first. User parameters and events go to PushwitTracker, which
 * stores and uploads them, while user id and language go to RegistrationManager. Message listeners
 * are kept here for the messaging service to call.
 */
package com.zenberel.pushwit;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Pushwit {
    static final String VERSION = "1.0.1";
    /**
     * Created on the first init and kept across later init calls, so calling init again does not
     * drop listeners that are already registered.
     */
    private static List<PushwitMessageListener> listeners;

    public static void init(Context appContext, String senderId, String appId, String pushwitServerUrl) {
        PushwitConfig.senderID = senderId;
        PushwitConfig.appId = appId;

        PushwitConfig.pushwithServerUrl = pushwitServerUrl;

        try {
            // Throws NameNotFoundException when the package can't be found; it is rethrown
            // unchecked, so init fails before any manager is started.
            appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to find package " + appContext.getPackageName(), e);
        }

        RegistrationManager.getInstance().initialize(appContext);
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        PushwitTracker.getInstance().initialize(appContext);
    }

    public static boolean setUserId(String username) {
        checkInit();
        return RegistrationManager.getInstance().setUsername(username);
    }

    public static String getUserId() {
        checkInit();
        return RegistrationManager.getInstance().getUsername();
    }

    public static void setParameter(String key, String value) {
        checkInit();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Parameter key and value cannot be null or empty");
        }
        PushwitTracker.getInstance().addParam(key, value);
    }

    /**
     * Entries are checked one by one while they are added, so an empty key or value midway throws
     * after the earlier entries were already stored.
     */
    public static void setParameters(Map<String, String> parameters) {
        checkInit();
        for (String key : parameters.keySet()) {
            String value = parameters.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("Parameter key and value cannot be null or empty");
            }
            PushwitTracker.getInstance().addParam(key, value);
        }
    }

    public static String getAppId() {
        return RegistrationManager.getInstance().getAppId();
    }

    public static void registerMessageListener(PushwitMessageListener listener) {
        checkInit();
        listeners.add(listener);
    }

    public static void unregisterMessageListener(PushwitMessageListener listener) {
        checkInit();
        listeners.remove(listener);
    }

    public static void sendEvent(String event) {
        sendEvent(event, null);
    }

    public static void sendEvent(String event, Map<String, String> params) {
        checkInit();
        PushwitTracker.getInstance().addEvent(event, params);
    }

    public static void setAppLanguage(String locale) {
        checkInit();
        // Only the length is checked: "en" passes, while "eng" or "" throws.
        if (locale.length() != 2) {
            throw new IllegalArgumentException(locale + " is not a valid language code");
        }
        RegistrationManager.getInstance().setLanguage(locale);
    }

    public static void clearLanguageSettings() {
        checkInit();
        RegistrationManager.getInstance().setLanguage(null);
    }

    static List<PushwitMessageListener> getListeners() {
        return listeners;
    }

    /**
     * All three config values must be set; calling init with a null server URL still makes every
     * later checked call throw here.
     */
    static void checkInit() {
        if (PushwitConfig.senderID == null || PushwitConfig.appId == null || PushwitConfig.pushwithServerUrl == null) {
            throw new IllegalStateException("Call " + Pushwit.class.getSimpleName() + ".init(@NonNull Context appContext, @NonNull String senderId, @NonNull String appId, String serverUrl) before using SDK");
        }
    }

    public static void setLogEnabled(boolean logEnabled) {
        PushLog.logEnabled = logEnabled;
    }

    /**
     * Takes an android.util.Log priority constant, and messages below it are dropped.
     */
    public static void setLogLevel(int logLevel) {
        PushLog.lowestLevel = logLevel;
    }
}
