/*
 * Crops an image and uploads the crop. loadImage shows either the file named by the intent's
 * "path" or BitmapLoader's temporary bitmap in a MoveImageView set to clipping mode. Confirm asks
 * the view to crop, and the crop arrives at onBitmapReady, the callback registered with
 * setOnClippingListener. onBitmapReady compresses the crop, keeps the bytes and sends request 4422
 * on a new thread. The reply in handleBroadcast carries a file name; the kept bytes are written
 * under friendCache/img in the external cache only when that name stays inside the folder, and the
 * name is returned as the result.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.socket.MessageSender;
import com.socket.SocketConnector;
import com.util.BitmapLoader;
import com.view.BitmapCallback;
import com.view.DragMode;
import com.view.MoveImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class ShearImageActivity extends BaseActivity implements View.OnClickListener, BitmapCallback {

	/**
	 * 图片裁剪界面
	 */
	private MoveImageView moveImageView;
	/**
	 * 取消按钮
	 */
	private Button cancelButton;
	/**
	 * 确认按钮
	 */
	private Button confirmButton;
	/**
	 * 进度条
	 */
	private ProgressBar progressBar;
	
	/**
	 * Soft reference to the shown bitmap, so it can be reclaimed under memory pressure.
	 */
	private SoftReference bitmapRef;
	
	/**
	 * Holds the last compressed crop so handleBroadcast can write it to disk after the reply.
	 */
	byte[] imageBytes = null;

	/**
	 * 初始化控件
	 */
	private void initViews() {
		moveImageView = (MoveImageView) findViewById(R.id.mivMoveImage);
		moveImageView.setDragMode(DragMode.CLIPPING);		//设置DragMode 为裁剪模式

		progressBar = (ProgressBar) findViewById(R.id.pbLoadSchedule);

		cancelButton = (Button) findViewById(R.id.btCancel);
		confirmButton = (Button) findViewById(R.id.btConfirm);

		moveImageView.setOnClippingListener(this); // 监听图片裁剪

		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	private void loadImage() {
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle != null) {
			// Without a "path" the camera's picture that FriendActivity left in BitmapLoader is taken.
			String path = bundle.getString("path", null);
			// When there is neither a path nor a temporary bitmap, nothing is loaded, and the
			// image view and progress bar keep their layout state.
			if (path != null || BitmapLoader.getTempBitmap() != null) {
				Bitmap bitmap = path != null ? BitmapLoader.loadBitmap(path) : BitmapLoader.getTempBitmap();		//加载图片 (压缩)
				bitmapRef = new SoftReference(bitmap);
				if (bitmap != null) {
					moveImageView.setImageBitmap(bitmap);			//加载图片到
					moveImageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					Toast.makeText(this, "犯错了别打我可以吗！！！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	@Override
	public void handleBroadcast(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			int flag = bundle.getInt("flag", -1);
			switch(flag) {
			case 4422:
				String path = (String)bundle.getSerializable("data");
				String dir = getExternalCacheDir().getPath() + "/" + "friendCache" + "/img/";
				String savePath = dir + path;
				// A name such as "../x" resolves outside dir and is not written, but the result
				// with that name is still returned and the screen still closes.
				if (isInsideDir(new File(dir), new File(savePath))) {
					BitmapLoader.saveBytes(imageBytes, savePath);
				}
				Intent data = new Intent();
				Bundle extras = new Bundle();
				extras.putString("path", path);
				// The result sent back carries the saved image's name under "path".
				data.putExtras(extras);
				this.setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}

	private static boolean isInsideDir(File base, File target) {
		try {
			// The trailing separator keeps a sibling folder from matching. Base /c/img/ becomes
			// "/c/img/" after canonicalising and adding the separator, so /c/img/a.jpg passes and
			// /c/img2/a.jpg does not.
			String basePath = base.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so nothing is saved.
			return false;
		}
	}

	@Override
	public void onBitmapReady(Bitmap clippingBitmap) {
		if (clippingBitmap != null) {
			// A null crop or a null result from compression sends nothing and leaves imageBytes as
			// it was.
			byte[] bytes = BitmapLoader.compressToBytes(clippingBitmap);
			if (bytes != null) {
				imageBytes = bytes;
				MessageSender sender = new MessageSender(getApplicationContext(),
						SocketConnector.socket);
				// Code 4422 must match case 4422 in handleBroadcast, which finishes the screen.
				sender.setRequest(4422, bytes);
				new Thread(sender).start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btCancel:
			finish();
			break;
		case R.id.btConfirm:
			moveImageView.cropVisibleArea();
			// The progress bar is shown after the crop call and stays visible until
			// handleBroadcast finishes the screen.
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.shear_image_activity);
		super.registerMessageReceiver();
		initViews();
		loadImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		super.unregisterMessageReceiver();
	}

}
