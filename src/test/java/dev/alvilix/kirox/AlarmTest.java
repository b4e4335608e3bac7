/*
 * Exercises the alarm path end to end under Robolectric. Compos with a notification time are made
 * through the edit screens or straight through Model, and the tests then read what the shadow
 * AlarmManager holds, fire those alarms, and check the notification, the next alarm and the stored
 * compo. Each alarm is tied to its compo by the long "compoID" extra in its PendingIntent's saved
 * intent, and each notification by the compo ID cast to int. Expected times are built from the
 * real clock with today(...), the same way the code under test must build them, to the
 * millisecond.
 */
package dev.alvilix.kirox;

import static dev.alvilix.kirox.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.CountDown;
import dev.alvilix.kirox.compo.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends KiroxTestBase {

	/**
	 * Millisecond spans for expected trigger times; DAY works out to 86,400,000.
	 */
	static final long MINUTE = 60000, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/**
	 * Every system service is taken from this application, so alarms and notifications posted by
	 * the activities under test are the ones read here.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Looked up again on each call rather than cached, so every read sees the current set of
	 * scheduled alarms.
	 */
	ShadowAlarmManager alarms() {
		return shadowOf(app.getSystemService(AlarmManager.class));
	}

	/**
	 * The notification ID is the compo ID narrowed to int; the result is null when nothing was
	 * posted under that ID, which the deleted-compo check relies on.
	 */
	Notification notification(long compoID) {
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification((int) compoID);
	}

	/**
	 * fireAlarm only sends the PendingIntent; idling the main looper lets the receiver post its
	 * notification and reschedule before the next assertion runs.
	 */
	void fire(ScheduledAlarm alarm) {
		alarms().fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Reads a stepper's number, such as the time selector's hour; text that is not a plain int
	 * throws NumberFormatException.
	 */
	static int num(android.app.Activity a, int id) {
		return Integer.parseInt(text(a, id));
	}

	/**
	 * Today's date at hour:minute:00 in the default zone, even when that moment has passed; for
	 * example today(7, 30) gives 07:30:00.000 of the current day.
	 */
	static Calendar today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), hour, minute, 0);
		// set(...) with six fields leaves milliseconds as getInstance() read them, so they are
		// zeroed here; otherwise every expected trigger time would be off by up to 999 ms.
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Idles first so the grid has laid out after any scroll, then requires the position to fall
	 * within the visible range, both ends inclusive.
	 */
	static void assertInView(MainActivity main, int position) {
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertTrue(grid.getFirstVisiblePosition() <= position && position <= grid.getLastVisiblePosition());
	}

	@Test
	public void checkBoxNotifiesOnItsNextActiveDayAndTheNotificationOpensItsPage() {
		// driven by touch, as on a phone
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// The controller is kept so the same activity can receive the notification's intent later
		// through newIntent.
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		AddCompoActivity add = pick(main, 1, "チェックBOX");
		add.clickEdit(null);
		EditItemsActivity edit = open(add, EditItemsActivity.class);
		// today is switched off, so the next active day is tomorrow
		edit.clickDowBtn(edit.findViewById(R.id.dow_box).findViewWithTag("" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
		// Switching the alarm on opens TimeSelectorActivity, whose preset hour and minute supply
		// the expected time.
		edit.clickOnOff(edit.findViewById(R.id.alarm_switch));
		TimeSelectorActivity time = open(edit, TimeSelectorActivity.class);
		// The expected trigger is the preset time moved one day ahead because today's weekday was
		// switched off; for example a preset of 09:15 on a Monday gives Tuesday 09:15:00.000.
		Calendar next = today(num(time, R.id.tv_input_num04), num(time, R.id.tv_input_num05));
		next.add(Calendar.DAY_OF_MONTH, 1);
		time.clickOK(null);
		back(edit, time);
		edit.clickOK(null);
		back(add, edit);
		add.clickOK(null);
		back(main, add);

		// Index 6 is the tile the new check box was added as; its compoID links the alarm, the
		// notification and the tap intent.
		long id = main.myAdapter.compoAry.get(6).compoID;
		assertEquals(View.VISIBLE, tile(main, 6).findViewById(R.id.megaphone).getVisibility());
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(next.getTimeInMillis(), alarm.triggerAtTime);
		// The alarm's intent must name this compo, since the receiver can only find the compo
		// through this extra.
		assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getLongExtra("compoID", 0));

		fire(alarm);
		Notification n = notification(id);
		assertEquals("チェックBOX", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("kiRox Page1", n.extras.getString(Notification.EXTRA_TEXT));
		// Firing does not advance the clock, so the rescheduled alarm is computed from the same
		// moment and lands on the same next time.
		assertEquals(next.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);

		// The user moves to page 2; tapping the notification opens page 1 scrolled to the box, in
		// a new MainActivity and in the one already open.
		main.clickPageSelect(null);
		PageSelectActivity pages = open(main, PageSelectActivity.class);
		pages.clickPageBtn(pages.findViewById(R.id.page_2));
		back(main, pages);
		// Confirms the open activity really is on page 2 before the tap intent is delivered, so
		// the switch back to page 1 is observable.
		assertEquals("P2 (6)", text(main, R.id.page_num));
		// The saved intent of the content PendingIntent is what a tap on the notification would
		// start.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		MainActivity opened = Robolectric.buildActivity(MainActivity.class, parcel(tap)).setup().get();
		assertEquals("P1 (7)", text(opened, R.id.page_num));
		assertInView(opened, 6);
		// Delivered to the activity that is already open, the tap must switch it back to page 1
		// and scroll to the tile as well.
		controller.newIntent(parcel(tap));
		assertEquals("P1 (7)", text(main, R.id.page_num));
		assertInView(main, 6);
	}

	@Test
	public void countdownRepeatsDailyAfterItsTargetAndIsSwitchedOffAsAPassedOneShot() throws Exception {
		MainActivity main = launch().get();
		AddCompoActivity add = pick(main, 1, "カウントダウン");
		add.clickEdit(null);
		EditItemsActivity edit = open(add, EditItemsActivity.class);
		// One press of the year's down button puts the preset target a year in the past.
		edit.clickDateBtn(edit.findViewById(R.id.btn_num_down01));
		// Calendar months are 0-based, hence the minus one; seconds stay 0, matching what the
		// steppers can set.
		long target = new GregorianCalendar(num(edit, R.id.tv_input_num01), num(edit, R.id.tv_input_num02) - 1,
				num(edit, R.id.tv_input_num03), num(edit, R.id.tv_input_num04), num(edit, R.id.tv_input_num05)).getTimeInMillis();
		// A passed target without a repeat cannot be switched on; the refusal shows as a toast.
		edit.clickCountDownOnOff(edit.findViewById(R.id.timer_switch));
		assertEquals("すでに設定時刻を過ぎています", ShadowToast.getTextOfLatestToast());
		// Choosing a daily repeat gives the passed target a future time, so the switch turns on by
		// itself.
		edit.clickRepeat(edit.findViewById(R.id.repeat_box).findViewWithTag("REPEAT_DAY"));
		assertEquals("O N", text(edit, R.id.timer_switch));
		edit.clickOK(null);
		back(add, edit);
		add.clickOK(null);
		back(main, add);

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		long now = System.currentTimeMillis();
		// The trigger lies in (now, now + DAY]: the passed target is carried forward in whole days
		// to the first time after now.
		assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + DAY);
		// For example a target of yesterday 10:00 read at 15:00 today gives tomorrow 10:00,
		// exactly two days after the target.
		assertEquals(0, (alarm.triggerAtTime - target) % DAY);
		String shown = textIn(tile(main, 6), R.id.tv_value);
		assertTrue(shown, shown.matches("00'\\d\\d:\\d\\d\\.\\d\\d"));
		assertEquals(View.VISIBLE, tile(main, 6).findViewById(R.id.megaphone).getVisibility());
		// Waits over a second so a tile that updates itself shows a different value; a static tile
		// would fail the next check.
		Thread.sleep(1100);
		assertFalse(shown.equals(textIn(tile(main, 6), R.id.tv_value)));

		fire(alarm);
		assertEquals("カウントダウン", notification(main.myAdapter.compoAry.get(6).compoID).extras.getString(Notification.EXTRA_TITLE));
		// As with the check box, the clock has not moved, so the daily repeat is rescheduled to
		// the same instant.
		assertEquals(alarm.triggerAtTime, alarms().peekNextScheduledAlarm().triggerAtTime);

		// Without its repeat the passed target can no longer ring: the alarm goes off and the tile
		// counts the time since the target.
		main.clickTopRight(tile(main, 6).findViewById(R.id.btn_top_right));
		edit = open(main, EditItemsActivity.class);
		edit.clickRepeat(edit.findViewById(R.id.repeat_box).findViewWithTag("REPEAT_NONE"));
		edit.clickOK(null);
		back(main, edit);
		// Once the repeat is removed the target has passed, so no alarm may remain.
		assertNull(alarms().peekNextScheduledAlarm());
		// The tile now counts up from the target, which lies about a year back, so the day figure
		// is between 360 and 369.
		assertTrue(textIn(tile(main, 6), R.id.tv_value).matches("-36\\d'\\d\\d:\\d\\d"));
		assertEquals(View.INVISIBLE, tile(main, 6).findViewById(R.id.megaphone).getVisibility());
	}

	/**
	 * The repeat name goes in the unit field and the target time in milliseconds between the time
	 * tags of the option.
	 */
	static CountDown countdown(String unit, long time) {
		return new CountDown(-1, Compo.TYPE_COUNTDOWN, 1, "cd", unit, 1, 0, "<time_prefix>" + time + "<time_suffix>", null);
	}

	/**
	 * Keys each scheduled alarm by its compoID extra; a second alarm for the same compo would
	 * replace the first, and an alarm without the extra lands under 0.
	 */
	HashMap<Long, ScheduledAlarm> scheduled() {
		HashMap<Long, ScheduledAlarm> at = new HashMap<Long, ScheduledAlarm>();
		for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
			at.put(shadowOf(a.operation).getSavedIntent().getLongExtra("compoID", 0), a);
		}
		return at;
	}

	void broadcast(Intent intent) {
		// Robolectric registers manifest receivers by action alone, so one carrying data is handed
		// over here once the manifest is seen to route it to MyReceiver.
		assertEquals(MyReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
		// The receiver is called straight on the application context and the main looper is idled,
		// so its scheduling is done when this returns.
		new MyReceiver().onReceive(app, intent);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void receiverRebindsAlarmsAfterBootOrOwnUpdateAndDropsStaleOnes() {
		// A Model bound to a launched MainActivity writes compos to the same storage the receiver
		// reads.
		Model model = new Model(launch().get());
		long now = System.currentTimeMillis();
		// A weekday mask of all ones with 07:30 rings every day at 07:30.
		long remind = model.addCompo(Compo.getNewCompo(-1, Compo.TYPE_REMINDER, 1, "朝", "", 1, 0,
				"<prefix#1>1111111<suffix#1><time_prefix>07:30<time_suffix>", null));
		long future = model.addCompo(countdown("REPEAT_NONE", now + DAY));
		// With an hourly repeat and a target 90 minutes back, the next time is two hours after the
		// target, that is now + 30 minutes.
		long hourly = model.addCompo(countdown("REPEAT_HOUR", now - 90 * MINUTE));
		long passed = model.addCompo(countdown("REPEAT_NONE", now - HOUR));
		// a repeat this version does not know has no next time
		long unknown = model.addCompo(countdown("REPEAT_FORTNIGHTLY", now - HOUR));

		// Replacing some other package must leave every alarm unset.
		broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		HashMap<Long, ScheduledAlarm> at = scheduled();
		Calendar morning = today(7, 30);
		// If 07:30 has passed today, the reminder's next time is 07:30 tomorrow.
		if (morning.getTimeInMillis() <= System.currentTimeMillis()) morning.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(morning.getTimeInMillis(), at.get(remind).triggerAtTime);
		assertEquals(now + DAY, at.get(future).triggerAtTime);
		assertEquals(now + 30 * MINUTE, at.get(hourly).triggerAtTime);
		// A one-shot whose target has passed gets no alarm on boot.
		assertFalse(at.containsKey(passed));
		// The unknown repeat still got an alarm; remove returns it so fire has one to send, and
		// firing it must switch the countdown off.
		fire(at.remove(unknown));
		assertOff(passed, now - HOUR);
		assertOff(unknown, now - HOUR);

		// Cancels what boot set so the next broadcast has to schedule the same compos from
		// nothing.
		for (ScheduledAlarm a : at.values()) app.getSystemService(AlarmManager.class).cancel(a.operation);
		// Only the replacement of this app's own package rebinds, and it must give the same set as
		// boot.
		broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		assertEquals(at.keySet(), scheduled().keySet());

		// A one-shot rings at its target and is switched off.
		fire(scheduled().get(future));
		assertEquals("cd", notification(future).extras.getString(Notification.EXTRA_TITLE));
		assertOff(future, now + DAY);
		// The alarm of a compo that is gone (e.g. a sample check box with a time, removed with the
		// samples and the trash emptied) is dropped.
		ArrayList<Compo> gone = new ArrayList<Compo>();
		// The compo is read before deleteData removes it.
		gone.add(Model.getCompoByID(app, hourly));
		model.deleteData(gone);
		// Firing the orphaned alarm must post nothing and leave only the reminder scheduled: the
		// one-shot is off and the hourly compo is gone.
		fire(scheduled().get(hourly));
		assertNull(notification(hourly));
		assertEquals(Collections.singleton(remind), scheduled().keySet());
	}

	/** The countdown's alarm is switched off and its target kept. */
	void assertOff(long id, long target) {
		// An empty unit means the repeat and alarm are off, while getTimeText on the option must
		// still give the original target.
		Compo c = Model.getCompoByID(app, id);
		assertEquals("", c.unit);
		assertEquals(String.valueOf(target), c.getTimeText(c.option));
	}

	/** A check box at 00:00 on one weekday (length 7) or one day of the month (length 31). */
	static Reminder checkBox(int length, int day) {
		// Builds the mask with one '1' at day - 1; for example length 7 and day 3 give "0010000".
		// 22 is passed as the compo type.
		char[] days = new char[length];
		Arrays.fill(days, '0');
		days[day - 1] = '1';
		return new Reminder(-1, 22, 1, "r", "", 1, 0, "<prefix#1>" + new String(days) + "<suffix#1><time_prefix>00:00<time_suffix>", null);
	}

	@Test
	public void nextTimeRules() {
		// A check box at 00:00, which has always passed today, set for today's weekday only comes
		// back in a week; set for this day of the month, next month (its last day if shorter).
		Calendar week = today(0, 0), month = today(0, 0);
		week.add(Calendar.DAY_OF_MONTH, 7);
		month.add(Calendar.MONTH, 1);
		// The weekday is read from the date a week ahead, which is the same weekday as today.
		assertEquals(week.getTimeInMillis(), checkBox(7, week.get(Calendar.DAY_OF_WEEK)).getNextTime());
		// Calendar.add(MONTH, 1) clamps to the last day of a shorter month, so for example 31
		// January gives the last day of February.
		assertEquals(month.getTimeInMillis(), checkBox(31, today(0, 0).get(Calendar.DAY_OF_MONTH)).getNextTime());

		// A monthly countdown comes back on its day of this or the next month.
		Calendar first = today(10, 0);
		// The first of this month at 10:00 moves to next month if it has already passed; the 2020
		// target only supplies its day and time.
		first.set(Calendar.DAY_OF_MONTH, 1);
		if (first.getTimeInMillis() < System.currentTimeMillis()) first.add(Calendar.MONTH, 1);
		assertEquals(first.getTimeInMillis(),
				countdown("REPEAT_MONTH", new GregorianCalendar(2020, 0, 1, 10, 0).getTimeInMillis()).getNextTime());
	}
}
