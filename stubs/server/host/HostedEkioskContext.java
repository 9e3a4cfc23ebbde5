package host;

import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.object.EkioskContext;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.startup.AppInitializer;

import com.facebook.FacebookSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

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
     * Class, field (static, or of the enum singleton), value in a new process (a class: a new empty
     * one of it): the push client's initialised flags and message listeners, so that its init runs
     * again for this app (its database, registration and listener then belong to this app); the
     * login listeners, so that the last app's screens hear no login of this one; the models' caches,
     * which hold what the last app's database held.
     */
    private static final Object[][] NEW_PROCESS = {
            {"com.zenberel.pushwit.RegistrationManager", "initialized", false},
            {"com.zenberel.pushwit.PushwitTracker", "initialized", false},
            {"com.zenberel.pushwit.Pushwit", "listeners", null},
            {"action_media.ekiosk.object.AuthManager", "authListeners", CopyOnWriteArrayList.class},
            {"action_media.ekiosk.model.core.ArticleContent", "cache", WeakHashMap.class},
            {"action_media.ekiosk.model.core.MagazinesList", "cachedLists", HashMap.class},
            {"action_media.ekiosk.model.core.MagazineArticlesList", "cachedLists", LinkedList.class},
            {"action_media.ekiosk.model.core.MagazineMobileArticlesList", "cachedLists", LinkedList.class},
            {"action_media.ekiosk.model.npd.NpdCatalog", "cachedCatalog", null},
    };

    /**
     * Singletons in a static final field, whose constructor reads the app's database: once the app
     * has opened it, the instance takes the state a new one makes from it (the purchase token
     * manager's token, purchases, update times, listeners and billing helper).
     */
    private static final String[] NEW_PROCESS_SINGLETONS = {"action_media.ekiosk.model.subscriptions.RTokenManager"};

    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);
        newProcess();
        super.onCreate();
        newProcessSingletons();
    }

    /**
     * Robolectric ends each test's app here. Its background work ends with it, as with its process
     * on a device: the next test's set-up runs the main thread before the next app's onCreate.
     */
    @Override
    public void onTerminate() {
        endBackgroundWork();
        super.onTerminate();
    }

    private static void newProcessSingletons() {
        try {
            for (String name : NEW_PROCESS_SINGLETONS) {
                Class<?> type = Class.forName(name);
                Object instance = type.getMethod("getInstance").invoke(null);
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object made = constructor.newInstance();
                for (Class<?> level = type; level != Object.class; level = level.getSuperclass()) {
                    for (Field field : level.getDeclaredFields()) {
                        if (!Modifier.isStatic(field.getModifiers())) {
                            field.setAccessible(true);
                            field.set(instance, field.get(made));
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's background work (AsyncTask's threads, which outlive the app here) ends while its
     * database is still set, and what it left for the main thread is dropped: a process's threads
     * and messages end with it on a device, instead of storing into the next app's database or
     * calling this app's screens.
     */
    private static void endBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long giveUp = System.currentTimeMillis() + 30_000;
        try {
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < giveUp) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
    }

    private static void newProcess() {
        try {
            for (Object[] state : NEW_PROCESS) {
                Class<?> type = Class.forName((String) state[0]);
                Field field = type.getDeclaredField((String) state[1]);
                field.setAccessible(true);
                Object value = state[2] instanceof Class ? ((Class<?>) state[2]).getConstructor().newInstance() : state[2];
                field.set(type.isEnum() ? type.getEnumConstants()[0] : null, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
