/*
 * Runs on MorningAdapter's worker thread: it decodes an image file, scales it to the cell size and
 * stores it as a SoftReference in the adapter's thumbnailCache, keyed by path. On every path,
 * including a cache hit and an exception, it posts message 17, which RefreshHandler turns into a
 * grid redraw on its own thread.
 */
package com.lorvirio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.SoftReference;

public class BitmapLoadTask implements Runnable{
	
		
		final MorningAdapter adapter ;
		private int position;
		private String path ;
		private int width;
		private int height;
		private Handler handler;
		
		public BitmapLoadTask(MorningAdapter adapter,int position,String path,int width,int height,Handler handler){
			this.adapter = adapter;
			this.position = position;
			this.path = path;
			this.width = width;
			this.height = height;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			try{
				// A cached reference that still holds a bitmap means no decode is needed; the
				// refresh is sent anyway.
				if(adapter.thumbnailCache.containsKey(path) && (((SoftReference)(adapter.thumbnailCache.get(path))).get() != null)){
					handler.sendEmptyMessage(17);
				}else{
					Bitmap fileBitmap = BitmapFactory.decodeFile(path);
					Bitmap bitmap = Bitmap.createScaledBitmap(fileBitmap, width,height, true);
					adapter.thumbnailCache.put(path, new SoftReference<Bitmap>(bitmap));
					// createScaledBitmap can hand back the source itself when the sizes already
					// match, so the full-size decode is recycled only when a separate copy was
					// made.
					if(bitmap != fileBitmap) fileBitmap.recycle();
					handler.sendEmptyMessage(17);//发送给主界面刷新
				}
			}catch(Exception e){
				
				// Sent even when decoding or scaling throws, for example when decodeFile returns
				// null for an unreadable file.
				handler.sendEmptyMessage(17);
				Log.v("LOG", " MorningAdapter class error:" + e.getMessage());
			}

			
		}
}
