/*
 * Robolectric tests for editing the own profile, picking a city, taking or choosing a new profile
 * picture, and viewing it. Most tests log in through Accounts against the stub server first. They
 * read the saved user back from UserInfo.txt and, for uploads, compare with what the stub server
 * returns through StubServerTest.Peer. Screens are chained by taking the started intent, building
 * the child from it, and passing its result back with receiveResult. Gallery stands in for the
 * media store so an album pick resolves to a file the test wrote.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.data.UserInfo;
import com.socket.UserApi;
import com.util.BitmapLoader;
import com.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServerTest;

/** Jobs 22 (edit own profile), 23 (pick a city), 24 (new profile picture), 25 (look at a picture). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static UserInfo savedUser() {
		// The profile is kept as a serialized object in UserInfo.txt under the files directory;
		// tests read it back to see what a save wrote.
		return (UserInfo) FileUtil.readObjectFromFile(new File(app().getFilesDir(), "UserInfo.txt").getPath());
	}

	static View popupView() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	static TextView row(ListView list, int i, int id) {
		// Populating first makes sure the row's view exists before it is read by index.
		shadowOf(list).populateItems();
		return (TextView) list.getChildAt(i).findViewById(id);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Fails early if a click navigated to the wrong screen.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void editOwnProfileAndSave() throws Exception {
		ListView empty = Robolectric.buildActivity(ModificationUserInfoActivity.class).setup().get().findViewById(R.id.lvInfoList);
		// Without a saved profile, the editor still lists its rows but leaves the values empty.
		assertEquals("no saved profile: labels only", "", row(empty, 1, R.id.etValue).getText().toString());
		UserInfo me = Accounts.login("edit");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		friends.findViewById(R.id.tvOwnName).performClick();
		IntentForResult toEdit = shadowOf(friends).getNextStartedActivityForResult();
		ModificationUserInfoActivity edit = start(ModificationUserInfoActivity.class, toEdit.intent);
		ListView list = edit.findViewById(R.id.lvInfoList);
		// Rows are motto 0, name 1, sex 2, birthday 3, city 4 and email 5. The email is read-only
		// text filled from the logged-in account.
		assertEquals(me.getEmail(), row(list, 5, R.id.tvValue).getText().toString());
		((EditText) row(list, 0, R.id.etValue)).setText("早起的鸟儿 ");
		((EditText) row(list, 1, R.id.etValue)).setText("阿四");

		list.performItemClick(null, 2, 2);
		popupView().findViewById(R.id.btPopupGirl).performClick();
		list.performItemClick(null, 3, 3);
		((DatePicker) popupView().findViewById(R.id.dpDateSelect)).updateDate(1990, 4, 6);
		popupView().findViewById(R.id.btPopupConfirm).performClick();
		assertEquals("女", row(list, 2, R.id.tvValue).getText().toString());
		assertEquals("1990-5-6", row(list, 3, R.id.tvValue).getText().toString());

		list.performItemClick(null, 4, 4);
		IntentForResult toCity = shadowOf(edit).getNextStartedActivityForResult();
		// The city screen is started for result with request code 24342.
		assertEquals(24342, toCity.requestCode);
		SelectCitysActivity city = start(SelectCitysActivity.class, toCity.intent);
		((AutoCompleteTextView) city.findViewById(R.id.actvSearchBox)).setText("苏州");
		// Suggestions open in a list popup after typing, so the test waits until it shows exactly
		// one entry.
		TestSupport.await("suggestion", () -> shadowOf(app()).getLatestListPopupWindow() != null
				&& shadowOf(app()).getLatestListPopupWindow().isShowing()
				&& shadowOf(app()).getLatestListPopupWindow().getListView().getCount() == 1);
		shadowOf(app()).getLatestListPopupWindow().performItemClick(0);
		assertTrue(city.isFinishing());
		// The city screen's own result is passed back, filling row 4 with province and city.
		shadowOf(edit).receiveResult(toCity.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("江苏 苏州", row(list, 4, R.id.tvValue).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		popupView().findViewById(R.id.btPopupCopy).performClick();
		// The motto was typed with a trailing space, and the copied text has none.
		assertEquals("早起的鸟儿", app().getSystemService(ClipboardManager.class).getText().toString());

		edit.findViewById(R.id.tvHeaderRightButton).performClick();
		// Saving waits for the server's reply before finishing, so the test waits for that.
		TestSupport.await("save reply", edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		UserInfo saved = savedUser();
		assertEquals("阿四", saved.getName());
		assertEquals("早起的鸟儿", saved.getMotto());
		assertEquals("江苏 苏州", saved.getAddress());
		try (StubServerTest.Peer peer = new StubServerTest.Peer()) {
			// A head-15 request for the account returns the stored record as element 1 of the
			// reply array.
			JSONObject onServer = peer.ask(StubServerTest.head(15).put("account", me.getEmail()), null).getJSONObject(1);
			assertEquals("阿四", onServer.getString("name"));
			assertEquals("女", onServer.getString("sex"));
			assertEquals("1990-5-6", onServer.getString("birthday"));
		}
		shadowOf(friends).receiveResult(toEdit.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		shadowOf((ListView) friends.findViewById(R.id.mlvContent)).populateItems();
		// After the edit result is delivered, the friends screen shows the new name.
		assertEquals("阿四", ((TextView) friends.findViewById(R.id.tvOwnName)).getText().toString());

		// in landscape the rows overflow: scrolled down and flung back, each row keeps to its own item
		RuntimeEnvironment.setQualifiers("+land");
		friends.findViewById(R.id.tvOwnName).performClick();
		edit = start(ModificationUserInfoActivity.class, shadowOf(friends).getNextStartedActivityForResult().intent);
		list = edit.findViewById(R.id.lvInfoList);
		while (list.getLastVisiblePosition() < 5)
			list.scrollListBy(20);
		while (list.getFirstVisiblePosition() > 0)
			list.scrollListBy(-list.getHeight());
		((EditText) list.getChildAt(1).findViewById(R.id.etValue)).setText("阿五");
		// getValue reads the editor's stored values, so typing into a recycled row must change
		// only item 1.
		assertEquals("早起的鸟儿", edit.getValue(0));
		assertEquals("阿五", edit.getValue(1));
	}

	@Test
	public void pickProvinceThenCity() {
		SelectCitysActivity city = Robolectric.buildActivity(SelectCitysActivity.class).setup().get();
		ListView list = city.findViewById(R.id.lvCitysList);
		// The first level lists 5 provinces. Picking position 2 switches the same list to that
		// province's 4 cities.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("江苏", row(list, 2, R.id.tvCitysName).getText().toString());
		list.performItemClick(null, 2, 2);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("南京", row(list, 0, R.id.tvCitysName).getText().toString());
		list.performItemClick(null, 2, 2);
		assertTrue(city.isFinishing());
		// Picking a city finishes with the province and city joined by a space, plus a numeric
		// city code.
		assertEquals("江苏 苏州", shadowOf(city).getResultIntent().getStringExtra("city"));
		assertEquals(101190401, shadowOf(city).getResultIntent().getIntExtra("cityNum", -1));

		SelectCitysActivity back = Robolectric.buildActivity(SelectCitysActivity.class).setup().get();
		back.findViewById(R.id.ivBack).performClick();
		assertTrue(back.isFinishing());
		// Going back without a pick gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	static int centre(ImageView view) {
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static boolean near(int c, int want) {
		// The sum of the red, green and blue differences must stay under 40, which allows small
		// color shifts from JPEG compression.
		return Math.abs(Color.red(c) - Color.red(want)) + Math.abs(Color.green(c) - Color.green(want))
				+ Math.abs(Color.blue(c) - Color.blue(want)) < 40;
	}

	@Test
	public void newPictureFromCameraIsCroppedUploadedAndShown() throws Exception {
		Accounts.login("pic");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		friends.findViewById(R.id.rivOwnPic).performClick();
		popupView().findViewById(R.id.btPopupPicPhotograph).performClick();
		IntentForResult camera = shadowOf(friends).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// The camera's answer carries the photo as a bitmap in the "data" extra.
		shadowOf(friends).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		IntentForResult toShear = shadowOf(friends).getNextStartedActivityForResult();
		// No path is passed to the crop screen in the camera case, and no progress bar is shown.
		assertNull(toShear.intent.getStringExtra("path"));
		ShearImageActivity shear = start(ShearImageActivity.class, toShear.intent);
		assertEquals(View.GONE, shear.findViewById(R.id.pbLoadSchedule).getVisibility());
		shear.findViewById(R.id.btConfirm).performClick();
		TestSupport.await("upload reply", shear::isFinishing);
		// The upload stores the server's picture name in the saved user, and the crop screen
		// returns the same name.
		String name = savedUser().getPicPath();
		assertEquals(name, shadowOf(shear).getResultIntent().getStringExtra("path"));
		File kept = new File(app().getExternalCacheDir(), "friendCache/img/" + name);
		assertTrue(kept.isFile());
		// The cached file and the bytes the server serves for that name must be identical.
		assertArrayEquals(Files.readAllBytes(kept.toPath()), UserApi.getInstance()
				.requestImage("http://127.0.0.1/quailAlarm/image.php?img=" + name + "&type=true"));

		shadowOf(friends).receiveResult(toShear.intent, Activity.RESULT_OK, shadowOf(shear).getResultIntent());
		// The friends list refreshes the own picture asynchronously, so each poll repopulates the
		// list before checking the red centre.
		TestSupport.await("own picture shown", () -> {
			shadowOf((ListView) friends.findViewById(R.id.mlvContent)).populateItems();
			ImageView own = friends.findViewById(R.id.rivOwnPic);
			return own.getDrawable() instanceof BitmapDrawable && near(centre(own), Color.RED);
		});
	}

	/** The gallery as MediaStore answers it: every picture is the test's file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the file before Robolectric creates the provider; it stays
		 * set for later tests in the same class loader.
		 */
		static String file;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Any query gets one row whose DATA column is the test's file, whatever the uri.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void albumPictureOpensCropScaledDown() throws Exception {
		Accounts.login("album");
		Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
		Gallery.file = new File(app().getCacheDir(), "big.jpg").getPath();
		Files.write(Paths.get(Gallery.file), BitmapLoader.compressToBytes(big));
		Robolectric.setupContentProvider(Gallery.class, "media");
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		friends.findViewById(R.id.rivOwnPic).performClick();
		popupView().findViewById(R.id.btPopupPhotoAlbum).performClick();
		IntentForResult album = shadowOf(friends).getNextStartedActivityForResult();
		// The album is started for result with request code 1001. The picked uri resolves through
		// Gallery to the file path sent to the crop screen.
		assertEquals(1001, album.requestCode);
		shadowOf(friends).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent toShear = shadowOf(friends).getNextStartedActivityForResult().intent;
		assertEquals(Gallery.file, toShear.getStringExtra("path"));
		ShearImageActivity shear = start(ShearImageActivity.class, toShear);
		// Dividing 3000×2000 by 2 gives 1500×1000, still over 1024; dividing by 4 gives 750×500.
		Bitmap shown = ((BitmapDrawable) ((ImageView) shear.findViewById(R.id.mivMoveImage)).getDrawable()).getBitmap();
		assertEquals(750, shown.getWidth()); // sampled down until no side is over 1024
		assertEquals(500, shown.getHeight());
	}

	@Test
	public void lookAtPictureFromCacheThenDownloaded() throws Exception {
		Accounts.login("look");
		Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Accounts.send with 4422 uploads the picture, after which the saved user names it.
		Accounts.send(4422, BitmapLoader.compressToBytes(picture));
		String name = savedUser().getPicPath();
		File cached = new File(app().getExternalCacheDir(), "friendCache/img/" + name);
		FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
		// Opening the friends screen downloads the picture into the cache; a flag-12 broadcast
		// marks the refresh.
		TestSupport.await("friends refreshed", () -> cached.isFile() && shadowOf(app()).getBroadcastIntents()
				.stream().anyMatch(i -> i.getIntExtra("flag", -1) == 12));
		picture.eraseColor(Color.BLUE);
		Files.write(cached.toPath(), BitmapLoader.compressToBytes(picture));
		// Overwriting the cache with blue and seeing blue shows that the viewer reads the cache
		// first.
		assertTrue(near(centre(look(friends)), Color.BLUE)); // from the cache
		assertTrue(cached.delete());
		ImageView shown = look(friends);
		// With the cache file deleted, the picture is fetched from the server (red) and written
		// back to the cache.
		assertTrue(near(centre(shown), Color.RED)); // downloaded from image.php
		assertTrue(cached.isFile());
		// set after the first layout, the square picture is shorter than the screen: dragged up, it stays centred
		float[] before = new float[9], after = new float[9];
		shown.getImageMatrix().getValues(before);
		long t = SystemClock.uptimeMillis();
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, 150, 0));
		shown.getImageMatrix().getValues(after);
		// A 50-pixel drag up must leave the vertical offset unchanged to within half a pixel.
		assertEquals(before[Matrix.MTRANS_Y], after[Matrix.MTRANS_Y], 0.5f);
	}

	static ImageView look(FriendActivity friends) {
		friends.findViewById(R.id.rivOwnPic).performClick();
		popupView().findViewById(R.id.btPopupLookBigPic).performClick();
		LookImgActivity look = start(LookImgActivity.class, shadowOf(friends).getNextStartedActivity());
		ImageView shown = look.findViewById(R.id.mivMoveImage);
		// The viewer loads asynchronously, so the test waits until the image is visible; the
		// progress bar must then be gone.
		TestSupport.await("picture", () -> shown.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, look.findViewById(R.id.pbLoadSchedule).getVisibility());
		return shown;
	}
}
