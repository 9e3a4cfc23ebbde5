/*
 * Asks Android for the runtime permissions a caller still lacks and reports one of three outcomes
 * through PermissionsEvents. requestPermissions drops permissions already granted or not needed on
 * this Android version, and answers onGranted at once if none remain. Otherwise it registers a
 * one-time launcher in the activity's result registry, launches the system request and sorts the
 * answer in the callback.
 */
package action_media.ekiosk.helper;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions and says how it ended: granted, denied this time, or blocked
 * (denied with "don't ask again"). The answer comes through the activity's result registry, so
 * the activity need not pass results on.
 */
public class RuntimePermissionHelper {
    /**
     * Shared by every helper instance so that each registration gets its own key:
     * "RuntimePermissionHelper1", then "RuntimePermissionHelper2", and so on.
     */
    private static final AtomicInteger requestCount = new AtomicInteger();
    private final ComponentActivity activity;

    public interface PermissionsEvents {
        void onGranted();

        void onDenied();

        void onBlocked();
    }

    public RuntimePermissionHelper(ComponentActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions(final PermissionsEvents events, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (isNeeded(permission)
                    && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing to ask, no launcher is registered and onGranted runs synchronously, before
        // requestPermissions returns.
        if (missing.isEmpty()) {
            events.onGranted();
            return;
        }
        // The callback must reach the launcher that register returns, so it reads it through this
        // one-slot array, which is filled before launch.
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String[]> request = activity.getActivityResultRegistry().register(
                "RuntimePermissionHelper" + requestCount.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Unregistering on the first answer keeps each registration to a single
                        // request, so registrations do not pile up in the registry.
                        launcher[0].unregister();
                        // An empty result, where no permission was answered, counts as a denial.
                        boolean denied = result.isEmpty();
                        boolean blocked = false;
                        for (Map.Entry<String, Boolean> answer : result.entrySet()) {
                            if (!answer.getValue()) {
                                denied = true;
                                // After a refusal, no rationale means the system will no longer
                                // show the dialog for that permission.
                                blocked |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, answer.getKey());
                            }
                        }
                        // Blocked wins: if one permission is refused with a rationale and another
                        // without, the caller gets onBlocked.
                        if (blocked) {
                            events.onBlocked();
                        } else if (denied) {
                            events.onDenied();
                        } else {
                            events.onGranted();
                        }
                    }
                });
        launcher[0] = request;
        request.launch(missing.toArray(new String[0]));
    }

    /**
     * From Android 10 on, writing into the public Downloads folder through DownloadManager needs
     * no storage permission, and the manifest asks for it only up to Android 9.
     */
    private static boolean isNeeded(String permission) {
        return !(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }
}
