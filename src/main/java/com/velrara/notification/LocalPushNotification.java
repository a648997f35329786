package com.velrara.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class LocalPushNotification {
	/**
	 * Controls only the Log.i tracing in this class.
	 */
	public static boolean mDebug = false;
 public static final String notiFileName="local_notification.dat";
 private AlarmManager mAlarmManager;
 private Activity mMainActivity;
 Hashtable<String, TianMaNotification> mNotifications;
 
 public LocalPushNotification(Activity activity) {
  mNotifications = new Hashtable<String, TianMaNotification>();
  
  mMainActivity = activity;
  mAlarmManager = (AlarmManager)mMainActivity.getSystemService(Context.ALARM_SERVICE);
  // The map has to exist before load fills it from the saved file.
  load();
 }
 
 public void free() {
  // Writes the map once more; each schedule and cancel call already saves on its own.
  save();
 }
 
 public void scheduleLocal(int year, int month, int day, int hour, int minute, int second, String todokey, String message, String desc, String userdata, boolean skipExpire) { 
	 // Cancelling first drops any earlier alarm and record for the key, so scheduling the same key
	 // again replaces it rather than adding a second one.
	 cancelLocal(todokey);
	 
	 long trigger = getMills(year, month, day, hour, minute, second);
	 // With skipExpire set, a past time schedules nothing, although the key's old alarm has
	 // already been cancelled above.
	 if(skipExpire) {
		 if(trigger < System.currentTimeMillis()) { // time has expired
			 return;
		 }
	 }
	 
	 if (mDebug) {
		 Log.i("tianma_notification", 
			String.format("scheduleLocal:{triggertime: %d,todokey:%s,message:%s,desc:%s,userdata:%s",
			trigger, todokey, message, desc, userdata));
	 }
  
	 TianMaNotification notiinfo = new TianMaNotification();
	 notiinfo.mode = 0;
  // Seconds from now until the trigger, truncated; this is negative when the time has passed and
  // skipExpire is false.
  notiinfo.mInterval = (int) ((trigger - System.currentTimeMillis())/1000);
	 notiinfo.triggerTime =  trigger;
	 notiinfo.mTodoKey = todokey;
	 notiinfo.mMessage = message;
	 notiinfo.mDesc = desc;
	 notiinfo.mUserData = userdata;
  notiinfo.entry = mMainActivity.getClass().getName();
  notiinfo.pkg = mMainActivity.getPackageName();
	 
  try {
   Bundle bundle = new Bundle();
   bundle.putString("todokey", notiinfo.mTodoKey);
   bundle.putString("message", notiinfo.mMessage);
   bundle.putString("desc", notiinfo.mDesc);
   bundle.putString("userdata", notiinfo.mUserData);
   bundle.putString("entry", notiinfo.entry);
   bundle.putString("package", notiinfo.pkg);
   bundle.putInt("mode", notiinfo.mode);
   Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
   intent.putExtras(bundle);
   intent.addCategory(notiinfo.mTodoKey);
   PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; a time already past is
   // delivered at once.
   mAlarmManager.set(AlarmManager.RTC_WAKEUP, notiinfo.triggerTime, pendIntent);
    		  
   // The record is stored only after the alarm is set, so if anything above throws, no record of
   // the new alarm is kept.
   mNotifications.put(notiinfo.mTodoKey, notiinfo);
   save();
  } catch (Exception e) {
   e.printStackTrace();
  }
 }
 public void scheduleLocal(int interval, String todokey, String message, String desc, String userdata) { 
  cancelLocal(todokey);
  
  if (mDebug) {
	  Log.i("tianma_notification", 
			String.format("scheduleLocal:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s",
			interval, todokey, message, desc, userdata));
  }
  
  // A negative interval becomes 0 and fires at once; the interval is in seconds, e.g. 90 gives a
  // trigger 90000 ms from now.
  interval = Math.max(0, interval);
  
  TianMaNotification notiinfo = new TianMaNotification();
  notiinfo.mode = 0;
  notiinfo.triggerTime = System.currentTimeMillis() + interval*1000L;
  notiinfo.mInterval = interval;
  notiinfo.mTodoKey = todokey;
  notiinfo.mMessage = message;
  notiinfo.mDesc = desc;
  notiinfo.mUserData = userdata;
  notiinfo.entry = mMainActivity.getClass().getName();
  notiinfo.pkg = mMainActivity.getPackageName();
  
  try {
   Bundle bundle = new Bundle();
   bundle.putString("todokey", notiinfo.mTodoKey);
   bundle.putString("message", notiinfo.mMessage);
   bundle.putString("desc", notiinfo.mDesc);
   bundle.putString("userdata", notiinfo.mUserData);
   bundle.putString("entry", notiinfo.entry);
   bundle.putString("package", notiinfo.pkg);
   bundle.putInt("mode", notiinfo.mode);
   Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
   intent.putExtras(bundle);
   intent.addCategory(notiinfo.mTodoKey);
   PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   mAlarmManager.set(AlarmManager.RTC_WAKEUP, notiinfo.triggerTime, pendIntent);
    		  
   mNotifications.put(notiinfo.mTodoKey, notiinfo);
   save();
  } catch (Exception e) {
	  if (mDebug) {
		  Log.i("tianma_notification", "exception " + e.toString());
	  }
  }
 }
 
 public void scheduleLocalRepeat(int year, int month, int day, int hour, int minute, int second, int interval, 
		 int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond,
		 String todokey, String message, String desc, String userdata) { 
  cancelLocal(todokey);
  
  if (mDebug) {
	  Log.i("tianma_notification", 
			String.format("scheduleLocalRepeat:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s",
			interval, todokey, message, desc, userdata));
  }
  
  long curTime = System.currentTimeMillis();
  // An end time counts only when all six end fields are set, and a past end schedules nothing;
  // zero or negative parts leave the repeat open-ended.
  if(endYear > 0&&endMonth > 0&&endDay > 0
			&&endHour >= 0&&endMinute >= 0&&endSecond >= 0) {
		long endTime = getMills(endYear, endMonth, endDay, endHour, endMinute, endSecond);
		if(endTime < curTime) {
			return;
		}
  }
  
  if (mDebug) {
	  Log.i("tianma_notification", "scheduleLocalRepeat 111111111111111");
  }
  TianMaNotification notiinfo = new TianMaNotification();
  notiinfo.mode = 1;
  notiinfo.mInterval = interval;
  notiinfo.mTodoKey = todokey;
  notiinfo.mMessage = message;
  notiinfo.mDesc = desc;
  notiinfo.mUserData = userdata;
  notiinfo.entry = mMainActivity.getClass().getName();
  notiinfo.pkg = mMainActivity.getPackageName();
  // The start fields and end fields are kept in the record, and the end fields also travel in the
  // extras for AlarmReceiver's end check at each firing.
  notiinfo.triggerTime = getMills(year, month, day, hour, minute, second);
  notiinfo.year = year;
  notiinfo.month = month;
  notiinfo.day = day;
  notiinfo.hour = hour;
  notiinfo.minute = minute;
  notiinfo.second = second;
  notiinfo.endYear = endYear;
  notiinfo.endMonth = endMonth;
  notiinfo.endDay = endDay;
  notiinfo.endHour = endHour;
  notiinfo.endMinute = endMinute;
  notiinfo.endSecond = endSecond;
  
  try {
   Bundle bundle = new Bundle();
   bundle.putString("todokey", notiinfo.mTodoKey);
   bundle.putString("message", notiinfo.mMessage);
   bundle.putString("desc", notiinfo.mDesc);
   bundle.putString("userdata", notiinfo.mUserData);
   bundle.putString("entry", notiinfo.entry);
   bundle.putString("package", notiinfo.pkg);
   bundle.putInt("mode", notiinfo.mode);
   bundle.putInt("endYear", notiinfo.endYear);
   bundle.putInt("endMonth", notiinfo.endMonth);
   bundle.putInt("endDay", notiinfo.endDay);
   bundle.putInt("endHour", notiinfo.endHour);
   bundle.putInt("endMinute", notiinfo.endMinute);
   bundle.putInt("endSecond", notiinfo.endSecond);
   Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
   intent.putExtras(bundle);
   intent.addCategory(notiinfo.mTodoKey);
   PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   // Moves the start forward by whole intervals until it is no longer before now, e.g. a start 10
   // hours ago with interval 86400 becomes 14 hours from now; the advanced triggerTime is what
   // gets saved.
   while(notiinfo.triggerTime < curTime) {
	   notiinfo.triggerTime += interval*1000L;
   }
   
    // setRepeating takes its period in milliseconds, hence mInterval seconds times 1000.
    mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
   		  notiinfo.triggerTime, 
   		  notiinfo.mInterval*1000L, pendIntent);
    		  
   mNotifications.put(notiinfo.mTodoKey, notiinfo);
   save();
  } catch (Exception e) {
   e.printStackTrace();
   if (mDebug) {
	   Log.i("tianma_notification", "exception 22 " + e.toString());
   }
  }
 }
 
 /**
  * Rebuilds an intent that matches the scheduled one (same component and category; extras are
  * ignored in matching), so AlarmManager.cancel finds that alarm.
  */
 private void cancelNotification(String todokey) {
  try{
   Intent intent = new Intent(mMainActivity.getApplicationContext(), AlarmReceiver.class);
   intent.addCategory(todokey);
   PendingIntent pendIntent = PendingIntent.getBroadcast(mMainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
   mAlarmManager.cancel(pendIntent);
  } catch(Exception ee) {
   ee.printStackTrace();
  }
 }
 
 public void cancelLocal(String todokey) {
  
	 if (mDebug) {
		 Log.i("tianma_notification", 
			String.format("cancelLocal:{todokey:%s,", todokey));
	 }
  
   // Only keys present in the map are cancelled; an unknown key leaves both alarms and file
   // untouched.
   TianMaNotification info = mNotifications.get(todokey);
   if (info != null) {
    cancelNotification(todokey);
    mNotifications.remove(todokey);
    save();
   }
 }
 /**
  * Cancels every alarm and saves the emptied map, so a later load or reboot brings none back.
  */
 public void cancelAllLocals() {
  
  // Each stored key's alarm is cancelled before the map is emptied.
  Enumeration<TianMaNotification> enu = mNotifications.elements();
  if(enu != null) {
   while(enu.hasMoreElements()) {
    TianMaNotification info = enu.nextElement();
    cancelNotification(info.mTodoKey);
   }
  }
  mNotifications.clear();
  save();
 }
 
 /**
  * File layout: an int count, then that many records read by TianMaNotification.readFrom. Any
  * exception, including a missing file, is swallowed, so the map keeps whatever records were read
  * before it.
  */
 private void load() {
  DataInputStream dis = null;
  try {
   dis = new DataInputStream(new FileInputStream(new File(mMainActivity.getFilesDir(),notiFileName)));
   int size = dis.readInt();
   for(int i=0;i<size;++i) {
    TianMaNotification notiinfo = new TianMaNotification();
    
    notiinfo.readFrom(dis);
    mNotifications.put(notiinfo.mTodoKey, notiinfo);
   }
  } catch(Exception e) {
  } finally {
   if (dis != null){
    try {
     dis.close();
    }catch(Exception e) {
    }
   }
  }
 }
 private void save() {
  DataOutputStream dos = null;
  try {
   dos = new DataOutputStream(new FileOutputStream(new File(mMainActivity.getFilesDir(),notiFileName)));
   // Rewrites the file from the start with the count first, the layout load and loadEx expect;
   // write failures are ignored.
   dos.writeInt(mNotifications.size());
   Enumeration<TianMaNotification> enu = mNotifications.elements();
   if(enu != null) {
    while(enu.hasMoreElements()) {
     TianMaNotification info = enu.nextElement();
     info.writeTo(dos);
    }
   }
   dos.flush();
  } catch(Exception e) {
  } finally {
   if (dos != null){
    try {
     dos.close();
    }catch(Exception e) {
    }
   }
  }
 }
 /**
  * Reads the file the same way as load, but into a map the caller supplies, so AlarmReceiver can
  * use it with only a files directory and no instance.
  */
 public static void loadEx(File fileDirPath, Hashtable<String, TianMaNotification> noties) {
  DataInputStream dis = null;
  try {
   dis = new DataInputStream(new FileInputStream(new File(fileDirPath,notiFileName)));
   int size = dis.readInt();
   for(int i=0;i<size;++i) {
    TianMaNotification notiinfo = new TianMaNotification();
    
    notiinfo.readFrom(dis);
    noties.put(notiinfo.mTodoKey, notiinfo);
   }
  } catch(Exception e) {
  } finally {
   if (dis != null){
    try {
     dis.close();
    }catch(Exception e) {
    }
   }
  }
 } 
		
 /**
  * Re-arms every record in the map; the map is only read, and the file is not rewritten.
  */
 public static void scheduleLocal4Reboot(Context context,Hashtable<String, TianMaNotification> s_notifications) {
  AlarmManager	mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
  // reregister
  Enumeration<TianMaNotification> enu = s_notifications.elements();
  if(enu != null) {
   while(enu.hasMoreElements()) {
    TianMaNotification info = enu.nextElement();
    scheduleLocal4RebootInner(context, mAlarmManager, info);
   }
  }
 }
 
 private static void scheduleLocal4RebootInner(Context context, AlarmManager mAlarmManager, TianMaNotification notiinfo) {
	 // A one-shot (mode 0) alarm whose time has passed is dropped rather than fired late.
	 if (notiinfo.mode == 0 && System.currentTimeMillis() > notiinfo.triggerTime) {
		 if (mDebug) {
			 Log.i("tianma_notification", 
					String.format("scheduleLocal4RebootInner_skip:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s",
					notiinfo.mInterval, notiinfo.mTodoKey, notiinfo.mMessage, notiinfo.mDesc, notiinfo.mUserData));
		 }
		 return;
	 }
	 
	 // Repeat records whose end has passed are not re-armed; this uses the same all-six-fields
	 // rule as scheduleLocalRepeat.
	 if(notiinfo.mode == 1) { // repeat mode
		 if(notiinfo.endYear>0&&notiinfo.endMonth>0&&notiinfo.endDay>0
					&&notiinfo.endHour>=0&&notiinfo.endMinute>=0&&notiinfo.endSecond>=0) {
			 long curTime = System.currentTimeMillis();
			 long endTime = getMills(notiinfo.endYear, notiinfo.endMonth, notiinfo.endDay, notiinfo.endHour, notiinfo.endMinute, notiinfo.endSecond);
			 if(endTime < curTime) {
					return;
				}
		 }
	 }
 
	 if (mDebug) {
		 Log.i("tianma_notification", 
			String.format("scheduleLocal4RebootInner:{interval: %d,todokey:%s,message:%s,desc:%s,userdata:%s",
			notiinfo.mInterval, notiinfo.mTodoKey, notiinfo.mMessage, notiinfo.mDesc, notiinfo.mUserData));
	 }
 
	 try {
		 Bundle bundle = new Bundle();
		 bundle.putString("todokey", notiinfo.mTodoKey);
		 bundle.putString("message", notiinfo.mMessage);
		 bundle.putString("desc", notiinfo.mDesc);
		 bundle.putString("userdata", notiinfo.mUserData);
		 bundle.putString("entry", notiinfo.entry);
		 bundle.putString("package", notiinfo.pkg);
		 bundle.putInt("mode", notiinfo.mode);
		 bundle.putInt("endYear", notiinfo.endYear);
		 bundle.putInt("endMonth", notiinfo.endMonth);
		 bundle.putInt("endDay", notiinfo.endDay);
		 bundle.putInt("endHour", notiinfo.endHour);
		 bundle.putInt("endMinute", notiinfo.endMinute);
		 bundle.putInt("endSecond", notiinfo.endSecond);
		 Intent intent = new Intent(context, AlarmReceiver.class);
		 intent.putExtras(bundle);
		 // Uses the same intent shape and category as the original schedule, so the re-armed alarm
		 // replaces any existing alarm with that key.
		 intent.addCategory(notiinfo.mTodoKey);
		 PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		  	
     if (notiinfo.mode != 1) {
    	 mAlarmManager.set(AlarmManager.RTC_WAKEUP, notiinfo.triggerTime, pendIntent);
    	 
     } else {
    	 // The saved start is advanced in interval steps as in scheduleLocalRepeat, because
    	 // several periods may have gone by since it was saved.
    	 long curTime = System.currentTimeMillis();
    	 long trigger = notiinfo.triggerTime;
    	 while(trigger < curTime) {
    		 trigger += notiinfo.mInterval*1000L;
    	 }
    	 
    	 mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
    		 trigger, 
    		 notiinfo.mInterval*1000L, pendIntent);
     }
   } catch (Exception e) {
		 e.printStackTrace();
   }
  
 }
 /**
  * Starts from the current time and overwrites each field not passed as -1. month is 1-based, and
  * a year above 1900 is converted to Date's offset, e.g. 2015 becomes 115 and month 3 becomes
  * index 2. The current time's milliseconds carry over, and the result is in local wall-clock
  * time.
  */
 static public long getMills(int year,int month,int day,int hour,int min,int sec){
	    Date date = new Date() ;
	    // Day 1 first, so setting the year and month cannot roll over from a day the target month lacks.
	    if (-1 != day) {
	    	date.setDate(1);
	    }
	    if (-1 != year) {
	    	if (year > 1900)
	    		date.setYear(year - 1900);
	    	else
	    		date.setYear(year);
	    }
	    if (-1 != month) {
	    	date.setMonth(month-1);
	    }
	    if (-1 != day) {
	    	date.setDate(day);
	    }
	    if (-1 != hour) {
	    	date.setHours(hour);
	    }
	    if (-1 != min) {
	    	date.setMinutes(min);
	    }
	    if (-1 != sec) {
	    	date.setSeconds(sec);
	    }
	    return date.getTime() ;
	}
 
 /**
  * Steps trigger forward by interval as given, with no scaling, until it is no longer before now;
  * the trigger itself is in getMills milliseconds.
  */
 static public long getNextAvalibleTime(int year, int month, int day, int hour, int minute, int second, int interval) {
	 long trigger = getMills(year, month, day, hour, minute, second);
	 long curTime = System.currentTimeMillis();
	 
	 while(trigger < curTime) {
		 trigger += interval;
	 }
	 
	 return trigger;
 } 
 
}
