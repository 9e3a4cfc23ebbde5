package action_media.ekiosk.external.components.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal pager of articles whose swiping can be locked, so that a swipe inside the article
 * (a wide table scrolled sideways) does not turn the page.
 */
public class ArticleViewPager extends ViewPager {

    private boolean swipeLocked;

    public ArticleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While locked, touches are left to the page and never turn it.
     */
    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }
}
