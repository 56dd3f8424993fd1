/*
 * Implements b_2 for AlarmClockActivity: only c() acts, making the owner's parentPosterLayout
 * visible, while a, b, d and e do nothing.
 */
package com.brasanor.alarmclock;

import android.view.View;

import com.baidu.appx.b_2;

class AdListener implements b_2 {

	final AlarmClockActivity owner;
	
	AdListener( AlarmClockActivity owner){
		this.owner = owner;
	}
	
	public void a() {
		
	}

	public void b() {

	}

	public void c() {
		
		owner.parentPosterLayout.setVisibility(View.VISIBLE);
		
	}

	public void d() {
		
	}

	public void e() {
		
	}

}
