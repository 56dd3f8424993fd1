/*
 * Reads one CRLF-terminated response from a stream and decodes it as UTF-8, terminator included.
 */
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

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int b = -1;
		int last = -1;

		// 逐字节读取，读到"\r\n"结束符时停止，其后的字节留在流中，属于下一条消息
		while (-1 != (b = in.read())) {
			bos.write(b);
			// A CRLF ends the read only once more than six bytes are buffered: "ok\r\n" is four
			// bytes, so reading continues to the next CRLF or end of stream.
			if (last == '\r' && b == '\n' && bos.size() > 6) {
				System.out.println(" readend");
				break;
			}
			last = b;
		}
		byte[] bytes = bos.toByteArray();
		String response = new String(bytes, 0, bytes.length, "UTF-8");
		Log.v("LOG", "data len = " + response.length());
		return response;
	}
}
