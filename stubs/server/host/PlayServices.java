package host;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services on the device (robolectric.properties names its shadows): they
 * are installed and up to date, and they hand the app its Firebase instance-id token, made once for
 * the app's install (online) and kept with the app's data.
 */
public final class PlayServices {

    private PlayServices() {
    }

    /** The availability check that GooglePlayServicesUtil and GoogleApiAvailability make. */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class Availability {

        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The instance id and its token, which Play services give an app on its first request and keep. */
    @Implements(FirebaseInstanceId.class)
    public static class InstanceId {

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences("play-services-instance-id", Context.MODE_PRIVATE);
            if (!kept.contains("token")) {
                NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    // The first token comes from Google's servers: offline its request fails
                    return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
                }
                // An instance id, then the token's own part, as Firebase tokens are
                String id = UUID.randomUUID().toString();
                kept.edit().putString("id", id).putString("token", id + ":" + UUID.randomUUID()).commit();
            }
            final String id = kept.getString("id", null);
            final String token = kept.getString("token", null);
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public String getToken() {
                    return token;
                }
            });
        }
    }
}
