/*
 * Runs a one-to-one chat screen between the signed-in user and one friend, both taken from the
 * launching Intent. Stored messages are loaded from ClockDao into a list shown by ChatAdapter. New
 * messages join that same list either from sendMessage, which stores and sends them, or from
 * handleBroadcast, which accepts incoming ones from the current friend. An emoji panel of
 * 20-smiley pages with page dots edits the input text at the cursor. Touch handling switches
 * between the soft keyboard and that panel.
 */
package com.brasanor.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.ui.ChatAdapter;
import com.lorvirio.ui.EmojiPagerAdapter;
import com.lorvirio.ui.EmojiSelectListener;
import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.data.AlarmApplication;
import com.data.ChatMessage;
import com.data.ClockDao;
import com.data.UserInfo;
import com.util.NameResolver;
import com.util.SmileyManager;
import com.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @class ChatActivity 聊天界面
 * */
public class ChatActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, ViewTreeObserver.OnPreDrawListener,
		AdapterView.OnItemClickListener, EmojiSelectListener {

	private TextView chatNameView;
	private ImageView backButton;
	private ImageView sendButton;
	private ImageView emojiButton;
	private LinearLayout emojiContainer;
	private MyListView messageList;
	private EditText inputEdit;
	private ViewPager emojiPager;
	private LinearLayout pointGroup;

	private UserInfo friend;
	private UserInfo user;
	/**
	 * Shared by loadMessages, appendMessage and the adapter. It stays null until loadMessages
	 * runs, so appendMessage relies on onCreate having finished.
	 */
	private List messages = null;
	private ArrayList pendingMessages = null;

	private ChatAdapter messageAdapter;

	ArrayList emojiViews;
	View[] pointViews;
	InputMethodManager inputMethodManager = null;
	/**
	 * Set on the first pre-draw pass so the panel height is logged only once.
	 */
	boolean hasMeasured;

	/**
	 * 初始化控件方法
	 * */
	private void initViews() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backButton = (ImageView) findViewById(R.id.ivBack);
		chatNameView = (TextView) findViewById(R.id.tvChatName);
		messageList = (MyListView) findViewById(R.id.mlvChatMsgss);
		emojiButton = (ImageView) findViewById(R.id.ivOpenSelectEmoji);
		inputEdit = (EditText) findViewById(R.id.etEditMsg);
		sendButton = (ImageView) findViewById(R.id.ivSendMsg);
		emojiContainer = (LinearLayout) findViewById(R.id.llEmojiShow);
		emojiPager = (ViewPager) findViewById(R.id.vpChatEmojiPager);
		pointGroup = (LinearLayout) findViewById(R.id.llPointGroup);

		int[] smileyIds = SmileyManager.getSmileyIds();

		// The emoji panel gets a fixed height of 250 pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 250);
		emojiContainer.setLayoutParams(lp);
		emojiContainer.getViewTreeObserver().addOnPreDrawListener(this);
		// One page per 20 smileys, rounded up. For example, 45 smileys give ceil(2.25) = 3 pages,
		// hence 3 page views and 3 dots, with only the first dot drawn as focused.
		int pageCount = (int) Math.ceil(smileyIds.length / 20f);

		emojiViews = new ArrayList();
		pointViews = new View[pageCount];
		for (int i = 0; i < pageCount; ++i) {

			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.emojis_page, null);
			v.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
			emojiViews.add(v);

			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(20, 20));

			if (i == 0) {
				imageView.setImageResource(R.drawable.point);
			} else {
				imageView.setImageResource(R.drawable.point_no_focus);
			}
			pointViews[i] = imageView;

			pointGroup.addView(imageView);
		}

		EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter(
				getApplicationContext(), smileyIds, emojiViews);
		emojiPager.setAdapter(emojiAdapter);
		emojiPager.setOnPageChangeListener(this);
		emojiAdapter.setOnEmojiSelectListener(this);

		// Every non-EditText view under the root gets this activity as its touch listener.
		// Touching anywhere else therefore hides the keyboard and the emoji panel through the
		// default case of onTouch.
		setupUI(findViewById(R.id.rlChatRoot));

		backButton.setOnClickListener(this);
		messageList.setOnItemClickListener(this);
		messageList.setOnLongClickListener(this);
		inputEdit.setOnTouchListener(this);
		emojiButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	/**
	 * 读取Intent方法
	 * */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null && !data.isEmpty()) {
				// Only flag 900 fills friend and user. The application is then given the friend's
				// id and this activity, and onDestroy clears the activity reference again.
				int flag = data.getInt("flag", -1);
				switch (flag) {
				case 900:
					friend = (UserInfo) data.getSerializable("friend");
					user = (UserInfo) data.getSerializable("userInfo");
					if (friend != null) {
						((AlarmApplication) getApplicationContext())
								.setIndex(friend.getId());
						((AlarmApplication) getApplicationContext()).setChatActivity(this);
					}
					break;
				}
			}
		}
	}

	/**
	 * 显示聊天对象名方法
	 * */
	public void showFriendName() {
		String name = NameResolver.getDisplayName(friend);
		chatNameView.setText(name);
	}

	/**
	 * 重写OnPageChangeListener.onPageScrolled方法
	 * */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 重写OnPageChangeListener.onPageSelected方法
	 * */
	@Override
	public void onPageSelected(int position) {
		ImageView img;
		// Highlights only the dot at the selected page index and resets every other dot.
		for (int i = 0; i < pointViews.length; ++i) {
			img = (ImageView) pointViews[i];
			if (i == position) {
				img.setImageResource(R.drawable.point);
			} else {
				img.setImageResource(R.drawable.point_no_focus);
			}
		}
	}

	/**
	 * 重写OnPageChangeListener.onPageScrollStateChanged方法
	 * */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 重写OnItemClickListener.onItemClick方法
	 * */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * 重写EmojiSelectListener.onEmojiSelected方法
	 * */
	@Override
	public void onEmojiSelected(int id, int page) {
		// start and end stay 0 unless the bracket pattern below finds a match.
		int start = 0, end = 0;
		SmileyManager.init(getApplicationContext());
		SmileyManager manager = SmileyManager.getInstance();
		String result = (String) manager.getSmileyText(id);
		int index = inputEdit.getSelectionStart();
		String text = inputEdit.getText().toString();
		// With smiley text, it is inserted at the cursor and the whole text is re-rendered through
		// replaceSmileys. For example, text "hello" with the cursor at 2 and a 4-character smiley
		// text gives "he"+smiley+"llo", and the cursor moves to 2 + 4 = 6, just after the
		// insertion.
		if (result != null) {
			if (index > 0) {
				CharSequence cst = manager.replaceSmileys(new StringBuffer()
						.append(text, 0, index).append(result)
						.append(text, index, text.length()).toString());
				inputEdit.setText(cst);
				inputEdit.setSelection(index + result.length());
			} else {
				CharSequence cst = manager.replaceSmileys(new StringBuilder(
						String.valueOf(result)).append(text).toString());
				inputEdit.setText(cst);
				inputEdit.setSelection(result.length());
			}
		} else {
			// With no smiley text for id, the call acts as a delete key, and only when the cursor
			// is past the start.
			if (index > 0) {
				StringBuffer sb = new StringBuffer();
				sb.append(text, 0, index);
				String temp = sb.toString();

				// Matches a bracketed pair of CJK characters at the very end of the text before
				// the cursor. The loop keeps the bounds of the last match.
				String format = "\\[+[\u4e00-\u9fa5]{2}+\\]$";
				Pattern p = Pattern.compile(format);
				Matcher matcher = p.matcher(temp);
				while (matcher.find()) {
					start = matcher.start();
					end = matcher.end();
				}

				String p1 = new StringBuffer().append(text, start, end)
						.toString();
				// If that token is a known smiley, the whole token is removed in one step;
				// otherwise only the character before the cursor is removed. For example, a
				// 10-character prefix ending in a 4-character smiley leaves len = 6, and the text
				// after the cursor is appended again behind it.
				if (manager.isSmiley(p1)) {
					sb.delete(start, end);
				} else {
					sb.delete(index - 1, index);
				}
				int len = sb.length();
				sb.append(text, index, text.length());
				CharSequence cst = manager.replaceSmileys(sb.toString());
				inputEdit.setText(cst);
				inputEdit.setSelection(len);
			}
		}
	}

	/**
	 * 重写handleBroadcast方法
	 * */
	@Override
	public void handleBroadcast(Intent intent) {
		if (intent != null) {
			Bundle data = intent.getExtras();
			if (data != null) {
				int flag = data.getInt("flag", -1);
				switch (flag) {
				case 14:
					Serializable obj = data.getSerializable("data");
					if (obj != null) {
						ChatMessage cm = (ChatMessage) obj;
						// Messages from other senders are not added, so this screen lists only
						// what the current friend sends.
						if (cm.getFromId() == friend.getId())
							appendMessage(cm);
					}
					break;
				}
			}
		}
	}

	/**
	 * 添加信息方法
	 * */
	public void appendMessage(ChatMessage msg) {
		messages.add(msg);
		messageAdapter.notifyDataSetChanged();
		// Selecting position size, one past the last item, scrolls the list to the newest message.
		messageList.setSelection(messages.size());
	}

	/**
	 * 发送信息方法
	 * */
	public void sendMessage() {
		String text = inputEdit.getText().toString();
		// Empty or whitespace-only input is ignored and leaves the text field as it is.
		if (text == null || text.trim().equals(""))
			return;
		// The message is stored and shown right away. The socket send runs on its own thread, and
		// its outcome does not change the list. Request 14 matches the flag handleBroadcast
		// handles.
		ChatMessage msg = new ChatMessage(user.getId(), friend.getId(), text,
				4,
				System.currentTimeMillis());
		ClockDao dao = new ClockDao(getApplicationContext());
		dao.addMessage(msg);

		MessageSender sender = new MessageSender(getApplicationContext(), SocketConnector.socket);
		sender.setRequest(14, msg);
		new Thread(sender).start();

		appendMessage(msg);
		// The input is cleared only after the message has been stored, handed to the sender thread
		// and shown.
		inputEdit.setText(null);
	}

	/**
	 * 重写OnPreDrawListener.onPreDraw方法
	 * */
	@Override
	public boolean onPreDraw() {
		if (!hasMeasured) {
			Log.v("LOG", "hasMeasured width == "
					+ emojiContainer.getMeasuredHeight());
			hasMeasured = true;
		}
		// Returning true lets the current draw pass go on.
		return true;
	}

	/**
	 * 重写OnTouchListener.onTouch方法
	 * */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.etEditMsg:
			// Touching the input shows the keyboard and hides the emoji panel, so only one of the
			// two is open.
			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			emojiContainer.setVisibility(View.GONE);
			break;
		// These ids fall through to break, leaving the keyboard and the panel unchanged.
		case R.id.vpGuidePage:

		case R.id.vpChatEmojiPager:

		case R.id.ivSendMsg:

			break;
		default:
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			emojiContainer.setVisibility(View.GONE);
			break;
		}
		// Returning false leaves the event to the view's normal handling, so clicks, scrolling and
		// text input still work.
		return false;
	}

	/**
	 * 重写OnLongClickListener.onLongClick方法
	 * */
	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	public void setupUI(View view) {
		// EditText views are skipped here; the input field gets this listener directly in
		// initViews.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(this);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
				setupUI(((ViewGroup) view).getChildAt(i));
		}
	}

	/**
	 * 加载列表方法
	 * */
	public void loadMessages() {
		// An existing list is reused, so it stays the same object across reloads, while a new
		// ChatAdapter is still built on each call.
		if (messages != null)
			messages.clear();
		else
			messages = new ArrayList();

		ClockDao messageDao = new ClockDao(getApplicationContext());
		List ml = messageDao.listMessages(friend.getId(), user.getId());
		if (ml != null) {
			Iterator iter = ml.iterator();
			ChatMessage cm;
			while (iter.hasNext()) {
				cm = (ChatMessage) iter.next();
				messages.add(cm);
				Log.v("LOG", "from == " + cm.getFromId() + " to " + cm.getToId());
			}
			// The rows have been copied into messages, so the list returned by the DAO is emptied.
			ml.clear();
		} else if (messages != null) {
			messages.clear();
		}
		messageAdapter = new ChatAdapter(getApplicationContext(), messages, user,
				friend);
		messageList.setAdapter(messageAdapter);
		messageList.setSelection(messages.size());
	}

	/**
	 * 重写OnClickListener.onClick方法
	 * */
	@Override
	public void onClick(View v) {
		// Panel visibility is read before the switch, so the emoji button toggles against the
		// state at click time.
		int state = emojiContainer.getVisibility();
		switch (v.getId()) {
		case R.id.ivBack:

			finish();
			break;
		case R.id.ivOpenSelectEmoji:

			if (state == View.VISIBLE) {
				emojiContainer.setVisibility(View.GONE);
			} else {
				emojiContainer.setVisibility(View.VISIBLE);
				// Opening the panel also hides the keyboard; closing the panel does not bring the
				// keyboard back.
				inputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
			}
			break;
		case R.id.ivSendMsg:

			sendMessage();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.setContentView(R.layout.chat_activity);
		// Order matters: the views must exist first, friend and user must be read before
		// loadMessages, and the receiver is registered last so handleBroadcast finds the messages
		// and the adapter in place.
		initViews();
		readIntent();
		showFriendName();
		loadMessages();
		super.registerMessageReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messages != null && !messages.isEmpty())
			messages.clear();
		// The adapter is released and the application's chat reference is cleared before the
		// receiver is unregistered.
		messageAdapter.release();
		((AlarmApplication) getApplicationContext()).setChatActivity(null);
		super.unregisterMessageReceiver();
	}

}
