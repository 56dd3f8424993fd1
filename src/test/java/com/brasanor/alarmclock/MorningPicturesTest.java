/*
 * Tests for the morning pictures screen, reached through the main screen's button. keepPhoto
 * writes a plain JPEG under files/picture and records it through ClockDao. The tests then check
 * the grid cells, the thumbnails that load later, the pager opened on the tapped photo, and the
 * MoveImageView's tap and pinch zoom, read from its image matrix. A screen with no photos shows
 * only a hint cell.
 */
package com.brasanor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.data.ClockDao;
import com.data.PictureItem;
import com.view.MoveImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MorningPicturesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** From the main screen's button to the morning pictures screen. */
	private MorningImageActivity openMorningPictures() {
		// Following the real button checks that it targets MorningImageActivity before that screen
		// is built from its intent.
		AlarmClockActivity main = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
		main.findViewById(R.id.btMorningImage).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MorningImageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MorningImageActivity.class, intent).setup().get();
	}

	private String keepPhoto(String name, int width, int height, long time, int friendId, String friend, String talk)
			throws IOException {
		File file = new File(app.getFilesDir(), "picture/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The image is blank; only its width and height matter, since later asserts tell the
			// photos apart by bitmap width.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// A friend id of -1 with a null name and talk makes the photo the user's own, and the grid
		// then hides the name field for it.
		new ClockDao(app).addPicture(new PictureItem(time, file.getPath(), friendId, friend, talk));
		return file.getPath();
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	private static MotionEvent touch(int action, long time, float... xy) {
		// xy holds one x,y pair per pointer, and pointer ids follow their index. An odd trailing
		// value is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, time, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		// Reads the horizontal scale of the image matrix, which is how the zoom checks compare
		// sizes.
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void gridOfKeptPhotosOpensPagerAtTappedPhotoAndZooms() throws IOException {
		String own = keepPhoto("own.jpg", 40, 30, new GregorianCalendar(2024, 2, 5, 6, 45).getTimeInMillis(), -1, null, null);
		keepPhoto("ann.jpg", 30, 40, new GregorianCalendar(2024, 2, 6, 7, 5).getTimeInMillis(), 42, "Annie", "Wake up!");

		MorningImageActivity activity = openMorningPictures();
		GridView grid = activity.findViewById(R.id.gvMorningPreview);
		// The later-taken friend photo is cell 0 and the own photo is cell 1. Dates show as
		// month-day hour:minute, with GregorianCalendar's zero-based month shown one higher.
		assertEquals(2, grid.getChildCount());
		View friendCell = grid.getChildAt(0);
		assertEquals("Annie:", text(friendCell, R.id.tvFriendName));
		assertEquals("Wake up!", text(friendCell, R.id.tvFriendTalk));
		assertEquals("03-06 07:05", text(friendCell, R.id.tvMorningDate));
		View ownCell = grid.getChildAt(1);
		assertEquals(View.GONE, ownCell.findViewById(R.id.tvFriendName).getVisibility());
		assertEquals("03-05 06:45", text(ownCell, R.id.tvMorningDate));
		// Thumbnails are decoded to half the grid width minus 10 and arrive after layout, so the
		// test waits for a bitmap of that width.
		int side = grid.getWidth() / 2 - 10;
		TestSupport.await("thumbnail", () -> {
			Drawable d = ((ImageView) grid.getChildAt(1).findViewById(R.id.ivPreview)).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == side;
		});

		grid.performItemClick(ownCell, 1, 1);
		Intent slide = shadowOf(activity).getNextStartedActivity();
		// The pager intent carries the tapped photo's path, and the pager opens at the same index.
		assertEquals(own, slide.getStringExtra("data"));
		SlideImageActivity slides = Robolectric.buildActivity(SlideImageActivity.class, slide).setup().get();
		ViewPager pager = slides.findViewById(R.id.vpSlidePage);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		MoveImageView shown = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page on screen is the child whose left edge equals the pager's scroll offset.
			// Width 40 proves it is the own photo.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = (MoveImageView) pager.getChildAt(i);
			}
		}
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		float fit = scale(shown);
		shown.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 100, 100));
		shown.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 100, 100));
		// A down and up 100 ms apart counts as a quick tap and scales by 1.5.
		assertEquals("a quick tap zooms in", fit * 1.5f, scale(shown), 0.01f);
		shown.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 100, 100));
		// A second finger goes down at index 1, 100 pixels from the first. Moving the two fingers
		// 200 apart doubles the scale: 1.5 × 2 = 3 times the fitted scale.
		shown.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1010, 100, 100, 200, 100));
		shown.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1020, 50, 100, 250, 100));
		assertEquals("spreading two fingers twice as far zooms twice", fit * 3f, scale(shown), 0.01f);
	}

	@Test
	public void noPhotosShowsHint() {
		MorningImageActivity activity = openMorningPictures();
		GridView grid = activity.findViewById(R.id.gvMorningPreview);
		// With no photos stored, the grid holds a single hint cell, and tapping it starts nothing.
		assertEquals(1, grid.getChildCount());
		assertEquals("当前还没有图片\r\n请添加闹钟并自拍", text(grid.getChildAt(0), R.id.tvContent));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
