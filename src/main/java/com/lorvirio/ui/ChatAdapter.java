/*
 * Renders a two-party chat list in which each row shows the message text with smileys replaced and
 * the sender's avatar. Avatars are looked up by file path in a BitmapLruCache; on a miss an
 * ImageLoadTask is queued on the executor and handed the same cache and the ChatRefreshHandler,
 * which redraws the list when it receives message 17. The cache, executor and handler are built in
 * the constructor, and release() must run when the screen is torn down.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.data.ChatMessage;
import com.data.UserInfo;
import com.util.SmileyManager;
import com.view.RoundImageView;
import com.brasanor.alarmclock.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each ChatMessage's sender (getFromId) picks the right layout (user id) or the left layout
 * (friend id).
 * Avatars load on a single background thread into an LRU cache.
 */
public class ChatAdapter extends BaseAdapter{

	private Context context;	
	private List items;

	private UserInfo user;
	private UserInfo friend;
	private SmileyManager smileyManager;
	private ExecutorService executor;
	private ChatRefreshHandler handler;
	/**
	 * Shared with every ImageLoadTask; keys are trimmed avatar paths and sizes are in KB.
	 */
	private LruCache cache;
	
	public ChatAdapter(Context context ,List items ,UserInfo user,UserInfo friend){
		this.context = context;
		this.items = items;
		this.user = user;
		this.friend = friend;
		// init runs before getInstance, so the manager is ready before replaceSmileys is used in
		// getView.
		SmileyManager.init(context);
		smileyManager = SmileyManager.getInstance();
		initCache();
		executor = Executors.newSingleThreadExecutor();
		handler = new ChatRefreshHandler(this);
	}
	
	private void initCache(){
		// maxMemory is in bytes; dividing by 1024 matches the KB units of BitmapLruCache.sizeOf,
		// and one eighth becomes the budget, e.g. a 64 MB heap gives 65536 KB and an 8192 KB
		// cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		
		int cacheSize = maxMemory / 8;
		
		if(cache == null)
			cache = new BitmapLruCache(this, cacheSize);
	}
	
	
	/**
	 * Stops the avatar thread and drops pending refreshes, when the chat screen is destroyed.
	 */
	public void release(){
		// shutdownNow interrupts a running task and discards queued ones; the null token then
		// removes every pending message and callback from the handler.
		executor.shutdownNow();
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * A hit also marks the entry as most recently used in the LRU order; a miss returns null.
	 */
	public synchronized Bitmap getBitmapFromCache(String key){
			Bitmap bitmap = (Bitmap) cache.get(key);
			return key == null ? null : bitmap;
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: the layout depends on who sent the message, so each call
		// inflates a fresh row.
		View view = null;
		ChatMessage chatMessage = (ChatMessage) items.get(position);
		int fromId = chatMessage.getFromId();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (fromId == user.getId()) {
			view = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
		}else if(fromId == friend.getId()){
			view = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
		}else{
			// A sender matching neither id is logged and null is returned as the row.
			Log.v("LOG", "数据错误 ChatMagAdapter");
			return view;
		}
			
		// Rows fill the list width and size their height to the message content.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		RoundImageView iv = (RoundImageView) view.findViewById(R.id.rivChatMsgPic);
		TextView tv = (TextView) view.findViewById(R.id.tvChatMsgContent);
		String content = (String) chatMessage.getMsg();
		
		CharSequence text = smileyManager.replaceSmileys(content);
		tv.setText(text);
		String imgUrl ;
		// The user's avatar is read from a fixed folder on /sdcard, the friend's from
		// friendCache/img under the app's external cache directory.
		if(fromId == user.getId())
			imgUrl = "/sdcard/QuailClock/" + user.getPicPath();
		else
			imgUrl  = context.getExternalCacheDir().getPath() + "/"+ "friendCache" + "/img/" + friend.getPicPath();
		
		// The trimmed path is used both as the cache key and as the path given to ImageLoadTask,
		// so the two agree.
		imgUrl = imgUrl.trim();
		Bitmap bitmap = getBitmapFromCache(imgUrl);
		
		// On a miss the row is returned without an avatar and a task is queued with size argument
		// 100; a later getView shows the bitmap if it is in the cache by then.
		if(bitmap != null)
			iv.setImageBitmap(bitmap);
		else
			executor.execute(new ImageLoadTask(this, cache, handler, imgUrl, 100));
		
		return view;
	}

}
