/*
 * Robolectric tests of the alarm path. A broadcast to StartAlarmReceiver opens AlarmActivity or
 * nothing, depending on the saved alarm's weekday pattern. AlarmActivity rings until a camera
 * preview frame passes face detection, then saves a photo through ClockDao and finishes. Three
 * shadows stand in for device parts, and each exposes a static that the tests drive: the face
 * count to report, and the last camera that started a preview. The @Before method resets those
 * statics and registers a front camera, so no test depends on another's leftovers.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.FaceDetector;
import android.media.Ringtone;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.data.AlarmData;
import com.data.ChatMessage;
import com.data.ClockDao;
import com.data.PictureItem;
import com.data.UserInfo;
import com.obrotix.StartAlarmReceiver;
import com.util.FriendsCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AlarmRingTest.DeviceFaceDetector.class, AlarmRingTest.DeviceCamera.class,
		AlarmRingTest.DeviceJpegEncoder.class})
public class AlarmRingTest {

	/** Stands in for the device's face detector: finds {@link #faces} faces. */
	@Implements(FaceDetector.class)
	public static class DeviceFaceDetector {
		static int faces;

		/**
		 * The bitmap and the found array are ignored, so detection depends only on the static
		 * count the test sets.
		 */
		@Implementation
		protected int findFaces(Bitmap bitmap, FaceDetector.Face[] found) {
			return faces;
		}
	}

	/** Stands in for the device's JPEG encoder, which Robolectric lacks: the frame's size, in black. */
	@Implements(YuvImage.class)
	public static class DeviceJpegEncoder {
		@Implementation
		protected boolean compressToJpeg(Rect rect, int quality, OutputStream out) {
			// The YUV data is discarded: a blank RGB_565 bitmap of the rect's width and height is
			// compressed instead, so the app still receives real JPEG bytes, and the method
			// returns compress's result.
			return Bitmap.createBitmap(rect.width(), rect.height(), Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	/** Robolectric's camera, but its pictures are real JPEGs of the picture size, as a device's are. */
	@Implements(Camera.class)
	public static class DeviceCamera extends ShadowCamera {
		/**
		 * Set on every startPreview so the test can reach the Camera the activity opened and feed
		 * it frames; null until a preview starts, and cleared before each test.
		 */
		static Camera last;
		@RealObject Camera real;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			last = real;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// The size comes from the parameters the activity set, so the saved JPEG has the
			// dimensions the app asked for; shutter and raw are never called, and jpeg is called
			// synchronously on the caller's thread.
			Camera.Size size = real.getParameters().getPictureSize();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	// Shares the test application with the activity, so listPictures sees the rows the activity
	// writes.
	private final ClockDao dao = new ClockDao(app);

	@Before
	public void frontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Exactly one camera, index 0, front-facing; the no-camera case later removes it with
		// clearCameraInfo.
		ShadowCamera.addCameraInfo(0, info);
		DeviceFaceDetector.faces = 0;
		DeviceCamera.last = null;
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		// Every data source gets a default MediaInfo, so ShadowMediaPlayer accepts whatever sound
		// the app sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	/** The alarm fires as AlarmHelper schedules it; returns the screen it opened, if any. */
	private Intent fire(Intent intent) {
		app.sendBroadcast(intent);
		// Runs the receiver, which sendBroadcast only queued, on the main looper;
		// getNextStartedActivity then consumes the intent it started, or returns null when it
		// started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent fireAlarm(int hour, int minute) {
		Intent intent = new Intent(app, StartAlarmReceiver.class).setAction("startAlarm");
		// Mirrors the scheduled alarm: action startAlarm with hour, minute and flag 111 as extras.
		return fire(intent.putExtra("hour", hour).putExtra("minute", minute).putExtra("flag", 111));
	}

	/** Runs the ringing screen with a front camera, shows it one frame without and one with a face. */
	private AlarmActivity ringUntilFaceSeen(Intent intent) throws InterruptedException {
		AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
		SurfaceView preview = activity.findViewById(R.id.svAlarmPreview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		// The shadow SurfaceView never creates a surface by itself; calling surfaceCreated on
		// every registered callback does what a real surface would, which is expected to open the
		// camera and start the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf(DeviceCamera.last).isPreviewing());
		// A zeroed YUV 4:2:0 frame of 640 by 480 at 1.5 bytes per pixel: 640 * 480 * 3 / 2 =
		// 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Real time, not looper time, so the two frames reach the activity more than a second
		// apart.
		Thread.sleep(1100);
		shadowOf(DeviceCamera.last).invokePreviewCallback(frame);
		// Lets main-thread work posted by the preview callback run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Ringtone ringtone = ReflectionHelpers.getField(activity, "ringtone");
		assertTrue(ringtone.isPlaying());
		assertFalse("no face, no photo", activity.isFinishing());
		assertTrue(dao.listPictures().isEmpty());
		// A full Back press, down then up, must neither finish the activity nor stop the ringtone.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("Back leaves it ringing", activity.isFinishing());
		assertTrue(ringtone.isPlaying());
		// The next frame is reported to contain one face, which should stop the ringtone;
		// finishing and the photo are left for the caller to check.
		DeviceFaceDetector.faces = 1;
		Thread.sleep(1100);
		shadowOf(DeviceCamera.last).invokePreviewCallback(frame);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ringtone.isPlaying());
		return activity;
	}

	private static String weekdays(char today, char others) {
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		char[] period = new char[7];
		Arrays.fill(period, others);
		// DAY_OF_WEEK counts from Sunday = 1, and the pattern starts on Monday: Sunday maps to
		// index 6, Wednesday (4) to index 2, so on a Wednesday weekdays('1', '0') gives "0010000".
		period[day == Calendar.SUNDAY ? 6 : day - 2] = today;// Monday first
		return new String(period);
	}

	@Test
	public void alarmRingsOnlyOnItsWeekdays() {
		// The first alarm is set for today only, the second for every day except today.
		dao.addAlarm(new AlarmData(7, 30, weekdays('1', '0'), true));
		dao.addAlarm(new AlarmData(8, 15, weekdays('0', '1'), true));

		Intent ring = fireAlarm(7, 30);
		assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals(30, ring.getIntExtra("minute", -1));
		// Null means the receiver started no activity: 8:15 is saved but not set for today, and
		// 9:00 has no saved alarm at all.
		assertNull("not today", fireAlarm(8, 15));
		assertNull("no such alarm", fireAlarm(9, 0));
	}

	@Test
	public void faceSeenTakesPhotoAndStopsAlarm() throws InterruptedException {
		// Started directly rather than through the receiver; hour 6 and minute 5 are expected back
		// zero-padded as "06:05".
		Intent intent = new Intent(app, AlarmActivity.class).putExtra("hour", 6).putExtra("minute", 5);
		AlarmActivity activity = ringUntilFaceSeen(intent);
		assertEquals("06:05", ((TextView) activity.findViewById(R.id.tvAlarmTime)).getText().toString());

		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(DeviceCamera.last).isReleased());
		List pictures = dao.listPictures();
		assertEquals(1, pictures.size());
		PictureItem picture = (PictureItem) pictures.get(0);
		// -1 marks a plain alarm's photo; the friend's wake-up call test expects the friend's id
		// (42) here.
		assertEquals(-1, picture.getFriendId());
		assertTrue(new File(picture.getPath()).length() > 0);

		// With the camera list empty, creating the surface must leave the ringtone playing.
		ShadowCamera.clearCameraInfo();
		AlarmActivity noCamera = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf((SurfaceView) noCamera.findViewById(R.id.svAlarmPreview))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue("no camera: still ringing", ((Ringtone) ReflectionHelpers.getField(noCamera, "ringtone")).isPlaying());
	}

	@Test
	public void friendsWakeUpCallKeepsNameAndWords() throws InterruptedException {
		UserInfo friend = new UserInfo(42, "Ann", "ann@example.com", "secret1");
		friend.setRemark("Annie");
		List<UserInfo> friends = new ArrayList<>();
		friends.add(friend);
		// Seeds the friend cache file and points the preferences key at it; from here the activity
		// can resolve sender 42 to the remark "Annie" rather than the name "Ann".
		new FriendsCache(app).writeList(friends, "friendCache/friendsInfo");
		app.getSharedPreferences("AlarmClock", 0).edit().putString("friendCache", "friendsInfo").commit();

		Intent call = new Intent(app, StartAlarmReceiver.class).setAction("com.obrotix.StartAlarmReceiver");
		// Flag 22 and a type-4 ChatMessage from id 42; the started intent that fire returns goes
		// straight into ringUntilFaceSeen.
		call.putExtra("flag", 22).putExtra("data", new ChatMessage(42, 7, "Wake up!", 4, System.currentTimeMillis()));
		AlarmActivity activity = ringUntilFaceSeen(fire(call));
		TextView talk = activity.findViewById(R.id.tvAlarmTalk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		assertEquals("Wake up!", talk.getText().toString());

		assertTrue(activity.isFinishing());
		PictureItem picture = (PictureItem) dao.listPictures().get(0);
		assertEquals(42, picture.getFriendId());
		// The photo keeps the friend's remark, not the name, together with the words of the call.
		assertEquals("Annie", picture.getFriend());
		assertEquals("Wake up!", picture.getFriendTalk());
	}
}
