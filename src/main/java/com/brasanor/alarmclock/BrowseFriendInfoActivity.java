/*
 * Shows a read-only profile of one user passed in through the launching Intent. onCreate sets up
 * the header and views first. initData then reads the user with loadFriend, sets the avatar from
 * the external cache and fills the list with six label/value rows through ModificationInfoAdapter.
 * The back button finishes the screen, and onDestroy recycles the avatar bitmap and empties the
 * row list.
 */
package com.brasanor.alarmclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvirio.ui.ModificationInfoAdapter;
import com.data.UserInfo;
import com.util.BitmapLoader;
import com.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseFriendInfoActivity extends Activity implements
		View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private TextView rightButton;
	private RoundImageView avatarView;
	private ListView infoListView;

	private ModificationInfoAdapter adapter;
	/**
	 * Null when the Intent has no extras or carries a flag other than 111. initData and loadAvatar
	 * both check for this, and the screen then shows an empty list and no avatar.
	 */
	private UserInfo friend;
	List infoList;
	private Bitmap avatarBitmap;

	private int flagValue = -1;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		rightButton = (TextView) findViewById(R.id.tvHeaderRightButton);

		titleView.setText("资料");
		rightButton.setVisibility(View.GONE);

		avatarView = (RoundImageView) findViewById(R.id.rivPic);
		infoListView = (ListView) findViewById(R.id.lvInfoList);

		backButton.setOnClickListener(this);
	}

	private void initData() {
		friend = loadFriend();
		loadAvatar();
		infoList = new ArrayList();
		if (friend != null) {
			// keys and values are paired by index, so a new row must go at the same position in
			// both arrays. Each pair becomes a map with the entries "key" and "value", which is
			// what the adapter receives.
			String[] keys = { "座右铭", "名称", "性别", "年龄", "地址", "邮箱" };
			String[] values = { friend.getMotto(), friend.getName(),
					friend.getSex(), friend.getBirthday(),
					friend.getAddress(), friend.getEmail() };
			int n = keys.length;
			Map map;
			for (int i = 0; i < n; ++i) {
				map = new HashMap();
				map.put("key", keys[i]);
				map.put("value", values[i]);
				infoList.add(map);
			}
		}
		adapter = new ModificationInfoAdapter(
				getApplicationContext(), infoList);
		infoListView.setAdapter(adapter);
	}

	private UserInfo loadFriend() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			// A missing flag defaults to 111, so a caller that puts only the "data" extra still
			// gets its user shown.
			int flag = data.getInt("flag", 111);
			switch (flag) {
			case 111:
				return (UserInfo) data.getSerializable("data");
			}
		}
		return null;
	}

	public void loadAvatar() {
		if (friend != null) {
			String picPath = friend.getPicPath();
			// The avatar is read from <external cache>/friendCache/img/<picPath>. If that file is
			// missing or the decode returns null, the avatar view keeps whatever the layout gave
			// it.
			String path = getExternalCacheDir().getPath() + "/" + "friendCache"
					+ "/img/" + picPath;
			File imgFile = new File(path);
			if (imgFile.exists()) {
				avatarBitmap = BitmapLoader.loadBitmap(imgFile.getAbsolutePath());
				if (avatarBitmap != null)
					avatarView.setImageBitmap(avatarBitmap);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.modification_own_info_activity);
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is only created in loadAvatar, and it is recycled here once the activity no
		// longer draws it.
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		adapter = null;
		if (infoList != null && !infoList.isEmpty()) {
			infoList.clear();
			infoList = null;
		}
	}
}
