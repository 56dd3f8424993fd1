/*
 * Reads and writes the alarm, picture and chat tables that ClockDbHelper creates. Each method
 * opens a database through the helper, keeps it in the shared database field, runs its SQL and
 * then closes it. Rows are read by column position, so the reads depend on the CREATE TABLE column
 * order in ClockDbHelper. Errors raised inside the try blocks are logged and become a null result
 * or false instead of propagating.
 */
package com.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClockDao {
	/**
	 * Reassigned by every method before use; after a call it still refers to the database that
	 * call closed.
	 */
	ClockDbHelper dbHelper;
	SQLiteDatabase database;

	public ClockDao(Context context) {
		dbHelper = new ClockDbHelper(context);
	}

	/**
	 * Returns the first row whose hour and minute match, ignoring period; for 7 and 30 the query
	 * reads WHERE hour = 7 AND minute = 30. With no match, moveToFirst finds no row, reading
	 * column 1 throws, and the catch leaves alarm null.
	 */
	public AlarmData getAlarm(int hour, int minute) {
		AlarmData alarm = null;
		Cursor cursor = null;
		database = dbHelper.getReadableDatabase();
		try {
			Log.v("LOG", "DBADO " + "hour" + hour + "minute:" + minute);
			String sql = "SELECT * FROM clock_group WHERE hour = " + hour
					+ " AND minute = " + minute;
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				// Column 0 is _id; columns 1 to 4 are hour, minute, period and close, in the
				// table's declared order.
				int _hour = cursor.getInt(1);
				int _minute = cursor.getInt(2);
				String period = cursor.getString(3);
				// Any non-zero stored close value counts as true.
				boolean close = cursor.getInt(4) != 0;
				Log.v("LOG", "thour " + "tminute ");
				alarm = new AlarmData(_hour, _minute, period, close);
				cursor.close();
				database.close();
			}
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			database.close();
			Log.v("LOG", "DBADO class " + "getAlarm " + "method Error:"
					+ e.getMessage());
		}
		return alarm;
	}

	/**
	 * Returns every clock_group row in the order SQLite yields it: an empty list when the table is
	 * empty, or null when the query throws.
	 */
	public List listAlarms() {
		List alarmList = null;
		List<AlarmData> alarmArray = new ArrayList();
		database = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM clock_group", null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int hour = cursor.getInt(1);
					int minute = cursor.getInt(2);
					String period = cursor.getString(3);
					boolean close = cursor.getInt(4) != 0;
					AlarmData alarm = new AlarmData(hour, minute, period, close);
					alarmArray.add(alarm);
				}
				cursor.close();
				database.close();
				alarmList = alarmArray;
			}
		} catch (Exception e) {
			database.close();
			Log.v("LOG",
					"DBADO class " + "seleteDB " + "method Error:"
							+ e.getMessage());
		}
		return alarmList;
	}

	/**
	 * Matches on hour, minute and period together, so every row sharing those three values gets
	 * the same close flag. No matching row is not reported.
	 */
	public void setAlarmClosed(AlarmData alarm, boolean closed) {
		database = dbHelper.getReadableDatabase();
		try {
			Object[] args = { closed, alarm.getHour(), alarm.getMinute(), alarm.getPeriod() };
			database.execSQL(
					"UPDATE clock_group SET close = ? WHERE hour = ? AND minute = ? AND period = ?",
					args);
		} catch (Exception e) {
			Log.v("LOG",
					"DBADO class " + "closeAlarm " + "method error:"
							+ e.getMessage());
		} finally {
			database.close();
		}
	}

	/**
	 * Removes every row with the same hour, minute and period. It returns true unless execSQL
	 * throws, even when nothing matched. String.valueOf turns a null period into the text "null",
	 * which matches only rows storing that text.
	 */
	public boolean deleteAlarm(int hour, int minute, String period) {
		boolean result = true;
		database = dbHelper.getReadableDatabase();
		try {
			String[] args = new String[] { String.valueOf(hour),
					String.valueOf(minute), String.valueOf(period) };
			database.execSQL(
					"DELETE FROM clock_group WHERE hour = ? AND minute = ? AND period = ?",
					args);
		} catch (Exception e) {
			result = false;
			Log.v("LOG", "DBADO class deleteAlarm method error: "
					+ e.getMessage());
		} finally {
			database.close();
		}

		return result;
	}

	/**
	 * Appends a row, and AUTOINCREMENT assigns its _id. A row with the same hour, minute and
	 * period is not looked for, so two such rows are later updated or deleted together.
	 */
	public boolean addAlarm(AlarmData alarm) {
		boolean result = true;
		database = dbHelper.getReadableDatabase();
		try {
			Object[] args = { alarm.getHour(), alarm.getMinute(), alarm.getPeriod(), alarm.getClose() };
			database.execSQL(
					"INSERT INTO clock_group(hour,minute,period,close) VALUES(?,?,?,?)",
					args);
			database.close();
		} catch (Exception e) {
			Log.v("LOG", "DBADO class " + "addClock " + "method Error: "
					+ e.getMessage());
			database.close();
			result = false;
		}
		return result;
	}
	
	/**
	 * The last three args bind to the WHERE placeholders and select rows by oldAlarm's hour,
	 * minute and period. All matching rows get newAlarm's four values. The result is true even
	 * when no row matched.
	 */
	public boolean updateAlarm(AlarmData oldAlarm, AlarmData newAlarm) {
		boolean result = true;
		database = dbHelper.getReadableDatabase();
		Object args[] = { newAlarm.getHour(), newAlarm.getMinute(), newAlarm.getPeriod(),
				newAlarm.getClose(), oldAlarm.getHour(), oldAlarm.getMinute(), oldAlarm.getPeriod() };
		try {
			database.execSQL(
					"UPDATE  clock_group SET hour = ?, minute = ?,period = ?, close = ? WHERE hour = ? AND minute = ? AND period = ?",
					args);
			database.close();
			Log.v("LOG", "更新成功");
		} catch (Exception e) {
			database.close();
			Log.v("LOG", "DBADO class updateAlarm method error: "
					+ e.getMessage());
			result = false;
		}

		return result;
	}
	
	/**
	 * The item's id is not inserted; the table assigns _id, which listPictures reads back as
	 * column 0.
	 */
	public boolean addPicture(PictureItem pItem){
		boolean result = true;
		database = dbHelper.getReadableDatabase();
		Object args[] = {pItem.getTime(), pItem.getPath(), pItem.getFriendId(), pItem.getFriend(), pItem.getFriendTalk()};
		try {
			database.execSQL("INSERT INTO picture_group" +
					" (time, path," +
					"friend_id, friend, friend_talk)" +
					" VALUES(?,?,?,?,?)",
					args);
			database.close();
		} catch (Exception e) {
			database.close();
			Log.v("LOG", "DBADO class addPicture error: "+e.getMessage());
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Values follow the chat table's column order; the result is false only when execSQL throws.
	 */
	public boolean addMessage(ChatMessage msg){
		boolean result = true;
		database = dbHelper.getReadableDatabase();
		try {
			Object args[] = {msg.getFromId(), msg.getToId(), msg.getType(), msg.getMsg(), msg.getTime()};
			database.execSQL("INSERT INTO chat" +
					"(from_id,to_id, type,msg,time)" +
					" VALUES(?,?,?,?,?)",
					args);
			database.close();
		} catch (Exception e) {
			database.close();
			Log.v("LOG", "DBADO addMsgToDB e"+e.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns pictures newest first by _id, or null when anything in the try block throws.
	 */
	public List listPictures(){
		database = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = database.rawQuery("SELECT * FROM picture_group ORDER BY _id DESC", null);
			if (cursor == null) {
				new Throwable("游标为空");
			}
			int count = 0;
			ArrayList pictures = new ArrayList();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				long time = cursor.getLong(1);
				String path = cursor.getString(2);
				int friendId = cursor.getInt(3);
				String friend = cursor.getString(4);
				String friendTalk = cursor.getString(5);
				pictures.add(new PictureItem(id, time, path, friendId, friend, friendTalk));
				// only the newest entries are kept; older pictures are deleted from disk and table
				if (count > 30) {
					File file = new File(path);
					if (file.exists() && file.isFile()) {
						file.delete();
					}
					database.execSQL("DELETE FROM picture_group WHERE _id = ?",
							new String[] { String.valueOf(id) });
				}
				count++;
			}
			cursor.close();
			database.close();
			return pictures;
		} catch (Exception e) {
			Log.v("LOG", "DBADO class selectPic method error: "
					+ e.getMessage());
			database.close();
		}
		return null;		
	}
	
	/**
	 * Returns both directions of one conversation. For fromId 3 and toId 5 it yields rows sent
	 * from 3 to 5 and from 5 to 3, in SQLite's order because no ORDER BY is given. It returns null
	 * on failure.
	 */
	public List listMessages(int fromId, int toId){
		List msgList = null;
		Cursor cursor = null;
		database = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM chat WHERE (from_id = " + fromId
				+ " AND to_id = " + toId + ") OR(from_id = " + toId
				+ " AND to_id = " + fromId + ")";
		try {
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				List<ChatMessage> messageList = new ArrayList();
				while (cursor.moveToNext()) {
					int _fromId = cursor.getInt(1);
					int _toId = cursor.getInt(2);
					int type = cursor.getInt(3);
					String msg = cursor.getString(4);
					long time = cursor.getLong(5);
					// The constructor takes the text before the type, the reverse of their column
					// positions 4 and 3.
					ChatMessage chatMsg = new ChatMessage(_fromId, _toId, msg,
							type, time);
					messageList.add(chatMsg);
				}
				cursor.close();
				database.close();
				msgList = messageList;
			}
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			database.close();
			Log.v("LOG", "DBADO getMsg e: " + e.getMessage());
		}
		return msgList;		
	}
}
