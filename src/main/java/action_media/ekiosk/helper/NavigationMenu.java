/*
 * Defines the navigation menu entries; each pairs a title from string resources with the fragment
 * class to show and a logged-in-only flag, which is false for all four.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.FavoriteFragment;
import action_media.ekiosk.activity.FeedbackFragment;
import action_media.ekiosk.activity.PressListFragment;
import action_media.ekiosk.fragment.NpdListFragment;
import action_media.ekiosk.object.EkioskContext;

/**
 * Titles are read once, when the enum is first used, so EkioskContext must hold a context by then;
 * later language changes do not update them.
 */
public enum NavigationMenu {
    MAGAZINES(EkioskContext.getContext().getString(R.string.title_magazines), false, PressListFragment.class),
    FORMS(EkioskContext.getContext().getString(R.string.title_forms), false, NpdListFragment.class),
    FAVORITES(EkioskContext.getContext().getString(R.string.title_favorites), false, FavoriteFragment.class),
    FEEDBACK(EkioskContext.getContext().getString(R.string.title_feedback), false, FeedbackFragment.class);

    private String title;
    private boolean forLoggedInUser;
    private Class correspondingFragment;

    NavigationMenu(String title, boolean forLoggedInUser, Class correspondingFragment) {
        this.title = title;
        this.forLoggedInUser = forLoggedInUser;
        this.correspondingFragment = correspondingFragment;
    }

    public String getTitle() {
        return title;
    }

    public boolean isForLoggedInUser() {
        return forLoggedInUser;
    }

    public Class getCorrespondingFragment() {
        return correspondingFragment;
    }
}
