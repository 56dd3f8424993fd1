/*
 * Converts yyyy-MM-dd text to epoch milliseconds at local midnight in the default time zone,
 * returning 0 when parsing fails.
 */
package com.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	/**yyyy-MM-dd 格式转换 long*/
	public static long parseDateToMillis(String birthDay)
	{
		long millis=0;
		SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date d=sf.parse(birthDay);
			millis=d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}
	
}
