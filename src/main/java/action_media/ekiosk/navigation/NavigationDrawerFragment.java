/*
 * Hosts the navigation drawer: a profile header above the DrawerItem rows. Row clicks reach
 * itemClicked and header clicks reach selectDrawerItem(null); selectDrawerItem closes the drawer,
 * moves the highlight and swaps the activity's fragment. The header shows a log-in prompt or the
 * profile name and subscription count, and is redrawn on log-in, log-out and successful
 * RTokenManager updates while the fragment is resumed. setUp must receive the DrawerLayout before
 * any selection.
 */
package action_media.ekiosk.navigation;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.fragment.AuthorizationFragment;
import action_media.ekiosk.fragment.ProfileFragment;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.AuthManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drawer that handles navigation. Manages {@link DrawerItem}s chosen.
 */
public class NavigationDrawerFragment
        extends BaseFragment
        implements NavigationDrawerAdapter.ClickListener, AuthManager.AuthListener, UpdatableModel.OnUpdateListener {


    private ViewGroup profileViewGroup, loggedInViewGroup;
    private TextView profileName, profileSubsCount, profileLogInText;
    private ImageView profileIcon;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationDrawerAdapter adapter;

    /**
     * The last non-null selection; it starts at MAGAZINES and is never set back to null, since
     * choosing the profile header leaves it unchanged.
     */
    private DrawerItem currentDrawerItem = DrawerItem.MAGAZINES;

    public NavigationDrawerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        profileViewGroup = (ViewGroup) view.findViewById(R.id.drawer_profile_group);
        loggedInViewGroup = (ViewGroup) view.findViewById(R.id.drawer_logged_in_group);
        profileName = (TextView) view.findViewById(R.id.drawer_profile_name);
        profileSubsCount = (TextView) view.findViewById(R.id.drawer_profile_subs_count);
        profileLogInText = (TextView) view.findViewById(R.id.drawer_log_in_text);
        profileIcon = (ImageView) view.findViewById(R.id.drawer_profile_icon);
        RecyclerView drawerRecyclerView = (RecyclerView) view.findViewById(R.id.drawer_items_recycler);
        adapter = new NavigationDrawerAdapter(this);
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerRecyclerView.setAdapter(adapter);
        switchProfileGroup();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AuthManager.INSTANCE.addAuthListener(this);
        // RTokenManager is registered as an update source so a finished refresh redraws the header
        // through onUpdateSuccessful.
        RTokenManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AuthManager.INSTANCE.removeAuthListener(this);
        RTokenManager.getInstance().removeListener(this);
    }

    /**
     * Drawer item click listener
     */
    @Override
    public boolean itemClicked(DrawerItem drawerItem) {
        // Clicking the already selected item with an empty back stack is a no-op returning false;
        // otherwise the top back-stack entry is popped, and for the same item selectDrawerItem
        // stops after closing the drawer, so only the pop changes the screen.
        if (currentDrawerItem != null && currentDrawerItem.equals(drawerItem) && getBaseActivity().getSupportFragmentManager().getBackStackEntryCount() < 1) {
            return false;
        }
        getBaseActivity().getSupportFragmentManager().popBackStack();
        selectDrawerItem(drawerItem);
        return true;
    }

    public void setUp(final DrawerLayout drawerLayout) {

        mDrawerToggle = new ActionBarDrawerToggle(getBaseActivity(), drawerLayout, R.string.drawer_open, R.string.drawer_close);

        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted rather than called directly, so it runs from the layout's message
        // queue after the current call returns.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }


    /**
     * Switches profile group visability and color.
     * Also includes subscriptions count and Profile name.
     */
    public void switchProfileGroup() {
        // Either a login or a purchase counts as having a profile; the same test picks
        // ProfileFragment over AuthorizationFragment in selectDrawerItem.
        boolean isLoggedInOrPurchased = EkioskContext.isLoggedIn() || RTokenManager.getInstance().hasPurchases();
        profileViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDrawerItem(null);
            }
        });
        if (!isLoggedInOrPurchased) {
            loggedInViewGroup.setVisibility(View.GONE);
            profileLogInText.setVisibility(View.VISIBLE);
        } else {
            loggedInViewGroup.setVisibility(View.VISIBLE);
            profileLogInText.setVisibility(View.GONE);
            int counter = 0;
            // Counts presses with an active subscription; for example, 3 subscribed presses out of
            // 10 give counter 3, which is used both to choose the plural form and as its format
            // argument.
            for (Press press : PressHelper.INSTANCE.getAllPressList()) {
                if (SubscriptionHelper.isSubscribed(press.getPressId()))
                    counter++;
            }
            profileSubsCount.setText(getResources().getQuantityString(R.plurals.subscriptions, counter, counter));

            if (EkioskContext.getId2ProfileModel() != null) {
                profileName.setText(String.format("%1s %2s",
                        EkioskContext.getId2ProfileModel().Data.FirstName,
                        EkioskContext.getId2ProfileModel().Data.LastName));
            } else {
                profileName.setText(R.string.text_profile);
            }
        }
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onLogIn() {
        // Posting through runOnUiThread keeps the view changes on the main thread, whatever thread
        // the callback arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchProfileGroup();
            }
        });
    }

    @Override
    public void onLogOut() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchProfileGroup();
            }
        });
    }

    private void switchLoginGroupColor(boolean selected) {
        int color = ContextCompat.getColor(getActivity(), selected ? R.color.accentColor : R.color.text_grey);
        profileIcon.setColorFilter(color);
        profileSubsCount.setTextColor(color);
        profileName.setTextColor(color);
        profileLogInText.setTextColor(color);
    }

    public void selectCurrentDrawerItem() {
        selectDrawerItem(currentDrawerItem);
    }

    public void selectDrawerItem(DrawerItem drawerItem) {
        // mDrawerLayout comes from setUp, so setUp must have run first.
        closeDrawer();

        adapter.selectDrawerItem(drawerItem);
        // A null item means the profile header was chosen: no row stays highlighted and the header
        // turns accent-colored.
        switchLoginGroupColor(drawerItem == null);

        // Reselecting the current item stops here, after the drawer and highlight are updated, so
        // the fragment is not recreated; null never matches because currentDrawerItem is never
        // null.
        if (currentDrawerItem == drawerItem) {
            return;
        }
        if (drawerItem != null) {
            currentDrawerItem = drawerItem;
            // The first getFragment call only supplies a class name to compare with the current
            // fragment; a second, new instance is the one shown, and nothing is replaced when that
            // type is already on screen.
            if (!getBaseActivity().isCurrentFragmentInstanceOf(drawerItem.getFragment().getClass().getSimpleName()))
                setCurrentFragment(drawerItem.getFragment(), false);
        } else {
            boolean isLoggedInOrPurchased = EkioskContext.isLoggedIn() || RTokenManager.getInstance().hasPurchases();
            // The profile header leads to ProfileFragment once the user is logged in or has a
            // purchase, otherwise to AuthorizationFragment, built fresh on each selection.
            setCurrentFragment(isLoggedInOrPurchased ? new ProfileFragment() : new AuthorizationFragment());
        }
    }


    @Override
    public void onUpdateStarted(UpdatableModel updateModel) {

    }

    @Override
    public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage errorMessage) {

    }

    @Override
    public void onUpdateSuccessful(UpdatableModel updateModel) {
        // UpdatableModel posts its update report to the main looper, so the header can be redrawn
        // here directly.
        switchProfileGroup();
    }
}
