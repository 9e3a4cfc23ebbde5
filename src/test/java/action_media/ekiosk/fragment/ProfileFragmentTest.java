/*
 * Drives the started app through a logged-in reader's profile with Robolectric. After login it
 * waits for the profile rows, checks that tapping the push id puts the stored id on the clipboard,
 * opens a magazine from a subscription row, returns, and then logs out. After the logout it checks
 * the session flag, the stored account records and the drawer.
 */
package action_media.ekiosk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MagazineListFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.PressListFragment;
import action_media.ekiosk.object.EkioskContext;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import replacement.AccountsService;

/** The profile of a logged-in reader: a subscription opens its magazine, the push id is copied, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /**
     * JUnit runs this after each test, even a failing one, so the product given and the login made
     * in the test do not carry into the next test.
     */
    @After
    public void takeProductsBack() {
        AccountsService.give(null, null);
        EkioskContext.logOut();
    }

    @Test
    public void aSubscriptionRowOpensItsMagazineThePushIdIsCopiedAndLogOutEndsTheSession() {
        // Given before the app starts, so the login below already sees product 1001 on the
        // account.
        AccountsService.give(1001, "2030-06-30T00:00:00");
        MainActivity activity = Device.start();
        User.logIn(activity, "reader", "kiosk-2024");
        // The profile screen must be current before its recycler is looked up; the wait returns
        // that fragment.
        final RecyclerView rows = User.waitForScreen(activity, ProfileFragment.class).getView().findViewById(R.id.profile_recycler);
        // Rows are filled after the screen shows, so the test polls until a Push-ID row appears
        // before clicking anything.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.texts(rows).contains("Push-ID");
            }
        });

        activity.findViewById(R.id.profile_push_token).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must equal the push id kept in preferences under PUSHWIT_ID.
        assertEquals(EkioskContext.readFromPreferences(EkioskContext.PUSHWIT_ID, ""),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        User.tapRow(rows, "Финансовый вестник");
        // The tapped row must hand press 1 to the magazine list as its press-id argument.
        assertEquals(1, User.waitForScreen(activity, MagazineListFragment.class).getArguments().getInt("press-id"));
        // Back must bring the profile back before the logout button is looked up on the activity.
        activity.onBackPressed();
        User.waitForScreen(activity, ProfileFragment.class);

        activity.findViewById(R.id.profile_logout_button).performClick();
        User.waitForScreen(activity, PressListFragment.class);
        // Logout must clear the session flag and leave the stored token, profile and access
        // records with null Data.
        assertFalse(EkioskContext.isLoggedIn());
        assertNull(EkioskContext.getDataBaseHelper().selectToken().Data);
        assertNull(EkioskContext.getDataBaseHelper().selectProfile().Data);
        assertNull(EkioskContext.getDataBaseHelper().selectAccess().Data);
        // The drawer must show its log-in text again and hide the logged-in group.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawer_log_in_text).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.drawer_logged_in_group).getVisibility());
    }
}
