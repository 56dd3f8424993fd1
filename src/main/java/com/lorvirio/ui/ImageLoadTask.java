/*
 * Loads one chat image into a shared LruCache keyed by path, scaled to a square of the given size,
 * and sends its completion code to the handler once the cache holds it. A cache hit only sends the
 * code. Otherwise a regular file at path is decoded, and when none exists the image is downloaded
 * by file name from the server, saved to path and decoded from the downloaded bytes. Errors in
 * either branch are logged and dropped, and a non-200 response ends the task without a message.
 */
package com.lorvirio.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.data.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ImageLoadTask implements Runnable {
    // 加载本地图片，本地没有则从服务器加载
    final ChatAdapter owner;
    /**
     * Shared with the adapter that queued the task; unlike a soft-reference map, it holds bitmaps
     * strongly until the LruCache evicts them.
     */
    private LruCache cache;
    private Handler handler;
    private String path;
    private int size;

    public ImageLoadTask(ChatAdapter owner, LruCache cache, Handler handler,
                         String path, int size) {
        this.owner = owner;
        this.cache = cache;
        this.handler = handler;
        this.path = path;
        this.size = size;
    }

    @Override
    public void run() {
        if (cache.get(path) != null)
            handler.sendEmptyMessage(17);
        else {
            File imageFile = new File(path);
            // A directory at path is not decoded here but falls through to the download branch.
            if (imageFile.exists() && imageFile.isFile()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // Scaling stretches the image to a square whatever the source's aspect ratio.
                    Bitmap bmp = Bitmap.createScaledBitmap(bitmap, size, size, true); // 对位图缩放
                    cache.put(path, bmp);
                    if (bmp != bitmap) bitmap.recycle();
                    handler.sendEmptyMessage(17);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("LOG", "ChatMsgAdapter loadImage e" + e.getMessage());
                }
            } else {
                // 从服务器加载
                try {
                    // Only the file name goes to the server; the connect timeout is one second and
                    // the read timeout five seconds.
                    String imagePath = ServerUrls.getBaseUrl() + "/quailAlarm/image.php?img=" + imageFile.getName() + "&type=true";// 要请求的图片的地址
                    URL url = new URL(imagePath);
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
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
                        // Parent directories are created on first use so that the file write can
                        // succeed.
                        if (!saveFile.getParentFile().exists())
                            saveFile.getParentFile().mkdirs();
                        FileOutputStream fos = new FileOutputStream(saveFile);
                        fos.write(buf);
                        fos.flush();
                        fos.close();
                        //缓存到内存
                        Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, size, size, true); // 对位图缩放
                        cache.put(path, bmp);
                        if (bmp != bitmap) bitmap.recycle();
                        handler.sendEmptyMessage(17);
                    }
                } catch (Exception e) {
                    Log.v("LOG", "ChatMsgAdapter LoadThread request image e:" + e.getMessage());
                }
            }
        }
    }
}
