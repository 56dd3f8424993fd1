/*
 * Sends account requests to the server's index URL and returns the raw reply text. checkEmail,
 * addUser and login each build a URL-encoded form body with a flag field that selects the action,
 * POST it, and read the whole response on HTTP 200. requestImage instead GETs the given URL and
 * returns the bytes. Each call opens and disconnects its own connection, so the singleton holds no
 * connection state. hasUserInfo only checks the locally saved UserInfo object.
 */
package com.socket;

import android.content.Context;
import android.util.Log;

import com.data.ServerUrls;
import com.data.UserInfo;
import com.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
	用户相关的网络操作
*/
public class UserApi {

	private UserApi()
	{
		
	}
	private static UserApi instance=null;
	/**
	 * 线程安全的单例
	 */
	public synchronized static UserApi getInstance()
	{
		if(instance == null)
		{
			instance = new UserApi();
		}
		return instance;
	}
	/**
	 * Returns true only when UserInfo.txt exists in app storage and the stored object has both a
	 * non-null email and a non-null password.
	 */
	public static boolean hasUserInfo(Context context)
	{
		String email=null;
		String password=null;
		File file = new File(context.getFilesDir(), "UserInfo.txt");
		if(file.exists())
		{
			UserInfo info = (UserInfo) FileUtil.readObjectFromFile(file.getAbsolutePath());
			email = info.getEmail();
			password = info.getPassword();
		}
		if(email!=null&&password!=null)
		{
			return true;
		}
		return false;
	}
	/**验证邮箱是否可用，是否已被注册
	*/
	public  String checkEmail(String email)
	{
		String str=null;
		HttpURLConnection conn=null;
		String path= ServerUrls.indexUrl;
		
		try
		{
			// 表单值须URL编码，否则其中的&、=、+等会改变或破坏请求参数
			String params = "&flag=hasUser&email="+URLEncoder.encode(email, "UTF-8");
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// Only a 5 second read timeout is set here; the connect timeout stays at the platform
			// default, unlike addUser and login.
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);	
			OutputStream out=conn.getOutputStream();
			out.write(params.getBytes());
			out.flush();
			out.close();
			if(conn.getResponseCode() == 200)
			{
					InputStream in = conn.getInputStream();
					byte[] data = new byte[1024];
					int length=0;
					// 回复可能分几次读到，全部收齐再转为字符串
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while(-1!=(length=in.read(data)))
					{
						bos.write(data,0,length);
					}
					// Decoded with the platform default charset, whereas addUser decodes its reply
					// as UTF-8.
					str = bos.toString();
					in.close();
			}
			else
			{
				// Non-200 replies and exceptions return fixed marker strings instead of null, so
				// callers must compare against these texts rather than test for null.
				str= "连接失败";
				Log.v("LOG", "连接失败");
			}
		} catch (Exception e) {
			Log.v("LOG", "NetUtil.class checkEmail error:"+e.getMessage());
			str= "error";
		} finally {
			if(conn != null) conn.disconnect();
		}
		return str;
	}
	/**添加用户操作 返回添加结果*/
	public  String addUser(String email,String password)
	{
		String content=null;
		HttpURLConnection conn=null;
		String path= ServerUrls.indexUrl;
		int len=-1;
		try
		{
			String params = "&flag=addUser&email="+URLEncoder.encode(email, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			OutputStream out=conn.getOutputStream();
			out.write(params.getBytes());
			out.flush();
			out.close();
			if(conn.getResponseCode() == 200)
			{
					InputStream in = conn.getInputStream();
					byte[] data = new byte[1024];
					String result=null;
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					while(-1!=(len=in.read(data)))
					{
						bos.write(data,0,len);
					}
					result= bos.toString("UTF-8");
					in.close();
					return result;
			}
		} catch (MalformedURLException e) {
				Log.v("LOG", "NetUtil class addUser 地址错误:"+e.getMessage());
		} catch (IOException e) {
				Log.v("LOG", "netUtil class addUser IO error"+e.getMessage());
		} finally {
			if(conn != null) conn.disconnect();
		}
		// content is never assigned, so a non-200 reply or a caught URL or IO error returns null.
		return content;
	}
	/**
	 * 登录操作，返回登录结果
	 */
	public String login(String account,String password)
	{
		String state=null;
		HttpURLConnection con=null;
		String path=ServerUrls.indexUrl;
		try
		{
			String params="&flag=login&account="+URLEncoder.encode(account, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8");
			URL url=new URL(path);
			con=(HttpURLConnection)url.openConnection();
			con.setRequestMethod("POST");
			con.setConnectTimeout(10000);
			con.setReadTimeout(5000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			OutputStream out=con.getOutputStream();
			out.write(params.getBytes());
			out.flush();
			out.close();
			if(con.getResponseCode()==200)
			{
				InputStream in=con.getInputStream();
				byte[] data=new byte[1024];
				int len;
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
				while(-1!=(len=in.read(data)))
				{
					bos.write(data,0,len);
				}
				state=bos.toString();
				in.close();
			}
			else
			{
				// Each failure path returns its own fixed text; the finally block still
				// disconnects before these returns take effect.
				return "连接错误";
			}
			
		}catch (MalformedURLException e) {
			Log.v("LOG", "NetUtil loginaccount e "+e.getMessage());
			return "登录错误";
		} catch (IOException e) {
			Log.v("LOG", "NetUtil loginaccount e "+e.getMessage());
			return "IO错误";
		}finally
		{
			con.disconnect();
		}
		return state;
	}
	/**
	 * Returns the whole response body, or null when the reply is not 200 or any exception is
	 * thrown.
	 */
	public byte[] requestImage(String url)
	{	
		byte[] data=null;
		HttpURLConnection conn=null;
		try {
			conn=(HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod("GET");
			if(conn.getResponseCode()==200)
			{
				InputStream in=conn.getInputStream();
				ByteArrayOutputStream bos=new ByteArrayOutputStream();
					byte[] buffer=new byte[2048];
					// available() is only an estimate of the bytes readable without blocking; when
					// it exceeds 2048 the buffer grows to that size, otherwise reads use 2 KB
					// chunks.
					if(in.available()>2048)
					{
						buffer=new byte[in.available()];
					}
					int len=-1;
					// 每隔一秒输出一次已下载的大小
					long timeNow = System.currentTimeMillis();
					while(-1!=(len=in.read(buffer)))
					{
						bos.write(buffer,0,len);
						// Progress is logged in whole KB at most about once per second, e.g. 5000
						// bytes read logs 4.
						if((timeNow+1000L)<System.currentTimeMillis())
						{
							timeNow = System.currentTimeMillis();
							Log.v("LOG", "NetUtil requestImage leng "+bos.size()/1024);
						}
					}
					in.close();
					conn.disconnect();
					data=bos.toByteArray();
					Log.v("LOG", "leng size "+data.length/1024);
					
					bos.close();	
			}
		} catch(Exception e){
			Log.v("LOG", "NetUtil.class checkEmail error:"+e.getMessage());
		}
		return data;
		
	}
}
