/*
 * Writes data to files in three forms: appending a text line to a log in the app's external cache
 * directory, storing an object with Java serialization, and replacing a file's contents with raw
 * bytes. Each method prints and swallows its exceptions, so callers get no signal of failure.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/**
 * 文件存储辅助类
 */
public class FileSaver {
	
	/**
	 * 向log文件追加一行，调试用途
	 * @param context
	 * @param str
	 */
	public static void appendLog(Context context,String str) {
		// Missing parent directories are created before opening.
		File file = new File(context.getExternalCacheDir(),"log.txt");
		if(!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			// Append mode: each call adds the string in the platform default charset, then CRLF.
			fos = new FileOutputStream(file, true);
			fos.write(str.getBytes());
			fos.write("\r\n".getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null)
				try { fos.close(); } catch (Exception ce) { }
		}
	}
	
	public static void writeObjectToFile(Object obj, String path) {
        FileOutputStream outStream = null;
        try {
            // Opening without append truncates an existing file, so a later failure leaves it
            // empty or partly written. A non-serializable object makes writeObject throw.
            // FileUtil.readObjectFromFile reads this format back.
            outStream = new FileOutputStream(new File(path));
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outStream);
            objectOutputStream.writeObject(obj);  
            objectOutputStream.flush();  
            objectOutputStream.close();  
            outStream.close();
        } catch (Exception e) {  
        	Log.v("LOG", "SaveFileUtil writeObjectToFile e: " + e.getMessage());
            e.printStackTrace();  
            if (outStream != null)
                try { outStream.close(); } catch (Exception ce) { }
        }    	
	}
	
	public static void saveBytesToFile(byte[] bytes, File file) {
        FileOutputStream outStream = null;
        try {
            // The contents of file are replaced by bytes.
            outStream = new FileOutputStream(file);  
            outStream.write(bytes);  
            outStream.flush();  
            outStream.close();  
        } catch (Exception e) {  
        	Log.v("LOG", "SaveFileUtil saveBytesToFile e: " + e.getMessage());
            e.printStackTrace();  
            if (outStream != null)
                try { outStream.close(); } catch (Exception ce) { }
        }    	
	}
}
