/*
 * Keeps a poster configuration file, ShowPoster.json in app storage, and reads entries from it.
 * refreshPoster downloads fresh bytes from the poster URL unless the stored copy is under two days
 * old and still valid. getMainPoster reads the stored copy, validates it, and passes the object
 * under the requested key to parsePoster to build an AlarmItem. Both use the same file, so
 * getMainPoster returns null until a refresh has saved a valid copy.
 */
package com.socket;

import android.content.Context;
import android.util.Log;

import com.data.AlarmItem;
import com.data.ServerUrls;
import com.util.FileSaver;
import com.util.FileUtil;
import com.util.NetworkFetcher;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PosterLoader {

	public static AlarmItem getMainPoster(Context context, String key) {
		String posterData = null;
		File jsonFile = new File(context.getFilesDir(), "ShowPoster.json");
		if (jsonFile.exists()) {
			posterData = FileUtil.readTextFile(jsonFile);
			// The file counts as usable only if it has a top-level "head" object. A missing key is
			// checked separately: it falls into the catch and returns null.
			if (isValidPoster(posterData)) {
				JSONObject jsonobj = null;
				try {
					jsonobj = new JSONObject(posterData);
					jsonobj = jsonobj.getJSONObject(key);
					return parsePoster(jsonobj, key);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("LOG", "ShowPoster getMainPoster e: " + e.getMessage());
				}

			}
		}
		return null;

	}

	public static AlarmItem parsePoster(JSONObject json, String key) {
		AlarmItem mainPoster = null;
		boolean isShow = false;
		int type = -1;
		String picPath = null;
		String filePath = null;

		try {
			isShow = json.getBoolean("isShow");
			type = json.getInt("type");
			picPath = json.getString("picPath");
			filePath = json.getString("filePath");
			// The literal text "null" is treated like a missing path, so callers only need to test
			// for Java null.
			if (picPath == null || picPath.equals("null")) {

				picPath = null;
			}
			if (filePath == null || filePath.equals("null")) {
				filePath = null;
			}
			mainPoster = new AlarmItem(isShow, type, picPath, filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mainPoster;

	}

	public static void refreshPoster(Context context) {
		File file = new File(context.getFilesDir(), "ShowPoster.json");
		byte[] posterBytes;
		if (file.exists()) {
			long prev = file.lastModified();
			// Two days is 1000*60*60*24*2 = 172,800,000 ms, which still fits in an int; a valid
			// file younger than that skips the download.
			if (prev + (1000 * 60 * 60 * 24 * 2) > System.currentTimeMillis()) {
				String posterData = FileUtil.readTextFile(file);
				if (posterData != null && isValidPoster(posterData))
					return;
			}
		}
		posterBytes = fetchPosterBytes();
		if (posterBytes != null) {
			FileSaver.saveBytesToFile(posterBytes, file);
		}
	}

	public static boolean isValidPoster(String posterData) {
		try {
			new JSONObject(posterData).getJSONObject("head");
		} catch (JSONException e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}

	public static byte[] fetchPosterBytes() {
		byte[] posterBytes = null;
		try {
			posterBytes = NetworkFetcher.getInstance().fetch(ServerUrls.posterUrl, null);
		} catch (IOException e) {
			Log.v("LOG", "ShowPoster getHttpContent e: " + e.getMessage());
		}

		return posterBytes;
	}

}
