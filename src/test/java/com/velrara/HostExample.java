/*
 * Drives the plug-in once as the game would: it sets a daily, a weekly and a one-shot push, fires
 * every scheduled alarm, and prints the notifications posted. It then clears the alarms and sends
 * a boot broadcast to show what gets re-registered. Last, it feeds GPU strings to the view's
 * renderer and prints what GpuView's getters return.
 */
package com.velrara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.velrara.notification.LocalPushPlugin;
import com.velrara.tool.GpuView;

import gldriver.GlDriverStandIn;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: does the game's part (and Android's) once, and prints what the plug-in did.
 * Run with `mvn -q test -Dtest=HostExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LocalPushPlugin.Init(activity);
		// Asks for 20:00:00 every day, with FAR as the end date string.
		LocalPushPlugin.SetDailyPush("daily", "Daily reward", "Come back for today's reward", 20, 0, 0, "2030-01-01 00:00:00");
		LocalPushPlugin.SetWeakPush("weekly", "Guild war", "The guild war starts at 19:30", 6, 19, 30, 0, "2030-01-01 00:00:00");
		// The date is year, month, day, hour, minute, second; the plug-in test reads month 5 as
		// May.
		LocalPushPlugin.SetCallUserBackPush("back", "We miss you", "Your heroes are waiting", 2030, 5, 1, 12, 0, 0);
		GpuView gpuView = new GpuView(activity);
		activity.setContentView(gpuView);

		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		System.out.println("Scheduled alarms:");
		printAlarms(alarms);
		// Sends each alarm's PendingIntent at once rather than waiting for its trigger time.
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			alarm.operation.send();
		// The broadcast runs on the main looper, so idling it is what lets the receiver post
		// before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Posted notifications:");
		for (Notification n : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications())
			System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));

		activity.getSystemService(AlarmManager.class).cancelAll(); // a reboot drops every alarm
		// Only a receiver acting on boot can put alarms back, since cancelAll left none.
		activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Alarms after boot:");
		printAlarms(alarms);

		// Calls the renderer's onSurfaceCreated with a GL10 whose glGetString returns these four
		// strings.
		GlDriverStandIn.createSurface(gpuView, "Mali-G78", "ARM", "OpenGL ES 3.2", "GL_OES_EGL_image GL_EXT_color_buffer_float");
		System.out.println("GPU: type=" + GpuView.getGpuType() + ", vender=" + GpuView.getGpuVender()
				+ ", version=" + GpuView.getGpuVersion() + ", extensions=" + GpuView.getGpuExtension());
	}

	private static void printAlarms(ShadowAlarmManager alarms) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss EEE");
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			System.out.println("  " + shadowOf(alarm.operation).getSavedIntent().getStringExtra("todokey")
					+ " at " + format.format(new Date(alarm.triggerAtTime)) + ", every " + alarm.interval / 1000 + " s");
	}
}
