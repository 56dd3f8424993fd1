/*
 * Shows the pictures listed by ClockDao in a grid and opens a tapped picture's file in
 * SlideImageActivity. On create it also starts NetService with flag 20. The first AlarmItem reply
 * with index 1 decides whether the d_2 object is set up; it is set up only when that item is
 * enabled. While adShown is false, each showAd call posts message 11 to MorningImageHandler 500 ms
 * later, and onDestroy removes any pending 11.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvirio.ui.MorningAdapter;
import com.baidu.appx.d_2;
import com.data.AlarmItem;
import com.data.ClockDao;
import com.data.PictureItem;
import com.server.NetService;

import java.io.File;
import java.util.List;

public class MorningImageActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private GridView gridView;

	private MorningImageHandler handler;
	List imageList;
	private MorningAdapter imageAdapter;
	private Intent launchIntent = null;
	/**
	 * True only when the list has at least one picture; this selects two columns and lets
	 * onItemClick open files.
	 */
	boolean hasImages;
	static String logTag = "AppX_Interstitial";
	private d_2 interstitialAd;
	boolean adShown;
	/**
	 * Set after the first index-1 AlarmItem, so later replies with flag 20 cannot set up the d_2
	 * object again.
	 */
	boolean dataReceived;

	private void initAd() {
		interstitialAd = new d_2(this, "APP_ID_PLACEHOLDER", "AD_PLACE_ID_PLACEHOLDER");
		interstitialAd.a(new MorningImageListener(this));
		interstitialAd.b();
		this.showAd();
	}

	/**
	 * Returns at once after adShown is set. Otherwise it calls c() when a() is true, or b() when
	 * it is not, and in both cases schedules message 11 for 500 ms later.
	 */
	final void showAd() {
		if (!adShown) {
			if (interstitialAd.a()) {
				interstitialAd.c();
				adShown = true;
			} else {
				adShown = false;
				Log.i(logTag, "AppX Interstitial Ad is not ready");
				interstitialAd.b();// 请求新的广告。
			}

			// 延迟发送消息
			handler.sendEmptyMessageDelayed(11, 500);
		}
	}

	/** 初始化视图 */
	private void initViews() {
		backButton = (ImageView) super.findViewById(R.id.ivMorningHeaderBack);
		titleView = (TextView) super.findViewById(R.id.tvMorningHeaderTitle);
		gridView = (GridView) super.findViewById(R.id.gvMorningPreview);
		gridView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
	}

	/** 加载图片数据列表 */
	private void loadImageList() {
		ClockDao clockDao;
		try {
			clockDao = new ClockDao(this.getApplicationContext());
			// If ClockDao throws, imageList stays null and bindImageList treats it as empty.
			imageList = clockDao.listPictures();
		} catch (Exception e) {
			Log.v("LOG", "MorningImageActivity class initData method error: ");
		}
	}

	/** 根据图片列表设置网格列数并绑定适配器 */
	private void bindImageList() {
		try {
			if (imageList != null && !imageList.isEmpty()) {
				// Two columns with pictures, one otherwise; the adapter gets the list even when it
				// is null or empty.
				gridView.setNumColumns(2);
				hasImages = true;
			} else {
				gridView.setNumColumns(1);
				hasImages = false;
			}

			imageAdapter = new MorningAdapter(getApplicationContext(), imageList);
			gridView.setAdapter(imageAdapter);
		} catch (Exception e) {
			Log.v("LOG", "MorningImageActivity class matchingData method error " + e.getMessage());
		}
	}

	@Override
	public void handleBroadcast(Intent intent) {
		Bundle data = intent.getExtras();

		int flag = data.getInt("flag", -1);
		switch (flag) {
		case 20:
			AlarmItem alarmItem = (AlarmItem) data.getSerializable("data");
			if (alarmItem != null) {
				Log.v("LOG", "收到数据 le");
				// Only the item with index 1 counts. dataReceived is set whether or not the item
				// is enabled.
				if (alarmItem.getIndex() == 1 && !dataReceived) {
					if (alarmItem.getEnabled())
						initAd();
					dataReceived = true;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMorningHeaderBack:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.morning_image);
		super.registerMessageReceiver();
		handler = new MorningImageHandler(this);
		initViews();
		loadImageList();
		bindImageList();
		launchIntent = new Intent(getApplicationContext(), NetService.class);
		// Flag 20 makes the service reply through handleBroadcast with an AlarmItem.
		launchIntent.putExtra("flag", 20);
		startService(launchIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
		handler.removeMessages(11);// 停止检查广告
		imageAdapter.release();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// With no pictures, taps are ignored.
		if (hasImages) {
			if (imageList != null) {
				PictureItem item = (PictureItem) imageList.get(position);
				if (item != null) {
					String path = item.getPath();
					if (path != null) {
						File file = new File(path);
						// The path must name an existing regular file; any null or missing step
						// falls through to the toast, and the early return skips it.
						if (file.exists() && file.isFile()) {
							launchIntent = new Intent(getApplicationContext(), SlideImageActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("data", path);
							launchIntent.putExtras(bundle);
							this.startActivity(launchIntent);
							return;
						}
					}
				}
			}
			Log.v("LOG", "position : " + position);
			Toast toast = Toast.makeText(this.getApplicationContext(), "找不到图片,我都哭了", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}
