package action_media.ekiosk.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.Subscriber;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.FavoriteFragment;
import action_media.ekiosk.activity.FeedbackFragment;
import action_media.ekiosk.activity.MagazineListFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.SubscribeFragment;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.fragment.ProfileFragment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenberel.pushwit.Pushwit;

import host.Device;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import replacement.ReplacementServer;

/**
 * Push through the bundled client (com.zenberel.pushwit) as the app joins it at its start: the
 * device registers with the push id the app makes and the token Play services give it, targeting
 * parameters and events reach the server, a received push posts a notification, and its tap opens
 * the screen of its link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        EkioskContext.logOut();
        // The tapped subscribe screen gave the token manager a billing helper, which a new process has not
        User.endPurchaseTokenWork();
    }

    @Test
    public void theDeviceRegistersWithThePushIdWhichTheServerEchoes() {
        Device.start();
        String pushId = EkioskContext.readFromPreferences(EkioskContext.PUSHWIT_ID, "");
        assertTrue(pushId.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));

        Map<String, String> form = Device.waitFor(registrationWithToken(pushId));
        assertEquals("YOUR_PUSHWIT_APP_ID", form.get("appId"));
        assertEquals(Locale.getDefault().getLanguage(), form.get("lang"));
        assertEquals(TimeZone.getDefault().getID(), form.get("timezone"));
        assertTrue(form.get("currentTimeUTC").matches("\\d+") && form.containsKey("timeZoneOffset") && form.containsKey("dstOffset"));
        // The echoed id synchronises the registration: the client sends no more
        assertEquals(pushId, Device.waitFor(synchronisedUsername()));
    }

    /**
     * The token comes from Play services while the first attempt fails, so that one is sent again
     * at once; its failure adds two more minutes to the backoff of three.
     */
    @Test
    public void aFailedRegistrationIsSentAgainAfterItsBackoff() throws Exception {
        // No network while the app starts (start first takes over the servers from any other copy of them)
        ReplacementServer.start();
        ReplacementServer.stop();
        String pushId = EkioskContext.readFromPreferences(EkioskContext.PUSHWIT_ID, "");
        Device.waitFor(pushLog("Seconds to next attempt: 300"));
        ReplacementServer.start();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
        assertNull(registration(pushId).call());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.waitFor(registration(pushId));
        assertEquals(pushId, Device.waitFor(synchronisedUsername()));
    }

    /** Offline at the start Play services give no token: it is asked for again after its backoff, then registered. */
    @Test
    public void aFailedTokenRequestIsMadeAgainAfterItsBackoff() {
        ReplacementServer.start();
        User.setOnline(false);
        Device.waitFor(pushLog("Seconds to next attempt: 180"));
        User.setOnline(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        Device.waitFor(registrationWithToken(EkioskContext.readFromPreferences(EkioskContext.PUSHWIT_ID, "")));
    }

    /**
     * Once the device is registered with its token, the parameters the app computed reach the push
     * server (a batch goes every minute), and so does an event.
     */
    @Test
    public void targetingParametersAndEventsReachTheServerForTheRegisteredToken() {
        Device.start();
        Subscriber.subscribe(52, false);
        String token = Device.waitFor(registrationWithToken(EkioskContext.readFromPreferences(EkioskContext.PUSHWIT_ID, ""))).get("token");
        Map<String, String> params = Device.waitFor(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                Map<String, String> sent = new HashMap<>();
                for (Map<String, String> form : ReplacementServer.recorded("push/params")) {
                    if (token.equals(form.get("token"))) {
                        for (Map.Entry<String, JsonElement> param : JsonParser.parseString(form.get("params")).getAsJsonObject().entrySet()) {
                            sent.put(param.getKey(), param.getValue().getAsString());
                        }
                    }
                }
                return "emember".equals(sent.get("press52")) ? sent : null;
            }
        });
        assertEquals(EkioskContext.readFromPreferences(EkioskContext.PUSHWIT_ID, ""), params.get("pushID"));
        assertEquals("droid", params.get("_deviceModel"));
        assertEquals("emember", params.get("subscriberType"));
        assertEquals("1", params.get("purchasedMagazinesCount"));
        assertEquals("none", params.get("press320"));

        Pushwit.sendEvent("opened");
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                for (Map<String, String> form : ReplacementServer.recorded("push/events")) {
                    if (token.equals(form.get("token")) && form.get("events[]").contains("\"name\":\"opened\"")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * From API 26 the notification's channel decides its sound (NotificationCompat leaves none on
     * the notification itself): "channel-01", of high importance, with the default sound.
     */
    @Test
    public void aPushPostsANotificationWithTheAlertAndTheLinksExtras() {
        Notification issue = User.receivePush("Вышел новый номер", "://magazines/52/2025/3");
        assertEquals(app.getString(R.string.app_name), shadowOf(issue).getContentTitle());
        assertEquals("channel-01", issue.getChannelId());
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel-01");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());

        Intent tap = shadowOf(issue.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("magazine", tap.getStringExtra("action"));
        assertEquals(52, tap.getIntExtra("press-id", 0));
        assertEquals(2025, tap.getIntExtra("magazine-year", 0));
        assertEquals(3, tap.getIntExtra("magazine-issue", 0));
    }

    /** Each row: the link, the screen it opens, then argument names and values that screen gets. */
    @Test
    public void theTapOpensTheScreenOfEachLinkFormAndOfAnUnknownOneNothing() {
        Device.start();
        Object[][] links = {
                {"://", MagazineListFragment.class, "press-id", 0},
                {"://magazines/52", MagazineListFragment.class, "press-id", 52},
                {"://magazines/52/2025/3", MagazineListFragment.class, "press-id", 52, "year", 2025, "magazine_issue", 3},
                {"://press/52/2025/3/520304", ArticlesPagerFragment.class, "press-id", 52, "article-id", 520304},
                {"://subscribe/52", SubscribeFragment.class, "press-id", 52},
                {"://favorites", FavoriteFragment.class},
                {"://profile", ProfileFragment.class},
                {"://feedback", FeedbackFragment.class},
                {"://auth", AuthorizationFragment.class},
        };
        ActivityController<MainActivity> main = null;
        for (Object[] link : links) {
            main = tap((String) link[0], main);
            Fragment screen = screen(main);
            assertEquals((String) link[0], link[1], screen.getClass());
            for (int i = 2; i < link.length; i += 2) {
                assertEquals((String) link[0], link[i + 1], screen.getArguments().getInt((String) link[i], -1));
            }
        }
        // An unknown first segment, and a link that does not parse: the screen stays
        for (String link : new String[] {"://archive/52", "https://www.uchet.example/article/?id=520304"}) {
            Fragment before = screen(main);
            assertSame(link, before, screen(tap(link, main)));
        }
    }

    /** A link whose ids are missing or no numbers still posts its notification; its tap names no screen. */
    @Test
    public void aLinkWithoutItsIdsStillNotifiesAndItsTapOpensNoScreen() {
        for (String link : new String[] {"://subscribe/", "://subscribe/new", "://press/52/2025/3"}) {
            assertNull(link, User.tap(User.receivePush(link, link)).getStringExtra("action"));
        }
    }

    /** Posts the push with the link as its alert and taps its notification: the first tap starts MainActivity, the others reach it running. */
    private ActivityController<MainActivity> tap(String link, ActivityController<MainActivity> main) {
        Intent started = User.tap(User.receivePush(link, link));
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class, started).setup();
        } else {
            main.newIntent(started);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Fragment screen(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** The last registration form the push server got for the user id, or null. */
    private static Callable<Map<String, String>> registration(final String userId) {
        return new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() {
                Map<String, String> last = null;
                for (Map<String, String> form : ReplacementServer.recorded("push/register")) {
                    last = userId.equals(form.get("userId")) ? form : last;
                }
                return last;
            }
        };
    }

    /** The last registration form for the user id once it carries the token that Play services gave the client. */
    private Callable<Map<String, String>> registrationWithToken(final String userId) {
        return new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                Map<String, String> form = registration(userId).call();
                String token = app.getSharedPreferences("pushwit_registration", Context.MODE_PRIVATE).getString("registrationId", null);
                return form != null && token != null && token.equals(form.get("token")) ? form : null;
            }
        };
    }

    /** The client's stored user name once the server has acknowledged it and the rest of the registration. */
    private Callable<String> synchronisedUsername() {
        return new Callable<String>() {
            @Override
            public String call() {
                SharedPreferences stored = app.getSharedPreferences("pushwit_registration", Context.MODE_PRIVATE);
                boolean synchronised = stored.getBoolean("usernameSynchronized", false)
                        && stored.getBoolean("registrationIdSynchronized", false) && stored.getBoolean("languageSynchronized", false);
                return synchronised ? stored.getString("username", null) : null;
            }
        };
    }

    private static Callable<Boolean> pushLog(final String message) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushWith")) {
                    if (item.type == Log.INFO && message.equals(item.msg)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
