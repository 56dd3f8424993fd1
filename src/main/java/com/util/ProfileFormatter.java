/*
 * Formats profile and alarm-repeat data for display: weekday masks become labels or flags, a birth
 * date becomes an age text, and a content URI becomes a file path. The weekday methods share one
 * convention: a seven-character string of 0s and 1s, with index 0 for Monday through index 6 for
 * Sunday.
 */
package com.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfileFormatter {
	private static ProfileFormatter instance = null;

	private ProfileFormatter() {

	}

	/** 线程安全的单例 */
	public synchronized static ProfileFormatter getInstance() {
		if (instance == null) {
			instance = new ProfileFormatter();
		}
		return instance;
	}

	/***
	 * 传uri得到path
	 **/
	public static String getImagePath(Context ctx, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
		// Reads the MediaStore DATA column from the first row returned for the URI.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}
	public String getWeekdaysText(String weekDays) {
		StringBuffer sb = new StringBuffer();
		if (weekDays.equals("1111111"))
			sb.append("每天");
		else if (weekDays.equals("0000000"))
			sb.append("从不");
		else {
			char[] weekChars = weekDays.toCharArray();
			sb.delete(0, sb.length());
			// Days are appended in mask order with commas between them, e.g. "1010000" gives the
			// Monday and Wednesday labels.
			for (int i = 0; i < weekChars.length; ++i) {
				if (weekChars[i] == '0')
					continue;
				if (sb.length() != 0)
					sb.append(",");
				switch (i) {
				case 0:
					sb.append("周一");
					break;
				case 1:
					sb.append("周二");
					break;
				case 2:
					sb.append("周三");
					break;
				case 3:
					sb.append("周四");
					break;
				case 4:
					sb.append("周五");
					break;
				case 5:
					sb.append("周六");
					break;
				case 6:
					sb.append("周日");
					break;
				default:

					break;
				}
			}
		}
		return sb.toString();
	}
	public String buildProfileText(String sex,String birthDate,String address){
		sex=sex==null?"女":sex;
		address=address==null?"广东":address;
		String age=parseAge(birthDate);
		return sex+" "+age+" "+address;
		
	}
	public boolean isWeekdayEnabled(String weekDays,int day){
		boolean ret=false;
		char[] weekChars=weekDays.toCharArray();
		if(weekChars.length!=7){
			throw new IndexOutOfBoundsException();
		}
		int index;
		// Calendar numbers Sunday 1 and Monday 2, so Sunday maps to index 6 and Tuesday (3) maps
		// to 3 - 2 = 1.
		if(day==Calendar.SUNDAY)
			index=6;
		else
			index=day-Calendar.MONDAY;
		String str=String.valueOf(weekDays.charAt(index));
		// A non-digit character throws NumberFormatException; digits other than 1 count as
		// disabled.
		if(Integer.parseInt(str)==1)
			ret=true;
		return ret;
	}
	public String parseAge(String birthDate){
		String age=null;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			if(birthDate==null)
			{
				new NullPointerException();
			}
			Date d= sf.parse(birthDate);
			Calendar c=Calendar.getInstance();
			c.clear();
			c.setTime(d);
			int year=c.get(Calendar.YEAR);	
			// Zero-based month times 100 plus day orders dates within a year, e.g. month index 5
			// day 15 gives 515. If today's value is smaller, the birthday has not come yet and one
			// year is subtracted.
			int birthDay=c.get(Calendar.MONTH)*100+c.get(Calendar.DAY_OF_MONTH);
			c.clear();
			c.setTimeInMillis(System.currentTimeMillis());
			int nowYear=c.get(Calendar.YEAR);
			int nowDay=c.get(Calendar.MONTH)*100+c.get(Calendar.DAY_OF_MONTH);
			age=nowYear-year-(nowDay<birthDay?1:0)+"岁";
		} catch (Exception e) {
			// A null or unparsable date ends up here and yields a fixed default age.
			age="18岁";
			Log.v("LOG", "FriendActivity class paseAge method e"+e.getMessage());
		}
		return age;
		
	}

	
}
