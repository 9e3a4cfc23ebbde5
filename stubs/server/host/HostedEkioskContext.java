package host;

import action_media.ekiosk.object.EkioskContext;

import android.os.AsyncTask;

import androidx.startup.AppInitializer;

import com.facebook.FacebookSdk;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeInitializer;

/**
 * The app as the tests start it (robolectric.properties names it). On a device the manifest's
 * content providers initialise the Facebook SDK and joda-time before the app's onCreate;
 * Robolectric starts no providers, so this does their part, then the app starts as it is.
 * <p>
 * Each start of the app is also a new process there, while Robolectric creates every test's app in
 * one class loader: the once-per-process state that the app's start relies on is set back first,
 * as a new process has it.
 */
public class HostedEkioskContext extends EkioskContext {

    /**
     * Class, field (static, or of the enum singleton), value in a new process: the push client's
     * initialised flags and message listeners, so that its init runs again for this app (its
     * database, registration and listener then belong to this app).
     */
    private static final Object[][] NEW_PROCESS = {
            {"com.zenberel.pushwit.RegistrationManager", "initialized", false},
            {"com.zenberel.pushwit.PushwitTracker", "initialized", false},
            {"com.zenberel.pushwit.Pushwit", "listeners", null},
    };

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);
        newProcess();
        endLastAppsWork();
        super.onCreate();
    }

    /**
     * The last app's updates still queued on AsyncTask's serial executor, which outlives that app
     * here, would write into this app's database once it is set: they end first, as the last
     * process's threads would have ended with it.
     */
    private static void endLastAppsWork() {
        CountDownLatch ended = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
        try {
            ended.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void newProcess() {
        try {
            for (Object[] state : NEW_PROCESS) {
                Class<?> type = Class.forName((String) state[0]);
                Field field = type.getDeclaredField((String) state[1]);
                field.setAccessible(true);
                field.set(type.isEnum() ? type.getEnumConstants()[0] : null, state[2]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
