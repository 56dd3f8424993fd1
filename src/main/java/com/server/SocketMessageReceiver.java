/*
 * A broadcast receiver that SocketService creates, passing itself in, and registers for the
 * message action.
 */
package com.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SocketMessageReceiver extends BroadcastReceiver{
	final SocketService service;
	SocketMessageReceiver(SocketService socketService) {
		service=socketService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

}
