package action_media.ekiosk.activity;

import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.object.Const;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * Base of every screen: reaches the hosting {@link BaseActivity} for titles, navigation and
 * messages (doing nothing once detached), and declares how the screen uses the toolbar's search
 * bar and the Back key.
 */
public class BaseFragment extends Fragment {

    /**
     * The activity's search bar, set when the screen starts.
     */
    protected SearchBar searchBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens add their own items to the action bar menu (ArticlesPagerFragment).
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        searchBar = getBaseActivity().searchBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = getBaseActivity();
        // Child screens (pages) and the drawer do not own the toolbar; the screen in the content
        // frame does.
        if (activity != null && activity.getCurrentFragment() == this)
            activity.bindScreen(this);
    }

    /**
     * The hosting activity, or null when the screen is not attached.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void setTitle(String title) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.setTitle(title);
    }

    public Toolbar getToolbar() {
        return getBaseActivity().toolbar;
    }

    /**
     * Opens the screen on top of this one; Back returns here.
     */
    public void setCurrentFragment(Fragment fragment) {
        setCurrentFragment(fragment, true);
    }

    public void setCurrentFragment(Fragment fragment, boolean addToBackStack) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.setCurrentFragment(fragment, addToBackStack);
    }

    public void showMessage(BaseActivity.MessageType type, int stringResId) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.showMessage(activity.getString(stringResId), type);
    }

    public void showMessage(BaseActivity.MessageType type, String text) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.showMessage(text, type);
    }

    public void showMessage(BaseActivity.MessageType type, Const.ToastMessage message) {
        showMessage(type, message, null);
    }

    /**
     * Shows the message and logs the exception (may be null).
     */
    public void showMessage(BaseActivity.MessageType type, Const.ToastMessage message, Exception e) {
        BaseActivity activity = getBaseActivity();
        if (activity != null)
            activity.showMessage(message, type, e);
    }

    /**
     * Called on Back while this screen is shown.
     *
     * @return true when the screen has handled it
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Whether the toolbar offers the search button on this screen.
     */
    protected boolean useSearchButton() {
        return false;
    }

    /**
     * Whether the content is dimmed while the search bar is open.
     */
    protected boolean useSearchOverlay() {
        return true;
    }

    /**
     * The watcher that follows the search query on this screen.
     */
    protected SearchBar.QueryWatcher getSearchWatcher() {
        return new SearchBar.QueryWatcher(searchBar);
    }

    /**
     * Hook: the search bar has opened on this screen.
     */
    public void onSearchBarShown() {
    }

    /**
     * Hook: the search bar has closed on this screen.
     */
    public void onSearchBarHidden() {
    }
}
