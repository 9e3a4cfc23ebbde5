/*
 * Shows a frameless tutorial dialog in which two finger images fade in and move in opposite
 * directions while a text image grows to 1.5 times its size. They then move the other way while
 * the text returns to normal size, and finally fade out. onCreateView binds the views and records
 * the fingers' starting translations, and onViewCreated then launches startAnimations. The end
 * listener replays the sequence with a 2000 ms gap until three runs have played, restoring the
 * recorded translations before each replay. The shared counter animationRepeats also gates
 * tap-to-replay in onClick, and any dismissal stores the pitch-shown preference.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.DipUtil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

public class PitchTutorialDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * One cycle takes 4000 ms: a 400 ms delay plus 300 ms to appear (the longest of its parts),
	 * 1200 ms pitch, a 400 ms delay plus 1400 ms reverse, then 300 ms to disappear.
	 */
	private static final int ANIMATION_PITCH_DURATION = 1200; // in ms
	private static final int ANIMATION_PITCH_REVERSE_DURATION = 1400; // in ms
	private static final int ANIMATION_PITCH_REVERSE_DELAY = 400; // in ms
	private static final int FINGER_APPEAR_START_DELAY = 400; // in ms
	private static final int FINGER_SCALE_APPEAR_DURATION = 200; // in ms
	private static final int FINGER_SCALE_CHANGE_DURATION = 150; // in ms
	private static final int FINGER_DISAPPEAR_DURATION = 300; // in ms
	private static final int ANIMATION_REPEAT_DELAY = 2000; // in ms
	/**
	 * Total number of runs including the first, compared against animationRepeats.
	 */
	private static final int ANIMATION_REPEAT_COUNT = 3;
	private static final float TEXT_SCALE = 1.5f;
	/**
	 * Computed once at class initialization; the long distance is used only for the left finger's
	 * horizontal move, the short one for every other finger axis.
	 */
	private static final int FINGER_PATH_DISTANCE_LONG = (int) DipUtil.convertDpToPixel(30);
	private static final int FINGER_PATH_DISTANCE_SHORT = (int) DipUtil.convertDpToPixel(10);

	/**
	 * Number of the run currently playing, starting at 1 for the first run; the end listener
	 * increments it before each replay and onClick sets it back to 1.
	 */
	private int animationRepeats = 1;

	private ImageView pitchFingerLeft;
	private ImageView pitchFingerRight;
	private ImageView textImage;
	/**
	 * Hold the translations from before any animation so resetAnimationValues can put the fingers
	 * back in the same place for every replay.
	 */
	private float initialLeftFingerX;
	private float initialLeftFingerY;
	private float initialRightFingerX;
	private float initialRightFingerY;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style has to be set here, before the dialog is created, for the frameless
		// PitchDialog theme to apply.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PitchDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_pitch, container, false);

		pitchFingerLeft = view.findViewById(R.id.pitch_finger_left);
		pitchFingerRight = view.findViewById(R.id.pitch_finger_right);

		textImage = view.findViewById(R.id.dialog_pitch_text_image);

		view.findViewById(R.id.dialog_pitch_ok_button).setOnClickListener(this);
		view.findViewById(R.id.dialog_pitch_animated_group).setOnClickListener(this);

		// Fingers start invisible so the appear phase can fade them in from zero.
		pitchFingerLeft.setAlpha(0);
		pitchFingerRight.setAlpha(0);

		// Read here, before anything animates, so these are the layout's own starting offsets.
		initialLeftFingerX = pitchFingerLeft.getTranslationX();
		initialLeftFingerY = pitchFingerLeft.getTranslationY();

		initialRightFingerX = pitchFingerRight.getTranslationX();
		initialRightFingerY = pitchFingerRight.getTranslationY();

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Started only after every view field is bound, because the animators read the views'
		// current translations when they are built.
		startAnimations();
	}

	/**
	 * Plays the four phases strictly one after another. When the whole set ends with fewer than
	 * three runs played, the listener bumps the counter, restores scales and translations, and
	 * restarts the same set after 2000 ms. For example, the first end sees 1 < 3 and starts run 2,
	 * the second sees 2 < 3 and starts run 3, and the third sees 3 and stops.
	 */
	private void startAnimations() {
		AnimatorSet animatorSet = new AnimatorSet();

		animatorSet.playSequentially(fingersAppearAnimation(), pitchAnimation(),
				reversedPitchAnimation(), fingersDisappearAnimation());
		animatorSet.start();
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				if(animationRepeats < ANIMATION_REPEAT_COUNT) {
					animationRepeats++;
					resetAnimationValues();
					// Only restarts get this delay; the first run started without it.
					animation.setStartDelay(ANIMATION_REPEAT_DELAY);
					animation.start();
				}
			}
		});
	}

	/**
	 * After a 400 ms delay, both fingers fade in over 300 ms while popping to 1.4 times their size
	 * and back within 200 ms.
	 */
	private AnimatorSet fingersAppearAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();

		ValueAnimator animLeft1 = ObjectAnimator.ofFloat(pitchFingerLeft, "alpha", 0f, 0.5f, 1f);
		ValueAnimator animLeft2 = ObjectAnimator.ofFloat(pitchFingerLeft, "scaleX", 1f, 1.4f, 1f);
		ValueAnimator animLeft3 = ObjectAnimator.ofFloat(pitchFingerLeft, "scaleY", 1f, 1.4f, 1f);

		animLeft1.setDuration(FINGER_DISAPPEAR_DURATION);
		animLeft2.setDuration(FINGER_SCALE_APPEAR_DURATION);
		animLeft3.setDuration(FINGER_SCALE_APPEAR_DURATION);

		ValueAnimator animRight1 = ObjectAnimator.ofFloat(pitchFingerRight, "alpha", 0f, 0.5f, 1f);
		ValueAnimator animRight2 = ObjectAnimator.ofFloat(pitchFingerRight, "scaleX", 1f, 1.4f, 1f);
		ValueAnimator animRight3 = ObjectAnimator.ofFloat(pitchFingerRight, "scaleY", 1f, 1.4f, 1f);

		animRight1.setDuration(FINGER_DISAPPEAR_DURATION);
		animRight2.setDuration(FINGER_SCALE_APPEAR_DURATION);
		animRight3.setDuration(FINGER_SCALE_APPEAR_DURATION);

		animatorSet.playTogether(animLeft1, animLeft2, animLeft3, animRight1, animRight2, animRight3);
		animatorSet.setStartDelay(FINGER_APPEAR_START_DELAY);

		return animatorSet;
	}

	/**
	 * Each target is an absolute value computed from the translation at the moment the set is
	 * built, so replays reuse the same end points. The left finger moves left by the long distance
	 * and down by the short one, the right finger right and up by the short one, and the text
	 * scales to TEXT_SCALE from its current scale.
	 */
	private AnimatorSet pitchAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator anim1 = ObjectAnimator.ofFloat(pitchFingerLeft, "translationX", pitchFingerLeft.getTranslationX() - FINGER_PATH_DISTANCE_LONG);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(pitchFingerLeft, "translationY", pitchFingerLeft.getTranslationY() + FINGER_PATH_DISTANCE_SHORT);

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(pitchFingerRight, "translationX", pitchFingerRight.getTranslationX() + FINGER_PATH_DISTANCE_SHORT);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(pitchFingerRight, "translationY", pitchFingerRight.getTranslationY() - FINGER_PATH_DISTANCE_SHORT);

		ObjectAnimator anim5 = ObjectAnimator.ofFloat(textImage, "scaleX", TEXT_SCALE);
		ObjectAnimator anim6 = ObjectAnimator.ofFloat(textImage, "scaleY", TEXT_SCALE);

		animatorSet.playTogether(anim1, anim2, anim3, anim4, anim5, anim6);
		animatorSet.setDuration(ANIMATION_PITCH_DURATION);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		return animatorSet;
	}

	/**
	 * Targets are likewise fixed when the set is built, each offset applied with the opposite sign
	 * to the pitch phase's; the text scales back to 1, and the set waits 400 ms before it starts.
	 */
	private AnimatorSet reversedPitchAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();

		ObjectAnimator anim1 = ObjectAnimator.ofFloat(pitchFingerLeft, "translationX", pitchFingerLeft.getTranslationX() + FINGER_PATH_DISTANCE_LONG);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(pitchFingerLeft, "translationY", pitchFingerLeft.getTranslationY() - FINGER_PATH_DISTANCE_SHORT);

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(pitchFingerRight, "translationX", pitchFingerRight.getTranslationX() - FINGER_PATH_DISTANCE_SHORT);
		ObjectAnimator anim4 = ObjectAnimator.ofFloat(pitchFingerRight, "translationY", pitchFingerRight.getTranslationY() + FINGER_PATH_DISTANCE_SHORT);

		ObjectAnimator anim5 = ObjectAnimator.ofFloat(textImage, "scaleX", 1f);
		ObjectAnimator anim6 = ObjectAnimator.ofFloat(textImage, "scaleY", 1f);

		animatorSet.playTogether(anim1, anim2, anim3, anim4, anim5, anim6);
		animatorSet.setDuration(ANIMATION_PITCH_REVERSE_DURATION);
		animatorSet.setStartDelay(ANIMATION_PITCH_REVERSE_DELAY);

		return animatorSet;
	}

	/**
	 * Fingers fade out over 300 ms while growing to 1.2 times in 150 ms; that enlarged scale stays
	 * until resetAnimationValues undoes it before a replay.
	 */
	private AnimatorSet fingersDisappearAnimation() {
		AnimatorSet animatorSet = new AnimatorSet();

		ValueAnimator animLeft1 = ObjectAnimator.ofFloat(pitchFingerLeft, "alpha", 1f, 0f);
		ValueAnimator animLeft2 = ObjectAnimator.ofFloat(pitchFingerLeft, "scaleX", 1f, 1.2f);
		ValueAnimator animLeft3 = ObjectAnimator.ofFloat(pitchFingerLeft, "scaleY", 1f, 1.2f);

		animLeft1.setDuration(FINGER_DISAPPEAR_DURATION);
		animLeft2.setDuration(FINGER_SCALE_CHANGE_DURATION);
		animLeft3.setDuration(FINGER_SCALE_CHANGE_DURATION);

		ValueAnimator animRight1 = ObjectAnimator.ofFloat(pitchFingerRight, "alpha", 1f, 0f);
		ValueAnimator animRight2 = ObjectAnimator.ofFloat(pitchFingerRight, "scaleX", 1f, 1.2f);
		ValueAnimator animRight3 = ObjectAnimator.ofFloat(pitchFingerRight, "scaleY", 1f, 1.2f);

		animRight1.setDuration(FINGER_DISAPPEAR_DURATION);
		animRight2.setDuration(FINGER_SCALE_CHANGE_DURATION);
		animRight3.setDuration(FINGER_SCALE_CHANGE_DURATION);

		animatorSet.playTogether(animLeft2, animLeft3, animLeft1, animRight2, animRight3, animRight1);

		return animatorSet;
	}

	/**
	 * Alpha is not touched because the disappear phase ends at 0 and the appear phase starts from
	 * 0 anyway.
	 */
	private void resetAnimationValues() {
		pitchFingerLeft.setScaleX(1f);
		pitchFingerLeft.setScaleY(1f);

		pitchFingerRight.setScaleX(1f);
		pitchFingerRight.setScaleY(1f);

		pitchFingerLeft.setTranslationX(initialLeftFingerX);
		pitchFingerLeft.setTranslationY(initialLeftFingerY);

		pitchFingerRight.setTranslationX(initialRightFingerX);
		pitchFingerRight.setTranslationY(initialRightFingerY);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_pitch_ok_button:
				dismiss();
				break;
			case R.id.dialog_pitch_animated_group:
				// The counter reaches 3 once the third run has started, so taps do nothing during
				// the first two runs; after that a tap builds and starts a fresh sequence and
				// counting restarts at 1.
				if(animationRepeats >= ANIMATION_REPEAT_COUNT) {
					startAnimations();
					animationRepeats = 1;
				}
				break;
		}
	}

	/**
	 * Runs on every dismissal, not only on the OK button, so the pitch-shown flag is saved however
	 * the dialog closes.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		EkioskContext.saveToPreferences("pitch-shown", true);

	}

}
