/*
 * Launch screen. It shows a saved motto, starts a background download of the motto file, and after
 * two seconds posts a message to WelcomeHandler whose code depends on whether the guide pages are
 * needed. The guide is needed when the version code saved in the "AlarmClock" preferences is
 * missing or differs from the installed one. A click on btAccessIndex saves the current version
 * and opens AlarmClockActivity, so the guide shows once per installed version. fadeOutWelcome
 * reveals the first-open layout and hides the welcome layout when its fade ends.
 */
package com.brasanor.alarmclock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.ui.FirstOpenPagerAdapter;
import com.data.Motto;
import com.data.ServerUrls;
import com.util.AppUtils;
import com.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		Animation.AnimationListener {

	private LinearLayout welcomeLayout; // 欢迎界面图层
	private LinearLayout pointGroup; // 装载每张图片点的容器 ；
	private LinearLayout firstOpenLayout; // 首次打开软件第一次进入的界面
	private ViewPager guidePager; // 引导图片
	private TextView mottoView; // 励志句子
	private TextView personView; // 句子的说话人

	/**
	 * Created in onCreate before initData posts to it, and set to null in onDestroy after its
	 * pending messages are removed.
	 */
	private WelcomeHandler handler; // 消息处理器

	FirstOpenPagerAdapter adapter; // 滑屏适配器
	private List guidePages; // 存放引导页图片容器

	/**
	 * One dot per guide page, in page order; onPageSelected indexes it by page position.
	 */
	private View pointViews[]; // 点视图

	/**
	 * 判断是否需要加载引导界面
	 */
	private boolean needsGuide() {
		SharedPreferences sp = this.getSharedPreferences("AlarmClock", Context.MODE_PRIVATE);
		int pastVersion = sp.getInt("VERSION", 0); // 获取上一个版本号

		int currVersion = AppUtils.getVersionCode(getApplicationContext()); // 获取安装的软件版本号
		// A saved 0 means no version was ever stored. For example, saved 3 and installed 4 show
		// the guide again, while saved 4 and installed 4 skip it.
		if (pastVersion == 0 || pastVersion != currVersion) { // 判断是否需要加载启动页面

			return true;
		}

		return false;
	}

	/**
	 * 播放欢迎视图淡出动画
	 */
	final void fadeOutWelcome() {

		// The first-open layout is made visible before the fade, so it shows through as the
		// welcome layout turns transparent.
		firstOpenLayout.setVisibility(View.VISIBLE); // firstOpenLayout 可见

		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(1000);
		// Fill-after keeps the layout transparent after the 1000 ms fade, until onAnimationEnd
		// removes it from the layout.
		fadeOut.setFillAfter(true);
		welcomeLayout.startAnimation(fadeOut);
		fadeOut.setAnimationListener(this);
	}

	/**
	 * 进入主界面
	 */
	final void enterMain() {
		Intent intent = new Intent(this, AlarmClockActivity.class);
		this.startActivity(intent);
		// Finishing means the back key from the main screen does not return here.
		this.finish();
	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		// A failed lookup is only logged, which would leave later view fields null.
		try {
			welcomeLayout = (LinearLayout) super.findViewById(R.id.LLWelcome);
			firstOpenLayout = (LinearLayout) super.findViewById(R.id.LLFirstOpen);
			guidePager = (ViewPager) super.findViewById(R.id.vpGuidePage);
			pointGroup = (LinearLayout) super.findViewById(R.id.viewGroup);
			mottoView = (TextView) this.findViewById(R.id.tvMottoContent);
			personView = (TextView) this.findViewById(R.id.tvMottoPerson);
		} catch (Exception e) {
			Log.v("LOG", "WelocmeActivity class initUI method Error:" + e.getMessage());
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only the dot at the selected index gets the focused drawable; all others get the
		// unfocused one.
		for (int i = 0; i < pointViews.length; i++) {
			if (position == i) {
				pointViews[i].setBackgroundResource(R.drawable.point);
			} else {
				pointViews[i].setBackgroundResource(R.drawable.point_no_focus);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void handleBroadcast(Intent data) {

	}

	public void loadGuidePages() {

		String[] contents = { "小鹑在手  再不赖床", "千里之外  唤ta起床", "起床时分  镌刻容颜" };
		int[] imgIds = { R.drawable.ic_sleep, R.drawable.ic_boy_up_bed, R.drawable.ic_girl_up_bed };
		// The three arrays are read together by index, so they must keep the same length; imgIds'
		// length sets the number of pages.
		String[] colors = { "#ee4f18", "#0bb452", "#1297e0" };

		guidePages = new ArrayList();
		for (int i = 0; i < imgIds.length; i++) {
			HashMap map = new HashMap();
			map.put("id", imgIds[i]);
			map.put("content", contents[i]);
			map.put("color", colors[i]);
			guidePages.add(map);
		}

		pointViews = new View[guidePages.size()];

		for (int i = 0; i < guidePages.size(); i++) {
			View view = new View(this);
			// Each dot is a plain 30 by 30 pixel view with the drawable as its background.
			view.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			view.setBackgroundResource(R.drawable.point_no_focus);
			view.setPadding(20, 0, 20, 0);
			if (i == 0) {
				// The first dot starts focused, to match the pager opening on page 0.
				view.setBackgroundResource(R.drawable.point);
			}
			pointViews[i] = view;
			pointGroup.addView(pointViews[i]);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public void loadMotto() {
		String content = null;
		String person = null;

		File file = new File(getApplicationContext().getFilesDir(), "motto.q");
		// When the file exists, the saved motto shows at once; the download below is started
		// whether or not it exists, with the same file path.
		if (file.exists()) { // 文件存在时
			Motto motto = (Motto) FileUtil.readObjectFromFile(file.getAbsolutePath());
			if (motto != null) {
				content = motto.getContent();
				person = motto.getPerson();
				// Both parts must be present, or the two text views keep their layout text.
				if (content != null && person != null) {
					mottoView.setText(content);
					personView.setText("--" + person);
				}
			}
		}
		new Thread(new MottoDownloadTask(ServerUrls.mottoUrl, file.getAbsolutePath())).start();
	}

	/**
	 * 加载数据
	 */
	public void initData() {
		try {
			loadMotto();
			// The guide branch builds the pages and dots before the adapter that uses them.
			if (needsGuide()) {
				loadGuidePages();
				adapter = new FirstOpenPagerAdapter(getApplicationContext(), guidePages, this); // 创建适配器
				guidePager.setAdapter(adapter);
				guidePager.setOnPageChangeListener(this);
				// Codes 23 (guide) and 10 (no guide) go to WelcomeHandler after 2 seconds and must
				// match its cases.
				handler.sendEmptyMessageDelayed(23, 2000L);
			} else {
				handler.sendEmptyMessageDelayed(10, 2000L);
			}
		} catch (Exception e) {
			// Any failure here is only logged, so no delayed message may be posted and the screen
			// stays as it is.
			Log.v("LOG", "WelcomeActivity class initData Error: " + e.getMessage());
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		welcomeLayout.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btAccessIndex:
			SharedPreferences sp = getSharedPreferences("AlarmClock", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// 保存最新的版本号至sharepreferences文件中
			editor.putInt("VERSION", AppUtils.getVersionCode(getApplicationContext()));
			// commit writes the version synchronously before the main screen opens.
			editor.commit();

			enterMain();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.welcome); // 加载视图界面欢迎界面视图
		handler = new WelcomeHandler(this);
		// initViews must run before initData, because loadMotto and loadGuidePages write into the
		// views it finds.
		initViews(); // 初始化界面
		initData();
		super.registerMessageReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
		// Removing pending messages keeps a delayed 23 or 10 from reaching the handler after the
		// screen is gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		if (adapter != null) {
			adapter.recycle();
		}

		// The adapter is recycled first, then the page maps are emptied and dropped.
		if (guidePages != null && !guidePages.isEmpty()) {
			guidePages.clear();
			guidePages = null;
		}
		System.gc();
	}

}
