/*
 * Redraws ChatAdapter's list through notifyDataSetChanged when a message with what == 17 arrives;
 * other codes are ignored.
 */
package com.lorvirio.ui;

import android.os.Handler;
import android.os.Message;

public class ChatRefreshHandler extends Handler {
		
		private ChatAdapter adapter;
		
		public ChatRefreshHandler(ChatAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			case 17: adapter.notifyDataSetChanged();
			}
		}
	}
