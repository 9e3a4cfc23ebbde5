package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.navigation.NavigationDrawerFragment;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.logging.Log;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Host of the single-activity UI: a toolbar (the action bar, with the search bar), the content
 * frame where one screen ({@link BaseFragment}) is shown at a time, the dim overlay shown while
 * searching, and the navigation drawer. Screens reach it for navigation, messages, the menu and
 * the search bar.
 */
public class BaseActivity extends AppCompatActivity implements SearchBar.Listener {

    /**
     * Kind of a user message; it gives the message's colour.
     */
    public enum MessageType {
        SUCCESS(R.color.snack_color_green),
        WARNING(R.color.snack_color_orange),
        ERROR(R.color.snack_color_red);

        private final int colorResId;

        MessageType(int colorResId) {
            this.colorResId = colorResId;
        }
    }

    Toolbar toolbar;
    SearchBar searchBar;
    private View overlay;
    private NavigationDrawerFragment drawerFragment;
    private Menu actionBarMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        toolbar = (Toolbar) findViewById(R.id.base_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        searchBar = (SearchBar) findViewById(R.id.base_search_bar);
        searchBar.setListener(this);
        overlay = findViewById(R.id.base_overlay);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.hideSearch();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A restored activity gets its drawer fragment back from the fragment manager.
        drawerFragment = (NavigationDrawerFragment) fragmentManager.findFragmentById(R.id.base_drawer_frame);
        if (drawerFragment == null) {
            drawerFragment = new NavigationDrawerFragment();
            fragmentManager.beginTransaction().add(R.id.base_drawer_frame, drawerFragment).commitNow();
        }
        drawerFragment.setUp((DrawerLayout) findViewById(R.id.base_drawer_layout));

        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Back at a root screen (also after the profile, which is no drawer row), the
                // drawer marks the row of that screen again.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    drawerFragment.selectCurrentDrawerItem();
            }
        });
    }

    /**
     * Shows the fragment in the content frame. With addToBackStack, Back returns to the screen
     * before; without, it becomes a new root screen and the back stack is emptied.
     */
    public void setCurrentFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!addToBackStack)
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(R.id.base_content_frame, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shows the message and logs the exception, if any.
     */
    public void showMessage(Const.ToastMessage message, MessageType type, Exception e) {
        if (e != null)
            Log.e(message.getText(), e);
        showMessage(message.getText(), type);
    }

    public void showMessage(Const.ToastMessage message, MessageType type) {
        showMessage(message.getText(), type);
    }

    /**
     * Shows the text as a toast in the colour of its type.
     */
    public void showMessage(String text, MessageType type) {
        float density = getResources().getDisplayMetrics().density;
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding((int) (24 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(this, type.colorResId));
        background.setCornerRadius(8 * density);
        view.setBackground(background);

        Toast toast = new Toast(this);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The action bar's menu; null until it is created. Screens fill it themselves.
     */
    public Menu getActionBarMenu() {
        return actionBarMenu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        actionBarMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (drawerFragment.getDrawerToggle().isDrawerIndicatorEnabled())
                drawerFragment.openDrawer();
            else
                onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerFragment.getDrawerToggle().onConfigurationChanged(newConfig);
    }

    /**
     * Back closes the search first; then the current screen may take it; else the previous
     * screen comes back (or the activity ends).
     */
    @Override
    public void onBackPressed() {
        if (searchBar.isSearchShown()) {
            searchBar.hideSearch();
            return;
        }
        BaseFragment current = getCurrentFragment();
        if (current != null && current.onBackPressed())
            return;
        super.onBackPressed();
    }

    public void switchShowOverlayVisibility(boolean visible) {
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isCurrentFragmentInstanceOf(String simpleClassName) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
        return current != null && current.getClass().getSimpleName().equals(simpleClassName);
    }

    /**
     * @param showBackArrow true: the toolbar's navigation icon goes back; false: it opens the
     *                      drawer
     */
    public void switchNavBarIcon(boolean showBackArrow) {
        drawerFragment.getDrawerToggle().setDrawerIndicatorEnabled(!showBackArrow);
    }

    /**
     * The screen in the content frame, or null.
     */
    BaseFragment getCurrentFragment() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
        return current instanceof BaseFragment ? (BaseFragment) current : null;
    }

    /**
     * Sets the toolbar up for the screen that has just come to the front: the drawer icon, and
     * the search bar with the screen's watcher (or no search bar).
     */
    void bindScreen(BaseFragment fragment) {
        switchNavBarIcon(false);
        searchBar.setQueryWatcher(null);
        if (fragment.useSearchButton()) {
            // An open search stays open (the query typed on the previous screen led here).
            searchBar.setQueryWatcher(fragment.getSearchWatcher());
            searchBar.setVisibility(View.VISIBLE);
        } else {
            searchBar.hideSearch();
            searchBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchShown() {
        BaseFragment current = getCurrentFragment();
        if (current == null)
            return;
        switchShowOverlayVisibility(current.useSearchOverlay());
        current.onSearchBarShown();
    }

    @Override
    public void onSearchHidden() {
        switchShowOverlayVisibility(false);
        BaseFragment current = getCurrentFragment();
        if (current != null)
            current.onSearchBarHidden();
    }
}
