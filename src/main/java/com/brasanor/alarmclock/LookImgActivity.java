/*
 * Shows one avatar image large: the file name from the "path" extra is joined to the
 * friendCache/img cache folder and handed to an ImageLoadThread, which runs on its own thread and
 * calls onImageLoaded with the bytes. onImageLoaded keeps the bytes in imageData and sends a
 * broadcast with flag 232323, and handleBroadcast decodes them and swaps the progress bar for the
 * image. onCreate registers the receiver before the load starts.
 */
package com.brasanor.alarmclock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.socket.ImageLoadListener;
import com.socket.ImageLoadThread;
import com.util.BitmapLoader;
import com.view.MoveImageView;

import java.lang.ref.SoftReference;

/**
 * 查看大头像Activity
 */
public class LookImgActivity extends BaseActivity  implements ImageLoadListener{

    private MoveImageView imageView;
    private ProgressBar progressBar;

    private ImageLoadThread imageLoader;
    private Thread loadThread;
    /**
     * Holds the decoded bitmap softly so onDestroy can recycle it if it is still reachable.
     */
    private SoftReference bitmapRef;//避免bitmap过大撑爆内存
    /**
     * Written from the loader thread in onImageLoaded and read in handleBroadcast.
     */
    byte[] imageData = null;//数据

    private void bindViews(){
        imageView = (MoveImageView) this.findViewById(R.id.mivMoveImage);
        progressBar = (ProgressBar) this.findViewById(R.id.pbLoadSchedule);

    }

    /**
     * 从上级获取文件路径
     */
    private void loadPathFromIntent(){
        Intent intent = this.getIntent();
        Bundle extras;
        if (intent != null){
            extras = intent.getExtras();
            if (extras != null){
                String picName = extras.getString("path",null);
                Log.v("LOG" ,String.valueOf(picName));
                // Without a path imageLoader stays null, and the thread started in startLoad has
                // no task and ends at once.
                if(picName != null){
                    String path = this.getExternalCacheDir().getPath()+"/"+"friendCache"+"/img/"+picName;
                    // 232323 is the flag the loader passes back, which handleBroadcast checks.
                    imageLoader = new ImageLoadThread(getApplicationContext(),path,232323);//建立一个imageLoader
                    imageLoader.setListener(this);//设置监听者接口
                }
            }
        }
    }

    public void startLoad(){
        try{
            loadThread = new Thread(imageLoader);
            loadThread.start();
        }catch (Exception e) {
            Log.v("LOG", "LookImgActivity initData e"+e.getMessage());
        }
    }

    @Override
    public void handleBroadcast(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null){
            int flag = extras.getInt("flag",-1);
            switch (flag){
                case 232323://设置图片
                    // The progress bar is hidden only when the bytes decode to a bitmap; otherwise
                    // it stays visible.
                    byte[] data = imageData;
                    if(data != null){
                        Bitmap bitmap = BitmapLoader.decodeBytes(data);
                        bitmapRef = new SoftReference(bitmap);//避免bitmap过大撑爆内存
                        Log.v("LOG","大小a "+data.length);
                        if (bitmap != null){
                            imageView.setImageBitmap(bitmap);
                            imageView.setVisibility(View.VISIBLE);//可以看见
                            progressBar.setVisibility(View.GONE);//不可见
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onImageLoaded(byte[] image, int flag, String path) {
        //设置图片
        this.imageData = image;
        //通过广播告诉UI线程
        Bundle bundle = new Bundle();
        // The flag and path go into the broadcast so handleBroadcast can react to this load.
        bundle.putInt("flag", flag);
        bundle.putString("path", path);
        Intent intent = new Intent("com.lorvirio.broadcastReceiver.action");
        intent.putExtras(bundle);// 将Bundle里面的数据封装到Intent中
        this.sendBroadcast(intent);// 将Intent通过广播发出
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.lookimg_activity);
        super.registerMessageReceiver();
        this.bindViews();
        this.loadPathFromIntent();
        this.startLoad();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        super.unregisterMessageReceiver();
        // The bitmap is recycled only if the soft reference has not been cleared and it is not
        // already recycled.
        if (bitmapRef != null && bitmapRef.get() != null){
            Bitmap bitmap = (Bitmap) bitmapRef.get();
            if (bitmap!=null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
        imageData = null;
    }

}
