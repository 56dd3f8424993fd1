/*
 * An animator listener that commits the SlideSwitch's final state when the animation ends. It sets
 * checked, calls endListener's onChecked or onUnchecked, and snaps currentPosition to onPosition
 * or offPosition.
 */
package com.telmevel.slideswitch;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SlideSwitchEndListener extends AnimatorListenerAdapter {
	final SlideSwitch slideSwitch;
	private final boolean toChecked;

	SlideSwitchEndListener(SlideSwitch slideSwitch,boolean toChecked) {
		this.slideSwitch = slideSwitch;
		this.toChecked = toChecked;
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		if(toChecked) {
			// The callback runs before currentPosition is updated, so a listener reading it still
			// sees the animated position.
			slideSwitch.checked = true;
			if(slideSwitch.endListener!=null) {
				slideSwitch.endListener.onChecked();
			}
			slideSwitch.currentPosition = slideSwitch.onPosition;
		} else {
			slideSwitch.checked = false;
			if(slideSwitch.endListener!=null) {
				slideSwitch.endListener.onUnchecked();
			}
			slideSwitch.currentPosition = slideSwitch.offPosition;
		}
	}
}
