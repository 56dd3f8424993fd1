/*
 * Keeps one static socket to ServerUrls.host on port 8055 across start commands. When an account
 * and password are stored in the "AlarmClock" preferences, it also keeps a MessageReceiver thread
 * reading that socket. On every start it then sends request type 11 with those credentials through
 * a MessageSender on its own thread. SocketMessageReceiver is registered on the application
 * context in onCreate and removed in onDestroy.
 */
package com.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.data.ServerUrls;
import com.socket.MessageReceiver;
import com.socket.MessageSender;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

public class SocketService extends Service {
	/**
	 * Static so the connection and reader thread survive the service instance being recreated
	 * within the process.
	 */
	private static Socket socket;
	private static Thread receiverThread;
	private static SocketMessageReceiver messageReceiver;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		messageReceiver = new SocketMessageReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorvirio.message.broadcastReceiver.action");
		getApplicationContext().registerReceiver(messageReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(messageReceiver);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startSocket();
		// The base Service implementation returns a sticky mode, so the system restarts the
		// service after it is killed.
		return super.onStartCommand(intent, flags, startId);
	}
	

	/**
	 * Runs on whichever thread calls it, and the Socket constructor blocks until it connects or
	 * fails.
	 */
	public synchronized void startSocket() {
		try {
			if(socket == null || socket.isClosed()) {
				socket = new Socket(ServerUrls.host, 8055);
				// A new socket makes any existing reader obsolete, so the reference is cleared to
				// force a new MessageReceiver below.
				receiverThread = null;
			}
			SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
			String account = sharedPreferences.getString("account", null);
			String password = sharedPreferences.getString("password", null);
			if(account != null && password != null) {
				// 已有接收线程在读该socket时不再开启
				if(receiverThread == null || !receiverThread.isAlive()) {
					receiverThread = new Thread(new MessageReceiver(getApplicationContext(), socket));
					receiverThread.start();
				}
				MessageSender messageSender = new MessageSender(getApplicationContext(), socket);
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("account", account);
				data.put("password", password);
				messageSender.setRequest(11, data);
				// The credentials request is sent on every start command, even when the socket was
				// reused.
				new Thread(messageSender).start();
			}
			
		} catch (UnknownHostException e) {
			// Failures are only logged; socket stays null or closed, so the next start command
			// retries the connection.
			Log.v("SocketService.class startSocket e:", e.getMessage());
		} catch (IOException e) {
			Log.v("SocketService.class startSocket e:", e.getMessage());
		}
	}
}
