/*
 * Drives compo creation and editing through the click handlers the layouts call, with no real
 * activity stack. Each child activity is built from the intent its parent started for result, and
 * its result is handed back by hand with receiveResult. The requests map ties each child to the
 * intent that started it, so every open must be matched by a handBack on the same child. After
 * each flow the test checks the tile in MainActivity's grid and the compo reread through Model,
 * including the tagged unit and option strings the edits produce. For timed compos it also checks
 * the next scheduled alarm.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Issue 4: adding compos (AddCompoActivity), editing them (EditItemsActivity) and picking a
 * notification time (TimeSelectorActivity), driven through the handlers the layouts wire up.
 */
@RunWith(RobolectricTestRunner.class)
public class CompoEditTest extends KiroxTestBase {

	/**
	 * Keyed by the child activity instance; handBack reads the starting intent from here, so a
	 * child not made by open would pass null.
	 */
	private final HashMap<Activity, Intent> requests = new HashMap<Activity, Intent>();

	@Test
	public void addingASampleStoresItOnThePageAsTheLastTile() {
		MainActivity main = launch().get();
		main.clickAddCompo(main.findViewById(R.id.addcompo_btn));
		// AddCompoActivity is started with request code 2.
		AddCompoActivity add = open(main, AddCompoActivity.class, 2);
		GridView samples = (GridView) add.findViewById(R.id.gridview);
		// The first sample set holds 15 compos and the second 17; switching back must restore 15.
		assertEquals(15, samples.getAdapter().getCount());
		add.clickSampleSelector(add.findViewById(R.id.selector_2));
		assertEquals(17, samples.getAdapter().getCount());
		add.clickSampleSelector(add.findViewById(R.id.selector_1));
		assertEquals(15, samples.getAdapter().getCount());

		// OK with no sample picked is refused with a toast, and the activity stays open.
		add.clickOK(null);
		assertEquals("コンポを選択してください。", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// Position 7 of the first set is the counter sample; it is passed as both position and id.
		samples.performItemClick(null, 7, 7);
		assertEquals("コンポTYPE：カウンター", text(add, R.id.tv_type));
		add.clickOK(null);
		handBack(main, add);
		View tile = tile(main, 6);
		assertEquals("カウンター", text(tile, R.id.compo_title));
		assertEquals("0", text(tile, R.id.tv_value));
		// onWindowFocusChanged is called by hand before the page label is read.
		main.onWindowFocusChanged(true);
		assertEquals("P1 (7)", text(main, R.id.page_num));
		Compo stored = stored(main, 6);
		assertEquals("カウンター", stored.title);
		// The unit field packs tagged values: field 1 holds the unit text and field 5 holds "on".
		assertEquals("<prefix#1>単位<suffix#1><prefix#5>on<suffix#5>", stored.unit);
		assertEquals(1, stored.page);
		// The page info of page 1 lists compo IDs in grid order, so position 6 must be the new
		// compo.
		assertEquals(stored.compoID, (long) new Model(main).getPageInfo(1).get(6));
	}

	@Test
	public void editingASampleBeforeAddingStoresTheEdits() {
		MainActivity main = launch().get();
		main.clickAddCompo(null);
		AddCompoActivity add = open(main, AddCompoActivity.class, 2);
		add.clickEdit(null);
		assertEquals("コンポを選択してください。", ShadowToast.getTextOfLatestToast());
		((GridView) add.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		add.clickEdit(null);
		// EditItemsActivity uses request code 4; a sample edited before adding is not in edit
		// mode, so the screen shows no alert and no compo ID.
		EditItemsActivity edit = open(add, EditItemsActivity.class, 4);
		assertFalse(edit.getIntent().getBooleanExtra("editMode", true));
		assertEquals(View.GONE, edit.findViewById(R.id.tv_alert).getVisibility());
		assertFalse(text(edit, R.id.tv_info).contains("Compo ID"));
		type(edit, R.id.et_title, "体温");
		type(edit, R.id.et_unit, "度");
		// Number type float 1 is stored as field 6 = 1, and the tile then shows 0.0 instead of 0.
		edit.clickNumberType(edit.findViewById(R.id.btn_float_1));
		edit.clickOK(null);
		handBack(add, edit);
		View monitor = add.findViewById(R.id.monitor);
		assertEquals("体温", text(monitor, R.id.compo_title));
		assertEquals("度", text(monitor, R.id.tv_unit));

		add.clickOK(null);
		handBack(main, add);
		View tile = tile(main, 6);
		assertEquals("体温", text(tile, R.id.compo_title));
		assertEquals("0.0", text(tile, R.id.tv_value));
		Compo stored = stored(main, 6);
		assertEquals("体温", stored.title);
		assertEquals("<prefix#1>度<suffix#1><prefix#6>1<suffix#6>", stored.unit);
	}

	@Test
	public void editingATileStoresTitleUnitColourIconAndNumberType() {
		MainActivity main = launch().get();
		EditItemsActivity edit = editTile(main, 1);
		long id = main.myAdapter.compoAry.get(1).compoID;
		assertEquals(edit.getString(R.string.alert_01), text(edit, R.id.tv_alert));
		// In edit mode the info text ends with the compo's own ID.
		assertTrue(text(edit, R.id.tv_info).endsWith("(Compo ID:" + id + ")"));
		assertEquals("かめ吉のしっぽ", text(edit, R.id.et_title));
		assertEquals("mm", text(edit, R.id.et_unit));
		// The chip matching the compo's background colour, 1, carries the mark drawable.
		assertNotNull(chip(edit, 1).getDrawable());
		LinearLayout icons = (LinearLayout) edit.findViewById(R.id.icon_selector);
		int count = edit.getResources().getIntArray(R.array.icon_order).length;
		// Icons sit in rows of four, so the row count is rounded up; for example 10 icons give (10
		// + 3) / 4 = 3 rows.
		assertEquals((count + 3) / 4, icons.getChildCount());
		// The selected icon, 75, is backed by the compo's colour.
		assertEquals(edit.getColor(R.color.c_01), background(icon(icons, 75)));

		type(edit, R.id.et_title, "しっぽ");
		type(edit, R.id.et_unit, "cm");
		// Picking chip 5 moves the mark and recolours the selected icon with the new colour.
		edit.clickColor(chip(edit, 5));
		assertNull(chip(edit, 1).getDrawable());
		assertNotNull(chip(edit, 5).getDrawable());
		assertEquals(edit.getColor(R.color.c_05), background(icon(icons, 75)));
		// Selecting icon 3 moves the coloured backing to it and resets icon 75 to color_null.
		icon(icons, 3).performClick();
		assertEquals(edit.getColor(R.color.c_05), background(icon(icons, 3)));
		assertEquals(edit.getColor(R.color.color_null), background(icon(icons, 75)));
		edit.clickNumberType(edit.findViewById(R.id.btn_float_1));
		// The chosen number type button shows white text.
		assertEquals(Color.WHITE, ((Button) edit.findViewById(R.id.btn_float_1)).getCurrentTextColor());
		edit.clickOK(null);
		handBack(main, edit);

		View tile = tile(main, 1);
		assertEquals("しっぽ", text(tile, R.id.compo_title));
		assertEquals("cm", text(tile, R.id.tv_unit));
		assertEquals("0.0", text(tile, R.id.tv_value));
		Compo stored = stored(main, 1);
		assertEquals("しっぽ", stored.title);
		assertEquals("<prefix#1>cm<suffix#1><prefix#6>1<suffix#6>", stored.unit);
		assertEquals(5, stored.bgImage);
		assertEquals(3, stored.icon);
	}

	@Test
	public void cancelChangesNothingAndBackStores() {
		MainActivity main = launch().get();
		EditItemsActivity edit = editTile(main, 5);
		type(edit, R.id.et_title, "捨てる");
		edit.clickColor(chip(edit, 9));
		// Day 15 would replace the every-weekday mask if it were kept.
		edit.clickDayBtn(dayButton(edit, 15));
		// Cancel must leave title, colour and days as stored.
		edit.clickCancel(null);
		handBack(main, edit);
		Compo kept = stored(main, 5);
		assertEquals("サプリ飲む", kept.title);
		assertEquals(1, kept.bgImage);
		assertEquals("<prefix#1>1111111<suffix#1>", kept.option);
		assertEquals("サプリ飲む", text(tile(main, 5), R.id.compo_title));

		edit = editTile(main, 5);
		edit.clickDayBtn(dayButton(edit, 15));
		// The back key stores the edits just as OK does.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		handBack(main, edit);
		// The 31-character day mask with only day 15 set: 14 zeros, a one, then 16 zeros.
		String mask = "0".repeat(14) + "1" + "0".repeat(16);
		assertEquals("<prefix#1>" + mask + "<suffix#1>", stored(main, 5).option);
		assertEquals("日付指定", text(tile(main, 5), R.id.tv_unit));
	}

	@Test
	public void reminderWeekdaysAndDaysAreExclusiveAndTheTimeComesFromTheSelector() {
		MainActivity main = launch().get();
		EditItemsActivity edit = editTile(main, 5);
		ViewGroup dows = (ViewGroup) edit.findViewById(R.id.dow_box);
		// The sample reminder starts with every weekday on.
		assertEquals("1111111", marks(dows, 7));
		edit.clickDowBtn(dows.getChildAt(0));
		assertEquals("0111111", marks(dows, 7));
		// Picking days of the month clears all the weekdays.
		edit.clickDayBtn(dayButton(edit, 15));
		edit.clickDayBtn(dayButton(edit, 31));
		assertEquals("0000000", marks(dows, 7));
		assertTrue(on(dayButton(edit, 15)) && on(dayButton(edit, 31)) && !on(dayButton(edit, 1)));
		// Picking weekdays again clears the chosen days.
		edit.clickDowBtn(dows.getChildAt(1));
		edit.clickDowBtn(dows.getChildAt(5));
		assertEquals("0100010", marks(dows, 7));
		assertFalse(on(dayButton(edit, 15)) || on(dayButton(edit, 31)));

		View onOff = edit.findViewById(R.id.alarm_switch);
		edit.clickOnOff(onOff);
		// TimeSelectorActivity uses request code 8 and hides the seconds for a reminder.
		TimeSelectorActivity picker = open(edit, TimeSelectorActivity.class, 8);
		assertEquals(View.GONE, picker.findViewById(R.id.second_layout).getVisibility());
		// The steppers stop at their ends instead of wrapping: 24 presses down hold the hour at 0
		// and 7 up give 7; 60 down hold the minute at 0 and 5 up give 5.
		step(picker, R.id.btn_num_down04, 24);
		step(picker, R.id.btn_num_up04, 7);
		step(picker, R.id.btn_num_down05, 60);
		step(picker, R.id.btn_num_up05, 5);
		assertEquals("7", text(picker, R.id.tv_input_num04));
		assertEquals("5", text(picker, R.id.tv_input_num05));
		picker.clickOK(null);
		handBack(edit, picker);
		// The edit screen shows the time zero-padded, and picking a time turns the alarm on.
		assertEquals("07:05", text(edit, R.id.time));
		assertEquals("O N", text(edit, R.id.alarm_switch));

		edit.clickTimeView(edit.findViewById(R.id.time));
		picker = open(edit, TimeSelectorActivity.class, 8);
		assertEquals("07", text(picker, R.id.tv_input_num04));
		assertEquals("05", text(picker, R.id.tv_input_num05));
		// From 07 and 05, 17 and 60 presses up stop at the upper ends, 23 and 59.
		step(picker, R.id.btn_num_up04, 17);
		step(picker, R.id.btn_num_up05, 60);
		assertEquals("23", text(picker, R.id.tv_input_num04));
		assertEquals("59", text(picker, R.id.tv_input_num05));
		// Cancel keeps the earlier 07:05.
		picker.clickCancel(null);
		handBack(edit, picker);
		assertEquals("07:05", text(edit, R.id.time));

		edit.clickOnOff(onOff);
		// Switching off clears the shown time to dashes.
		assertEquals("OFF", text(edit, R.id.alarm_switch));
		assertEquals("--------", text(edit, R.id.time));
		edit.clickOnOff(onOff);
		picker = open(edit, TimeSelectorActivity.class, 8);
		// Whatever the picker presets, it is padded to HH:MM so it can be compared with the edit
		// screen.
		String time = String.format("%02d:%02d", Integer.parseInt(text(picker, R.id.tv_input_num04)),
				Integer.parseInt(text(picker, R.id.tv_input_num05)));
		picker.clickOK(null);
		handBack(edit, picker);
		assertEquals(time, text(edit, R.id.time));
		edit.clickOK(null);
		handBack(main, edit);

		Compo stored = stored(main, 5);
		// The option holds the weekday mask in field 1 followed by the time between time tags.
		assertEquals("<prefix#1>0100010<suffix#1><time_prefix>" + time + "<time_suffix>", stored.option);
		View tile = tile(main, 5);
		// The tile's unit line lists the chosen weekdays.
		assertEquals("月金", text(tile, R.id.tv_unit));
		assertEquals(View.VISIBLE, tile.findViewById(R.id.megaphone).getVisibility());
		// The alarm is set for the compo's own next time.
		assertEquals(stored.getNextTime(), nextAlarm(main));
	}

	@Test
	public void countdownSteppersKeepTheMonthLengthOnIsRefusedOnceTheTimeHasPassedAndARepeatTapKeepsTheTitle() {
		MainActivity main = launch().get();
		long past = new GregorianCalendar(2020, Calendar.JULY, 24, 12, 0).getTimeInMillis();
		EditItemsActivity edit = editTile(main, withCompo(main, Compo.getNewCompo(-1, Compo.TYPE_COUNTDOWN, 1,
				"目標", "", 1, 7, "<time_prefix>" + past + "<time_suffix>", null)));
		assertEquals("2020/7/24 12:0", date(edit));
		// From the 24th, 8 presses up stop at 31, the last day of July.
		step(edit, R.id.btn_num_up03, 8);
		assertEquals("2020/7/31 12:0", date(edit));
		// Two months up reach September, and the day is clamped to its 30 days.
		step(edit, R.id.btn_num_up02, 2);
		assertEquals("2020/9/30 12:0", date(edit));
		// Seven months down reach February of the leap year 2020, so the day becomes 29.
		step(edit, R.id.btn_num_down02, 7);
		assertEquals("2020/2/29 12:0", date(edit));
		// One year up lands in 2021, where February has 28 days.
		step(edit, R.id.btn_num_up01, 1);
		assertEquals("2021/2/28 12:0", date(edit));
		// Two months down reach January with the day kept at 28; the hour stops at 0 and the
		// minute at 59.
		step(edit, R.id.btn_num_down02, 2);
		step(edit, R.id.btn_num_down04, 13);
		step(edit, R.id.btn_num_up05, 61);
		assertEquals("2021/1/28 0:59", date(edit));

		View onOff = edit.findViewById(R.id.timer_switch);
		// The target in 2021 has passed, so switching on is refused and the switch stays off.
		edit.clickCountDownOnOff(onOff);
		assertEquals("すでに設定時刻を過ぎています", ShadowToast.getTextOfLatestToast());
		assertEquals("OFF", text(edit, R.id.timer_switch));

		// 28 January of next year is always in the future, so the switch can turn on.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		step(edit, R.id.btn_num_up01, year - 2021);
		edit.clickCountDownOnOff(onOff);
		assertEquals("O N", text(edit, R.id.timer_switch));
		// Switched on, the repeat choices appear and the next-time line stays hidden until a
		// repeat is picked.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.repeat_box).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.target_time).getVisibility());
		// Stepping back into the past switches the timer off by itself.
		step(edit, R.id.btn_num_down01, year - 2021);
		assertEquals("OFF", text(edit, R.id.timer_switch));
		step(edit, R.id.btn_num_up01, year - 2021);
		edit.clickCountDownOnOff(onOff);
		edit.clickRepeat(edit.findViewById(R.id.repeat_box).findViewWithTag("REPEAT_DAY"));
		// With a daily repeat the next time is the future target itself, shown as
		// year.MM/DD.HH:mm.
		assertEquals("Next   " + year + ".01/28.00:59", text(edit, R.id.target_time));
		edit.clickCountDownOnOff(onOff);
		assertEquals("OFF", text(edit, R.id.timer_switch));
		// Switching off hides the repeat choices again.
		assertEquals(View.GONE, edit.findViewById(R.id.repeat_box).getVisibility());
		edit.clickCountDownOnOff(onOff);
		type(edit, R.id.et_title, "新目標");
		// Picking a repeat must not overwrite a title typed before it.
		edit.clickRepeat(edit.findViewById(R.id.repeat_box).findViewWithTag("REPEAT_YEAR"));
		assertEquals("新目標", text(edit, R.id.et_title));
		edit.clickOK(null);
		handBack(main, edit);

		long target = new GregorianCalendar(year, Calendar.JANUARY, 28, 0, 59).getTimeInMillis();
		Compo stored = stored(main, 6);
		// The chosen repeat name is stored in the unit field, and the option holds the target in
		// milliseconds.
		assertEquals("REPEAT_YEAR", stored.unit);
		assertEquals("新目標", stored.title);
		assertEquals("<time_prefix>" + target + "<time_suffix>", stored.option);
		assertEquals(View.VISIBLE, tile(main, 6).findViewById(R.id.megaphone).getVisibility());
		assertEquals(target, nextAlarm(main));
	}

	@Test
	public void counterElapsedTimeAndCalorieNoteExtraSwitch() {
		MainActivity main = launch().get();
		// A counter whose unit carries field 5 = on starts with the elapsed-time display on.
		EditItemsActivity edit = editTile(main, withCompo(main, Compo.getNewCompo(-1, Compo.TYPE_CIGGER, 1,
				"カウンター", "<prefix#1>本<suffix#1><prefix#5>on<suffix#5>", 1, 35, "", null)));
		Button elapsed = (Button) edit.findViewById(R.id.btn_disp_time);
		assertEquals("O N", elapsed.getText().toString());
		// Three taps leave the elapsed-time display off.
		edit.clickCiggerOnOff(elapsed);
		assertEquals("OFF", elapsed.getText().toString());
		edit.clickCiggerOnOff(elapsed);
		edit.clickCiggerOnOff(elapsed);
		type(edit, R.id.et_unit, "回");
		edit.clickOK(null);
		handBack(main, edit);
		// Off drops field 5 from the unit, and the tile hides its time line.
		assertEquals("<prefix#1>回<suffix#1>", stored(main, 6).unit);
		assertEquals(View.GONE, tile(main, 6).findViewById(R.id.tv_time).getVisibility());

		edit = editTile(main, withCompo(main, Compo.getNewCompo(-1, Compo.TYPE_LAUNCHER, 1,
				"カロリーノート", ".CalorieNoteActivity", 1, 1000, "dev.alvilix.calorienote", null)));
		// A launcher compo hides the icon choices.
		assertEquals(View.GONE, edit.findViewById(R.id.icon_layout).getVisibility());
		Button normal = (Button) edit.findViewById(R.id.btn_addex_on);
		Button all = (Button) edit.findViewById(R.id.btn_addex_off);
		assertTrue(on(normal) && !on(all));
		// The two buttons are exclusive; each tap leaves exactly one of them on.
		edit.clickCalNoteAddEx(all);
		assertTrue(!on(normal) && on(all));
		edit.clickCalNoteAddEx(normal);
		assertTrue(on(normal) && !on(all));
		edit.clickCalNoteAddEx(all);
		edit.clickOK(null);
		handBack(main, edit);
		// The "all" choice adds field 7 = 1 after the launcher's class name.
		assertEquals(".CalorieNoteActivity<prefix#7>1<suffix#7>", stored(main, 7).unit);
	}

	/**
	 * Skips any other started activities until one of the wanted class appears; the assertion pins
	 * the request code the parent used.
	 */
	private <T extends Activity> T open(Activity from, Class<T> type, int requestCode) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		while (!next.intent.getComponent().getClassName().equals(type.getName())) {
			next = shadowOf(from).getNextStartedActivityForResult();
		}
		assertEquals(requestCode, next.requestCode);
		// The child is built from a parcelled copy of the intent and the original is remembered
		// for handBack.
		T child = Robolectric.buildActivity(type, Drive.parcel(next.intent)).setup().get();
		requests.put(child, next.intent);
		return child;
	}

	private void handBack(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		Intent data = shadowOf(child).getResultIntent();
		// A result intent is parcelled when present; a child that set none passes null.
		data = data == null ? null : Drive.parcel(data);
		shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(), data);
		// Idling runs what the parent posted from onActivityResult before the caller checks it.
		ShadowLooper.idleMainLooper();
	}

	private int withCompo(MainActivity main, Compo compo) {
		main.model.addCompo(compo);
		main.reloadCompoAry();
		// The added compo is reloaded as the last tile, so its position is the size minus one.
		return main.myAdapter.compoAry.size() - 1;
	}

	private EditItemsActivity editTile(MainActivity main, int position) {
		main.clickTopRight(tile(main, position).findViewById(R.id.btn_top_right));
		EditItemsActivity edit = open(main, EditItemsActivity.class, 4);
		// Opened from a tile, the edit screen must be in edit mode.
		assertTrue(edit.getIntent().getBooleanExtra("editMode", false));
		return edit;
	}

	private static View tile(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// setSelection scrolls the position into view so getChildAt can reach it; the 50 ms idle
		// lets the grid lay it out.
		grid.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Compo stored(MainActivity main, int position) {
		return Model.getCompoByID(main, main.myAdapter.compoAry.get(position).compoID);
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void step(Activity activity, int id, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(id).performClick();
		}
	}

	private static String date(Activity a) {
		return text(a, R.id.tv_input_num01) + "/" + text(a, R.id.tv_input_num02) + "/" + text(a, R.id.tv_input_num03)
				+ " " + text(a, R.id.tv_input_num04) + ":" + text(a, R.id.tv_input_num05);
	}

	private static ImageButton chip(Activity edit, int color) {
		return (ImageButton) edit.findViewById(R.id.color_selector_box).findViewWithTag(String.valueOf(color));
	}

	private static View icon(View icons, int index) {
		return icons.findViewWithTag(index);
	}

	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static Button dayButton(Activity edit, int day) {
		return (Button) edit.findViewById(R.id.day_box).findViewWithTag(String.valueOf(day));
	}

	/**
	 * A button counts as on when its text is white, which is how the edit screen marks a choice.
	 */
	private static boolean on(Button b) {
		return b.getCurrentTextColor() == Color.WHITE;
	}

	/**
	 * Joins the on and off states of the first n buttons, such as "0100010" for two chosen
	 * weekdays.
	 */
	private static String marks(ViewGroup box, int n) {
		String s = "";
		for (int i = 0; i < n; i++) {
			s += on((Button) box.getChildAt(i)) ? "1" : "0";
		}
		return s;
	}

	private static long nextAlarm(Context context) {
		// The earliest scheduled alarm's trigger time; with no alarm scheduled this throws
		// NullPointerException.
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
	}
}
