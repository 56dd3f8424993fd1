package com.data;

public class ServerUrls {
	// 服务端网址，可由系统属性 alarm.server.host 指定（如 127.0.0.1 指向本机的 stub 服务器）
	public static String host = System.getProperty("alarm.server.host", "203.0.113.10");
	//服务器主页网址
	public static final String indexUrl = getBaseUrl() + "/quailAlarm/index.php";
	//服务器图片生成地址
	public static final String posterUrl = getBaseUrl() + "/quailAlarm/showposter.php";
	//服务器每日一句
	public static final String mottoUrl = 
			getBaseUrl() + "/quailAlarm/motto.php";
	
	//服务器网址
	public static String getBaseUrl(){
		// The URL constants are built from this once, at class load, from the host field.
		return "http://" + host;
	}
}
