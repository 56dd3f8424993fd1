/*
 * Feeds a two-column grid of photos, one PictureItem per cell, showing the photo date, the
 * friend's name and the friend's comment. An empty list becomes a single hint cell. Thumbnails are
 * scaled to the cell size by BitmapLoadTask on one worker thread and stored as SoftReferences in
 * thumbnailCache, keyed by path; RefreshHandler then calls notifyDataSetChanged, and the next
 * getView finds the bitmap. The cache, executor and handler exist only when there are items to
 * show.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.PictureItem;
import com.brasanor.alarmclock.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MorningAdapter extends BaseAdapter{
	
	private Context context;
	private List  items;
	private boolean hasImages;
	/**
	 * Package-private so BitmapLoadTask can read and fill it; a ConcurrentHashMap, because the
	 * worker thread writes while the UI thread reads.
	 */
	Map thumbnailCache;
	
	private ExecutorService executor;
	private RefreshHandler handler;
	
	
	/**
	 * Leaves items null, so getCount reports 0.
	 */
	public MorningAdapter() {}
	/**
	 * items 为 null 时按空列表处理；为空时放入一个占位项，用于显示添加提示
	 */
	public MorningAdapter(Context context,List items) {
		this.context = context;
		this.items = items;
		
		// A null list becomes a new empty list with no placeholder, so the grid has zero cells and
		// no hint.
		if(this.items == null){
			this.items  = new ArrayList();
			hasImages = false;
		}else if(this.items.isEmpty()){
			// The null placeholder goes into the caller's own list and gives a count of 1, which
			// getView draws as the hint.
			this.items.add(null);
			hasImages = false;
		}else{
			hasImages = true;
			
			//内存缓存
			thumbnailCache = new ConcurrentHashMap();
			//开辟生产缓存的线程
			executor = Executors.newSingleThreadExecutor();
			//开辟回掉的处理器
			handler  = new RefreshHandler(this);
		}
	}
	
	/**
	 * True only for a non-null path that names an existing regular file, not a directory.
	 */
	private boolean fileExists(String path){
		if(null != path){
			File file  = new File(path);
			if(file.exists() && file.isFile())
				return true;
		}
		return false;
	}
	
	/**
	 * Removes pending refresh messages so no notifyDataSetChanged arrives after release, and stops
	 * the loading thread. Clearing also empties the caller's list, because the adapter holds the
	 * same reference.
	 */
	public void release(){
		context = null;
		if(null != items && !items.isEmpty()){
			items.clear();
			items = null;
		}
		if(null != thumbnailCache && !thumbnailCache.isEmpty()){
			thumbnailCache.clear();
			thumbnailCache = null;
		}
		
		if(null != handler){
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if(null != executor && !executor.isShutdown()){
			executor.shutdownNow();
		}
	}

	@Override
	public int getCount() {
		// items becomes null after release() on a non-empty list, so the count falls to 0.
		return (items == null) ? 0: items.size();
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
		MorningViewHolder holder ;
		// Hint mode ignores convertView and inflates a fresh cell on each call.
		if(!hasImages){
			convertView = LayoutInflater.from(context).inflate(R.layout.alarm_add_hint, parent, false);
			int height = parent.getHeight();
			
			TextView tv = (TextView) convertView.findViewById(R.id.tvContent);
			tv.setText("当前还没有图片\r\n请添加闹钟并自拍");
			
			// The hint is one third of the parent's height, e.g. a 900 px parent gives a 300 px
			// cell.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height/3));
			
		}else{
			if(convertView == null){
				  convertView = LayoutInflater.from(context).inflate(R.layout.morning_gridview_item, parent, false);
					holder = new MorningViewHolder();
					holder.thumbnail = (ImageView) convertView.findViewById(R.id.ivPreview);
					holder.name = (TextView) convertView.findViewById(R.id.tvFriendName);
					holder.talk = (TextView) convertView.findViewById(R.id.tvFriendTalk);
					holder.date = (TextView) convertView.findViewById(R.id.tvMorningDate);
					
					convertView.setTag(holder);
				}else{
					holder = (MorningViewHolder) convertView.getTag();
				}
				
			//自动适应屏幕
			int w = parent.getWidth()/2 - 10 ;
			// Cells are square, half the parent width minus 10 px, with 5 px padding on each side;
			// e.g. 720 px gives 350×350.
			int h = w;
			convertView.setLayoutParams(new AbsListView.LayoutParams(w, h));
			convertView.setPadding(5, 5, 5, 5);
			
			PictureItem pictureItem = (PictureItem) items.get(position);
			String path = pictureItem.getPath();
			String name ;
			String talk ;
			// A friend id of −1 means no friend: the name and comment views are hidden and filled
			// with fixed text.
			if(pictureItem.getFriendId() == -1){
				name = "鹌鹑闹钟:";
				talk = "鹌鹑虽小，但也会飞";
				holder.name.setVisibility(View.GONE);
				holder.talk.setVisibility(View.GONE);
			}else{
				name = pictureItem.getFriend() + ":";
				talk = pictureItem.getFriendTalk();
				holder.name.setVisibility(View.VISIBLE);
				holder.talk.setVisibility(View.VISIBLE);
			}
			long time = pictureItem.getTime();
			// format(Object) takes the long as epoch milliseconds and renders it in the default
			// time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
			String date = sdf.format(time);
			
			
			holder.date.setText(date);
			holder.name.setText(name);
			holder.talk.setText(talk);
			
			// A missing file shows the placeholder drawable and starts no load.
			if(!fileExists(path)){
				holder.thumbnail.setImageResource(R.drawable.img_camera_position);
			}else{
				if(thumbnailCache.containsKey(path)){
					// The soft reference may have been cleared by the collector; the stale entry
					// is then removed and a reload queued.
					Bitmap bitmap = (Bitmap) ((SoftReference)thumbnailCache.get(path)).get();
					if(bitmap == null){
						thumbnailCache.remove(path);					
						executor.execute(new BitmapLoadTask(this,position, path, w, h, handler));
					}else{
						holder.thumbnail.setImageBitmap(bitmap);
					}
					
				}else{
					// w is negative when the parent is narrower than 20 px, e.g. width 0 before
					// layout gives −10, and then no load is queued.
					if (w >= 0 )
						executor.execute(new BitmapLoadTask(this,position, path, w, h, handler));
				}
			}
		}
		return convertView;
	}

}
