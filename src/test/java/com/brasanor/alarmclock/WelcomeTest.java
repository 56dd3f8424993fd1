/*
 * Checks the two launch paths of WelcomeActivity against the stub server. With a stored VERSION of
 * 1 and a saved motto file, the saved motto shows first, the file is rewritten with the day's
 * motto, and the main screen opens about two seconds in. Without VERSION, a three-page guide
 * appears after that delay instead, and its last page leads on to the main screen.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.data.Motto;
import com.util.FileSaver;
import com.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void launchShowsSavedMottoRefreshesItAndOpensMain() throws Exception {
		StubServer.start();
		// VERSION 1 marks the app as already set up, which keeps the guide hidden on this launch.
		context.getSharedPreferences("AlarmClock", 0).edit().putInt("VERSION", 1).commit();
		File file = new File(context.getFilesDir(), "motto.q");
		FileSaver.writeObjectToFile(new Motto(9, "旧人", "旧句子"), file.getPath());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("旧句子", ((TextView) welcome.findViewById(R.id.tvMottoContent)).getText().toString());
		assertEquals("--旧人", ((TextView) welcome.findViewById(R.id.tvMottoPerson)).getText().toString());

		org.json.JSONArray mottos = new JSONObject(new String(Files.readAllBytes(
				Paths.get("stubs/server/stub-data.json")), "UTF-8")).getJSONArray("mottos");
		// Picks the motto the stub serves today as the epoch day modulo the number of mottos in
		// its data file, so with 4 mottos and epoch day 10 the index is 2.
		String today = mottos.getJSONObject((int) (LocalDate.now().toEpochDay() % mottos.length())).getString("byAuthor");
		// The refresh completes asynchronously, so the file is polled until its person matches
		// today's entry.
		TestSupport.await("motto.q refreshed", () -> {
			Motto m = (Motto) FileUtil.readObjectFromFile(file.getPath());
			return m != null && today.equals(m.getPerson());
		});

		// The hand-off to the main screen fires between 1.9 and 2.1 seconds after setup: nothing
		// has started at 1900 ms, and exactly one start appears once 200 ms more pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AlarmClockActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, welcome.isFinishing());
	}

	@Test
	public void firstRunGuideThenSkipped() throws Exception {
		// a broken motto.q is passed over: the default motto stays
		try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "motto.q"))) {
			out.write("not a motto".getBytes());
		}
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(context.getString(R.string.default_motto_person),
				((TextView) welcome.findViewById(R.id.tvMottoPerson)).getText().toString());
		View guide = welcome.findViewById(R.id.LLFirstOpen);
		// The guide stays hidden until the same delay that would otherwise open the main screen
		// runs out; at 2100 ms it is shown and nothing has been started.
		assertEquals(View.GONE, guide.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertNull(shadowOf(welcome).getNextStartedActivity());

		ViewPager pager = welcome.findViewById(R.id.vpGuidePage);
		// There are three guide pages, and viewGroup holds three children, one for each page.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) welcome.findViewById(R.id.viewGroup)).getChildCount());
		// Jumps to the last page without animation; the idle lets the pager lay out its pages.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View button = null;
		// The pager keeps neighbouring pages as children too, so the button is found by
		// visibility, and exactly one page, the last, may show it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.btAccessIndex);
			if (b.getVisibility() == View.VISIBLE) {
				assertNull("one button only", button);
				button = b;
				assertEquals("起床时分  镌刻容颜",
						((TextView) pager.getChildAt(i).findViewById(R.id.tvContent)).getText().toString());
			}
		}
		assertNotNull(button);
		button.performClick();
		// The click stores VERSION 1 before the main screen is started.
		assertEquals(1, context.getSharedPreferences("AlarmClock", 0).getInt("VERSION", 0));
		assertEquals(AlarmClockActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// A fresh launch in the same test reads that VERSION, so the guide stays GONE and the
		// delay leads straight to the main screen.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(View.GONE, again.findViewById(R.id.LLFirstOpen).getVisibility());
		assertEquals(AlarmClockActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
