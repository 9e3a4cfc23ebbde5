package host;

import action_media.ekiosk.object.EkioskContext;

import androidx.startup.AppInitializer;

import com.facebook.FacebookSdk;

import net.danlew.android.joda.JodaTimeInitializer;

/**
 * The app as the tests start it (robolectric.properties names it). On a device the manifest's
 * content providers initialise the Facebook SDK and joda-time before the app's onCreate;
 * Robolectric starts no providers, so this does their part, then the app starts as it is.
 */
public class HostedEkioskContext extends EkioskContext {
    @Override
    public void onCreate() {
        FacebookSdk.sdkInitialize(this);
        AppInitializer.getInstance(this).initializeComponent(JodaTimeInitializer.class);
        super.onCreate();
    }
}
