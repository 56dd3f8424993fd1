/*
 * Handler for the alarm screen: message code 11 calls finishAlarm on the AlarmActivity given at
 * construction, and any other code is ignored.
 */
package com.brasanor.alarmclock;

import android.os.Handler;
import android.os.Message;

class AlarmHandler extends Handler{

	private AlarmActivity alarmActivity;

	public AlarmHandler(AlarmActivity alarmActivity){
		this.alarmActivity = alarmActivity;
	}
	
	public void handleMessage(Message msg){
		switch(msg.what){
		case 11:
			alarmActivity.finishAlarm();
			break;
		}
	}
	
}
