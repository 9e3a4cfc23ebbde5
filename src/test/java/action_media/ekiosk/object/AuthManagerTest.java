/*
 * Uses AuthManager.INSTANCE and EkioskContext with a RecordingListener, and a stored session makes
 * the user logged in. EkioskContext.logOut tells the listener and empties the session getters,
 * while a removed listener hears nothing of AuthManager.logOut. setLoggedIn reports one log-in on
 * the main looper's thread, even to a listener added twice.
 */
package action_media.ekiosk.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.id2.id2TokenModel;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Login and logout reaching the screens that listen, and logout clearing the stored session. */
@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {
    /**
     * AuthManager.INSTANCE outlives each test, so the listener is removed afterwards; otherwise it
     * would stay registered and be called during later tests.
     */
    private final RecordingListener listener = new RecordingListener();

    @After
    public void unregister() {
        AuthManager.INSTANCE.removeAuthListener(listener);
    }

    @Test
    public void logOutClearsTheStoredSessionAndTellsListeners() {
        storeSession();
        assertTrue(EkioskContext.isLoggedIn());
        AuthManager.INSTANCE.addAuthListener(listener);

        EkioskContext.logOut();

        assertEquals(1, listener.logOuts);
        assertFalse(EkioskContext.isLoggedIn());
        // The getters read the database once their caches are empty.
        assertNull(EkioskContext.getId2TokenModel());
        assertNull(EkioskContext.getId2ProfileModel());
        assertNull(EkioskContext.getId2AccessModelList());
    }

    @Test
    public void logInIsToldOnceOnTheUiThreadAfterTheAccessesAreFetched() throws InterruptedException {
        storeSession();
        AuthManager.INSTANCE.addAuthListener(listener);
        // Added twice on purpose: the single log-in counted below shows that a duplicate add
        // brings no second call.
        AuthManager.INSTANCE.addAuthListener(listener);

        AuthManager.INSTANCE.setLoggedIn();
        // The log-in may reach the listener only after setLoggedIn returns. The loop idles the
        // main looper so a posted callback can run, sleeping 10 ms per round for at most 20
        // seconds; if logIns is still 0 after that, the assert fails.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (listener.logIns == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(1, listener.logIns);
        assertTrue(listener.toldOnUiThread);
        assertTrue(EkioskContext.isLoggedIn());
    }

    @Test
    public void aRemovedListenerHearsNothing() {
        AuthManager.INSTANCE.addAuthListener(listener);
        AuthManager.INSTANCE.removeAuthListener(listener);

        AuthManager.INSTANCE.logOut();

        assertEquals(0, listener.logOuts);
    }

    /**
     * Stores a token, a profile and one access; with these, EkioskContext.isLoggedIn() is true.
     */
    private static void storeSession() {
        id2BaseModel<id2TokenModel> token = new id2BaseModel<>();
        token.Data = new id2TokenModel();
        token.Data.Token = UUID.randomUUID();
        EkioskContext.setId2TokenModel(token);

        id2BaseModel<id2ProfileModel> profile = new id2BaseModel<>();
        profile.Data = new id2ProfileModel();
        profile.Data.Login = "reader";
        EkioskContext.setId2ProfileModel(profile);

        Id2AccessModel access = new Id2AccessModel();
        access.EditionAccessId = 7;
        access.EditionId = 52;
        // EndDate lies 30 days ahead, so the access has not ended while the test runs.
        access.EndDate = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
        id2BaseModel<id2AccessListModel> accessList = new id2BaseModel<>();
        accessList.Data = new id2AccessListModel();
        accessList.Data.AccessList = new ArrayList<>();
        accessList.Data.AccessList.add(access);
        EkioskContext.setId2AccessModelList(accessList);
    }

    /**
     * Fields are volatile so the polling loop sees counts written by whatever thread the manager
     * calls back on.
     */
    private static class RecordingListener implements AuthManager.AuthListener {
        volatile int logIns;
        volatile int logOuts;
        volatile boolean toldOnUiThread;

        @Override
        public void onLogIn() {
            // True only when the call arrives on the main looper's thread.
            toldOnUiThread = Looper.myLooper() == Looper.getMainLooper();
            logIns++;
        }

        @Override
        public void onLogOut() {
            logOuts++;
        }
    }
}
