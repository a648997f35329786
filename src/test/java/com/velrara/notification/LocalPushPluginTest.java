package com.velrara.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.velrara.MUTools.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

/** The plug-in's jobs through LocalPushPlugin, the AlarmManager and the manifest's AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushPluginTest {
	/**
	 * An end date far enough ahead that it never stops a repeat during a test.
	 */
	private static final String FAR = "2030-01-01 00:00:00";
	private Activity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		LocalPushPlugin.Init(activity);
	}

	@After
	public void tearDown() {
		// The flag is static, so it is reset here to keep one test's value from carrying into the
		// next.
		AlarmReceiver.mAppRunning = false;
	}

	private ScheduledAlarm onlyAlarm() {
		// Fails the test unless exactly one alarm is scheduled.
		assertEquals(1, alarms.getScheduledAlarms().size());
		return alarms.getScheduledAlarms().get(0);
	}

	private List<String> alarmKeys() {
		List<String> keys = new ArrayList<String>();
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
			keys.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("todokey"));
		return keys;
	}

	private List<Notification> fire(PendingIntent operation) throws Exception {
		operation.send();
		// Delivery runs on the main looper, so the notification list is only filled after idle.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	private void broadcast(String action) {
		activity.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A reboot drops every alarm and PendingIntent.
	private void reboot() {
		// Clearing the saved pending intents means the alarms after the boot broadcast must be
		// built anew.
		ShadowPendingIntent.reset();
		activity.getSystemService(AlarmManager.class).cancelAll();
		broadcast(Intent.ACTION_BOOT_COMPLETED);
	}

	// getMills keeps the current millisecond, so a trigger lies up to a second after the whole second.
	private static void assertAtSecond(long expected, long trigger) {
		// Example: expected 09:00:00.000 accepts triggers from 09:00:00.000 through 09:00:00.999.
		assertTrue(new Date(trigger) + " vs " + new Date(expected), trigger >= expected && trigger < expected + 1000);
	}

	@Test
	public void dailyPushRepeatsAtNextTimeOfDay() {
		Calendar at = Calendar.getInstance();
		// Moving an hour back makes today's time already past, so the next firing is expected
		// tomorrow.
		at.add(Calendar.HOUR_OF_DAY, -1); // already past today
		at.set(Calendar.MILLISECOND, 0);
		LocalPushPlugin.SetDailyPush("d1", "title", "text", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND), FAR);
		at.add(Calendar.DAY_OF_MONTH, 1);
		ScheduledAlarm alarm = onlyAlarm();
		assertAtSecond(at.getTimeInMillis(), alarm.triggerAtTime);
		// 86,400,000 ms is 24 hours.
		assertEquals(86400000L, alarm.interval);

		// An end date that cannot be parsed as a date is expected to add no alarm.
		LocalPushPlugin.SetDailyPush("d2", "title", "text", 9, 0, 0, "next week");
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void weeklyPushFallsOnWeekdayMondayToSunday() {
		LocalPushPlugin.SetWeakPush("mon", "title", "text", 1, 9, 30, 0, FAR);
		LocalPushPlugin.SetWeakPush("sun", "title", "text", 7, 9, 30, 0, FAR);
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			String key = shadowOf(alarm.operation).getSavedIntent().getStringExtra("todokey");
			// Weekday 1 is expected to be Monday and 7 Sunday.
			assertEquals(key, key.equals("mon") ? Calendar.MONDAY : Calendar.SUNDAY, at.get(Calendar.DAY_OF_WEEK));
			assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, at.get(Calendar.MINUTE));
			// The first firing must fall within the next 604,800,000 ms, which is seven days.
			assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime < System.currentTimeMillis() + 604800000L);
			assertEquals(604800000L, alarm.interval);
		}
		assertEquals(2, alarms.getScheduledAlarms().size());
	}

	@Test
	public void callUserBackPushIsOneShotAtDateUnlessPast() {
		LocalPushPlugin.SetCallUserBackPush("c1", "title", "text", 2029, 5, 6, 7, 8, 9);
		ScheduledAlarm alarm = onlyAlarm();
		Calendar at = Calendar.getInstance();
		at.clear();
		// The plug-in was given month 5 but Calendar.MAY is 4, so months are passed 1-based.
		at.set(2029, Calendar.MAY, 6, 7, 8, 9);
		assertAtSecond(at.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(0, alarm.interval);

		// A date in the past is expected to schedule nothing.
		LocalPushPlugin.SetCallUserBackPush("c2", "title", "text", 2020, 5, 6, 7, 8, 9);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void intervalPushFiresSecondsFromNowUntilCancelled() {
		long before = System.currentTimeMillis();
		LocalPushPlugin._nation.scheduleLocal(90, "i1", "title", "text", "");
		ScheduledAlarm alarm = onlyAlarm();
		// The trigger must be 90 s after a moment between the two clock reads.
		assertTrue(alarm.triggerAtTime >= before + 90000 && alarm.triggerAtTime <= System.currentTimeMillis() + 90000);
		assertEquals(0, alarm.interval);

		LocalPushPlugin._nation.cancelLocal("i1");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void intervalPushBeyondTwentyFiveDaysStaysAhead() {
		long before = System.currentTimeMillis();
		// 30 days is 2,592,000,000 ms, beyond Integer.MAX_VALUE (2,147,483,647), so the check uses
		// 30L to stay in long arithmetic.
		LocalPushPlugin._nation.scheduleLocal(30 * 24 * 3600, "i1", "title", "text", "");
		assertTrue(onlyAlarm().triggerAtTime >= before + 30L * 24 * 3600 * 1000);

		LocalPushPlugin._nation.cancelLocal("i1");
		// Starts 2029-05-06 07:08:09 and repeats every 30 days, with all end fields zero.
		LocalPushPlugin._nation.scheduleLocalRepeat(2029, 5, 6, 7, 8, 9, 30 * 24 * 3600, 0, 0, 0, 0, 0, 0, "r1", "title", "text", "");
		assertEquals(30L * 24 * 3600 * 1000, onlyAlarm().interval);
		// The interval must come back unchanged from the saved record after the boot broadcast.
		reboot();
		assertEquals(30L * 24 * 3600 * 1000, onlyAlarm().interval);
	}

	@Test
	public void cancelAllLocalsKeepsAlarmsGoneAfterUnlock() {
		LocalPushPlugin.SetCallUserBackPush("c1", "title", "text", 2029, 5, 6, 7, 8, 9);
		LocalPushPlugin.SetDailyPush("d1", "title", "text", 9, 0, 0, FAR);
		LocalPushPlugin._nation.cancelAllLocals();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// An unlock broadcast must not bring back alarms that cancelAllLocals removed.
		broadcast("android.intent.action.USER_PRESENT");
		assertTrue(alarmKeys().toString(), alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void firedAlarmPostsNotificationUnlessFocusedOrCancelled() throws Exception {
		LocalPushPlugin.SetCallUserBackPush("c1", "Come back", "Your heroes wait", 2029, 5, 6, 7, 8, 9);
		PendingIntent operation = onlyAlarm().operation;

		// While the window has focus, a fired alarm is expected to post nothing.
		LocalPushPlugin.onWindowFocusChanged(activity, true);
		assertTrue(fire(operation).isEmpty());
		LocalPushPlugin.onWindowFocusChanged(activity, false);

		List<Notification> posted = fire(operation);
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your heroes wait", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.ic_launcher, n.icon);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(activity.getClass().getName(), tap.getComponent().getClassName());
		assertEquals("tuisong", tap.getStringExtra("me_from"));

		LocalPushPlugin._nation.cancelLocal("c1");
		// The list stays at the one notification already posted, so a cancelled key adds none.
		assertEquals(1, fire(operation).size());
	}

	@Test
	public void bootReregistersSavedAlarmsButNotPastOneShots() {
		// Null text and user data test the flagged strings, which must read back as null.
		LocalPushPlugin._nation.scheduleLocal(600, "i1", "title", null, null);
		// A one-shot in 2020 is already past, so it is expected to be saved but not re-registered.
		LocalPushPlugin._nation.scheduleLocal(2020, 1, 1, 0, 0, 0, "past", "title", "text", "", false);
		LocalPushPlugin.SetDailyPush("d1", "title", "text", 9, 0, 0, FAR);
		reboot();
		List<String> keys = alarmKeys();
		assertEquals(keys.toString(), 2, keys.size());
		assertTrue(keys.contains("i1") && keys.contains("d1"));

		// A new LocalPushNotification is expected to load its records from the file, not reuse
		// in-memory state.
		TianMaNotification saved = new LocalPushNotification(activity).mNotifications.get("i1");
		assertEquals("title", saved.mMessage);
		assertNull(saved.mDesc);
		assertNull(saved.mUserData);
	}

	@Test
	public void repeatReregisteredAfterBootStopsAtItsEndDate() throws Exception {
		// An end date two seconds ahead is still valid at scheduling time.
		String overDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 2000));
		LocalPushPlugin.SetDailyPush("d1", "title", "text", 9, 0, 0, overDate);
		reboot();
		PendingIntent operation = onlyAlarm().operation;
		// Waiting 3.5 s lets the end date pass before the alarm fires, so no notification is
		// expected.
		Thread.sleep(3500);
		assertTrue(fire(operation).isEmpty());
	}
}
