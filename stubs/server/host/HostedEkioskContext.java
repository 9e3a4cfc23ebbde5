package host;

import action_media.ekiosk.object.EkioskContext;

import androidx.startup.AppInitializer;

import com.facebook.FacebookSdk;
import com.zenberel.pushwit.Pushwit;

import java.lang.reflect.Field;

import net.danlew.android.joda.JodaTimeInitializer;

/**
 * The app as the tests start it (robolectric.properties names it). On a device the manifest's
 * content providers initialise the Facebook SDK and joda-time before the app's onCreate;
 * Robolectric starts no providers, so this does their part, then the app starts as it is.
 * <p>
 * Each start of the app is also a new process there, while Robolectric creates every test's app in
 * one class loader: the bundled push client's once-per-process state (its initialised flags and
 * message listeners) is set back as a new process has it, so that its init runs for this app.
 */
public class HostedEkioskContext extends EkioskContext {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);
        newPushClientProcess();
        super.onCreate();
    }

    private static void newPushClientProcess() {
        try {
            for (String singleton : new String[] {"RegistrationManager", "PushwitTracker"}) {
                Class<?> type = Class.forName("com.zenberel.pushwit." + singleton);
                Field initialized = type.getDeclaredField("initialized");
                initialized.setAccessible(true);
                initialized.setBoolean(type.getEnumConstants()[0], false);
            }
            Field listeners = Pushwit.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            listeners.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
