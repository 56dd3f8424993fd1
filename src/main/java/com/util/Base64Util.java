package com.util;

import android.util.Base64;

public class Base64Util {
	/**byte[] to base64 string
	 * return null if data is null*/
	public static String encodeBase64(byte[] data){
		return data==null?null:Base64.encodeToString(data, Base64.DEFAULT);
	}
	/**base64 string to byte[]
	 * return null if base64 is null or blank*/
	public static byte[] decodeBase64(String base64){
		return (base64==null||base64.trim().equals(""))?null:Base64.decode(base64, Base64.DEFAULT);
	}
}
