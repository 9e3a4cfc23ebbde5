package action_media.ekiosk.activity;

import action_media.ekiosk.external.components.custom.ArticleViewPager;

/**
 * Defines the functionality needed from the host activity for adding a ViewPager feature
 */
public interface ActivityWithViewPager {

    /**
     * Provides a reference to the view pager
     * @return An implementation of the view
     */
    public ArticleViewPager getViewPager();
}
