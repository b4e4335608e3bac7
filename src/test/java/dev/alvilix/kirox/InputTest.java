/*
 * Drives InputActivity in Robolectric from the tiles of a freshly launched main screen. The set-up
 * launches main, consumes the info screen it starts, and records today's date string and
 * zero-based day, which serve as the default selected row. Helpers add compos through main.model,
 * open the input screen from the intent main starts for result, and replay child results using the
 * request last kept in req. Values are checked in three places: the month list's row views, the
 * value map in main.model, and the main screen's tile after back(). Because answer() reuses req,
 * it must follow the next() call for the same child.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * InputActivity opened from a tile: recording each compo type, the month list, tag colour and
 * comment, delete/copy/cut/paste and share. Sample tiles on page 1: 1 number (mm), 2 text, 3 bar,
 * 4 time zone.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest extends KiroxTestBase {

	/**
	 * The launched main screen, shared by every helper for its model, adapter and date.
	 */
	MainActivity main;
	/**
	 * Date string of main.date; date() rebuilds a day's string from its first eight characters
	 * plus a two-digit day.
	 */
	String today;
	/**
	 * Zero-based row of today in the month list: a date string ending in "07" gives 6.
	 */
	int day;
	/**
	 * Last intent started for result, set by next(); answer() passes it back as the result's
	 * request.
	 */
	Intent req;

	@Before
	public void start() {
		main = launch().get();
		// A first launch on fresh data starts the info screen for result; taking it here leaves
		// the queue for openC's next(main, ...).
		next(main, InfoActivity.class);
		today = Util.getDateStr(main.date);
		day = Integer.parseInt(today.substring(8)) - 1;
	}

	@Test
	public void numberRecordsOnEnterStepsAndHeldButtonThenCloseOrBack() {
		InputActivity in = open(1);
		assertEquals(day, in.selected);
		String first = field(in, R.id.value).getText().toString();
		// An eleven-digit negative entry is refused, so the field keeps its first text.
		enter(in, R.id.value, "-12345678901");
		assertEquals(first, field(in, R.id.value).getText().toString());
		enter(in, R.id.value, "12");
		View up = in.inputView.findViewById(R.id.up_btn1);
		up.performClick();
		assertEquals("13 mm", text(row(in, day), R.id.value));
		// A long click starts the held-button repeat, which runs on real time; the loop waits up
		// to 50 × 100 ms for the value to reach 15.
		up.performLongClick();
		for (int i = 0; i < 50 && number(in) < 15; i++) {
			sleep(100);
		}
		// Lifting the finger must stop the repeat: after 300 ms more the value may not have moved.
		touch(up, MotionEvent.ACTION_UP, 1);
		sleep(100);
		int held = number(in);
		assertTrue(held >= 15);
		sleep(300);
		assertEquals(held, number(in));
		// The same check with ACTION_CANCEL ending the hold in place of ACTION_UP.
		up.performLongClick();
		sleep(400);
		touch(up, MotionEvent.ACTION_CANCEL, 1);
		held = number(in);
		sleep(300);
		assertEquals(held, number(in));
		in.clickInputCancel(null);
		back(in);
		// Cancel still keeps the entry: the model stores it with ".0" inside the #1 markers, while
		// the tile shows the bare integer.
		assertEquals("<prefix#1>" + held + ".0<suffix#1>", stored(in, today).mainValue);
		assertEquals("" + held, text(tile(1), R.id.tv_value));

		// With the #6 marker set to 1 the field takes one decimal place: "3.25" is refused and the
		// field keeps "0.0".
		int pos = add(Compo.TYPE_NUMBER, "<prefix#1>cm<suffix#1><prefix#6>1<suffix#6>", "");
		in = open(pos);
		field(in, R.id.value).setText("3.25");
		assertEquals("0.0", field(in, R.id.value).getText().toString());
		// A lone "-." is accepted as text; stepping up from it counts from zero, giving 0.1.
		enter(in, R.id.value, "-.");
		field(in, R.id.value).setText("-.");
		in.inputView.findViewById(R.id.up_btn1).performClick();
		assertEquals("0.1 cm", text(row(in, day), R.id.value));
		enter(in, R.id.value, "36.6");
		in.inputView.findViewById(R.id.down_btn1).performClick();
		assertEquals("36.5 cm", text(row(in, day), R.id.value));
		pressBack(in);
		back(in);
		assertEquals("<prefix#1>36.5<suffix#1>", stored(in, today).mainValue);
		assertEquals("36.5", text(tile(pos), R.id.tv_value));
	}

	@Test
	public void dualWeightAndPercentRecordOnRowChangePauseAndBack() {
		// Dual number: the up on the second field takes 120 to 121; the row shows the first value
		// bare and the second with the unit.
		int dual = add(Compo.TYPE_NUMBER_DUAL, "<prefix#1>mmHg<suffix#1>", "");
		InputActivity in = open(dual);
		enter(in, R.id.value, "80");
		enter(in, R.id.value2, "120");
		in.inputView.findViewById(R.id.up_btn2).performClick();
		assertEquals("80", text(row(in, day), R.id.value1));
		assertEquals("121 mmHg", text(row(in, day), R.id.value2));
		// Selecting another row stores the current row, both values wrapped in the #1 and #2
		// markers.
		in.onItemClick(in.listView, null, other(), other());
		assertEquals("<prefix#1>80.0<suffix#1><prefix#2>121.0<suffix#2>", stored(in, today).mainValue);
		in.clickInputCancel(null);
		back(in);
		assertEquals("80・121", text(tile(dual), R.id.tv_value));

		// The expected BMI matches 65 / 1.70² ≈ 22.49, rounded to one place; it appears in the
		// unit line, the row and the tile's unit text.
		int weight = add(Compo.TYPE_WEIGHT, "<prefix#1>kg<suffix#1><prefix#4>170<suffix#4>", "");
		ActivityController<InputActivity> c = openC(weight);
		in = c.get();
		field(in, R.id.value).setText("300.0");
		// "300.0" is accepted and "300.05" refused, so the field keeps "300.0".
		field(in, R.id.value).setText("300.05");
		assertEquals("300.0", field(in, R.id.value).getText().toString());
		enter(in, R.id.value, "65");
		assertEquals("単位：kg　BMI：22.5", text(in.inputView, R.id.unit));
		assertEquals("BMI:22.5", text(row(in, day), R.id.value1));
		assertEquals("65.0 kg", text(row(in, day), R.id.value2));
		// Pausing the controller alone stores the entry, with no row change or close.
		c.pause();
		assertEquals("<prefix#1>65.0<suffix#1>", stored(in, today).mainValue);
		in.clickInputCancel(null);
		back(in);
		assertEquals("65.0", text(tile(weight), R.id.tv_value));
		assertEquals("kg  BMI:22.5", text(tile(weight), R.id.tv_unit));

		int pc = add(Compo.TYPE_PERCENT, "<prefix#1>%<suffix#1>", "");
		in = open(pc);
		// "101" is refused, leaving "0"; an up press at 100 leaves it at 100.
		field(in, R.id.value).setText("101");
		assertEquals("0", field(in, R.id.value).getText().toString());
		enter(in, R.id.value, "100");
		in.inputView.findViewById(R.id.up_btn1).performClick();
		assertEquals("100 %", text(row(in, day), R.id.value));
		pressBack(in);
		back(in);
		assertEquals("<prefix#1>100.0<suffix#1>", stored(in, today).mainValue);
		assertEquals("100", text(tile(pc), R.id.tv_value));
	}

	/** Decimal fields in a comma locale, a minus then a dot, and a pasted 123.45 in a percent field. */
	@Test
	public void decimalFieldsKeepDotTextInACommaLocale() {
		Locale def = Locale.getDefault();
		// The German default locale formats decimals with a comma; the finally block restores the
		// default so later tests are unaffected.
		Locale.setDefault(Locale.GERMANY);
		try {
			InputActivity in = open(add(Compo.TYPE_NUMBER, "<prefix#6>1<suffix#6>", ""));
			enter(in, R.id.value, "1.5");
			// Two up presses from 1.5 must give "1.7" with a dot, not "1,7".
			click(in, R.id.up_btn1, 2);
			assertEquals("1.7", field(in, R.id.value).getText().toString());
			in = open(add(Compo.TYPE_PERCENT, "<prefix#6>1<suffix#6>", ""));
			// "123.45" is refused in the one-decimal percent field, leaving "0.0", while "50.5" is
			// kept.
			field(in, R.id.value).setText("123.45");
			assertEquals("0.0", field(in, R.id.value).getText().toString());
			enter(in, R.id.value, "50.5");
			assertEquals("50.5", field(in, R.id.value).getText().toString());
			in = open(add(Compo.TYPE_NUMBER_DUAL, "<prefix#6>1<suffix#6>", ""));
			enter(in, R.id.value, "-.");
			click(in, R.id.up_btn2, 1);
			field(in, R.id.value2).setText("-.");
			click(in, R.id.up_btn1, 1);
			// Read from the activity's own list at today's row: a "-." in the second field becomes
			// 0.0, and the first field's up press gives 0.1.
			assertEquals("<prefix#1>0.1<suffix#1><prefix#2>0.0<suffix#2>", in.compoAry.get(day).valueAry.get(0).mainValue);
		} finally {
			Locale.setDefault(def);
		}
	}

	@Test
	public void timeAndTimeZoneRecordFromSteppersNowAndClear() {
		int time = add(Compo.TYPE_TIME, "", "");
		InputActivity in = open(time);
		// One, two and three up presses on hour, minute and second give "01:02.03".
		click(in, R.id.btn_num_up04, 1);
		click(in, R.id.btn_num_up05, 2);
		click(in, R.id.btn_num_up06, 3);
		assertEquals("01:02.03", text(row(in, day), R.id.value));
		in.clickNow(null);
		int h = num(in, R.id.tv_input_num04), m = num(in, R.id.tv_input_num05), s = num(in, R.id.tv_input_num06);
		// clickNow fills the current time; ago() measures how far it lies behind the clock modulo
		// a day, so a wrap past midnight still passes.
		assertTrue(ago(h * 3600 + m * 60 + s, 86400, secondOfDay()) <= 2);
		String shown = String.format("%02d:%02d.%02d", h, m, s);
		assertEquals(shown, text(row(in, day), R.id.value));
		pressBack(in);
		back(in);
		assertEquals("<prefix#1>" + shown + "<suffix#1>", stored(in, today).mainValue);
		assertEquals(shown, text(tile(time), R.id.tv_value));

		in = open(4);
		click(in, R.id.btn_num_down01, 24);
		click(in, R.id.btn_num_down02, 60);
		click(in, R.id.btn_num_up02, 30);
		// btn_end switches the steppers to the end time, which clickNowOfZone then fills from the
		// clock.
		in.inputView.findViewById(R.id.btn_end).performClick();
		in.clickNowOfZone(null);
		int minute = num(in, R.id.tv_input_num03) * 60 + num(in, R.id.tv_input_num04);
		assertTrue(ago(minute, 1440, secondOfDay() / 60) <= 1);
		click(in, R.id.btn_num_down01, 24);
		click(in, R.id.btn_num_up01, 7);
		click(in, R.id.btn_num_down02, 60);
		View r = row(in, day);
		assertEquals("00:30 07:00 06h30m", text(r, R.id.value1) + " " + text(r, R.id.value2) + " " + text(r, R.id.value3));
		// The clear button empties only the start: its row cell shows dashes, the span goes blank,
		// only the #2 value is stored, and the tile shows the start as 00:00.
		clearButton(in).performClick();
		r = row(in, day);
		assertEquals("--------- 07:00 ", text(r, R.id.value1) + " " + text(r, R.id.value2) + " " + text(r, R.id.value3));
		assertEquals("<prefix#2>07:00<suffix#2>", stored(in, today).mainValue);
		in.clickInputCancel(null);
		back(in);
		assertEquals("00:00・07:00", text(tile(4), R.id.tv_value));
	}

	@Test
	public void textCounterBarAndCheckBoxRecord() {
		InputActivity in = open(2);
		field(in, R.id.value).setText("first");
		// A new memo moves the selection one row past today's and leaves "first" on today's row;
		// the tile shows the latest memo and a badge of 2.
		in.clickNewMemo(null);
		assertEquals(day + 1, in.selected);
		field(in, R.id.value).setText("second");
		assertEquals("first", text(row(in, day), R.id.value));
		in.clickInputCancel(null);
		back(in);
		assertEquals("second", text(tile(2), R.id.tv_memo));
		assertEquals("2", text(tile(2), R.id.badge_number));
		in = open(2);
		assertEquals(day + 1, in.selected);
		assertEquals("first", text(row(in, day), R.id.value));
		assertEquals("second", field(in, R.id.value).getText().toString());
		in.finish();

		int counter = add(Compo.TYPE_CIGGER, "<prefix#1>本<suffix#1>", "");
		in = open(counter);
		click(in, R.id.imageButton1, 2);
		assertEquals("2 本", text(row(in, day), R.id.value));
		// An eleven-digit count is held to 9999999, and "007" is stored as 7.
		enter(in, R.id.value, "12345678901");
		assertEquals("9999999 本", text(row(in, day), R.id.value));
		enter(in, R.id.value, "007");
		in.onItemClick(in.listView, null, other(), other());
		assertEquals("<prefix#1>7<suffix#1>", stored(in, today).mainValue);
		in.clickInputCancel(null);
		back(in);
		assertEquals("7", text(tile(counter), R.id.tv_value));

		// The bar tile is animated before a value is recorded and not after.
		assertNotNull(tile(3).findViewById(R.id.bar_layout).getAnimation());
		ActivityController<InputActivity> c = openC(3);
		in = c.get();
		View track = in.inputView.findViewById(R.id.dots_layout);
		View bar = in.inputView.findViewById(R.id.bar);
		// The bar width follows the touch inside a 3 dp inset on each side: x = 1 gives 0, and a
		// move past the end gives the track width minus 6 dp.
		touch(track, MotionEvent.ACTION_DOWN, 1);
		assertEquals(0, bar.getLayoutParams().width);
		touch(track, MotionEvent.ACTION_MOVE, track.getWidth() + 20);
		assertEquals(track.getWidth() - Util.dpToPx(in, 6), bar.getLayoutParams().width);
		// The middle of the inner track, x = 3 dp + half of (width − 6 dp), yields the value 50.
		float x = Util.dpToPx(in, 3) + (track.getWidth() - Util.dpToPx(in, 6)) / 2f;
		touch(track, MotionEvent.ACTION_DOWN, x);
		touch(track, MotionEvent.ACTION_MOVE, x);
		touch(track, MotionEvent.ACTION_UP, x);
		assertEquals("50", text(in.inputView, R.id.val_disp));
		int width = in.getResources().getDisplayMetrics().widthPixels - Util.dpToPx(in, 86);
		// The row bar is drawn at that share of the screen width less 86 dp, rounded.
		assertEquals(Math.round(width * 0.5f), row(in, day).findViewById(R.id.bar).getLayoutParams().width);
		c.pause();
		assertEquals("<prefix#1>50<suffix#1>", stored(in, today).mainValue);
		in.clickInputCancel(null);
		back(in);
		assertNull(tile(3).findViewById(R.id.bar_layout).getAnimation());

		// Every day is marked '1' except other(), which is '0'; that row must be disabled, its
		// check button unclickable, and a click on it must store nothing for that date.
		char[] days = new char[31];
		Arrays.fill(days, '1');
		days[other()] = '0';
		int box = add(Compo.TYPE_REMINDER, "", "<prefix#1>" + new String(days) + "<suffix#1>");
		in = open(box);
		assertFalse(in.listAdapter.isEnabled(other()));
		View off = row(in, other()).findViewById(R.id.check_btn);
		assertFalse(off.isClickable());
		in.clickCheckBtn(off);
		row(in, day).findViewById(R.id.check_btn).performClick();
		assertEquals(R.drawable.check_box_done_nobg, res(row(in, day).findViewById(R.id.check_btn)));
		assertEquals("<prefix#1>1<suffix#1>", stored(in, today).mainValue);
		assertNull(stored(in, date(other())));
		in.clickInputCancel(null);
		back(in);
		assertEquals(R.drawable.check_box_done, res(tile(box).findViewById(R.id.check_box)));

		// With main's date moved to the disabled day, the screen opens with no selected row and
		// hides both the input panel and the resize button.
		main.setDate(Util.textToDate(date(other())));
		in = open(box);
		assertEquals(-1, in.selected);
		assertEquals(View.GONE, in.inputView.getVisibility());
		assertEquals(View.GONE, in.findViewById(R.id.resize_button).getVisibility());
		pressBack(in);
	}

	@Test
	public void monthListMarksDaysMovesByFlickAndResizes() {
		InputActivity in = open(1);
		Date now = main.date;
		// One row per day of the month, under a "year - month月" title.
		assertEquals(Util.getDays(now), in.listAdapter.getCount());
		assertEquals(month(now), text(in, R.id.listview_title));
		in.onItemClick(in.listView, null, other(), other());
		assertEquals(String.format("%02d", other() + 1), text(in, R.id.input_title));
		int bright = Model.getColorDic().get(in.baseCompo.bgImage).get("bright");
		// Each row shows "dd weekday"; 土 and 日 take the Saturday and Sunday colours. The selected
		// row takes the compo's "bright" colour from the colour dictionary, today's row the today
		// drawable, and the rest the plain one.
		for (int i = 0; i < Util.getDays(now); i++) {
			TextView d = (TextView) row(in, i).findViewById(R.id.date);
			String dow = Util.getDayOfWeek(Util.textToDate(date(i)));
			assertEquals(String.format("%02d %s", i + 1, dow), d.getText().toString());
			int color = dow.equals("土") ? R.color.color_sat : dow.equals("日") ? R.color.color_sun : R.color.color_gray333333;
			assertEquals(in.getColor(color), d.getCurrentTextColor());
			int bg = i == other() ? bright : i == day ? R.drawable.list_row_today_stateful : R.drawable.list_row_stateful;
			assertEquals(bg, shadowOf(row(in, i).getBackground()).getCreatedFromResId());
		}

		View top = in.findViewById(R.id.listview_topbox);
		// A leftward flick, from the middle to a sixteenth of the width, shows the next month and
		// keeps the selected day number.
		flick(top, top.getWidth() / 2, top.getWidth() / 16);
		Date next = Util.moveMonth(now, 1);
		assertEquals(month(next), text(in, R.id.listview_title));
		assertEquals(Util.getDays(next), in.listAdapter.getCount());
		assertEquals(Util.getYearMonthStr(next) + String.format("%02d", other() + 1),
				in.compoAry.get(in.selected).valueAry.get(0).date);
		// Two rightward flicks go back two months, to the month before now; a long click then
		// returns to this month with today selected.
		flick(top, top.getWidth() / 16, top.getWidth() / 2);
		flick(top, top.getWidth() / 16, top.getWidth() / 2);
		assertEquals(month(Util.moveMonth(now, -1)), text(in, R.id.listview_title));
		top.performLongClick();
		assertEquals(month(now), text(in, R.id.listview_title));
		assertEquals(day, in.selected);
		assertEquals(String.format("%02d", day + 1), text(in, R.id.input_title));

		View resize = in.findViewById(R.id.resize_button);
		// The resize button hides the input panel and swaps its icon; a second press shows the
		// panel again with today still selected.
		resize.performClick();
		assertEquals(View.GONE, in.inputView.getVisibility());
		assertEquals(R.drawable.down, res(resize));
		resize.performClick();
		assertEquals(View.VISIBLE, in.inputView.getVisibility());
		assertEquals(day, in.selected);
	}

	@Test
	public void tagColourAndCommentAreStoredOnTheDaysValue() {
		InputActivity in = open(1);
		// The tag image opens the top box with type 1; pressing the view tagged "3" sets the tag
		// image and the row's colour tip.
		in.inputView.findViewById(R.id.tag_color_img).performClick();
		TopBoxActivity box = Robolectric.buildActivity(TopBoxActivity.class, next(in, TopBoxActivity.class)).setup().get();
		assertEquals(1, req.getIntExtra("type", 0));
		box.findViewById(R.id.top_box).findViewWithTag("3").performClick();
		answer(in, box);
		assertEquals(R.drawable.tag_color_3, res(in.inputView.findViewById(R.id.tag_color_img)));
		assertEquals(R.color.tag_color_03, shadowOf(row(in, day).findViewById(R.id.color_tip).getBackground()).getCreatedFromResId());

		in.clickComment(null);
		box = Robolectric.buildActivity(TopBoxActivity.class, next(in, TopBoxActivity.class)).setup().get();
		assertEquals(2, req.getIntExtra("type", 0));
		// Lets the box's posted work finish before text is typed and sent with Enter.
		idle();
		EditText et = (EditText) box.findViewById(R.id.et_text);
		et.setText("good day");
		et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		answer(in, box);
		TextView comment = (TextView) row(in, day).findViewById(R.id.comment);
		assertEquals(View.VISIBLE, comment.getVisibility());
		assertEquals("good day", comment.getText().toString());
		in.clickInputCancel(null);
		back(in);
		// Tag colour and comment are stored on today's value when the screen closes.
		assertEquals(3, stored(in, today).tagColor);
		assertEquals("good day", stored(in, today).memo);
	}

	@Test
	public void deleteCopyCutAndPasteDayValues() {
		InputActivity in = open(1);
		enter(in, R.id.value, "5");
		in.onItemClick(in.listView, null, other(), other());
		String five = "<prefix#1>5.0<suffix#1>";
		assertEquals(five, stored(in, today).mainValue);

		// A long press opens the row dialog. On a row with a value and an empty clipboard only
		// copy and cut are clickable; on an empty row with a full clipboard only paste is.
		DialogActivity d = rowDialog(in, day);
		assertEquals("true true false", clickable(d));
		d.findViewById(R.id.btn_copy).performClick();
		answer(in, d);
		assertEquals(five, InputActivity.clipBoad.mainValue);

		d = rowDialog(in, other());
		assertEquals("false false true", clickable(d));
		d.findViewById(R.id.btn_paste).performClick();
		answer(in, d);
		assertEquals("5 mm", text(row(in, other()), R.id.value));
		assertEquals(five, stored(in, date(other())).mainValue);

		d = rowDialog(in, day);
		// Cut clears the row and its stored value but leaves the copied value in the clipboard.
		d.findViewById(R.id.btn_cut).performClick();
		answer(in, d);
		assertEquals("----- mm", text(row(in, day), R.id.value));
		assertNull(stored(in, today));
		assertEquals(five, InputActivity.clipBoad.mainValue);

		// Delete asks for the selected row, here other(), with task 1; once that row is empty, a
		// second delete starts nothing.
		in.clickDelete(null);
		d = Robolectric.buildActivity(DialogActivity.class, next(in, DialogActivity.class)).setup().get();
		assertEquals(1, req.getIntExtra("task", 0));
		assertEquals("データを消去します。", text(d, R.id.message));
		assertEquals(in.baseCompo.title + "：" + date(other()), text(d, R.id.sub_message));
		d.clickOK(null);
		answer(in, d);
		assertEquals("----- mm", text(row(in, other()), R.id.value));
		assertNull(stored(in, date(other())));
		in.clickDelete(null);
		assertNull(shadowOf(in).getNextStartedActivityForResult());
	}

	@Test
	public void shareSendsTheMonthAsDateValueLines() {
		InputActivity in = open(1);
		enter(in, R.id.value, "7");
		in.onItemClick(in.listView, null, other(), other());
		in.clickAction(null);
		Intent chooser = shadowOf(in).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// One line per day of the month: "date,value", with nothing after the comma for an empty
		// day.
		String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals(Util.getDays(main.date), lines.length);
		assertEquals(today + "," + stored(in, today).mainValue, lines[day]);
		assertEquals(date(other()) + ",", lines[other()]);
	}

	// ---- helpers

	int other() {
		// A row other than today's: 1 when today is the first, else 0, so it always lies within
		// the month.
		return day == 0 ? 1 : 0;
	}

	String date(int row) {
		return today.substring(0, 8) + String.format("%02d", row + 1);
	}

	static String month(Date d) {
		return Util.getYearStr(d) + " - " + Util.getMonthStr(d) + "月";
	}

	int add(int type, String unit, String option) {
		// Adds a compo of the given type to page 1 with title "T" plus the type, then reloads so
		// it becomes the last tile; returns that tile's position.
		main.model.addCompo(Compo.getNewCompo(-1, type, 1, "T" + type, unit, 2, 0, option, null));
		main.reloadCompoAry();
		return main.myAdapter.compoAry.size() - 1;
	}

	ActivityController<InputActivity> openC(int pos) {
		// A tile click starts InputActivity for result; that started intent builds the activity.
		main.didClick(pos);
		return Robolectric.buildActivity(InputActivity.class, next(main, InputActivity.class)).setup();
	}

	InputActivity open(int pos) {
		return openC(pos).get();
	}

	Intent next(Activity from, Class<?> to) {
		req = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(to.getName(), req.getComponent().getClassName());
		return req;
	}

	void answer(Activity to, Activity child) {
		// Sends the child's result code and data to the parent under the request kept in req.
		shadowOf(to).receiveResult(req, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Hands the closed input screen back to the main screen, which reloads its tiles. */
	void back(InputActivity in) {
		// The closed screen must be finishing; main then receives RESULT_OK with empty data.
		assertTrue(in.isFinishing());
		shadowOf(main).receiveResult(new Intent(main, InputActivity.class), Activity.RESULT_OK, new Intent());
	}

	void pressBack(InputActivity in) {
		// Both halves of the back-key press are sent.
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		in.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	DialogActivity rowDialog(InputActivity in, int pos) {
		in.onItemLongClick(in.listView, row(in, pos), pos, pos);
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, next(in, DialogActivity.class)).setup().get();
		// Task 11 is the row dialog with copy, cut and paste.
		assertEquals(11, req.getIntExtra("task", 0));
		return d;
	}

	static String clickable(Activity d) {
		return d.findViewById(R.id.btn_copy).isClickable() + " " + d.findViewById(R.id.btn_cut).isClickable() + " "
				+ d.findViewById(R.id.btn_paste).isClickable();
	}

	Value stored(InputActivity in, String date) {
		// The model's value for this compo on that date, or null when none is stored.
		return main.model.getValueHM(in.baseCompo.compoID).get(date);
	}

	View row(InputActivity in, int pos) {
		// Builds a fresh row view from the adapter on each call, so it reflects the current data.
		return in.listAdapter.getView(pos, null, in.listView);
	}

	View tile(int pos) {
		return main.myAdapter.getView(pos, null, null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int res(View v) {
		// Resource id from which the image view's drawable was created.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static EditText field(InputActivity in, int id) {
		return (EditText) in.inputView.findViewById(id);
	}

	static int num(InputActivity in, int id) {
		return Integer.parseInt(text(in.inputView, id));
	}

	static int number(InputActivity in) {
		return num(in, R.id.value);
	}

	static void enter(InputActivity in, int id, String s) {
		field(in, id).setText(s);
		// The Enter key after setText makes the field take the entry, as a user would.
		field(in, id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	static void click(InputActivity in, int id, int times) {
		for (int i = 0; i < times; i++) {
			in.inputView.findViewById(id).performClick();
		}
	}

	static View clearButton(InputActivity in) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		// The clear button is the first view in the input panel whose text is 消去.
		in.inputView.findViewsWithText(found, "消去", View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	static void touch(View v, int action, float x) {
		// y is fixed at 10; only x matters to the views touched here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	static void flick(View v, float from, float to) {
		touch(v, MotionEvent.ACTION_DOWN, from);
		touch(v, MotionEvent.ACTION_UP, to);
		// Idling after the flick lets the month change and its animation finish before the title
		// is read.
		idle();
	}

	/** Runs posted work and lets view animations end. */
	static void idle() {
		// Advances the main looper's clock by one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Real time, for the repeat timer of a held button. */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// After the real wait, runs whatever the repeat timer posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int secondOfDay() {
		Calendar c = Calendar.getInstance();
		// Current local time as seconds since midnight.
		return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
	}

	static int ago(int shown, int period, int now) {
		// Distance from shown back to now, modulo period: shown 86399 and now 1 in a 86400 period
		// give (1 − 86399 + 86400) % 86400 = 2.
		return (now - shown + period) % period;
	}
}
