/*
 * Drives the app's launch under Robolectric against replacement services and checks how a stored
 * id2 token is treated when it is absent, accepted, renewed after expiry or refused. Each launch
 * goes through Device.start. Results are read back through the EkioskContext statics and through
 * the accounts requests that ReplacementServer records. The @After step withdraws the service's
 * product grant and ends the login, so the next test starts logged out with an account that owns
 * nothing.
 */
package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.User;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.object.EkioskContext;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import replacement.AccountsService;
import replacement.ReplacementServer;

/** The launch's check of a stored id2 session: kept while valid, renewed once expired, ended when refused. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void takeProductsBack() {
        // Undoes any product grant made with give, so the next test's account owns no product.
        AccountsService.give(null, null);
        // Ends any session this test left in EkioskContext, so the next test starts with none
        // stored.
        EkioskContext.logOut();
    }

    /** The start makes the app's databases; with no session stored the titles list opens. */
    @Test
    public void withoutASessionTheLaunchOpensTheTitles() {
        MainActivity activity = Device.start();
        PressListFragment titles = User.waitForScreen(activity, PressListFragment.class);
        assertTrue(User.texts(titles.getView()).startsWith("Учёт и отчётность | Финансовый вестник | "));
        assertFalse(EkioskContext.isLoggedIn());
        // One launch with no session must still have created both database files on disk.
        for (String database : new String[] {"ekiosk_v2.db", "ekiosk_npd.db"}) {
            assertTrue(database, RuntimeEnvironment.getApplication().getDatabasePath(database).isFile());
        }
    }

    @Test
    public void aValidSessionIsKeptAnExpiredOneRenewedAndARefusedOneEnded() {
        // The account must own a product before the login can succeed.
        AccountsService.give(1001, "2030-06-30T00:00:00");
        User.logIn(Device.start(), "reader", "kiosk-2024");
        // Polls until the login has stored a token, and keeps that token to compare with what
        // later launches send and keep.
        final String token = Device.waitFor(new Callable<String>() {
            @Override
            public String call() {
                return EkioskContext.isLoggedIn() ? EkioskContext.getId2Token() : null;
            }
        });

        Device.start();
        // The second launch must post a validate call carrying this exact token as its last
        // accounts request, and must keep the token unchanged.
        List<Map<String, String>> posted = ReplacementServer.recorded("accounts");
        assertEquals("validate " + token, posted.get(posted.size() - 1).get("method") + " " + posted.get(posted.size() - 1).get("token"));
        assertEquals(token, EkioskContext.getId2Token());

        // Once the service marks the token expired, the next launch's check fails in a way the app
        // answers by renewing, so the stored token changes.
        AccountsService.expire(token);
        Device.start();
        String renewed = Device.waitFor(new Callable<String>() {
            @Override
            public String call() {
                // Reads the token from the database rather than from EkioskContext, and waits
                // until it differs from the old one, which shows the renewal was written.
                String stored = EkioskContext.getDataBaseHelper().selectToken().Data.Token.toString();
                return stored.equals(token) ? null : stored;
            }
        });
        assertEquals(renewed, EkioskContext.getId2Token());
        assertTrue(EkioskContext.isLoggedIn());

        // A token the service never issued is refused with another code.
        id2BaseModel<id2TokenModel> unknown = new id2BaseModel<>();
        unknown.Data = new id2TokenModel();
        unknown.Data.Token = UUID.randomUUID();
        // Storing the random token through EkioskContext makes the next launch check it as the
        // session.
        EkioskContext.setId2TokenModel(unknown);
        Device.start();
        // The refusal is reported with this message, and no session remains afterwards.
        User.waitForMessage("Ошибка авторизации. Войдите снова");
        assertFalse(EkioskContext.isLoggedIn());
    }
}
