/*
 * Static entry points that turn daily, weekly and one-off push requests into LocalPushNotification
 * calls, plus a focus hook that tells AlarmReceiver whether the app is in front. Init has to run
 * before any Set method, because they all use the shared _nation instance.
 */
package com.velrara.notification;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LocalPushPlugin {
  
    /**
     * Weekly pushes count weekday days on from this base date.
     */
    private static final String baseSunday = "2015-3-1";
    public static LocalPushNotification _nation=null;
    public static void Init(Activity act)
    {
    	_nation=new LocalPushNotification(act);
    }
    
    
    public static void SetDailyPush(String key, String title, String content,int hour,int minute,int second,String overDate){
    	// Repeat interval in seconds: 86400 is one day.
    	int interval = 24 * 60 * 60;
        // overDate must match this pattern; if parsing fails, the error is printed and nothing is
        // scheduled.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date overTime= dateFormat.parse(overDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(overTime);
			// Calendar's MONTH is 0-based, hence +1.
			_nation.scheduleLocalRepeat(2015, 03, 16, hour, minute, second, interval, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND), key, title, content, "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    public static void SetWeakPush(String key, String title, String content,int weekday,int hour,int minute,int second ,String overDate){
		int interval = 7 * 24 * 60 * 60;
		String[] baseParts =baseSunday.split("-");
		int year = Integer.parseInt(baseParts[0]);
		int month = Integer.parseInt(baseParts[1]);
		// A weekday of 0 keeps the base day; e.g. weekday 3 gives day 4 of the same month.
		int day= Integer.parseInt(baseParts[2])+weekday;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date overTime= dateFormat.parse(overDate);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(overTime);
			_nation.scheduleLocalRepeat(year, month, day, hour, minute, second, interval, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND), key, title, content,"");
		} catch (ParseException e) {
			e.printStackTrace();
		}
 }
    public static void SetCallUserBackPush(String key, String title, String content,int year,int month,int day,int hour,int minute,int second)
    {
    	// skipExpire is true, so a time that has already passed schedules nothing.
    	_nation.scheduleLocal(year, month, day, hour, minute, second, key, title, content, "", true);
    }
   public static void onWindowFocusChanged(Activity father,boolean hasFocus) {
	   
	   // The activity's own handler runs first, then the flag is set; while the app has focus,
	   // AlarmReceiver ignores every broadcast.
	   father.onWindowFocusChanged(hasFocus);
	   
	    if (hasFocus == true){
	     AlarmReceiver.mAppRunning = true;
	     
	    }
	    else
	     AlarmReceiver.mAppRunning = false;
	   }
   
}
