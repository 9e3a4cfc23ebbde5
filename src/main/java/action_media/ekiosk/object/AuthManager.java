package action_media.ekiosk.object;

import action_media.ekiosk.helper.ContentHelper;
import action_media.ekiosk.helper.Id2Helper;

import android.os.AsyncTask;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that the id2 account logged in or out. Listeners register on the UI thread
 * and may be told from another one (a login that fails logs out in the background).
 */
public enum AuthManager {
    INSTANCE;

    public interface AuthListener {
        void onLogIn();

        void onLogOut();
    }

    private final CopyOnWriteArrayList<AuthListener> authListeners = new CopyOnWriteArrayList<>();

    public void addAuthListener(AuthListener listener) {
        authListeners.addIfAbsent(listener);
    }

    public void removeAuthListener(AuthListener listener) {
        authListeners.remove(listener);
    }

    /**
     * After LoginHelper has stored the access list: the presses that list opens are fetched and
     * stored in the background (what EkioskContext.logOut clears), then the listeners are told on
     * the UI thread.
     */
    public void setLoggedIn() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String editionAccessIds = Id2Helper.getEditionAccessIds();
                if (editionAccessIds != null) {
                    EkioskContext.setPressToEditionAccess(ContentHelper.GetPressToEditionAccessDataModel(editionAccessIds));
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                for (AuthListener listener : authListeners) {
                    listener.onLogIn();
                }
            }
        }.execute();
    }

    /** Called by EkioskContext.logOut once the session is cleared. */
    public void logOut() {
        for (AuthListener listener : authListeners) {
            listener.onLogOut();
        }
    }
}
