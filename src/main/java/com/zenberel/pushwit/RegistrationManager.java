/*
 * Drives device registration as a singleton. A GCMSender fetches the Firebase instance-id token,
 * and a RegistrationSender posts the data held in RegistrationData to the server's device/register
 * endpoint. initialize must run before the other methods: it checks the configuration, builds the
 * data and the sender, and starts the token fetch only when Play services are available. Both
 * senders share AbstractSender's retry logic, which runs attempts through one main-thread Handler,
 * defers a forceSend that arrives during an attempt, and retries failures after one minute plus a
 * growing backoff. A received token triggers a register request, and a successful reply marks the
 * data synchronized.
 */
package com.zenberel.pushwit;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

enum RegistrationManager {

    INSTANCE;

    /**
     * Posts attempts to the main looper, so resend runs on the main thread, the same thread that
     * AsyncTask delivers onPostExecute on.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private static String getServerUrl() {
        return PushwitConfig.pushwithServerUrl + "device/register";
    }

    public static RegistrationManager getInstance() {
        return INSTANCE;
    }

    private RegistrationData registrationData;
    private RegistrationSender registrationSender;
    private boolean initialized = false;

    /**
     * Synchronized and guarded so repeated calls do nothing. initialized is set only at the end,
     * so a call that throws on bad configuration leaves it false, and a later call runs the checks
     * again.
     */
    synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }
        Pushwit.checkInit();
        if (TextUtils.isEmpty(PushwitConfig.appId)) {
            throw new IllegalArgumentException("appId cannot be empty");
        }
        if (TextUtils.isEmpty(PushwitConfig.senderID)) {
            throw new IllegalArgumentException("senderId cannot be empty");
        }
        registrationData = new RegistrationData(context);
        registrationSender = new RegistrationSender(registrationData);
        // Without Play services no token is requested; only the public setters can start a
        // register request then.
        if (checkPlayServices(context)) {
            new GCMSender().forceSend();
        }
        initialized = true;
    }

    private boolean checkPlayServices(Context context) {
        // Any status other than SUCCESS counts as unsupported.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            PushLog.e("This device is not supported.");
            return false;
        }
        return true;
    }

    public boolean isRegistered() {
        return registrationData.isRegistered();
    }

    public boolean setUsername(String currentUsername) {
        return registrationSender.setUsername(currentUsername);
    }

    public String getUsername() {
        return registrationData.getUsername();
    }

    public String getAppId() {
        return registrationData.getAppId();
    }

    public String getSenderId() {
        return PushwitConfig.senderID;
    }

    public String getRegistrationId() {
        return registrationData.getRegistrationId();
    }

    public void setLanguage(String language) {
        registrationSender.setLanguage(language);
    }

    private interface OnRegistrationListener {

        void onRegistrationCompleted(String data);

        void onError();
    }

    /**
     * Posts the registration form once and reports the result to the listener. It yields the user
     * id on success or null on failure, so a successful reply with no id and no name becomes "" to
     * stay distinct from failure.
     */
    private static class RegisterTask extends AsyncTask<Void, Void, String> {

        static final String PARAM_CODE = "code";
        static final String PARAM_USER_ID = "userId";

        static final int CODE_SENT_SUCCESSFULLY = 0;

        private String stringRequest;
        private OnRegistrationListener listener;
        private String username;

        public RegisterTask(RegistrationData registrationData, OnRegistrationListener listener) {
            try {
                // The body is captured here, on the creating thread, so it reflects the data as it
                // was when the task was built. If building fails, stringRequest stays null and the
                // write in doInBackground throws, which is caught and reported as a failure.
                stringRequest = registrationData.getUrlParamString();
            } catch (Exception e) {
                PushLog.e("Cannot form events data", e);
            }
            this.listener = listener;
            this.username = registrationData.getUsername();
        }

        @Override
        protected String doInBackground(Void... params) {

            OutputStream outputStream = null;
            try {
                String url = getServerUrl();
                PushLog.i("Sending request device with form url encoded " + stringRequest);
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(15000);
                c.setReadTimeout(15000);
                c.setUseCaches(false);
                c.setDoInput(true);
                c.setDoOutput(true);

                // Headers sets as default form url encoded
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                // Send data
                outputStream = c.getOutputStream();
                outputStream.write(stringRequest.getBytes("UTF-8"));

                int status = c.getResponseCode();
                // Success needs both HTTP 200 and a JSON code of 0; any other status, code or
                // exception returns null.
                if (status == 200) {
                    InputStream input = c.getInputStream();
                    String rawJson = InputStreamUtils.toString(input);
                    JSONObject object = new JSONObject(rawJson);
                    int code = object.getInt(PARAM_CODE);
                    if (code != CODE_SENT_SUCCESSFULLY) {
                        PushLog.w("Failed to register user " + username + ", server returned error code = " + code);
                        return null;
                    } else {
                        PushLog.i("User " + username + " successfully registered");
                        // The server's userId is preferred; otherwise the name that was sent is
                        // returned.
                        String userId = (object.has(PARAM_USER_ID)) ? object.getString(PARAM_USER_ID) : username;
                        return userId == null ? "" : userId;
                    }
                } else {
                    PushLog.w("Failed to register user " + username + ", status code = " + status);
                }
            } catch (Exception e) {
                PushLog.w("Failed to register user " + username, e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String userId) {
            super.onPostExecute(userId);
            if (userId != null) {
                listener.onRegistrationCompleted(userId);
            } else {
                listener.onError();
            }
        }
    }

    /**
     * resendScheduled stops delayed retries from stacking. sendInProgress spans from the start of
     * resend until a callback. restartSendOnCompletion remembers a forceSend made during an
     * attempt.
     */
    private abstract class AbstractSender implements OnRegistrationListener {
        
        private long backoff;
        private boolean resendScheduled;
        private boolean sendInProgress;
        private boolean restartSendOnCompletion;

        public synchronized void forceSend() {
            if (sendInProgress) {
                restartSendOnCompletion = true;
                return;
            }
            PushLog.i("Try to get registration id");
            // Removing first leaves at most one pending resend, and also cancels a waiting delayed
            // retry, so a forced send runs at once.
            mainThreadHandler.removeCallbacks(resend);
            mainThreadHandler.post(resend);
        }

        private synchronized void scheduleResend() {
            if (resendScheduled) {
                return;
            }
            if (sendInProgress) {
                return;
            }
            resendScheduled = true;
            // Delay is 60 s plus backoff. Example: after the first failure the backoff is 120000
            // ms, so the next try comes after 180 s.
            mainThreadHandler.postDelayed(resend, 60 * 1000 + backoff);
        }

        private Runnable resend = new Runnable() {
            @Override
            public void run() {
                synchronized (AbstractSender.this) {
                    resendScheduled = false;
                    sendInProgress = true;
                    executeTask();
                }
            }
        };

        protected abstract void executeTask();

        @Override
        public void onRegistrationCompleted(String data) {
            sendInProgress = false;
            backoff = 0;
            parseData(data);
            // A forceSend requested during the attempt (a token that came meanwhile) runs now, as
            // after a failure.
            if (restartSendOnCompletion) {
                restartSendOnCompletion = false;
                forceSend();
            }
        }

        protected abstract void parseData(String data);

        @Override
        public void onError() {
            synchronized(this) {
                PushLog.i("Some error occured while sending registration request");
                sendInProgress = false;
                // Each failure adds 2 minutes, up to 15, and a success resets it to 0. Example:
                // after the third failure it is 6 minutes, so the logged wait is 60 + 360 = 420 s.
                backoff += 2 * 60 * 1000;
                if (backoff > 15 * 60 * 1000) {
                    backoff = 15 * 60 * 1000;
                }
                if (restartSendOnCompletion) {
                    restartSendOnCompletion = false;
                    forceSend();
                } else {
                    PushLog.i("Seconds to next attempt: " + (60 + (backoff / 1000)));
                    scheduleResend();
                }
            }
        }
    }

    private class RegistrationSender extends AbstractSender {

        private RegistrationData registrationData;

        public RegistrationSender(RegistrationData registrationData) {
            this.registrationData = registrationData;
        }

        /**
         * Setting the same token keeps the flags, so no request starts unless something else is
         * still unsynced.
         */
        public void setRegistrationId(String registrationId) {
            registrationData.setRegistrationId(registrationId);
            if (!registrationData.isSynchronizedWithServer()) {
                forceSend();
            }
        }

        public void setLanguage(String language) {
            registrationData.setLanguage(language);
            if (!registrationData.isSynchronizedWithServer()) {
                forceSend();
            }
        }

        public boolean setUsername(String currentUsername) {
            boolean result = registrationData.setUsername(currentUsername);
            if (!registrationData.isSynchronizedWithServer()) {
                forceSend();
            }
            return result;
        }

        @Override
        protected void executeTask() {
            new RegisterTask(registrationData, this).execute();
        }

        /**
         * data is the server's user id, the name that was sent, or "".
         */
        @Override
        protected void parseData(String data) {
            // With no stored name, the returned id becomes the name.
            if (registrationData.getUsername() == null) {
                registrationData.updateUsername(data);
            }
            // A returned id that differs from the stored name is recorded as the previous name and
            // the name stays unsynchronized. One case is setUsername changing the name while the
            // request was in flight; the check below then sends again.
            if (!TextUtils.equals(data, registrationData.getUsername())) {
                registrationData.setPreviousUsername(data);
            } else {
                registrationData.updateUsername(data);
            }

            registrationData.updateRegistration();
            registrationData.updateLanguage();

            if (!registrationData.isSynchronizedWithServer()) {
                registrationSender.forceSend();
            }
        }
    }

    private class GCMSender extends AbstractSender {

        @Override
        protected void executeTask() {
            // Listeners added without an executor run on the main thread, so completion callbacks
            // share the thread of resend.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String token = instanceIdResult.getToken();
                    onRegistrationCompleted(token);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // No token (e.g. no network): ends this attempt so that it is made again.
                    onError();
                }
            });
        }

        @Override
        protected void parseData(String data) {
            // Stores the token, then forces a register request even if the token was unchanged, so
            // every initialization re-registers the device.
            registrationSender.setRegistrationId(data);
            registrationSender.forceSend();
            PushLog.i("Received registration id " + data);
        }
    }
}
