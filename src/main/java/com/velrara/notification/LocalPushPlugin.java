package com.velrara.notification;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Static entry point over a single LocalPushNotification; Init must run before any Set call or
 * _nation is null.
 */
public class LocalPushPlugin {
  
    private static final String monday = "2015-3-1";
    public static LocalPushNotification _nation=null;
    public static void Init(Activity act)
    {
    	_nation=new LocalPushNotification(act);
    }
    
    
    /**
     * Fires every 24 hours (86400 s) from a fixed past start date, so only the time of day matters
     * after catch-up.
     */
    public static void SetDailyPush(String key, String title, String content,int hour,int minute,int second,String overDate){
    	int durtime = 24 * 60 * 60;
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dd= bartDateFormat.parse(overDate);
			GregorianCalendar date = (GregorianCalendar)Calendar.getInstance();
			date.setTime(dd);
			// Calendar fields 1, 2, 5, 11, 12, 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
			// MINUTE, SECOND; MONTH is 0-based, hence +1.
			_nation.scheduleLocalRepeat(2015, 03, 16, hour, minute, second, durtime, date.get(1),date.get(2)+1,date.get(5),date.get(11),date.get(12),date.get(13), key, title, content, "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    /**
     * Weekly repeat of 604800 s; the start day is the fixed base date plus weekday days, e.g.
     * weekday 2 gives 2015-3-3, which sets the weekday after catch-up.
     */
    public static void SetWeakPush(String key, String title, String content,int weekday,int hour,int minute,int second ,String overDate){
		int durtime = 7 * 24 * 60 * 60;
		String[] temp =monday.split("-");
		int yea = Integer.parseInt(temp[0]);
		int mon = Integer.parseInt(temp[1]);
		int day= Integer.parseInt(temp[2])+weekday;
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dd= bartDateFormat.parse(overDate);
			GregorianCalendar date = (GregorianCalendar)Calendar.getInstance();
			date.setTime(dd);
			_nation.scheduleLocalRepeat(yea, mon, day, hour, minute, second, durtime, date.get(1),date.get(2)+1,date.get(5),date.get(11),date.get(12),date.get(13), key, title, content,"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
 }
    public static void SetCallUserBackPush(String key, String title, String content,int year,int month,int day,int hour,int minute,int second)
    {
    	// Passing true drops the push when the given time has already passed.
    	_nation.scheduleLocal(year, month, day, hour, minute, second, key, title, content, "", true);
    }
   public static void onWindowFocusChanged(Activity father,boolean hasFocus) {
	   
	   // Forwards the event to the activity itself before updating the receiver's flag.
	   father.onWindowFocusChanged(hasFocus);;
	   
	    if (hasFocus == true){
	     AlarmReceiver.mAppRunning = true;
	     
	    }
	    else
	     AlarmReceiver.mAppRunning = false;
	   }
   
}
