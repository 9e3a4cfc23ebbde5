package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;

import action_media.ekiosk.User;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import host.Device;

/** MainActivity started with an action it does not know (the known ones: PushTest, through notification taps). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void anUnknownActionOpensNothingOverTheTitles() {
        Device.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("action", "archive").putExtra("press-id", 52))
                .setup().get();
        User.waitForScreen(activity, PressListFragment.class);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Opened by a notification, then made again from its saved state (as after its process was reclaimed): the screen is not opened twice. */
    @Test
    public void aRestoredActivityDoesNotOpenItsNotificationsScreenAgain() {
        Device.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("action", "feedback")).setup();
        User.waitForScreen(controller.get(), FeedbackFragment.class);
        controller.recreate();
        User.waitForScreen(controller.get(), FeedbackFragment.class);
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }
}
