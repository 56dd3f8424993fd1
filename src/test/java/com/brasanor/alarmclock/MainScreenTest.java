/*
 * Robolectric tests that drive the alarm clock's main screen and its add/edit screen through real
 * clicks and touches. After each step they check the list rows, the database through ClockDao, the
 * daily AlarmManager entries and the ongoing notification together. A test seeds alarms through
 * the DAO before calling main(), because the screen reads the alarms while it is being built.
 * Handing a result between screens is simulated: the started intent is taken from the shadow, the
 * child screen is built from it, and its result is passed back with receiveResult. scheduled()
 * runs started services first, so schedule checks see the latest start commands.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.AlarmData;
import com.data.ClockDao;
import com.server.AlarmServer;
import com.telmevel.slideswitch.SlideSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Robolectric gives each test a fresh application, so every test starts with an empty alarm
	 * table. The DAO writes to the same database the screens read, so rows seeded here show up on
	 * the next main().
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private final ClockDao dao = new ClockDao(context);
	private final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Builds the screen through create, start and resume, then idles the main looper so that work
	 * posted during setup has run before any assertion. Tests call it again to get a new screen
	 * after changing the DAO behind the old one.
	 */
	private static AlarmClockActivity main() {
		AlarmClockActivity main = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Fails early if a click navigated to the wrong screen, before that screen is built from
		// the intent.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** time and weekday text of each row shown */
	private static List<String> rows(Activity main) {
		// Only attached children are read, so rows scrolled out of view are missing from the
		// result.
		ListView list = main.findViewById(R.id.lvClocks);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.tvClockTime) + " " + text(list.getChildAt(i), R.id.tvClockPeriod));
		}
		return rows;
	}

	/** hour:minute of each AlarmManager entry, sorted, after the started services ran */
	private List<String> scheduled() throws Exception {
		// Services started with startService do not run here on their own. Running them first lets
		// the alarm service reschedule before its entries are read.
		TestSupport.runStartedServices();
		List<String> out = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			Intent i = shadowOf(a.operation).getSavedIntent();
			// A missing extra shows as -1. The sort is by string, so "22:30" comes before "2:0";
			// the switch test relies on this order.
			out.add(i.getIntExtra("hour", -1) + ":" + i.getIntExtra("minute", -1));
		}
		Collections.sort(out);
		return out;
	}

	/** the next alarm time the ongoing notification shows, or null with no notification */
	private String notified() {
		// The notification id is fixed at 3333. Its content view is inflated into a throwaway
		// FrameLayout only to read the shown text.
		Notification n = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(3333);
		if (n == null) {
			return null;
		}
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		return text(n.contentView.apply(context, new FrameLayout(context)), R.id.notificationhit);
	}

	private static void tap(View button) {
		// Sends a raw down and up 50 ms apart instead of performClick, so the widget's own touch
		// handling runs, not just its click listener.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void press(View parent, int id) {
		// Idling after the click lets any updates the handler posted land before the caller
		// asserts.
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View popup() {
		// Returns the most recent popup in the whole application, so callers use it right after
		// the action that opened the popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void alarmListOrHint() {
		AlarmClockActivity main = main();
		ListView list = main.findViewById(R.id.lvClocks);
		// With no alarms, the list shows exactly one hint row.
		assertEquals(1, list.getChildCount());
		assertEquals(context.getString(R.string.alarm_add_hint), text(list.getChildAt(0), R.id.tvContent));
		// a long press on the hint offers no delete; a tap on it adds an alarm
		assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Tapping the hint starts the add screen with flag 333, the same request the add button
		// sends in addAlarm.
		assertEquals(333, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("flag", 0));

		// The period string has seven flags, Monday first: "1111100" lists Monday to Friday and
		// "0000011" lists Saturday and Sunday. The alarm added with false is still listed and gets
		// a switch.
		dao.addAlarm(new AlarmData(7, 5, "1111100", true));
		dao.addAlarm(new AlarmData(22, 30, "0000011", false));
		main = main();
		assertEquals(List.of("07:05 周一,周二,周三,周四,周五", "22:30 周六,周日"), rows(main));
		list = main.findViewById(R.id.lvClocks);
		assertTrue(list.getChildAt(1).findViewById(R.id.ssClocakClose) instanceof SlideSwitch);
	}

	@Test
	public void addAlarm() throws Exception {
		AlarmClockActivity main = main();
		// Before any alarm exists, nothing is scheduled and no notification is shown.
		assertEquals(List.of(), scheduled());
		assertNull(notified());
		main.findViewById(R.id.btAddClock).performClick();
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(333, request.intent.getIntExtra("flag", 0));
		AddClockActvity add = open(AddClockActvity.class, request.intent);
		ListView items = add.findViewById(R.id.lvAddClockInfo);
		// The add screen's rows are time "HH:MM" at 0, ringtone at 1 and weekdays at 2.
		String now = text(items.getChildAt(0), R.id.tvAddClockListViewValue);

		// cancelling the time popup keeps the time
		items.performItemClick(items.getChildAt(0), 0, 0);
		// The hour step made in this popup is thrown away by cancel, so the hour in the next popup
		// still matches now.
		tap(popup().findViewById(R.id.btHourNext));
		press(popup(), R.id.btCancel);
		assertEquals(now, text(items.getChildAt(0), R.id.tvAddClockListViewValue));

		items.performItemClick(items.getChildAt(0), 0, 0);
		View clock = popup();
		assertEquals(now.substring(0, 2), text(clock, R.id.etHour));
		// the triangle buttons are buttons: a click listener hears the tap
		List<View> clicked = new ArrayList<>();
		clock.findViewById(R.id.btHourNext).setOnClickListener(clicked::add);
		tap(clock.findViewById(R.id.btHourNext));
		// The hour still rises below even though the click listener was replaced, so the step
		// comes from the touch handling, and the tap is counted once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, clicked.size());
		tap(clock.findViewById(R.id.btMinuteBack));
		// Hour forward wraps and minute back wraps through +59 mod 60. For example, now "23:00"
		// gives hour 0 and minute 59, formatted "00:59".
		int hour = (Integer.parseInt(now.substring(0, 2)) + 1) % 24;
		int minute = (Integer.parseInt(now.substring(3)) + 59) % 60;
		String time = String.format("%02d:%02d", hour, minute);
		assertEquals(time, text(clock, R.id.etHour) + ":" + text(clock, R.id.etMinute));
		press(clock, R.id.btConfirm);
		assertEquals(time, text(items.getChildAt(0), R.id.tvAddClockListViewValue));

		items.performItemClick(items.getChildAt(2), 2, 2);
		View days = popup();
		ListView week = days.findViewById(R.id.lvSeletePeriod);
		// The week list lays out its seven rows only after the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, week.getChildCount());
		// Toggling positions 5 and 6 must leave Monday to Friday, which is stored as "1111100".
		week.performItemClick(week.getChildAt(5), 5, 5);
		week.performItemClick(week.getChildAt(6), 6, 6);
		press(days, R.id.btConfirm);
		assertEquals("周一,周二,周三,周四,周五", text(items.getChildAt(2), R.id.tvAddClockListViewValue));

		items.performItemClick(items.getChildAt(1), 1, 1);
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// Row 1 opens a chooser whose inner intent asks for audio. The picked uri becomes the
		// system default alarm ringtone.
		assertEquals("audio/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Uri tone = Uri.parse("content://media/external/audio/media/7");
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(tone));
		assertEquals(tone, RingtoneManager.getActualDefaultRingtoneUri(add, RingtoneManager.TYPE_ALARM));

		// Confirm writes the alarm and finishes with RESULT_OK. The main screen only refreshes its
		// list, schedule and notification once that result is delivered.
		add.findViewById(R.id.ivAddClockConfirm).performClick();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertEquals("1111100", dao.getAlarm(hour, minute).getPeriod());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(time + " 周一,周二,周三,周四,周五"), rows(main));
		assertEquals(List.of(hour + ":" + minute), scheduled());
		assertEquals(time, notified());
	}

	@Test
	public void editAlarm() throws Exception {
		dao.addAlarm(new AlarmData(7, 5, "1111100", true));
		dao.addAlarm(new AlarmData(9, 0, "1111111", true));
		AlarmClockActivity main = main();
		// Both enabled alarms are scheduled as soon as the screen opens.
		assertEquals(List.of("7:5", "9:0"), scheduled());
		ListView list = main.findViewById(R.id.lvClocks);
		list.performItemClick(list.getChildAt(0), 0, 0);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		AddClockActvity edit = open(AddClockActvity.class, request.intent);
		ListView items = edit.findViewById(R.id.lvAddClockInfo);
		assertEquals("07:05", text(items.getChildAt(0), R.id.tvAddClockListViewValue));
		items.performItemClick(items.getChildAt(0), 0, 0);
		tap(popup().findViewById(R.id.btHourNext));
		press(popup(), R.id.btConfirm);
		items.performItemClick(items.getChildAt(2), 2, 2);
		ListView week = popup().findViewById(R.id.lvSeletePeriod);
		shadowOf(Looper.getMainLooper()).idle();
		// The weekday popup starts from the stored days: position 4 is ticked and position 5 is
		// not. Ticking 5 turns "1111100" into "1111110".
		assertTrue(((android.widget.CheckBox) week.getChildAt(4).findViewById(R.id.cbPreiodSelete)).isChecked());
		assertFalse(((android.widget.CheckBox) week.getChildAt(5).findViewById(R.id.cbPreiodSelete)).isChecked());
		week.performItemClick(week.getChildAt(5), 5, 5);
		press(popup(), R.id.btConfirm);
		edit.findViewById(R.id.ivAddClockConfirm).performClick();

		// Editing replaces the old row rather than adding one. 7:05 is gone, 8:05 exists, and the
		// count stays at two.
		assertNull(dao.getAlarm(7, 5));
		assertEquals("1111110", dao.getAlarm(8, 5).getPeriod());
		assertEquals(2, dao.listAlarms().size());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// An all-ones period is shown with the single every-day label.
		assertEquals(List.of("08:05 周一,周二,周三,周四,周五,周六", "09:00 每天"), rows(main));
		assertEquals(List.of("8:5", "9:0"), scheduled());
	}

	@Test
	public void deleteAlarm() throws Exception {
		dao.addAlarm(new AlarmData(7, 5, "1111100", true));
		dao.addAlarm(new AlarmData(9, 0, "1111111", true));
		AlarmClockActivity main = main();
		assertEquals(List.of("7:5", "9:0"), scheduled());
		ListView list = main.findViewById(R.id.lvClocks);

		// cancel keeps it
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(2, dao.listAlarms().size());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.main_delete_clock_message), shadowOf(dialog).getMessage().toString());
		// Confirming deletes the row, closes the dialog, and drops the alarm from both the list
		// and the schedule.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(dao.getAlarm(7, 5));
		assertEquals(List.of("09:00 每天"), rows(main));
		assertEquals(List.of("9:0"), scheduled());
	}

	@Test
	public void switchAlarmOffAndOn() throws Exception {
		dao.addAlarm(new AlarmData(7, 5, "1111100", true));
		dao.addAlarm(new AlarmData(22, 30, "0000011", false));
		AlarmClockActivity main = main();
		assertEquals(List.of("7:5"), scheduled());
		assertEquals("07:05", notified());
		ListView list = main.findViewById(R.id.lvClocks);

		list.getChildAt(0).findViewById(R.id.ssClocakClose).performClick();
		// The slide switch acts after its animation, so the looper runs 250 ms of clock time
		// before the change is checked. Here getClose() is true for an alarm that gets scheduled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertFalse(dao.getAlarm(7, 5).getClose());
		// Switching off the only enabled alarm cancels its AlarmManager entry and removes the
		// notification.
		assertEquals(List.of(), scheduled());
		assertNull(notified());

		list.getChildAt(1).findViewById(R.id.ssClocakClose).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertTrue(dao.getAlarm(22, 30).getClose());
		assertEquals(List.of("22:30"), scheduled());
		// Switching the 22:30 alarm on schedules it, and it becomes the time the notification
		// shows.
		assertEquals("22:30", notified());

		// more rows than the screen holds: scrolled down, a reused row switches its own alarm
		for (int hour = 1; hour <= 10; hour++) {
			dao.addAlarm(new AlarmData(hour, 0, "1111111", true));
		}
		list = main().findViewById(R.id.lvClocks);
		// Fewer children than the 12 alarms means rows are recycled while scrolling. The list is
		// scrolled 20 pixels at a time until position 11 is attached.
		assertTrue(list.getChildCount() < 12);
		while (list.getLastVisiblePosition() < 11) {
			list.scrollListBy(20);
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// In the DAO's order here, position 11 is the 10:00 alarm.
		assertEquals("10:00", text(last, R.id.tvClockTime));
		last.findViewById(R.id.ssClocakClose).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertFalse(dao.getAlarm(10, 0).getClose());
		// 3:00 staying on shows that the reused row switched only its own alarm.
		assertTrue(dao.getAlarm(3, 0).getClose());
		// 7:05 and 10:00 are now off, so nine hourly alarms and 22:30 remain, in string order.
		assertEquals(List.of("1:0", "22:30", "2:0", "3:0", "4:0", "5:0", "6:0", "7:0", "8:0", "9:0"), scheduled());
	}

	@Test
	public void scheduleAndNotifyNextAlarm() throws Exception {
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 3);
		Calendar past = Calendar.getInstance();
		past.add(Calendar.MINUTE, -3);
		// One alarm three minutes in the past repeats every day, one three minutes ahead has only
		// the first weekday flag, and the third is disabled.
		dao.addAlarm(new AlarmData(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE), "1111111", true));
		dao.addAlarm(new AlarmData(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), "1000000", true));
		dao.addAlarm(new AlarmData(soon.get(Calendar.HOUR_OF_DAY), (soon.get(Calendar.MINUTE) + 1) % 60, "1111111", false));
		main();
		// Only the two enabled alarms are scheduled, each as a wakeup at wall-clock time.
		assertEquals(2, scheduled().size());
		for (ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
		}
		// within three minutes, so before the one that just passed
		assertEquals(new SimpleDateFormat("HH:mm").format(soon.getTime()), notified());
		// more start commands with no saved user keep one keep-alive timer running, not one each
		for (int i = 0; i < 3; i++)
			context.startService(new Intent(context, AlarmServer.class));
		TestSupport.runStartedServices();
		// java.util.Timer threads are named "Timer-" plus a number, so counting those threads
		// counts live timers.
		TestSupport.await("one timer", () -> Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-")).count() <= 1);
	}

	@Test
	public void adsFollowPosterFlags() throws Exception {
		// Poster replies come from the stub server and arrive as broadcasts with flag 20.
		StubServer.start();
		// flags off in a fresh saved copy of showposter.php
		File saved = new File(context.getFilesDir(), "ShowPoster.json");
		try (FileOutputStream out = new FileOutputStream(saved)) {
			out.write(("{\"head\":{\"flag\":20,\"state\":\"1\",\"msg\":\"ok\"},"
					+ "\"one\":{\"isShow\":false,\"type\":1,\"picPath\":\"null\",\"filePath\":\"null\"},"
					+ "\"two\":{\"isShow\":false,\"type\":2,\"picPath\":\"null\",\"filePath\":\"null\"}}").getBytes());
		}
		AlarmClockActivity main = main();
		TestSupport.runStartedServices();
		// The main screen's request gives two flag-20 replies, and none of them may add a banner.
		awaitPosterReplies(2);
		assertEquals(0, ((LinearLayout) main.findViewById(R.id.llParentPoster)).getChildCount());
		Robolectric.buildActivity(MorningImageActivity.class).setup();
		TestSupport.runStartedServices();
		// Broadcasts pile up over the whole test, so the morning screen's replies bring the count
		// to four, not two.
		awaitPosterReplies(4);
		// One second of clock time lets any delayed ad step run; no dialog may appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		// the stub's flags: both on
		assertTrue(saved.delete());
		main = main();
		TestSupport.runStartedServices();
		LinearLayout poster = main.findViewById(R.id.llParentPoster);
		// The banner arrives after a network round trip, so the test waits for it instead of
		// idling.
		TestSupport.await("banner", () -> poster.getChildCount() == 1);
		assertEquals(View.VISIBLE, poster.getVisibility());
		assertEquals("广告", ((TextView) poster.getChildAt(0)).getText().toString());

		main.findViewById(R.id.btMorningImage).performClick();
		ActivityController<MorningImageActivity> morning = Robolectric.buildActivity(MorningImageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		TestSupport.runStartedServices();
		TestSupport.await("interstitial", () -> ShadowDialog.getShownDialogs().size() > 0);
		morning.pause().stop().destroy();
		// Destroying the screen must drop the pending handler message 11, or the check would run
		// again after leaving.
		assertFalse("no ad check after leaving", ((Handler) ReflectionHelpers.getField(morning.get(), "handler")).hasMessages(11));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// After two more seconds there is still only the one interstitial dialog, titled with the
		// ad label.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("广告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	private void awaitPosterReplies(int n) {
		// Counts every flag-20 broadcast sent since the test started, then idles so receivers on
		// the main thread have run.
		TestSupport.await(n + " poster replies", () -> shadowOf(RuntimeEnvironment.getApplication())
				.getBroadcastIntents().stream().filter(i -> i.getIntExtra("flag", -1) == 20).count() >= n);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void about() {
		AlarmClockActivity main = main();
		main.findViewById(R.id.btAboutUs).performClick();
		AboutUsActivity about = open(AboutUsActivity.class, shadowOf(main).getNextStartedActivity());
		// The about text must be shown in a visible view somewhere under the decor view.
		assertTrue(shows(about.getWindow().getDecorView(), context.getString(R.string.about_us_text)));
		about.findViewById(R.id.about_us_confirmButton).performClick();
		// The confirm button closes the about screen.
		assertTrue(about.isFinishing());
	}

	private static boolean shows(View view, String text) {
		// Searches depth first. A view that is not VISIBLE stops the search for its whole subtree,
		// so text inside a hidden group does not count.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
