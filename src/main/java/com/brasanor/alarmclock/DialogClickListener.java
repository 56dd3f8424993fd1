/*
 * Dialog click listener bound to an AlarmClockActivity; its onClick does nothing for any button.
 */
package com.brasanor.alarmclock;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

	final AlarmClockActivity owner;
	
	DialogClickListener(AlarmClockActivity owner){
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	}

}
