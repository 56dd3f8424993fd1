package com.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 响应读取
 */
public class StreamReader {

	/**
	 * 从输入流读取响应数据
	 * 
	 * @param in
	 * @return 读取到的字符串
	 * @throws IOException
	 */
	public static String readHttpResponse(BufferedInputStream in)
			throws IOException {

		// The buffer is at least 2048 bytes, or available() when that is larger.
		int available = in.available();
		int size = available > 2048 ? available : 2048;
		byte[] buffer = new byte[size];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int bytesread = -1;

		while (-1 != (bytesread = in.read(buffer))) {
			bos.write(buffer, 0, bytesread);
			byte[] temp = bos.toByteArray();
			String e = new String(temp, 0, temp.length);
			// 已读到的数据中出现"\r\n"结束符时停止读取
			if (e.lastIndexOf("\r\n") > 4 && e.indexOf("\r\n") > 4) {
				System.out.println(" readend");
				break;
			}
		}
		byte[] bytes = bos.toByteArray();
		String e = new String(bytes, 0, bytes.length, "UTF-8");
		Log.v("LOG", "data len = " + e.length());
		return e;
	}
}
