/*
 * Provides the bytes of the image that belongs to a local path, on whatever thread runs it. When
 * the path already holds a decodable image, the file is read whole and handed to the listener with
 * the path. Otherwise the file name is requested from the server, the download is written to that
 * path for next time, and the listener receives it with the request URL. The listener must be set
 * before run, since results with no listener are dropped.
 */
package com.socket;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.data.ServerUrls;
import com.util.BitmapLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 加载图片线程
 */
public class ImageLoadThread implements Runnable {
    private Context context;
    /**
     * Passed back unchanged as the listener's flag, so the caller can match a reply to its
     * request.
     */
    private int requestId;
    private String path;
    private ImageLoadListener listener;

    public ImageLoadThread() {
    }

    public ImageLoadThread(Context context, String path, int requestId) {
        this.context = context;
        this.path = path;
        this.requestId = requestId;
    }

    private void notifyListener(byte[] data, int flag, String path) {
        if (listener != null) {
            listener.onImageLoaded(data, flag, path);
        }
    }

    /**
     * Only the image header is decoded, so the check is cheap; a file that exists but cannot be
     * decoded gives an outWidth of zero or less and is treated as absent, which leads to a
     * download into the same path.
     */
    private boolean isImageFile(String path) {
        boolean isImage = false;
        if (path != null) {
            File file = new File(path);
            if (file.exists() && !file.isDirectory()) {
                try {
                    BitmapFactory.Options options = BitmapLoader.decodeBounds(path);
                    isImage = options.outWidth > 0;
                } catch (Exception e) {
                    Log.v("LOG", "LoadImageThread judgeImagePath e:" + e.getMessage());
                }
            }
        }

        return isImage;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    /**
     * 保存图片到本地
     */
    public void saveImage(byte[] data, String path) {
        File file = new File(path);
        // Missing parent directories are created so the first download into a new folder can be
        // written.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.v("LOG", "LoadImageThread saveImage e:" + e.getMessage());
            try {
                if (fos != null) fos.close();
            } catch (Exception e1) {
            }
        }

    }

    @Override
    public void run() {

        // 如果存在判断该地址是不是图片资源
        // 读取文件进行回调
        if (isImageFile(path)) {
            try {
                File file = new File(path);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized to the whole file, so the loop usually ends after one full
                // read and the closing read that returns -1.
                byte[] data = new byte[(int)file.length()];
                int len;
                while (-1 != (len = fis.read(data))) {
                    baos.write(data, 0, len);
                }
                fis.close();
                // 转为byte数组
                byte[] buff = baos.toByteArray();
                baos.close();
                notifyListener(buff, requestId, path);
            } catch (Exception e) {
                Log.v("LOG", "LoadImageThread run e:" + e.getMessage());
            }
        } else {
            String url = ServerUrls.getBaseUrl() + "/quailAlarm/image.php?img=" + new File(path).getName() + "&type=false";
            // 发送网络申请
            byte[] data = UserApi.getInstance().requestImage(url);
            // A failed request yields null; then nothing is saved and the listener is never
            // called, so callers get no reply instead of an error.
            if (data != null) {
                // 保存文件
                saveImage(data, path);
                // 通知当前回调
                notifyListener(data, requestId, url);
            }
        }

    }

}
