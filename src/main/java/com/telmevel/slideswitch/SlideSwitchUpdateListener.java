/*
 * On each animation frame, stores the animator's Integer value in the switch, derives alpha from
 * it, and redraws.
 */
package com.telmevel.slideswitch;

import android.animation.ValueAnimator;

class SlideSwitchUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SlideSwitch slideSwitch;

	SlideSwitchUpdateListener(SlideSwitch slideSwitch) {
		this.slideSwitch = slideSwitch;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		slideSwitch.animatedValue = (Integer) animation.getAnimatedValue();
		// Alpha is proportional to progress toward onPosition: with onPosition 100 and value 50,
		// 255.0F*50/100 = 127.5, truncated to 127.
		slideSwitch.alpha = (int)(255.0F * slideSwitch.animatedValue / slideSwitch.onPosition);
         //slideSwitch.alpha 透明的值，具体值为0~255 
		slideSwitch.redraw();
	}
}
