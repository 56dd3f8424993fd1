/*
 * Shows one full-screen MoveImageView per PictureItem, decoding the item's file path with
 * BitmapLoader. Each position's view is created once and kept in views; decoded bitmaps are held
 * as SoftReferences in bitmapCache, keyed by path. recycle() recycles every cached bitmap, then
 * drops the list and cache; clearing the list also empties the caller's list, because the same
 * object is held.
 */
package com.lorvirio.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.data.PictureItem;
import com.util.BitmapLoader;
import com.view.MoveImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ImagePagerAdapter extends PagerAdapter{

	private Context context;
	private List items;
	private HashMap bitmapCache;
	private View[] views;
	
	public ImagePagerAdapter(Context context,List data){
		this.context = context;
		this.items = data;
		this.bitmapCache = new HashMap();
		// Sized once from the data, so the list must not grow while the pager uses it.
		views = new View[data.size()];
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		MoveImageView iv ;
		if(views[position] == null){
			iv = new MoveImageView(context);
			// The view fills the pager in both directions.
			iv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.MATCH_PARENT));
			views[position] = iv;
		}else{
			iv = (MoveImageView) views[position];
		}
		
		String path = ((PictureItem)(items.get(position))).getPath();
		
		//首先从缓存池里面读取缓存
		SoftReference refer = (SoftReference) bitmapCache.get(path);
		
		if(null != refer){
			Bitmap cacheBitmap = (Bitmap) refer.get();
			
			if(cacheBitmap != null){
				iv.setImageBitmap(cacheBitmap);
			}else{
				// Reached when the soft reference was cleared by the collector; a successful
				// reload is shown, added and returned here without storing a new reference.
				cacheBitmap =  BitmapLoader.loadBitmap(path);
				if(cacheBitmap != null){
					iv.setImageBitmap(cacheBitmap);
					container.addView(iv);
					return iv;	
				}
			
		     }
			
		}
		// Reached with no cache entry, after a failed reload, and also after a live cached bitmap
		// was shown; the decode result replaces the map entry for this path.
		Bitmap bitmap = BitmapLoader.loadBitmap(path);
		if(bitmap != null){
			refer = new SoftReference(bitmap);
			bitmapCache.put(path, refer);
			iv.setImageBitmap(bitmap);
		}else{
			// A failed decode leaves the view with no image.
			iv.setImageBitmap(null);
		}
		
		// addView throws IllegalStateException if iv still has a parent, so destroyItem must have
		// removed the kept view first.
		container.addView(iv);
		return iv;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view kept for the position rather than the object argument; both are the
		// same view instantiateItem returned.
		if(views[position] != null)
			container.removeView(views[position]);
	}

	
	 public void recycle(){
		 
		 this.context = null;
		 
		 // An already-empty list is left in place rather than set to null.
		 if(items != null && !items.isEmpty()){
			 items.clear();
			 items = null;
		 }
		 
		 if(bitmapCache != null && !bitmapCache.isEmpty()){
			    	// Each key's reference is read, and only bitmaps still alive and not yet
			    	// recycled are recycled.
			    	for(String key : (Set<String>)bitmapCache.keySet()){
						SoftReference refer = (SoftReference)bitmapCache.get(key);
						if(refer != null){
							Bitmap bitmap = (Bitmap) refer.get();
							if(bitmap != null && !bitmap.isRecycled()){
								bitmap.recycle();
							}
						}
			    }
			 bitmapCache.clear();
			 bitmapCache = null;
		 }
	 }

}
