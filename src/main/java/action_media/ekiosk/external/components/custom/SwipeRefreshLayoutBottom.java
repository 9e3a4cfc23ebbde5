package action_media.ekiosk.external.components.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Pull-to-refresh from the bottom edge: when its child (the first view inside it) is scrolled to
 * the end, pulling up further shows a spinner rising from the bottom, and releasing it beyond the
 * trigger distance starts a refresh. The API follows SwipeRefreshLayout.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int SPINNER_SIZE_DP = 40;
    private static final int SPINNER_MARGIN_DP = 16;
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final CircularProgressDrawable progress;
    private final ShapeDrawable spinnerBackground = new ShapeDrawable(new OvalShape());
    private final ImageView spinner;
    private final int touchSlop;
    private final int triggerDistance;
    /**
     * How far below its resting place the spinner hides, out of sight under the bottom edge.
     */
    private final int hiddenOffset;

    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean pulling;
    private float downY;

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (TRIGGER_DISTANCE_DP * density);
        hiddenOffset = (int) ((SPINNER_SIZE_DP + SPINNER_MARGIN_DP) * density);

        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        spinnerBackground.getPaint().setColor(Color.WHITE);
        spinner = new ImageView(context);
        spinner.setImageDrawable(progress);
        spinner.setBackground(spinnerBackground);
        spinner.setVisibility(GONE);
        int size = (int) (SPINNER_SIZE_DP * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (SPINNER_MARGIN_DP * density);
        addView(spinner, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child from the layout came after the spinner; the spinner is drawn over it.
        bringChildToFront(spinner);
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++)
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        progress.setColorSchemeColors(colors);
    }

    /**
     * @param colorResId colour resource of the spinner's circle
     */
    public void setProgressBackgroundColor(int colorResId) {
        spinnerBackground.getPaint().setColor(ContextCompat.getColor(getContext(), colorResId));
        spinner.invalidate();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the spinning indicator, or hides it. It does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            spinner.setTranslationY(0);
            spinner.setVisibility(VISIBLE);
            progress.setArrowEnabled(false);
            progress.start();
        } else {
            progress.stop();
            spinner.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        // Keeps the gesture that reached this layout, so a pull can start in it.
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        // A list at its end still asks for the whole gesture; the pull-up needs it then.
        if (canChildScrollDown())
            super.requestDisallowInterceptTouchEvent(disallow);
    }

    /**
     * Follows a gesture; true while it is a pull (then this layout takes the events).
     */
    private boolean trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = downY - event.getY();
                if (!pulling && isEnabled() && !refreshing && !canChildScrollDown() && distance > touchSlop)
                    pulling = true;
                if (pulling)
                    showPull(distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    boolean release = event.getActionMasked() == MotionEvent.ACTION_UP && downY - event.getY() > triggerDistance;
                    if (release) {
                        setRefreshing(true);
                        if (listener != null)
                            listener.onRefresh();
                    } else {
                        setRefreshing(false);
                    }
                    return true;
                }
                break;
        }
        return pulling;
    }

    private void showPull(float distance) {
        float fraction = Math.max(0f, Math.min(1f, distance / triggerDistance));
        spinner.setVisibility(VISIBLE);
        spinner.setTranslationY((1f - fraction) * hiddenOffset);
        progress.setArrowEnabled(true);
        progress.setStartEndTrim(0f, 0.8f * fraction);
        progress.setArrowScale(fraction);
        progress.setProgressRotation(fraction / 2f);
    }

    private boolean canChildScrollDown() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner)
                return child.canScrollVertically(1);
        }
        return false;
    }
}
