/*
 * Full-screen pager over every picture stored through ClockDao. It opens at the picture whose path
 * equals the intent's "data" string. The order in onCreate matters: the pager view is found first,
 * then the list and start index are loaded, then the adapter is attached and the start page is
 * set.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;

import com.lorvirio.ui.ImagePagerAdapter;
import com.data.ClockDao;
import com.data.PictureItem;

import java.util.List;

/**
 * 滑屏查看图片界面
 * 
 */
public class SlideImageActivity extends Activity {

	public ViewPager viewPager;
	public ImagePagerAdapter pagerAdapter;
	public List imageList;

	String imageName = null;
	int imagePosition = 0;

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		pagerAdapter = new ImagePagerAdapter(getApplicationContext(), imageList);
		viewPager.setAdapter(pagerAdapter);
		// false jumps straight to the picked picture without animation.
		viewPager.setCurrentItem(imagePosition, false);
	}

	public void loadImageList() {
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		imageName = bundle.getString("data");
		
		// Any failure while listing pictures is only logged, leaving imageList as it was and the
		// start index at 0.
		try {
			ClockDao dao = new ClockDao(getApplicationContext());
			imageList = dao.listPictures();
			// Every matching entry overwrites imagePosition, so the last match wins; with no match
			// the pager starts at 0.
			if (imageList != null) {					//查看选择的图片在集合中的哪个位置
				for (int i = 0; i < imageList.size(); i++) {
					PictureItem pictureItem = (PictureItem) imageList.get(i);
					String pathName = pictureItem.getPath();
					if (pathName.equals(imageName)) {
						imagePosition = i;
					}
				}
			}
		} catch (Exception ex) {
			Log.v("LOG", "SlideImgeActivity class  setImageList error: ");
		}
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		loadImageList();
	}

	/**
	 * 设置界面滑动的容器
	 */
	public void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vpSlidePage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.slide_imge_activity);
		initViewPager();
		loadData();
		initAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pagerAdapter != null) {
			// Lets the adapter release what it holds before the list is emptied and dropped.
			pagerAdapter.recycle();
		}
		if (imageList != null && !imageList.isEmpty()) {
			imageList.clear();
			imageList = null;
		}
	}

}
