/*
 * Converts between colon-separated durations and a count where the first field is worth 60 of the
 * second, and formats two parsed dates as a Japanese month/day time range with morning/afternoon
 * markers.
 */
package mcc.news.jp.utils;

import java.util.Date;
import java.util.GregorianCalendar;

public class StringUtils {

	/**
	 * 得到節目總時常
	 */
	public static int getDuration(String duration) {
		// "12:05" gives 12*60+5 = 725; fewer than two fields or non-digits throw.
		String[] spt = duration.split(":");
		int MaxPlayProcess = Integer.parseInt(spt[0]) * 60
				+ Integer.parseInt(spt[1]);
		return MaxPlayProcess;
	}

	public static String getDuration(int cruDuration) {
		// Inverse of the string overload: 725 gives "12:05".
		String duration = getTwoDigits(cruDuration / 60) + ":"
				+ getTwoDigits(cruDuration % 60);
		return duration;
	}
	/**
	 * 1月1日 午前10:00 ～ 午後23:00
	 */
    public static String getData(String date1,String date2){
    	// The deprecated Date(String) parser uses the default time zone.
    	Date d1= new Date(date1);
    	Date d2= new Date(date2);
    	
    	GregorianCalendar g1=new GregorianCalendar();
    	g1.setTime(d1);
    	
    	GregorianCalendar g2=new GregorianCalendar();
    	g2.setTime(d2);
    	
		// MONTH is zero-based, hence +1; the hour follows the marker unpadded in 24-hour form, so
		// 14:05 prints as 午後14:05.
		String d = getTwoDigits(g1.get(GregorianCalendar.MONTH)+1)+"月"
				+ getTwoDigits(g1.get(GregorianCalendar.DAY_OF_MONTH))+"日 "
				+ getTimeString(g1.get(GregorianCalendar.HOUR_OF_DAY))
				+  g1.get(GregorianCalendar.HOUR_OF_DAY)+":"
				+ getTwoDigits(g1.get(GregorianCalendar.MINUTE))
				+ "～"
				+ getTimeString(g2.get(GregorianCalendar.HOUR_OF_DAY))
				+  g2.get(GregorianCalendar.HOUR_OF_DAY)+":"
				+ getTwoDigits(g2.get(GregorianCalendar.MINUTE));
		return d;
    }
    
    
	private static String getTimeString(int hour) {
		// Hours 12 to 23 count as afternoon.
		return hour>11?"午後":"午前";
	}
	
	public static String getTwoDigits(int value){
		return value>9?value+"":"0"+value;
	}
}
