/*
 * Relays connectivity broadcasts to code inside the app. onReceive asks the ConnectivityManager
 * through isConnectionActive, stores the answer in EkioskContext.isOnline, then passes the same
 * value to each registered listener. The listeners live in one static list shared by all receiver
 * instances, so a listener stays registered until it is passed to removeOnConnectionStatusChanged.
 */
package action_media.ekiosk.object;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.LinkedList;
import java.util.List;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * onReceive iterates this list, so a listener must not add or remove listeners from inside its
     * own callback.
     */
    private static List<OnConnectionStatusChanged> listeners = new LinkedList<>();

    public static boolean isConnectionActive(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network (null) counts as offline, and a network that is still connecting
        // already counts as online.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // The global flag is written before any listener runs, so a listener that reads
        // EkioskContext.isOnline sees the new value.
        boolean isOnline = EkioskContext.isOnline = isConnectionActive(context);

        for (OnConnectionStatusChanged onConnectionStatusChanged : listeners) {

            onConnectionStatusChanged.onConnectionStatusChanged(isOnline);
        }
    }

    public static void addOnConnectionStatusChanged(OnConnectionStatusChanged onConnectionStatusChanged) {

        listeners.add(onConnectionStatusChanged);
    }

    public static void removeOnConnectionStatusChanged(OnConnectionStatusChanged onConnectionStatusChanged) {

        listeners.remove(onConnectionStatusChanged);
    }

    public interface OnConnectionStatusChanged {

        void onConnectionStatusChanged(boolean isOnline);
    }
}
