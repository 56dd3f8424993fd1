package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.FaceDetector;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.data.ChatMessage;
import com.data.ClockDao;
import com.data.PictureItem;
import com.data.UserInfo;
import com.util.FriendsCache;
import com.util.NameResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 响铃界面：由StartAlarmReceiver打开，带hour、minute（定时闹钟），或带{flag 22, data: ChatMessage}（好友的叫醒消息）。
 * 响铃直到检测到人脸并拍下一张自拍，照片存为PictureItem后关闭。
 */
public class AlarmActivity extends Activity implements CameraReadyListener,
		FaceDetectionListener, PhotoSavedListener, SurfaceHolder.Callback,
		View.OnClickListener {

	private SurfaceView previewView;// 相机预览
	private TextView timeView;
	private TextView talkView;// 好友的话

	private CameraManager cameraManager;
	private MotionDetector motionDetector;// 手机倾斜方向
	private SensorManager sensorManager;
	private Ringtone ringtone;
	private AlarmHandler handler;

	private int friendId = -1;// 没有好友为-1
	private String friendTalk;
	private String photoPath;// 照片存储路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_activity);
		handler = new AlarmHandler(this);

		previewView = (SurfaceView) findViewById(R.id.svAlarmPreview);
		timeView = (TextView) findViewById(R.id.tvAlarmTime);
		talkView = (TextView) findViewById(R.id.tvAlarmTalk);
		findViewById(R.id.btAlarmSwitchCamera).setOnClickListener(this);

		// 好友叫醒: flag 22; 定时闹钟: hour, minute
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getInt("flag", -1) == 22) {
			ChatMessage message = (ChatMessage) extras.getSerializable("data");
			friendId = message.getFromId();
			friendTalk = (String) message.getMsg();
			talkView.setText(friendTalk);
			talkView.setVisibility(View.VISIBLE);
			timeView.setText(new SimpleDateFormat("HH:mm").format(System.currentTimeMillis()));
		} else if (extras != null) {
			timeView.setText(String.format("%02d:%02d", extras.getInt("hour"), extras.getInt("minute")));
		}

		// 默认闹钟铃声
		ringtone = RingtoneManager.getRingtone(this,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null) {
			ringtone.setStreamType(AudioManager.STREAM_ALARM);// 按闹钟音量响, 静音模式下也响
			ringtone.play();
		}

		// 加速度传感器判断手机方向
		motionDetector = new MotionDetector();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(motionDetector,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		cameraManager = new CameraManager(this);
		cameraManager.setCameraReadyListener(this);
		cameraManager.setFaceListener(this);
		cameraManager.setPictureListener(this);
		previewView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		cameraManager.initCamera(holder, ImageFormat.JPEG);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		cameraManager.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAlarmSwitchCamera:
			cameraManager.switchCamera();
			break;
		}
	}

	@Override
	public void onCameraReady(Camera camera, boolean ready) {
		Log.v("LOG", "AlarmActivity camera ready: " + ready);
	}

	// 检测到人脸就拍一张照片
	@Override
	public void onFaceChecked(boolean result, FaceDetector.Face face) {
		if (result) {
			photoPath = new File(getFilesDir(), "picture/" + System.currentTimeMillis() + ".jpg").getPath();
			cameraManager.takePhoto(photoPath, getRotation());
		}
	}

	/**
	 * MotionDetector的状态换成PictureSaver和FacePreviewCallback用的Surface.ROTATION_*：
	 * 竖着拿(1)转90度, 正X倾斜(2)不转, 负X倾斜(3)转180度。
	 */
	@Override
	public int getRotation() {
		switch (motionDetector.getState()) {
		case 2:
			return Surface.ROTATION_0;
		case 3:
			return Surface.ROTATION_270;
		default:
			return Surface.ROTATION_90;
		}
	}

	// 照片已存好: 记录照片, 停止铃声, 关闭闹钟
	@Override
	public void onPhotoSaved(byte[] data) {
		String friend = NameResolver.getDisplayName(findFriend(friendId));
		new ClockDao(getApplicationContext()).addPicture(new PictureItem(
				System.currentTimeMillis(), photoPath, friendId, friend, friendTalk));
		if (ringtone != null) {
			ringtone.stop();
		}
		handler.sendEmptyMessage(11);
	}

	// 从好友缓存中找到该好友, 没有则为null
	private UserInfo findFriend(int id) {
		SharedPreferences preferences = getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
		String subPath = preferences.getString("friendCache", null);
		if (subPath != null) {
			String path = getExternalCacheDir().getPath() + "/" + "friendCache" + "/" + subPath;
			List list = new FriendsCache(getApplicationContext()).readList(path);
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					UserInfo friend = (UserInfo) list.get(i);
					if (friend.getId() == id) {
						return friend;
					}
				}
			}
		}
		return null;
	}

	// 响铃直到检测到人脸, 返回键不关闭
	@Override
	public void onBackPressed() {
	}

	// 关闭闹钟: 释放相机和传感器, 关闭界面
	public void finishAlarm() {
		cameraManager.release();
		sensorManager.unregisterListener(motionDetector);
		finish();
	}
}
