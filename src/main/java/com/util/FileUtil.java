/*
 * Reads files and assets: copying a bundled asset to a path, deserializing an object written by
 * FileSaver.writeObjectToFile, and reading a whole file as UTF-8 text. Each method returns null
 * when its I/O fails instead of throwing.
 */
package com.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * 文件读取辅助类
 */
public class FileUtil {

	
	/**
	 * 将Asset文件复制到指定路径
	 * @param context
	 * @param assetName
	 * @param destPath
	 * @return 写入的文件，失败时为null
	 */
	public static File copyAssetToFile(Context context, String assetName, String destPath)  {  
		File file = null;
		try {
			// The destination is opened before the asset, so a missing asset still leaves an empty
			// file at destPath while the method returns null.
			file = new File(destPath);
			FileOutputStream fos = new FileOutputStream(file);

			AssetManager am = context.getAssets();  
			BufferedInputStream bis = new BufferedInputStream(am.open(assetName, AssetManager.ACCESS_UNKNOWN));
			// The buffer uses the reported available bytes when above 2048, else 2048: 10000
			// available gives 10000 bytes, 500 gives 2048. The loop copies until read returns -1
			// whatever the size.
			int size = bis.available() > 2048 ? bis.available() : 2048;
			byte[] buffer = new byte[size];  
			int bytesRead;
			while (-1 != (bytesRead = bis.read(buffer))) {  
				fos.write(buffer, 0 , bytesRead);   
			}  
			fos.flush();
			fos.close();
			bis.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("LOG", "ReadFileUtil getAssetsFileAndSave e:" + e.getMessage());
		}
		return null;
	}  
	
	
	/**
	 * 从文件中读出对象
	 * @param path
	 * @return 读出的对象，失败时为null
	 */
	public static Object readObjectFromFile(String path) {
		Object result = null;
		File file = new File(path);
		
		try {
			FileInputStream fis = new FileInputStream(file);  
	        ObjectInputStream ois = new ObjectInputStream(fis);                
	        result =  ois.readObject();  
	        ois.close();  
	        fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 读取文本文件
	 * @param file
	 * @return 文件内容，失败时为null
	 */
	public static String readTextFile(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// All chunks are gathered before decoding, so a UTF-8 character split across two reads
			// still decodes correctly.
			int size = bis.available() > 2048 ? bis.available() : 2048;
			byte[] buffer = new byte[size];
			int bytesread = -1;
			while (-1 != (bytesread = bis.read(buffer))) {
				bos.write(buffer, 0, bytesread);
			}
			byte[] bytes = bos.toByteArray();
			bos.close();
			bis.close();
			return new String(bytes,0,bytes.length,"UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("LOG", "ReadFileUtil getAssetsFileAndSave e:" + e.getMessage());
		}
		return null;
	}
}
