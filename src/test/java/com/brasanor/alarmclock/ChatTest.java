/*
 * Robolectric tests of ChatActivity against the stub server. One test runs a full round trip with
 * a second client, a Peer, that adds the logged-in app user as a friend and trades messages in
 * both directions. Another checks that a downloaded avatar is shown at its size and not recycled.
 * A third runs a table of cursor cases for the emoji panel's insert and delete keys. The row
 * helpers read the rendered list: row skips the header views, and assertRow tells the sender's
 * side by which view comes first in a row.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.data.ChatMessage;
import com.data.ClockDao;
import com.data.UserInfo;
import com.util.SmileyResources;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServerTest;
import stubserver.StubServerTest.Peer;

/** Job 18: chat and wake-up call, and the emoji panel's insert and delete rules. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Passing this id to onEmojiSelected acts as the delete key; in the pager it is the last cell
	 * of a page.
	 */
	static final int DELETE = R.drawable.img_emoji_delete;

	/** The message row at index i, below the list's pull-to-refresh header. */
	static ViewGroup row(ListView list, int i) {
		// Makes the ListView lay out its adapter rows; without this getChildAt returns no rows.
		shadowOf(list).populateItems();
		return (ViewGroup) list.getChildAt(list.getHeaderViewsCount() + i);
	}

	static void assertRow(ViewGroup row, boolean mine, String text) {
		// Own messages start with the text view, the friend's start with the avatar.
		assertEquals(mine ? R.id.tvChatMsgContent : R.id.rivChatMsgPic, row.getChildAt(0).getId());
		CharSequence shown = ((TextView) row.findViewById(R.id.tvChatMsgContent)).getText();
		assertEquals(text, shown.toString());
		// Each message checked holds exactly one smiley code, so exactly one ImageSpan must
		// replace it.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	static int dot(LinearLayout dots, int i) {
		// Compares dots by the drawable resource they were built from.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	static void tap(GridView page, int position) {
		// Passing position as the id runs the grid's item-click listener as a tap would.
		page.performItemClick(page.getChildAt(position), position, position);
	}

	@Test
	public void chatWithFriendSendsWakeUpAndShowsBothSides() throws Exception {
		UserInfo me = Accounts.login("chata");
		String friendEmail = StubServerTest.email("chatb");
		// b is the friend's id, registered over HTTP; the friend then logs in on its own Peer
		// connection.
		int b = StubServerTest.register(friendEmail, "secret1").getInt("id");
		ClockDao dao = new ClockDao(ProfileTest.app());
		try (Peer friend = new Peer()) {
			assertEquals(1, friend.login(friendEmail, "secret1"));
			// From the friend's side, request 13 adds me and request 14 sends a type-1 message
			// stamped 1000.
			friend.ask(StubServerTest.head(13).put("addId", me.getId()), null);
			friend.send(StubServerTest.head(14), new JSONObject().put("fromId", b).put("toId", me.getId())
					.put("type", 1).put("msg", "早[微笑]").put("time", 1000L));
			// The message arrives over the app's socket and is stored in ClockDao before any
			// screen opens.
			TestSupport.await("history", () -> dao.listMessages(b, me.getId()).size() == 1);

			FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
			ListView friendList = friends.findViewById(R.id.mlvContent);
			// Position 2 is the first friend, after the two rows above the friends.
			TestSupport.await("friend listed", () -> friendList.getAdapter().getItem(2) instanceof UserInfo
					&& ((UserInfo) friendList.getAdapter().getItem(2)).getId() == b);
			friendList.performItemClick(null, 2, 2);
			ChatActivity chat = ProfileTest.start(ChatActivity.class, shadowOf(friends).getNextStartedActivity());
			assertEquals(friendEmail, ((TextView) chat.findViewById(R.id.tvChatName)).getText().toString());
			ListView messages = chat.findViewById(R.id.mlvChatMsgss);
			assertRow(row(messages, 0), false, "早[微笑]");

			chat.findViewById(R.id.ivOpenSelectEmoji).performClick();
			assertEquals(View.VISIBLE, chat.findViewById(R.id.llEmojiShow).getVisibility());
			// Lets the pager build its page dots; two dots means two emoji pages.
			shadowOf(Looper.getMainLooper()).idle();
			LinearLayout dots = chat.findViewById(R.id.llPointGroup);
			assertEquals(2, dots.getChildCount());
			((ViewPager) chat.findViewById(R.id.vpChatEmojiPager)).setCurrentItem(1);
			// After moving to page 1, only the second dot shows focus.
			assertEquals(R.drawable.point_no_focus, dot(dots, 0));
			assertEquals(R.drawable.point, dot(dots, 1));
			GridView page = (GridView) chat.emojiViews.get(0);
			shadowOf(page).populateItems();
			EditText input = chat.findViewById(R.id.etEditMsg);
			input.setText("起床啦");
			input.setSelection(3);
			// With the cursor at the end (3), cell 0 appends its code; the last cell then removes
			// that whole code in one tap; cell 1 inserts the second code.
			tap(page, 0);
			assertEquals("起床啦[微笑]", input.getText().toString());
			tap(page, page.getAdapter().getCount() - 1);
			assertEquals("起床啦", input.getText().toString());
			tap(page, 1);

			chat.findViewById(R.id.ivSendMsg).performClick();
			// Sending clears the input; the message is stored as type 4 from me and shown as my
			// row.
			assertEquals("", input.getText().toString());
			List<ChatMessage> stored = dao.listMessages(b, me.getId());
			assertEquals(2, stored.size());
			assertEquals(me.getId(), stored.get(1).getFromId());
			assertEquals(4, stored.get(1).getType());
			assertRow(row(messages, 1), true, "起床啦[撇嘴]");
			// Element 1 of what the Peer reads is the message body the app sent.
			JSONObject received = friend.read().getJSONObject(1);
			assertEquals(me.getId(), received.getInt("fromId"));
			assertEquals(4, received.getInt("type"));
			assertEquals("起床啦[撇嘴]", received.getString("msg"));

			// Whitespace-only text is not sent: the stored count stays at 2.
			input.setText("  ");
			chat.findViewById(R.id.ivSendMsg).performClick();
			assertEquals(2, dao.listMessages(b, me.getId()).size());

			friend.send(StubServerTest.head(14), new JSONObject().put("fromId", b).put("toId", me.getId())
					.put("type", 1).put("msg", "[鼓掌]好").put("time", 2000L));
			// A message arriving while the chat is open must add a third row without reopening the
			// screen.
			TestSupport.await("live message", () -> messages.getAdapter().getCount() == messages.getHeaderViewsCount() + 3);
			assertRow(row(messages, 2), false, "[鼓掌]好");
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadedAvatarAtItsSizeIsNotRecycled() throws Exception {
		UserInfo me = Accounts.login("chatc");
		UserInfo friend = Accounts.register("chatd");
		// The friend uploads a 100 by 100 PNG from its own connection, then request 15 with its
		// email fetches its updated UserInfo.
		Accounts.sendAs(friend, 4422, FriendsTest.png(100, 100));
		friend = (UserInfo) Accounts.send(15, friend.getEmail()).getSerializableExtra("data");
		// One stored message from the friend gives a single friend row, whose avatar must be
		// downloaded.
		new ClockDao(ProfileTest.app()).addMessage(new ChatMessage(friend.getId(), me.getId(), "早", 1, 1000L));
		Bundle extras = new Bundle();
		extras.putInt("flag", 900);
		extras.putSerializable("friend", friend);
		extras.putSerializable("userInfo", me);
		ListView messages = Robolectric.buildActivity(ChatActivity.class,
				new Intent(ProfileTest.app(), ChatActivity.class).putExtras(extras)).setup().get().findViewById(R.id.mlvChatMsgss);
		TestSupport.await("avatar", () -> ((ImageView) row(messages, 0).findViewById(R.id.rivChatMsgPic)).getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) ((ImageView) row(messages, 0).findViewById(R.id.rivChatMsgPic)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		assertFalse(shown.isRecycled());
	}

	@Test
	public void smileyInsertsAtCursorAndDeleteKeyTakesWholeSmileyOnly() {
		Bundle extras = new Bundle();
		extras.putInt("flag", 900);
		extras.putSerializable("friend", new UserInfo(2, "友", "f@t.cn", null));
		extras.putSerializable("userInfo", new UserInfo(1, "我", "m@t.cn", "secret1"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				new Intent(ProfileTest.app(), ChatActivity.class).putExtras(extras)).setup().get();
		EditText input = chat.findViewById(R.id.etEditMsg);
		// Cursors count UTF-16 chars; each code here is 4 chars. Inserting at 1 in "ab" leaves the
		// cursor at 1 + 4 = 5. Delete after "[微笑]" removes all 4 chars, moving the cursor 5 to 1.
		// "[早安]" loses only its last char, at 0 delete does nothing, and a lone code empties the
		// text.
		String[][] cases = { // text, cursor, key (smiley index or -1 for delete), result, cursor after
				{ "ab", "1", "0", "a[微笑]b", "5" }, { "ab", "0", "1", "[撇嘴]ab", "4" },
				{ "a[微笑]b", "5", "-1", "ab", "1" }, { "x[早安]", "5", "-1", "x[早安", "4" },
				{ "ab", "0", "-1", "ab", "0" }, { "[微笑]", "4", "-1", "", "0" } };
		for (String[] c : cases) {
			input.setText(c[0]);
			input.setSelection(Integer.parseInt(c[1]));
			int key = Integer.parseInt(c[2]);
			chat.onEmojiSelected(key < 0 ? DELETE : SmileyResources.ids[key], 0);
			assertEquals(c[3], input.getText().toString());
			assertEquals(c[4], String.valueOf(input.getSelectionStart()));
		}
	}
}
