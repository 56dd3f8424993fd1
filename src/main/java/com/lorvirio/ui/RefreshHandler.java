/*
 * Calls MorningAdapter.notifyDataSetChanged when message 17 arrives, the code BitmapLoadTask
 * sends; other codes are ignored.
 */
package com.lorvirio.ui;

import android.os.Handler;
import android.os.Message;

 class RefreshHandler extends Handler {
		
		final MorningAdapter adapter;
		
		RefreshHandler(MorningAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg){
			
			switch(msg.what){
			case 17 : adapter.notifyDataSetChanged();
			}
			
		}
		
		
		
}
