/*
 * Enumerates the navigation drawer entries, each pairing an icon and a title with a method that
 * builds a fresh fragment to show when the entry is chosen.
 */
package action_media.ekiosk.navigation;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.activity.FavoriteFragment;
import action_media.ekiosk.activity.FeedbackFragment;
import action_media.ekiosk.activity.PressListFragment;
import action_media.ekiosk.fragment.NpdListFragment;
import action_media.ekiosk.object.EkioskContext;

/**
 * Enum type for Drawer clicks
 */
public enum DrawerItem {

    /**
     * Declaration order is the row order in the drawer, since the adapter maps row position i to
     * values()[i].
     */
    MAGAZINES(R.drawable.ic_magazine_grey_24dp, R.string.title_magazines) {
        @Override
        public BaseFragment getFragment() {
            return new PressListFragment();
        }
    },
    FORMS(R.drawable.ic_forms_grey_24dp, R.string.title_forms) {
        @Override
        public BaseFragment getFragment() {
            return NpdListFragment.newInstance(1L);
        }
    },
    FAVORITES(R.drawable.ic_favorite_grey_24dp, R.string.title_favorites) {
        @Override
        public BaseFragment getFragment() {
            return new FavoriteFragment();
        }
    },
    FEEDBACK(R.drawable.ic_feedback_grey_24dp, R.string.title_feedback) {
        @Override
        public BaseFragment getFragment() {
            return new FeedbackFragment();
        }
    };

    private int icon;
    private String title;

    DrawerItem(int drawableId, int stringId) {
        icon = drawableId;
        // Titles are resolved once, when the enum class first initializes, so EkioskContext must
        // already hold a context by then; a later locale change is not picked up.
        title = EkioskContext.getContext().getString(stringId);
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    abstract public BaseFragment getFragment();
}
