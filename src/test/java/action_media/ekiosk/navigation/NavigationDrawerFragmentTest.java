/*
 * Starts MainActivity, opens each listed drawer item in turn and waits for its fragment. It then
 * taps the profile header and waits for the authorization screen.
 */
package action_media.ekiosk.navigation;

import static org.junit.Assert.assertEquals;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.FavoriteFragment;
import action_media.ekiosk.activity.FeedbackFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.PressListFragment;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.fragment.NpdListFragment;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

/** The drawer: each item opens its screen as a new root, and its header the login form when nobody is logged in. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Test
    public void eachItemOpensItsScreenAndTheHeaderTheLogin() {
        MainActivity activity = Device.start();
        // Each row pairs a drawer item's title resource with the fragment class it should show.
        Object[][] items = {
                {R.string.title_favorites, FavoriteFragment.class},
                {R.string.title_forms, NpdListFragment.class},
                {R.string.title_feedback, FeedbackFragment.class},
                {R.string.title_magazines, PressListFragment.class},
        };
        for (Object[] item : items) {
            User.openDrawerItem(activity, (Integer) item[0]);
            // asSubclass turns the raw Class from the Object row into a Fragment class, failing at
            // once if a row holds another type.
            User.waitForScreen(activity, ((Class<?>) item[1]).asSubclass(Fragment.class));
            // An empty back stack after each item shows it replaced the previous screen instead of
            // stacking on it.
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
        activity.findViewById(R.id.drawer_profile_group).performClick();
        User.waitForScreen(activity, AuthorizationFragment.class);
    }
}
