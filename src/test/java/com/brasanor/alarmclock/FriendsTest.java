/*
 * Robolectric tests of the friends screens over the stub server. Each test logs the app in as a
 * fresh user through Accounts and sets up friends from other connections with sendAs: request 17
 * with a profile, 4422 with a picture, 13 to add a friend. It then drives the screens with
 * synthetic touches, long presses and popup clicks, waiting on socket replies with
 * TestSupport.await. next checks which activity was started and builds it, and texts gathers every
 * TextView's text under a view, so lists are checked by content.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.UserInfo;
import com.util.FileSaver;
import com.view.MyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * The placeholder row text the friends list shows when there are no friends.
	 */
	private static final String NO_FRIENDS = "呜呜...\r\n主人我还没有朋友帮帮我！！！";

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Consumes the started intent, so a second call sees the activity started after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static List<String> texts(View view) {
		// Depth-first, each parent's text before its children's.
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	private static void touch(View view, int action, float y) {
		// A single-pointer event at x = 20 with down time and event time both now.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 20, y, 0));
	}

	/** Long-presses the list row at position, then clicks id in the popup that opens. */
	private static void longPress(MyListView list, int position, int id) {
		// Only visible rows are children, so the adapter position is shifted by the first visible
		// position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, y);
		// Advances the looper 200 ms past the long-press timeout, so the long press fires before
		// the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		touch(list, MotionEvent.ACTION_UP, y);
		popupClick(id);
	}

	private static void popupClick(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static byte[] png(int width, int height) {
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		// The size is what later checks read back: a blank bitmap, saved as lossless PNG.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		return picture.toByteArray();
	}

	/** Logs in a fresh user whose friend Bob (profile and picture 7x5 on the server) the friends screen lists. */
	private static FriendActivity withFriend() throws Exception {
		Accounts.login("me");
		UserInfo friend = Accounts.register("bob");
		friend.setName("Bob");
		friend.setMotto("早睡早起");
		friend.setSex("男");
		friend.setBirthday("1990-03-04");
		friend.setAddress("杭州");
		Accounts.sendAs(friend, 17, friend);
		ByteArrayOutputStream picture = new ByteArrayOutputStream();
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
		Accounts.sendAs(friend, 4422, picture.toByteArray());
		// Adds Bob from the app's own socket, so he is a friend before the screen first loads.
		Accounts.send(13, friend.getId());
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		TestSupport.await("friend listed", () -> texts(friends.findViewById(R.id.mlvContent)).contains("Bob"));
		return friends;
	}

	@Test
	public void friendsList() throws Exception {
		Context app = Accounts.connect();
		UserInfo me = Accounts.login("alice"), friend = Accounts.register("bob");
		me.setName("Alice");
		me.setSex("女");
		me.setBirthday("2000-05-01");
		me.setAddress("成都");
		UserInfo saved = (UserInfo) Accounts.send(17, me).getSerializableExtra("data");
		// Saves the profile from the server's reply as the logged-in user, which the main screen
		// then shows.
		FileSaver.writeObjectToFile(saved, new File(app.getFilesDir(), "UserInfo.txt").getPath());
		AlarmClockActivity main = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
		main.findViewById(R.id.btFriend).performClick();
		FriendActivity friends = next(main, FriendActivity.class);
		MyListView list = friends.findViewById(R.id.mlvContent);
		TestSupport.await("placeholder", () -> texts(list).contains(NO_FRIENDS));
		assertEquals("Alice", ((TextView) friends.findViewById(R.id.tvOwnName)).getText().toString());
		// Whole years since 2000-05-01: 23 on 2024-04-30 and 24 from 2024-05-01.
		assertEquals("女 " + Period.between(LocalDate.of(2000, 5, 1), LocalDate.now()).getYears() + "岁 成都", ((TextView) friends.findViewById(R.id.tvOwnOther)).getText().toString());
		friend.setName("Bob");
		Accounts.sendAs(friend, 17, friend);
		Accounts.sendAs(friend, 4422, png(7, 5));
		// Bob adds me from his side after the screen loaded, so he appears only once the list is
		// refreshed.
		Accounts.sendAs(friend, 13, me.getId());
		// pull the list down past its header and let go
		touch(list, MotionEvent.ACTION_DOWN, 20);
		// Moves at y = 40, 185, 330, 475 and 620: a 600-pixel pull from the first touch at 20.
		for (int y = 40; y <= 620; y += 145)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 620);
		// The header stays shown, at padding 0, while the refresh runs; a negative padding
		// afterwards means it is hidden again.
		assertEquals(0, list.getHeader().getPaddingTop());
		TestSupport.await("friend listed", () -> texts(list).contains("Bob"));
		assertTrue(list.getHeader().getPaddingTop() < 0);
		// Only create(), so the list shown must come from the cache the last refresh wrote, with
		// Bob at position 2.
		MyListView cached = Robolectric.buildActivity(FriendActivity.class).create().get().findViewById(R.id.mlvContent);
		assertEquals(friend.getId(), ((UserInfo) cached.getAdapter().getItem(2)).getId());

		// more friends than the screen holds: scrolled down, each friend row shows its own friend and picture
		for (int i = 2; i <= 10; i++) {
			UserInfo more = Accounts.register("friend" + i);
			more.setName("Friend" + i);
			Accounts.sendAs(more, 17, more);
			Accounts.sendAs(more, 13, me.getId());
		}
		MyListView longer = Robolectric.buildActivity(FriendActivity.class).setup().get().findViewById(R.id.mlvContent);
		// 12 = 10 friends + the two rows above them.
		TestSupport.await("ten friends", () -> longer.getCount() == 12);
		int own = longer.getHeaderViewsCount();
		// Bob is the first friend row, just after the own row.
		ImageView bob = longer.getChildAt(own + 1).findViewById(R.id.rivPic);
		TestSupport.await("Bob's picture", () -> shadowOf(bob.getDrawable()).getCreatedFromResId() != R.drawable.img_default_head);
		// Scrolls 10 pixels at a time to the end and checks each visible row on every pass: reused
		// row views must show their own friend's name, and rows after Bob the default picture,
		// never Bob's.
		while (longer.getLastVisiblePosition() < longer.getCount() - 1) {
			longer.scrollListBy(10);
			for (int i = 0; i < longer.getChildCount(); i++) {
				int position = longer.getFirstVisiblePosition() + i;
				View row = longer.getChildAt(i);
				if (position > own) {
					assertNull(row.findViewById(R.id.tvOwnName));
					assertEquals(((UserInfo) longer.getItemAtPosition(position)).getName(),
							((TextView) row.findViewById(R.id.tvName)).getText().toString());
					if (position > own + 1) // no picture: the default, not Bob's
						assertEquals(R.drawable.img_default_head, shadowOf(((ImageView) row.findViewById(R.id.rivPic)).getDrawable()).getCreatedFromResId());
				}
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadedPictureAtRowSizeIsNotRecycled() throws Exception {
		Accounts.login("fay");
		UserInfo friend = Accounts.register("gus");
		Accounts.send(13, friend.getId());
		MyListView list = Robolectric.buildActivity(FriendActivity.class).setup().get().findViewById(R.id.mlvContent);
		TestSupport.await("friend listed", () -> list.getCount() == 3);
		// The picture is uploaded at one sixth of the list's height, after the friend is listed
		// (count 3).
		int side = list.getHeight() / 6;
		Accounts.sendAs(friend, 4422, png(side, side));
		// A new screen downloads the new picture; it must keep its uploaded width and not be
		// recycled.
		MyListView again = Robolectric.buildActivity(FriendActivity.class).setup().get().findViewById(R.id.mlvContent);
		TestSupport.await("picture", () -> ((ImageView) again.getChildAt(2).findViewById(R.id.rivPic)).getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.getChildAt(2).findViewById(R.id.rivPic)).getDrawable()).getBitmap();
		assertEquals(side, shown.getWidth());
		assertFalse(shown.isRecycled());
	}

	@Test
	public void refreshTheServerDoesNotAnswerHidesItsHeader() throws Exception {
		// a saved user whose connection has not logged in: the server refuses the friends request
		Context app = Accounts.connect();
		// UserInfo.txt names carol, but the socket never logged in as her.
		FileSaver.writeObjectToFile(Accounts.register("carol"), new File(app.getFilesDir(), "UserInfo.txt").getPath());
		MyListView list = Robolectric.buildActivity(FriendActivity.class).setup().get().findViewById(R.id.mlvContent);
		TestSupport.await("refused", () -> "获取朋友列表失败".equals(ShadowToast.getTextOfLatestToast()));
		// The refresh keeps its header shown even after the refusal.
		assertEquals(0, list.getHeader().getPaddingTop());
		// a tap on the list during the refresh leaves it refreshing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		touch(list, MotionEvent.ACTION_DOWN, 20);
		touch(list, MotionEvent.ACTION_UP, 20);
		assertEquals(0, list.getHeader().getPaddingTop());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(list.getHeader().getPaddingTop() < 0);
		// pulled again, the new refresh keeps its header for its own 8 s
		touch(list, MotionEvent.ACTION_DOWN, 20);
		for (int y = 40; y <= 620; y += 145)
			touch(list, MotionEvent.ACTION_MOVE, y);
		touch(list, MotionEvent.ACTION_UP, 620);
		// Six seconds into the second refresh, its header is still shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, list.getHeader().getPaddingTop());
	}

	@Test
	public void findAndAddFriend() throws Exception {
		Accounts.login("dave");
		UserInfo friend = Accounts.register("erin");
		friend.setName("Erin");
		Accounts.sendAs(friend, 17, friend);
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		friends.findViewById(R.id.ivAddFriend).performClick();
		AddFriendActivity add = next(friends, AddFriendActivity.class);
		EditText search = add.findViewById(R.id.etSearch);
		// A whitespace-only search shows a toast and starts nothing.
		search.setText(" ");
		add.findViewById(R.id.tvFind).performClick();
		assertEquals("没有输入搜索内容哦!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).peekNextStartedActivity());
		search.setText(friend.getEmail());
		add.findViewById(R.id.tvFind).performClick();
		// peek leaves the intent for next to consume.
		TestSupport.await("user found", () -> shadowOf(add).peekNextStartedActivity() != null);
		UserDataActivity user = next(add, UserDataActivity.class);
		assertEquals("Erin", ((TextView) user.findViewById(R.id.tvName)).getText().toString());
		user.findViewById(R.id.btConfirm).performClick();
		TestSupport.await("added", user::isFinishing);
		TestSupport.await("friend listed", () -> texts(friends.findViewById(R.id.mlvContent)).contains("Erin"));

		// With no user in its intent, confirming does nothing.
		UserDataActivity nobody = Robolectric.buildActivity(UserDataActivity.class).setup().get();
		nobody.findViewById(R.id.btConfirm).performClick();
		assertFalse("no user shown, nobody to add", nobody.isFinishing());
	}

	@Test
	public void remark() throws Exception {
		FriendActivity friends = withFriend();
		// Position 2 is Bob's row.
		longPress(friends.findViewById(R.id.mlvContent), 2, R.id.btPopupModifyRemark);
		RemarkActivity remark = next(friends, RemarkActivity.class);
		EditText text = remark.findViewById(R.id.evSearch);
		// The remark field starts out holding the friend's name.
		assertEquals("Bob", text.getText().toString());
		text.setText("  ");
		remark.findViewById(R.id.tvHeaderRightButton).performClick();
		assertEquals("备注不能为空", ShadowToast.getTextOfLatestToast());
		text.setText("Bobby");
		remark.findViewById(R.id.tvHeaderRightButton).performClick();
		TestSupport.await("remark saved", remark::isFinishing);
		// Request 12 returns my friends from the server, Bob first, with the new remark.
		List<?> onServer = (List<?>) Accounts.send(12, null).getSerializableExtra("data");
		assertEquals("Bobby", ((UserInfo) onServer.get(0)).getRemark());
	}

	@Test
	public void deleteFriend() throws Exception {
		FriendActivity friends = withFriend();
		MyListView list = friends.findViewById(R.id.mlvContent);
		longPress(list, 2, R.id.btPopupDeleteFriend);
		// The confirm popup names the friend it will delete.
		assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("Bob"));
		popupClick(R.id.btPopupConfirm);
		TestSupport.await("list refreshed", () -> texts(list).contains(NO_FRIENDS));
		// With no friends left, the reply to request 12 carries null data.
		assertNull(Accounts.send(12, null).getSerializableExtra("data"));
	}

	@Test
	public void friendProfile() throws Exception {
		FriendActivity friends = withFriend();
		MyListView list = friends.findViewById(R.id.mlvContent);
		UserInfo friend = (UserInfo) list.getAdapter().getItem(2);
		// Waits until the picture file is in the external cache, so the info screen can show it.
		File picture = new File(friends.getExternalCacheDir(), "friendCache/img/" + friend.getPicPath());
		TestSupport.await("picture downloaded", picture::exists);
		longPress(list, 2, R.id.btPopupLookFriendData);
		BrowseFriendInfoActivity info = next(friends, BrowseFriendInfoActivity.class);
		// Empty texts are dropped, leaving labels and values alternating.
		assertEquals(List.of("座右铭", "早睡早起", "名称", "Bob", "性别", "男", "年龄", "1990-03-04", "地址", "杭州", "邮箱", friend.getEmail()),
				texts(info.findViewById(R.id.lvInfoList)).stream().filter(t -> !t.isEmpty()).collect(Collectors.toList()));
		// Width 7 from the 7 by 5 picture that withFriend uploads.
		assertEquals(7, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.rivPic)).getDrawable()).getBitmap().getWidth());
	}
}
