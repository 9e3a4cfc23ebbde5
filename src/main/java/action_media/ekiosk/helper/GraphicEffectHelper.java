/*
 * Slides Android views vertically with ViewPropertyAnimator, moving panels between their laid-out
 * position and a position above it. Some variants also fade. The toggle methods infer the current
 * state from the view's translation or visibility, or take it from the caller. The timer variant
 * slides a view into place, waits two seconds and slides it up by its height. Most listeners only
 * call super.
 */
package action_media.ekiosk.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.view.View;

public class GraphicEffectHelper {
    //region # Slide Down-Up #

    public static void SlideDownToggle2(final View view, Integer dy) {
        // A non-zero translation counts as hidden, so the view returns to 0; otherwise it moves up
        // by dy, for example dy 120 gives -120. A null dy throws on unboxing.
        if (view.getTranslationY() != 0) {
            view.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        } else {
            view.animate().translationY(dy * -1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
        }
    }

    public static void SlideDownToggleByTimer(final View view, final Integer dy) {
        // The height is captured now, but SlideUpToPosition reads the view's own height when it
        // runs.
        final int viewHeight = view.getHeight();

        view.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // slide back up after a 2 second pause
                view.postOnAnimationDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 2000 ms after the slide-in ends.
                        SlideUpToPosition(view, viewHeight);
                    }
                }, 2000);
            }
        });
    }

    public static void SlideUpToPosition(final View view, Integer dy) {
        // Moves the view up by its current height; the dy argument is not read.
        view.animate().translationY(view.getHeight() * -1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
    }

    public static void SlideDownToPosition(final View view, Integer dy) {
        // dy is an absolute translation, not an offset from the current one.
        view.animate().translationY(dy).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    public static AsyncTask timerTask = null;

    //endregion

    //region # Slide View Toggle (Down/Up) #

    public static void SlideDownToggle(final View view, Integer startPosition) {
        // GONE counts as collapsed: the view starts at startPosition if given, fully transparent,
        // then animates to translation 0 and alpha 1. The later absolute translationY and alpha
        // calls replace the relative ones queued for the same properties.
        if (view.getVisibility() == View.GONE) {
            if (startPosition != null)
                view.setTranslationY(startPosition);
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
            view
                    .animate()
                    .translationYBy((view.getHeight() * -1))
                    .translationY(0)
                    .alphaBy(0f)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                        }
                    });
        } else {
            // Slides up by the view's height while fading; the view becomes GONE only when the
            // animation ends, so it stays visible during the slide.
            view
                    .animate()
                    .translationY(view.getHeight() * -1)
                    .alpha(0.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * The caller chooses the direction instead of the view's visibility. Without a listener,
     * collapsing leaves the view VISIBLE but transparent and shifted up.
     */
    public static void slideDownToggle(final View v, Integer startPosition, boolean shouldExpand) {
        if (shouldExpand) {
            if (startPosition != null)
                v.setTranslationY(startPosition);
            v.setAlpha(0.0f);
            v.setVisibility(View.VISIBLE);

            v
                    .animate()
                    .translationYBy(v.getHeight() * -1)
                    .translationY(0)
                    .alphaBy(0f)
                    .alpha(1.0f);
        } else {
            v
                    .animate()
                    .translationY(v.getHeight() * -1)
                    .alpha(0.0f);
        }
    }

    //endregion
}
