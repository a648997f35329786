package com.velrara.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Hashtable;

@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Set by LocalPushPlugin.onWindowFocusChanged; while it is true, every broadcast is dropped,
	 * boot and unlock included.
	 */
	public static boolean mAppRunning = false;
	public static final String ACTION = Intent.ACTION_BOOT_COMPLETED;
	@Override
	public void onReceive(Context context, Intent intent) {
		if (mAppRunning == true)
			return;
		if (intent != null && context != null && intent.getAction() != null
				&& (intent.getAction().equals(ACTION) || intent.getAction().equals(Intent.ACTION_USER_PRESENT))) {
			// Re-register the saved alarms after boot or unlock
			Hashtable<String, TianMaNotification> notifications = new Hashtable<String, TianMaNotification>();
			LocalPushNotification.loadEx(context.getFilesDir(), notifications);
			LocalPushNotification.scheduleLocal4Reboot(context, notifications);
		} else {
			
			// getInt returns 0 when mode is missing, so only repeat alarms (mode 1) go through the
			// end-time check below.
			Bundle bundle = intent.getExtras();
			int mode = bundle.getInt("mode");
			if(mode==1) {
				int endYear = bundle.getInt("endYear");
				int endMonth = bundle.getInt("endMonth");
				int endDay = bundle.getInt("endDay");
				int endHour = bundle.getInt("endHour");
				int endMinute = bundle.getInt("endMinute");
				int endSecond = bundle.getInt("endSecond");
				// The end check applies only when all six end fields are set (date parts above 0,
				// time parts 0 or more); otherwise the repeat has no end and each firing is shown.
				if(endYear>0&&endMonth>0&&endDay>0
						&&endHour>=0&&endMinute>=0&&endSecond>=0) {
					long curTime = System.currentTimeMillis();
					long endTime = LocalPushNotification.getMills(endYear, endMonth, endDay, endHour, endMinute, endSecond);
					if(endTime < curTime) {
						return;
					}
				}
			}
			String message = bundle.getString("message");
			String desc = bundle.getString("desc");
			String entry = bundle.getString("entry");
			String pkgname = bundle.getString("package");
			String todokey = bundle.getString("todokey");
			// The lookup and launch below need all three of these keys; if any is missing, nothing
			// is shown.
			if (message == null || entry == null || todokey == null)
				return;
			// Only show notifications that were scheduled and saved by this app
			Hashtable<String, TianMaNotification> saved = new Hashtable<String, TianMaNotification>();
			LocalPushNotification.loadEx(context.getFilesDir(), saved);
			TianMaNotification info = saved.get(todokey);
			if (info == null || info.entry == null || !entry.equals(info.entry))
				return;
			// The saved record wins over the extras: its message replaces the extra when present,
			// and desc and package are always taken from the record.
			if (info.mMessage != null)
				message = info.mMessage;
			desc = info.mDesc;
			pkgname = info.pkg;
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent launchIntent = new Intent();
			launchIntent.setClassName(context, entry);
			// Tags the launch with the me_from extra so the started activity can tell it came
			// through this path.
			launchIntent.putExtra("me_from", "tuisong");

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					launchIntent, 0);

			int icon_id = 0;
			try {
				// getIdentifier returns 0 when the package has no drawable named ic_launcher,
				// which leaves icon_id at 0.
				icon_id = context.getResources().getIdentifier("ic_launcher",
						"drawable", pkgname);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Notification notification;
			// The post time in milliseconds, cast to int, is also the notification id, so a later
			// posting replaces an earlier one only if their ids collide.
			long nid = System.currentTimeMillis();
			boolean isOldVersion = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				isOldVersion = true;

			if (isOldVersion) {
				notification = new Notification(icon_id, message, nid);
				notification.setLatestEventInfo(context, message, desc, pendingIntent);
			} else {
				notification = new Notification();
				notification.icon = icon_id;
				notification.contentIntent = pendingIntent;
				try {
					RemoteViews contentView = new RemoteViews(
							context.getPackageName(),
							context.getResources().getIdentifier(
									"tianma_notification_layout", "layout",
									pkgname)
							);
					contentView.setTextViewText(context.getResources().getIdentifier(
							"tianma_notification_text", "id", pkgname),
							message + "\n" + desc);
					notification.contentView = contentView;
				} catch (Exception e) {
					// A missing layout or id sets notification to null, so it is skipped
					// rather than posted half-built.
					notification = null;
				}
			}

			if (notification != null) {
				// Lights and sound come from the device defaults, and auto-cancel removes the
				// notification once it is tapped.
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				nm.notify((int)nid, notification);
			}
		}
	}
}
