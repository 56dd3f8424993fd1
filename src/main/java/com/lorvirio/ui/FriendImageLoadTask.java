/*
 * Loads one friend's avatar off the UI thread into the adapter's bitmapCache, then posts the
 * refresh code to the adapter's handler. It tries three sources in order: a live soft reference
 * already in the cache, the image file at path, and a download from the server that is written to
 * path before decoding. Every bitmap it stores is scaled to width by height. Any failure is logged
 * and swallowed, and a non-200 response ends the task without a message, so the row keeps its
 * default picture.
 */
package com.lorvirio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.data.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

class FriendImageLoadTask implements Runnable {
    // 辅助加载头像图片的类
    final FriendListAdapter adapter;
    private int position;
    private String path;
    private int width;
    private int height;
    private Handler handler;

    public FriendImageLoadTask(FriendListAdapter adapter, int position, String path, int w,
                               int h, Handler handler) {
        this.adapter = adapter;
        this.position = position;
        this.path = path;
        this.width = w;
        this.height = h;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // A reference the collector has already cleared counts as a miss, so the image is read
            // again.
            if (adapter.bitmapCache.containsKey(path) && ((SoftReference) adapter.bitmapCache.get(path)).get() != null) {
                handler.sendEmptyMessage(2434);
            } else {
                File imageFile = new File(path);
                // 如果Imgcache文件夹里头像存在，则直接显示
                if (imageFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, true); // 对位图缩放
                    adapter.bitmapCache.put(path, new SoftReference(bmp));
                    if (bmp != bitmap) bitmap.recycle();// 释放位图，大小不变时缩放得到的就是原图
                    handler.sendEmptyMessage(2434);
                } else {
                    // 找不到本地缓存的头像，则从服务器下载
                    String imagePath = ServerUrls.getBaseUrl() + "/quailAlarm/image.php?img=" + imageFile.getName() + "&type=true";// 要请求的图片的地址
                    URL url = new URL(imagePath);
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
                    // Connecting gives up after one second and reading after five, either way
                    // throwing into the catch below.
                    con.setReadTimeout(5000);
                    con.setConnectTimeout(1000);
                    con.setRequestMethod("GET");
                    int code = con.getResponseCode();// 得到状态码
                    if (HttpURLConnection.HTTP_OK == code) {
                        InputStream in = con.getInputStream();// 拿到响应流
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(); // 定义内存缓冲区
                        byte[] buf = new byte[2048];// 定义临时缓冲区
                        int len = 0;
                        // 从流中取数据写入内存
                        while (-1 != (len = in.read(buf))) {
                            baos.write(buf, 0, len);
                        }
                        in.close();// 关闭输入流
                        con.disconnect();// 关闭连接
                        buf = baos.toByteArray();// 得到bitmap的字节数组
                        baos.close();
                        // 储存到本地文件
                        File saveFile = new File(path);
                        // The cache directory may not exist before the first download, so its
                        // parents are created before the write.
                        if (!saveFile.getParentFile().exists())
                            saveFile.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(saveFile);
                        fos.write(buf);
                        fos.flush();
                        fos.close();
                        // 缓存到内存
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0,
                                buf.length);
                        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, true); // 对位图缩放
                        adapter.bitmapCache.put(path, new SoftReference(bmp));
                        if (bmp != bitmap) bitmap.recycle();
                        // 发送更新ListView的消息
                        handler.sendEmptyMessage(2434);
                    }
                }
            }
        } catch (Exception e) {
            Log.v("LOG", " FriendAdapter loadclass  error:" + e.getMessage());
        }
    }
}
