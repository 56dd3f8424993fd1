/*
 * Creates clock.db at schema version 1 with three tables: alarms, saved pictures and chat
 * messages. ClockDao's reads by column index depend on the column order declared here.
 */
package com.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ClockDbHelper extends SQLiteOpenHelper {

	public ClockDbHelper(Context context) {
		// onUpgrade runs only when this version number is raised above the one stored in the file.
		super(context, "clock.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// IF NOT EXISTS makes a repeat call keep existing tables and their rows.
			db.execSQL("CREATE TABLE IF NOT EXISTS clock_group(" +
					"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
					" hour INTEGER,minute INTEGER, period char, close Boolean)");
			db
					.execSQL("CREATE TABLE IF NOT EXISTS picture_group"
							+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
							" time DATE,path char,friend_id INTEGER, friend char, friend_talk char)");
			db.execSQL("CREATE TABLE IF NOT EXISTS chat" +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " from_id INTEGER,to_id INTEGER,type INTEGER, msg TEXT, time DATE)");
		} catch (Exception e) {
			Log.v("LOG",
					"ABHelper " + "classs " + "onCreate " + "method error: "
							+ e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS clock.db");
		onCreate(db); // 然后在调用onCreate建表
	}

}
