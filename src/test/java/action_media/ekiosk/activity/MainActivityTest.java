package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;

import action_media.ekiosk.User;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
