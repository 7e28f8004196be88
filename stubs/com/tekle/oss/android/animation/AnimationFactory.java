/*
 * Stand-in for the flip animation library com.tekle.oss.android.animation, which no registry
 * serves: only what MainFragment and BrowserFragment call, written from those callers.
 */
package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	private static final long HALF_FLIP_MILLIS = 150;

	/**
	 * Flips to the other child: the shown child folds to its vertical centre line, then the next
	 * one unfolds from it. LEFT_RIGHT steps forward through the children, RIGHT_LEFT back.
	 */
	public static void flipTransition(ViewAnimator viewAnimator, FlipDirection dir) {
		viewAnimator.setOutAnimation(halfFlip(1, 0, 0));
		viewAnimator.setInAnimation(halfFlip(0, 1, HALF_FLIP_MILLIS));
		if (dir == FlipDirection.LEFT_RIGHT) {
			viewAnimator.showNext();
		} else {
			viewAnimator.showPrevious();
		}
	}

	private static Animation halfFlip(float fromX, float toX, long startOffset) {
		Animation animation = new ScaleAnimation(fromX, toX, 1, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(HALF_FLIP_MILLIS);
		animation.setStartOffset(startOffset);
		return animation;
	}
}
