package host;

import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.SplashActivity;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import replacement.ReplacementServer;

/**
 * Stands in for the device that runs the app (the host's part, done by Robolectric): brings up the
 * replacement servers, starts the launcher activity as the home screen would and follows it to the
 * activity it opens, and lets the main thread run while the app's background work finishes.
 */
public final class Device {

    private static final long TIMEOUT_MS = 30_000;

    private Device() {
    }

    /**
     * The app from its launcher: SplashActivity, then the MainActivity it starts.
     */
    public static MainActivity start() {
        ReplacementServer.start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("action_media.ekiosk", SplashActivity.class.getName());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(splash).getNextStartedActivity();
            }
        });
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Runs the main thread's queue until the condition gives a non-null, non-false value (background
     * work such as AsyncTasks runs on its own threads meanwhile), and returns that value.
     */
    public static <T> T waitFor(Callable<T> condition) {
        long giveUp = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                T value = condition.call();
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                if (System.currentTimeMillis() > giveUp) {
                    throw new AssertionError("the app did not get there in " + TIMEOUT_MS + " ms");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
