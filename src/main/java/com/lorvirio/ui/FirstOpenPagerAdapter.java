/*
 * Builds the introductory pages: each list item is a map with a drawable id under "id", text under
 * "content" and a color string under "color", inflated into one page whose image is loaded through
 * BitmapLoader. Only the last page shows the button wired to the caller's click listener. Views
 * and bitmaps are kept in arrays by position so destroyItem can remove the view and recycle() can
 * free each loaded bitmap once the pager is finished.
 */
package com.lorvirio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.util.BitmapLoader;
import com.brasanor.alarmclock.R;

import java.util.HashMap;
import java.util.List;

public class FirstOpenPagerAdapter extends PagerAdapter{
		
		private Context context;
		private List items;
		private View[] views;
		private View.OnClickListener listener;
		private Bitmap[] bitmaps;
		
		public FirstOpenPagerAdapter(Context context,List data,View.OnClickListener listener){
			this.context = context;
			this.items = data;
			this.listener = listener;
			// The arrays are sized from the list at construction, so the list must not grow
			// afterward or later positions fall outside them.
			views = new View[items.size()];
			bitmaps = new Bitmap[items.size()];
		}
		
		
		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh page is inflated on every call and replaces the stored view and bitmap for
			// that position.
			View view = LayoutInflater.from(context).inflate(R.layout.first_open_index_one_view, null);
				views[position] = view;
				HashMap info = (HashMap) items.get(position);
				// The value is unboxed to int, so a missing "id" throws.
				int id = (int) info.get("id");
				String des = (String) info.get("content");
				String color = (String) info.get("color");
				
				Bitmap bitmap  =BitmapLoader.loadResourceBitmap(context, id);
				ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
				TextView tv = (TextView) view.findViewById(R.id.tvContent);
				Button btn = (Button) view.findViewById(R.id.btAccessIndex);
				
				
				bitmaps[position] = bitmap;
				
				// Only position size − 1 gets the button; e.g. with 3 pages it appears on page 2.
				if(position == items.size()-1){
					btn.setVisibility(View.VISIBLE);
					btn.setOnClickListener(listener);
				}else{
					btn.setVisibility(View.GONE);
				}
				
				// parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
				// on other text.
				view.setBackgroundColor(Color.parseColor(color));
				iv.setImageBitmap(bitmap);
				tv.setText(des);

			((ViewPager)container).addView(views[position]);
			return views[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(views[position]);
		}
		
		
		/**
		 * Afterward context, views and listener are null, so instantiateItem must not run again;
		 * bitmaps already recycled are skipped.
		 */
		public void recycle(){
			this.context = null;
			this.views = null;
			this.listener = null;
			
			for(Bitmap bitmap : bitmaps){
				if(bitmap != null && !bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			
		}

}
