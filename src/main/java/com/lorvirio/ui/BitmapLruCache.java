/*
 * An LRU cache for ChatAdapter that measures each bitmap entry in kilobytes, so maxSize is a
 * budget in KB. Every removal is routed through onEvicted, which only logs.
 */
package com.lorvirio.ui;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

class BitmapLruCache extends LruCache{
	
		final ChatAdapter owner;
		
		BitmapLruCache(ChatAdapter owner,int maxSize){
			super(maxSize);
			this.owner = owner;
		}
		
		protected int bitmapSize(String key,Bitmap bitmap){
			// Row bytes times height is the pixel buffer size, and dividing by 1024 gives KB; e.g.
			// a 400×100 ARGB_8888 bitmap has 1600 row bytes, 1600 × 100 / 1024 = 156 KB.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}
		
		@Override
		protected void entryRemoved(boolean evicted,Object key,Object oldValue,Object newValue){
			onEvicted(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
		}
		
		
		protected void onEvicted(boolean evicted,String key,Bitmap oldValue,Bitmap newValue){
			Log.v("LOG", "hard cache is full , push to soft cache");
			
		}
		
		@Override
		protected int sizeOf(Object key, Object value) {
			return bitmapSize( (String) key ,(Bitmap)value);
		}
	}
