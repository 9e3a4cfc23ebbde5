/*
 * Root activity that puts the press list at the bottom of the fragment stack and opens a deeper
 * screen named by an "action" extra. It does this both when the activity is launched with such an
 * intent and when a new one arrives while it runs. routeIntent maps each PushMessageListener
 * action to a fragment built from the press, article, year and issue ids in the extras, pushing it
 * with the back-stack flag. Phones are locked to portrait; tablets keep free rotation.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.fragment.ProfileFragment;
import action_media.ekiosk.object.PushMessageListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class MainActivity extends BaseActivity {

    /**
     * Extra keys read by routeIntent; ARGUMENT_ACTION holds the action name parsed by
     * PushMessageListener.Action.fromString.
     */
    public static final String ARGUMENT_ACTION = "action";
    public static final String ARGUMENT_PRESS_ID = "press-id";
    public static final String ARGUMENT_MAGAZINE_ISSUE = "magazine-issue";
    public static final String ARGUMENT_MAGAZINE_YEAR = "magazine-year";
    public static final String ARGUMENT_ARTICLE_ID = "article-id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Seeds the press list only while the back stack has no entries, so it sits under any
        // screen routeIntent opens.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0)
            setCurrentFragment(new PressListFragment(), false);

        // A restored activity gets its launch intent back (its replacement is not kept), and its
        // target is already on the restored stack.
        if (savedInstanceState == null)
            routeIntent(getIntent().getExtras());

        // isTablet is a resource boolean, so the portrait lock applies only where that resource is
        // false.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While the activity is already running, each new intent is routed on top of the current
        // stack.
        routeIntent(intent.getExtras());
    }

    private void routeIntent(Bundle args) {
        // Without extras or without an action key nothing is opened, and the stored intent is left
        // as it is.
        if ((args != null) && args.containsKey(ARGUMENT_ACTION)) {
            PushMessageListener.Action action = PushMessageListener.Action.fromString(args.getString(ARGUMENT_ACTION));

            // An action name that fromString does not recognise returns early, before the intent
            // is cleared.
            if (action == null)
                return;

            switch (action) {
                case MAGAZINE_ARTICLE:
                    // Bundle.getInt gives 0 for a missing key. For example, a MAGAZINE intent
                    // without an issue extra passes issue 0.
                    setCurrentFragment(ArticlesPagerFragment.newInstance(args.getInt(ARGUMENT_PRESS_ID),
                            args.getInt(ARGUMENT_ARTICLE_ID)), true);
                    break;
                case MAGAZINE:
                    setCurrentFragment(MagazineListFragment.newInstance(args.getInt(ARGUMENT_PRESS_ID),
                            args.getInt(ARGUMENT_MAGAZINE_YEAR), args.getInt(ARGUMENT_MAGAZINE_ISSUE)), true);
                    break;
                case MAGAZINES_LIST:
                    setCurrentFragment(MagazineListFragment.newInstance(args.getInt(ARGUMENT_PRESS_ID), null, 0, null), true);
                    break;
                case SUBSCRIBE:
                    setCurrentFragment(SubscribeFragment.newInstance(args.getInt(ARGUMENT_PRESS_ID), 0), true);
                    break;
                case PROFILE:
                    setCurrentFragment(new ProfileFragment(), true);
                    break;
                case FAVORITES:
                    setCurrentFragment(new FavoriteFragment(), true);
                    break;
                case FEEDBACK:
                    setCurrentFragment(new FeedbackFragment(), true);
                    break;
                case AUTH:
                    setCurrentFragment(new AuthorizationFragment(), true);
                    break;
            }

            // Replaces the stored intent with an empty one, so a later getIntent() carries no
            // action to route again.
            setIntent(new Intent());
        }
    }
}
