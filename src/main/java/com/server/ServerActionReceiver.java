/*
 * A receiver registered by AlarmServer for "com.alarmServer.action" that dispatches on the "flag"
 * extra. Flag 14 carries a ChatMessage: it is queued in the service's messages list while the app
 * is in the background, or refreshes the chat when ChatActivity is on top. Flag 222 opens
 * WelcomeActivity.
 */
package com.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.data.AlarmApplication;
import com.data.ChatMessage;
import com.util.AppUtils;
import com.brasanor.alarmclock.ChatActivity;
import com.brasanor.alarmclock.WelcomeActivity;

import java.util.ArrayList;

public class ServerActionReceiver extends BroadcastReceiver {
	final AlarmServer server;
	Intent welcomeIntent;
	

	public ServerActionReceiver(AlarmServer alarmServer) {
		server=alarmServer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if((intent.getAction()).equals("com.alarmServer.action")){
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				int flag=bundle.getInt("flag", -1);
				switch(flag){
				
				case 14:
					if (server.messages == null) {
						server.messages = new ArrayList();
					}
					ChatMessage message = (ChatMessage) bundle
							.getSerializable("data");
					if (AppUtils.isAppInBackground(context)) {
						// An earlier copy with the same id is removed before adding, so the list
						// keeps the latest copy of each message id.
						for (int i = 0; i < server.messages.size(); i++) {
							ChatMessage cmessage = (ChatMessage) server.messages
									.get(i);// 索引循环从0开始，一直到消息列表无消息时
							if (cmessage.getId() == message.getId()) {// 当在消息列表中存在已收到的消息后，将原消息移除列表
								server.messages.remove(cmessage);
							}
						}
						server.messages.add(message);	
						
						break;
					}
					if (AppUtils.isActivityOnTop(context,
							ChatActivity.class)) {
						// Casts the application context to AlarmApplication, so the app must use
						// that Application class.
						AlarmApplication application = (AlarmApplication) server
								.getApplicationContext();
						application.refreshChat();
						message.markRead();
					}
					break;
					
				case 222:
					welcomeIntent = new Intent(context, WelcomeActivity.class);
					// NEW_TASK is required because the receiver's context is not an Activity.
					welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(welcomeIntent);
					break;
				
				}
			}
		}
	}

}
