package com.data;

public class ServerUrls {
	// 服务端网址
	public static String host = "203.0.113.10";
	//服务器主页网址
	public static final String indexUrl = getBaseUrl() + "/quailAlarm/index.php";
	//服务器图片生成地址
	public static final String posterUrl = getBaseUrl() + "/quailAlarm/showposter.php";
	//服务器每日一句
	public static final String mottoUrl = 
			getBaseUrl() + "/quailAlarm/motto.php";
	
	//服务器网址
	public static String getBaseUrl(){
		// The URL constants are built from this once, at class load. The host field is not used
		// for them.
		return "http://203.0.113.10";
	}
}
