/*
 * A TimerTask scheduled by AlarmServer.keepAlive that reruns keepAlive on each tick through a
 * soft-referenced Context. Once that Context is gone, it cancels itself and clears socketThread,
 * so the next keepAlive schedules a fresh timer.
 */
package com.server;

import android.content.Context;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.TimerTask;

class KeepAliveTask extends TimerTask {
	private SoftReference<Context> contextRef;//软引用
	public KeepAliveTask(Context context) {
		contextRef = new SoftReference<Context>(context);
	}
	
	@Override
	public void run() {
		
		if(contextRef == null || contextRef.get() ==null) {
			if(contextRef!=null){
			contextRef.clear();
			}
			cancel();
			AlarmServer.socketThread = null;
			return;
		}
		
		try {
			Log.v("LOG",AlarmServer.count + " count");
			AlarmServer.count++;
			AlarmServer.keepAlive(contextRef.get());
		} catch(Exception e) {
			Log.v("LOG","运行失败");
		}
	}
}
