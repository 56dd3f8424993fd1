/*
 * Pages a grid of emoji icons: each page is a caller-supplied GridView, filled on instantiation
 * with up to 20 ids from emojiIds plus a delete icon through an IconGridAdapter. Clicks on every
 * grid come back to this adapter, which reads the tapped cell's drawable id and forwards it with
 * the cell position to the EmojiSelectListener, if one is set. The context is held only through a
 * SoftReference.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.brasanor.alarmclock.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter  implements AdapterView.OnItemClickListener{
	
	private int[] emojiIds ;
	private ArrayList pages ;
	private SoftReference contextRef;
	
	private EmojiSelectListener listener;
	
	public EmojiPagerAdapter(Context context ,int[] emojiIds ,List data){
		
		contextRef = new SoftReference(context);
		
		this.emojiIds = emojiIds;
		// The page list must really be an ArrayList of GridView pages; another List type fails
		// this cast.
		this.pages = (ArrayList) data;
	}
	
	

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		((ViewPager)container).addView((View) pages.get(position));
		
		// Page p covers ids [20p, 20p + 20). For example, 45 ids put page 2 on 40–44. If 20p
		// is past the end, the previous page's range is used.
		int index = position * 20 < emojiIds.length ? position * 20 : (position-1) * 20;
		// end is capped at the array length, so the last page may hold fewer than 20 ids.
		int end = index + 20 < emojiIds.length ? index + 20 : emojiIds.length;
		
		ArrayList emojis = new ArrayList();
		
		for(int i =index ; i<end;i++){
			emojis.add(Integer.valueOf(emojiIds[i]));
		}
		
		// The delete icon is always appended last, so a full page has 21 cells.
		emojis.add(Integer.valueOf( R.drawable.img_emoji_delete));
		GridView gv = (GridView) pages.get(position);
		gv.setOnItemClickListener(this);
		gv.setGravity(Gravity.CENTER);
		
		gv.setAdapter(new IconGridAdapter((Context)contextRef.get(),emojis,position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View) pages.get(position));
	}
	
	public void setOnEmojiSelectListener(EmojiSelectListener listener){
		this.listener = listener;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Grid items are boxed drawable ids, so the delete cell reports
		// R.drawable.img_emoji_delete; position is the cell index within its page, not a global
		// emoji index.
		int icId = (Integer) parent.getAdapter().getItem(position);
		if(listener != null)
			listener.onEmojiSelected(icId,position);
		
	}

}
