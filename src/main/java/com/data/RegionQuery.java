/*
 * Looks up provinces and cities in a separate SQLite file at a path the caller gives. On first use
 * the file is filled from the app asset named by tableName. Each static method runs the same
 * steps: copy the asset if the file is missing, open the file, run one query, turn each row into a
 * HashMap of boxed values under short keys, then close the cursor and the database. A null result
 * means no usable file was there; an empty result means nothing matched.
 */
package com.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegionQuery {
	public static List findCities(Context context, int provinceId,
			String tableName, String dbPath) {
		List items = null;
		File file = new File(dbPath);
		// Only a missing file triggers the copy; a file already at dbPath is opened as it is.
		if (!file.exists()) {
			file = FileUtil.copyAssetToFile(context, tableName,
					file.getAbsolutePath());
		}
		// The null check covers a copy that produced no file. In that case, or when the path is
		// not a regular file, items stays null.
		if (file != null && file.isFile()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					file.getAbsoluteFile(), null);
			// The province id is bound as a string argument. Each map gets the keys id, name and
			// cityNum.
			Cursor cur = db.rawQuery("SELECT * FROM citys WHERE province_id = ?",
					new String[] { String.valueOf(provinceId) });
			items = new ArrayList();
			while (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex("_id"));
				String name = cur.getString(cur.getColumnIndex("name"));
				int cityNum = cur.getInt(cur.getColumnIndex("city_num"));
				HashMap item = new HashMap();
				item.put("id", id);
				item.put("name", name);
				item.put("cityNum", cityNum);
				items.add(item);
			}
			cur.close();
			db.close();
		}
		return items;
	}
	
	public static List findProvinces(Context context, String tableName,
			String dbPath) {
		List items = null;
		File file = new File(dbPath);
		if (!file.exists()) {
			file = FileUtil.copyAssetToFile(context, tableName,
					file.getAbsolutePath());
		}
		if (file != null && file.isFile()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					file.getAbsoluteFile(), null);
			// Reads every provinces row; each map carries only id and name.
			Cursor cur = db.query("provinces", null, null, null, null, null, null);
			items = new ArrayList();
			while (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex("_id"));
				String name = cur.getString(cur.getColumnIndex("name"));
				HashMap item = new HashMap();
				item.put("id", id);
				item.put("name", name);
				items.add(item);
			}
			cur.close();
			db.close();
		}
		return items;
	}
	
	public static HashMap findProvince(Context context, int provinceId,
			String tableName, String dbPath) {
		HashMap province = null;
		File file = new File(dbPath);
		if (!file.exists()) {
			file = FileUtil.copyAssetToFile(context, tableName,
					file.getAbsolutePath());
		}
		if (file != null && file.isFile()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					file.getAbsoluteFile(), null);
			Cursor cur = db.rawQuery("SELECT * FROM provinces WHERE _id = ?",
					new String[] { String.valueOf(provinceId) });
			// Created before the loop, so an unknown provinceId returns an empty map, not null. If
			// several rows match, later rows overwrite the earlier keys.
			province = new HashMap();
			while (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex("_id"));
				String name = cur.getString(cur.getColumnIndex("name"));
				province.put("id", id);
				province.put("name", name);
			}
			cur.close();
			db.close();
		}
		return province;
	}
	
	public static List findAllCities(Context context, String tableName,
			String dbPath) {
		List items = null;
		File file = new File(dbPath);
		if (!file.exists()) {
			file = FileUtil.copyAssetToFile(context, tableName,
					file.getAbsolutePath());
		}
		if (file != null && file.isFile()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
					file.getAbsoluteFile(), null);
			Cursor cur = db.rawQuery("SELECT * FROM citys", null);
			items = new ArrayList();
			while (cur.moveToNext()) {
				int id = cur.getInt(cur.getColumnIndex("_id"));
				String name = cur.getString(cur.getColumnIndex("name"));
				int cityNum = cur.getInt(cur.getColumnIndex("city_num"));
				// Unlike findCities, each map here also carries provinceId, read from the
				// province_id column.
				int provinceId = cur.getInt(cur.getColumnIndex("province_id"));
				HashMap item = new HashMap();
				item.put("id", id);
				item.put("name", name);
				item.put("cityNum", cityNum);
				item.put("provinceId", provinceId);
				items.add(item);
			}
			cur.close();
			db.close();
		}
		return items;
	}
}
