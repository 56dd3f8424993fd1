/*
 * Keeps the alarm notification and a background socket connection alive. Each start command asks
 * AlarmHelper to schedule alarms. When that succeeds, it shows an ongoing foreground notification
 * with the next alarm time; otherwise it drops an earlier notification. It then calls keepAlive.
 * keepAlive shares the static socketThread and timer with KeepAliveTask, which calls keepAlive
 * again every five minutes. ServerActionReceiver is registered in onCreate and removed in
 * onDestroy, and it writes incoming chat messages into the messages list.
 */
package com.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.socket.SocketConnector;
import com.socket.UserApi;
import com.util.AlarmHelper;
import com.util.AppUtils;
import com.brasanor.alarmclock.R;
import com.brasanor.alarmclock.WelcomeActivity;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;

public class AlarmServer extends Service {
	private ServerActionReceiver receiver;
	/**
	 * Raw list of ChatMessage objects; ServerActionReceiver creates it lazily and fills it while
	 * the app is in the background.
	 */
	List messages;

	/**
	 * Static so the timer, connector thread and tick counter outlive a service instance and are
	 * shared with KeepAliveTask.
	 */
	private static Timer timer;
	static Thread socketThread;
	static int count;
	
	private RemoteViews remoteViews;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	private Notification notification;
	
	/**
	 * Replaced by 3333 the first time the notification is shown; onDestroy cancels whichever id is
	 * current at that time.
	 */
	private int notificationId = 444;

	boolean foregroundStarted = false;
	private AlarmHelper alarmHelper;

	/**
	 * Rebuilds the manager, builder and views on every call. onStartCommand relies on the
	 * remoteViews and notificationBuilder left in these fields afterwards.
	 */
	private void showForegroundNotification() {
		notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(
				getApplicationContext());

		remoteViews = new RemoteViews(this.getApplicationContext()
				.getPackageName(), R.layout.remote_view_main);
		remoteViews.setTextViewText(R.id.notificationName, "鹌鹑闹钟");
		Intent notificationIntent = new Intent(this.getApplicationContext(),
				WelcomeActivity.class);
		// This intent goes to WelcomeActivity through PendingIntent.getActivity, not to the
		// receiver registered for the same action, and carries flag 222.
		notificationIntent.setAction("com.alarmServer.action");
		Bundle bundle = new Bundle();
		bundle.putInt("flag", 222);
		notificationIntent.putExtras(bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				 | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	
		notificationId = 3333;
		// The request code equals the notification id. FLAG_UPDATE_CURRENT makes repeated calls
		// update the existing PendingIntent's extras.
		PendingIntent intent = PendingIntent.getActivity(this
				.getApplicationContext(), notificationId, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notificationMain, intent);//点击监听
		notificationBuilder.setSmallIcon(R.drawable.ic_logo);
		notificationBuilder.setContent(remoteViews);
		notificationBuilder.setOngoing(true);
		notification = notificationBuilder.getNotification();
		// Plain assignment, so this value replaces every flag the builder set on the notification.
		notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(notificationId, notification);
		notificationManager.notify(notificationId, notification);
		foregroundStarted = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		receiver=new ServerActionReceiver(this);
		registerActionReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
		
		unregisterReceiver(receiver);
		remoteViews=null;
		// Only the thread reference is dropped, not the thread itself. On the next start,
		// keepAlive takes its first branch and schedules a new timer.
		if (timer != null) {
			timer.cancel();
			socketThread = null;// 服务再次启动时keepAlive重新开启计时器
		}
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created once per service instance and reused by later start commands.
		if(alarmHelper==null){
			alarmHelper = new AlarmHelper(getApplicationContext());
		}
		if (alarmHelper.scheduleAlarms()) {//获取闹钟
			Log.v("LOG", "start");
			showForegroundNotification();//调用方法前台运行
			// For example, an alarm at 7:05 in the morning is shown as "07:05". Changing
			// remoteViews has no visible effect until the notification is posted again below.
			String nextAlarm = new SimpleDateFormat("HH:mm")
					.format(alarmHelper.getNextAlarmTime());//设置闹钟时间格式
			remoteViews.setTextViewText(R.id.notificationhit, nextAlarm);
			notificationManager.notify(notificationId,
					notificationBuilder.getNotification());//发送通知
		} else if (notificationManager != null) {
			Log.v("LOG", " cancel");
			notificationBuilder.setOngoing(false);
			stopForeground(true);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.cancel(notificationId);
		}
		keepAlive(this.getApplicationContext());
		// START_STICKY asks the system to recreate the service after it is killed. The intent
		// argument is not read, so a null redelivery intent is harmless.
		return START_STICKY;
	}
	
	public static boolean checkSocket(Socket socket, int timeout) {
		return true;
	}
	
	/**
	 * Returns true only if close() completes. Any exception, including one from a null socket, is
	 * swallowed and yields false.
	 */
	public static boolean closeSocket(Socket socket) {
		boolean r = false;
		try {
			socket.close();
			r = true;
		} catch (Exception e) {
			
		}
		return r;
	}
	
	/**
	 * Delivers "com.alarmServer.action" broadcasts to ServerActionReceiver, which holds this
	 * service.
	 */
	private void registerActionReceiver() {
		final IntentFilter filter=new IntentFilter("com.alarmServer.action");
			filter.addAction("com.alarmServer.action");

		registerReceiver(receiver, filter);
	}

	
	/**
	 * When there is no stored user or no network, nothing starts and socketThread keeps its
	 * previous value, so a later keepAlive call tries again.
	 */
	public static void startSocketThread(Context context) {
		if(UserApi.hasUserInfo(context) && AppUtils.isNetworkAvailable(context)) {
			socketThread = new Thread(new SocketConnector(context));
			socketThread.start();
		}
	}
	
	/**
	 * With no thread reference, it starts a connector thread and restarts the five-minute timer.
	 * Otherwise it inspects the socket that SocketConnector publishes statically and starts a new
	 * connector when that socket is missing or unusable. The timer is replaced only in the first
	 * branch.
	 */
	static void keepAlive(Context context) {
		if(socketThread == null) {
			startSocketThread(context);
			if(timer != null) {// 没开启连接线程时每次都会来到这里，先取消上一个计时器
				timer.cancel();
			}
			timer = new Timer();
			// 300*1000 ms gives a five-minute initial delay and a five-minute period.
			timer.schedule(new KeepAliveTask(context), 300*1000, 300*1000);
		} else {
			Socket socket = SocketConnector.socket;
			if(socket != null) {
				if(!socket.isConnected() || socket.isClosed()) {// 关闭后isConnected仍为true
					if(socketThread.isAlive()) {
						socketThread.interrupt();
					}
					startSocketThread(context);
				} else {
					boolean check = checkSocket(socket, 255);
					if(!check) {
						closeSocket(socket);
						SocketConnector.socket = null;
					}
				}
			} else {
				// A null socket means the connector has not connected yet or the socket was
				// cleared, so another connector thread is started.
				startSocketThread(context);
			}
		}
	}
}
