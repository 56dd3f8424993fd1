package com.brasanor.alarmclock;

import android.util.Log;

import com.data.Motto;
import com.util.FileSaver;
import com.util.JsonParser;
import com.util.NetworkFetcher;

// 格言下载线程
class MottoDownloadTask implements Runnable {
	public String url;
	public String savePath;
	
	public MottoDownloadTask(String url, String savePath){
		this.url = url;
		this.savePath = savePath;
	}
	
	/**
	 * Runs on the calling thread and decodes the body as UTF-8. A null motto leaves the file at
	 * savePath unchanged, and any failure, including a null response, is only logged.
	 */
	public void downloadMotto(){
		try {
			Log.v("LOG", url);
			byte[] response = NetworkFetcher.getInstance().fetch(url, null);
			Motto motto = JsonParser.parseMotto(new String(response, 0,
					response.length, "UTF-8"));

			// 非空, 写入文件
			if (motto != null) {	
				FileSaver.writeObjectToFile(motto, savePath);
			}
		} catch (Exception e) {
			Log.v("LOG",
					"WelecomeActivity DownLoadMottoThread 更新格言失败 e: "
							+ e.getMessage());
		}
	}
	
	@Override
	public void run() {
		downloadMotto();
	}
	
}
