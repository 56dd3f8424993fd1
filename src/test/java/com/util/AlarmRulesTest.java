/*
 * Exercises the alarm rules on their own. ProfileFormatter turns seven-character period strings
 * into weekday text and day checks, AlarmHelper puts enabled alarms into the shadow AlarmManager,
 * and ClockDao stores alarms and the picture list. The scheduling test reads back what
 * AlarmManager holds and compares it with trigger times it works out itself.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.data.AlarmData;
import com.data.ClockDao;
import com.data.PictureItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void periodBitsAndWeekdays() {
		ProfileFormatter f = ProfileFormatter.getInstance();
		assertEquals("每天", f.getWeekdaysText("1111111"));
		assertEquals("从不", f.getWeekdaysText("0000000"));
		// Character 0 is Monday and character 6 is Sunday: in 1010001 the ones sit at 0, 2 and 6,
		// giving Monday, Wednesday and Sunday.
		assertEquals("周一,周三,周日", f.getWeekdaysText("1010001"));
		assertEquals("周二,周六", f.getWeekdaysText("0100010"));
		String bits = "1000001"; // Monday and Sunday
		assertTrue(f.isWeekdayEnabled(bits, Calendar.MONDAY));
		assertTrue(f.isWeekdayEnabled(bits, Calendar.SUNDAY));
		for (int day = Calendar.TUESDAY; day <= Calendar.SATURDAY; day++) {
			assertFalse("day " + day, f.isWeekdayEnabled(bits, day));
		}
		// Saturday maps to character 5, the only one set here.
		assertTrue(f.isWeekdayEnabled("0000010", Calendar.SATURDAY));
		assertFalse(f.isWeekdayEnabled("0000010", Calendar.FRIDAY));
	}

	@Test
	public void schedulesLaterTodayOrTomorrowOncePerEnabledAlarm() {
		ClockDao dao = new ClockDao(context);
		List<Long> expected = new ArrayList<>();
		// next() keeps only hour and minute, so an offset that crosses midnight still yields the
		// right next trigger.
		for (int offset : new int[] {2, -2, 61, -61}) { // same hour or another, later or earlier
			Calendar at = Calendar.getInstance();
			at.add(Calendar.MINUTE, offset);
			dao.addAlarm(new AlarmData(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), "1111111", true));
			expected.add(next(at));
		}
		Calendar now = Calendar.getInstance();
		// Passing false as the last argument leaves this alarm out of scheduling, which is why
		// only four trigger times appear.
		dao.addAlarm(new AlarmData(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "1111111", false));
		AlarmHelper helper = new AlarmHelper(context);
		assertTrue(helper.scheduleAlarms());

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<Long> times = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
			times.add(a.getTriggerAtMs());
		}
		assertEquals(4, times.size());
		assertTrue(times.containsAll(expected));
		// The alarm set two minutes back has already passed today, so it triggers tomorrow, more
		// than 23 hours away.
		assertTrue(expected.get(1) - now.getTimeInMillis() > 23 * 3600 * 1000L);
		// The +2 minute alarm is the soonest of the four, so it is the next alarm time.
		assertEquals((long) expected.get(0), helper.getNextAlarmTime());

		// two alarms whose hour + minute match are still two entries
		int h = (now.get(Calendar.HOUR_OF_DAY) + 12) % 23; // far from the alarms above
		// Taking the hour modulo 23 keeps h at most 22, so h + 1 is still a valid hour; at hour 11
		// this gives 0:30 and 1:29.
		dao.addAlarm(new AlarmData(h, 30, "1111111", true));
		dao.addAlarm(new AlarmData(h + 1, 29, "1111111", true));
		helper.scheduleAlarms();
		// The four earlier entries plus the two new alarms make six.
		assertEquals(6, shadowOf(am).getScheduledAlarms().size());
		// Cancelling h:30 removes one entry and leaves the alarm at h + 1 and 29 minutes, so five
		// remain.
		helper.cancelAlarm(h, 30);
		assertEquals(5, shadowOf(am).getScheduledAlarms().size());

		for (Object a : dao.listAlarms()) {
			dao.setAlarmClosed((AlarmData) a, false);
		}
		helper = new AlarmHelper(context);
		assertFalse(helper.scheduleAlarms());
		assertEquals(-1, helper.getNextAlarmTime());
	}

	/** The first time h:m:00 comes after now. */
	private static long next(Calendar at) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// A time equal to now counts as already passed and moves to the next day.
		if (c.getTimeInMillis() <= System.currentTimeMillis()) {
			c.add(Calendar.DATE, 1);
		}
		return c.getTimeInMillis();
	}

	@Test
	public void clockDaoAlarms() {
		ClockDao dao = new ClockDao(context);
		assertTrue(dao.listAlarms().isEmpty());
		assertNull(dao.getAlarm(7, 30));
		dao.addAlarm(new AlarmData(7, 30, "1111100", true));
		dao.addAlarm(new AlarmData(9, 0, "0000011", false));
		AlarmData a = dao.getAlarm(7, 30);
		assertEquals("1111100", a.getPeriod());
		assertTrue(a.getClose());
		assertFalse(dao.getAlarm(9, 0).getClose());

		// updateAlarm takes the old alarm and the new one; the 7:30 row is replaced by 8:15, so
		// the old key no longer finds anything.
		dao.updateAlarm(new AlarmData(7, 30, "1111100", true), new AlarmData(8, 15, "1000000", true));
		assertNull(dao.getAlarm(7, 30));
		assertEquals("1000000", dao.getAlarm(8, 15).getPeriod());
		dao.setAlarmClosed(new AlarmData(8, 15, "1000000", true), false);
		assertFalse(dao.getAlarm(8, 15).getClose());
		// the period must match too
		dao.deleteAlarm(9, 0, "1111111");
		// Period 1111111 does not match the stored 0000011, so both alarms remain.
		assertEquals(2, dao.listAlarms().size());
		dao.deleteAlarm(9, 0, "0000011");
		List<?> left = dao.listAlarms();
		assertEquals(1, left.size());
		assertEquals(8, ((AlarmData) left.get(0)).getHour());
	}

	@Test
	public void clockDaoPicturesKeepTheNewest31() throws Exception {
		ClockDao dao = new ClockDao(context);
		assertTrue(dao.listPictures().isEmpty());
		File oldest = new File(context.getFilesDir(), "p0.jpg");
		assertTrue(oldest.createNewFile());
		dao.addPicture(new PictureItem(1000L, oldest.getPath(), -1, null, null));
		for (int i = 1; i < 33; i++) {
			dao.addPicture(new PictureItem(1000L + i, "/none/p" + i + ".jpg", 5, "友" + i, "起床" + i));
		}
		// The listing right after 33 inserts still returns all 33, but the next listing returns
		// only 31, so the trim happens during a listing and shows on the following call.
		assertEquals(33, dao.listPictures().size());
		List<?> kept = dao.listPictures();
		assertEquals(31, kept.size());
		// The list is newest first: index 0 has time 1032 and index 30 has 1002, so times 1000 and
		// 1001 were dropped.
		PictureItem newest = (PictureItem) kept.get(0);
		assertEquals(1032L, newest.getTime());
		assertEquals("友32", newest.getFriend());
		assertEquals("起床32", newest.getFriendTalk());
		assertEquals(5, newest.getFriendId());
		assertEquals(1002L, ((PictureItem) kept.get(30)).getTime());
		// Dropping the oldest entry also deletes its picture file.
		assertFalse(oldest.exists());
		// a friend id past 16 bits is kept whole
		dao.addPicture(new PictureItem(2000L, "/none/q.jpg", 70000, "友", "起床"));
		assertEquals(70000, ((PictureItem) dao.listPictures().get(0)).getFriendId());
	}
}
