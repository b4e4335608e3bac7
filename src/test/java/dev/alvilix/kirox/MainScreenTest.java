/*
 * Robolectric tests for the main screen. They cover browsing days by flick, long press and
 * calendar; switching pages and choosing their colours; quick recording on check-box and counter
 * tiles; the welcome tour tile; the top-box arrow; and the manual and info buttons. They also
 * cover model rules for page counts, stored page colours, the daily check list and the calendar
 * grid. Child screens never run on their own: open pops the intent MainActivity queued and builds
 * that activity from it. handBack then gives the child's result code and intent back to
 * MainActivity and idles the main looper so the screen updates.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends KiroxTestBase {

	// 1. Browse days
	@Test
	public void flickLongPressAndCalendarChangeTheShownDay() {
		MainActivity main = start();
		Date today = new Date();
		Date yesterday = Util.moveDay(today, -1);
		Compo kame = main.myAdapter.compoAry.get(1);
		// Stores 12 for the second tile on yesterday only; the prefix and suffix tags wrap field 1
		// inside the stored string.
		main.model.recValue(new Value(-1L, kame.compoID, Util.getDateStr(yesterday), "<prefix#1>12<suffix#1>", "", 0, "", ""));

		// Going by the asserts, a 40 px drag stays below the flick threshold and the day does not
		// change, while an 80 px drag to the right moves back one day.
		flick(main, 40);
		assertShownDay(main, today);
		flick(main, 80);
		assertShownDay(main, yesterday);
		// The tile now shows yesterday's stored 12, without its tags.
		assertEquals("12", text(tile(main, 1), R.id.tv_value));
		// Two left flicks from yesterday land on tomorrow, where the tile has no value and shows
		// 0.
		flick(main, -80);
		flick(main, -80);
		assertShownDay(main, Util.moveDay(today, 1));
		assertEquals("0", text(tile(main, 1), R.id.tv_value));
		// A long press on the date box jumps straight back to today from any shown day.
		main.findViewById(R.id.date_box).performLongClick();
		assertShownDay(main, today);

		main.findViewById(R.id.date_box).performClick();
		MyCalendarActivity cal = open(main, MyCalendarActivity.class);
		View grid = cal.findViewById(R.id.calender_layout);
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// y is the vertical middle of the calendar grid in window coordinates. The drag from x 250
		// to x 50 is a 200 px swipe to the left, which moves the calendar one month forward.
		int y = at[1] + grid.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
		Date next = Util.moveMonth(today, 1);
		// The header reads year, then month, in the format built here.
		assertEquals(Util.getYearStr(next) + " 年 " + Util.getMonthStr(next) + " 月", text(cal, R.id.tv_calender_date));
		// Day cells are tagged with their day number as an Integer, so tag 15 is the 15th of the
		// shown month.
		grid.findViewWithTag(15).performClick();
		handBack(main, cal);
		Calendar c = Calendar.getInstance();
		c.setTime(next);
		c.set(Calendar.DATE, 15);
		// The picked day, the 15th of next month, becomes the shown day, and reopening the
		// calendar starts on that month rather than on today's.
		assertShownDay(main, c.getTime());
		main.findViewById(R.id.date_box).performClick();
		cal = open(main, MyCalendarActivity.class);
		assertEquals(Util.getYearStr(next) + " 年 " + Util.getMonthStr(next) + " 月", text(cal, R.id.tv_calender_date));
	}

	// 2. Pages
	@Test
	public void pageButtonShowsCountsAndSwitchesToTheChosenPageForGood() {
		MainActivity main = start();
		PageSelectActivity ps = openPages(main);
		// Each page button holds a child tagged "TextView" with its tile count: page 1 and page 2
		// start with 6 each, and page_9, the trash, starts with 0.
		assertEquals("6", text(ps.findViewById(R.id.page_1).findViewWithTag("TextView")));
		assertEquals("6", text(ps.findViewById(R.id.page_2).findViewWithTag("TextView")));
		assertEquals("0", text(ps.findViewById(R.id.page_9).findViewWithTag("TextView")));
		// The child tagged "ImageView" marks the current page only, so it is visible on page 1 and
		// hidden on page 2.
		assertEquals(View.VISIBLE, ps.findViewById(R.id.page_1).findViewWithTag("ImageView").getVisibility());
		assertEquals(View.INVISIBLE, ps.findViewById(R.id.page_2).findViewWithTag("ImageView").getVisibility());
		ps.findViewById(R.id.page_2).performClick();
		handBack(main, ps);

		assertEquals("P2 (6)", text(main, R.id.page_num));
		// Page 2 gives the top box colour c_02 and lights indicator pagedisp_1, so the indicators
		// count from 0 while the pages count from 1.
		assertEquals(color(main, R.color.c_02), bg(main, R.id.top_box));
		assertEquals(color(main, R.color.page_on), bg(main, R.id.pagedisp_1));
		assertEquals(color(main, R.color.page_off), bg(main, R.id.pagedisp_0));
		// A fresh launch still opens on page 2, so the chosen page is stored and not only kept in
		// the activity.
		assertEquals("P2 (6)", text(start(), R.id.page_num));
	}

	@Test
	public void trashPageShowsItsCountOnlyTheEmptyButtonAndKeepsTilesShut() {
		MainActivity main = start();
		choosePage(main, R.id.page_9);
		assertEquals("ゴミ箱 (0)", text(main, R.id.page_num));
		assertEquals("ゴミ箱は空です。", text(main, R.id.message));
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty_trash_btn).getVisibility());
		// On the trash page these five buttons are gone and only the empty-trash button is shown.
		for (int id : new int[]{R.id.addcompo_btn, R.id.loupe_btn, R.id.setting_btn, R.id.help_btn, R.id.info_btn}) {
			assertEquals(View.GONE, main.findViewById(id).getVisibility());
		}

		Compo kame = main.model.getCompoAry(1, new Date()).get(1);
		// Page -1 is the trash; moveCompo stores the new page, and re-choosing page_9 reloads the
		// trash view with the one tile.
		kame.page = -1;
		main.model.moveCompo(kame);
		choosePage(main, R.id.page_9);
		assertEquals("ゴミ箱 (1)", text(main, R.id.page_num));
		assertEquals(View.GONE, main.findViewById(R.id.message).getVisibility());
		// Tapping a trashed tile only raises a toast; the check after it proves no activity was
		// started.
		tap(main, 0);
		assertEquals("ゴミ箱内のコンポは開けません。", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	// 3. Page colours
	@Test
	public void pageColourChosenInColourModeIsStoredAndTakenByTheTopBox() {
		MainActivity main = start();
		PageSelectActivity ps = openPages(main);
		View button = ps.findViewById(R.id.btn_page_color);
		button.performClick();
		// In colour mode, a tap on page 1 selects that page and the swatch tagged "7" assigns it
		// c_07. The second button click ends colour mode before the result is handed back.
		ps.findViewById(R.id.page_1).performClick();
		ps.findViewById(R.id.scroll_view).findViewWithTag("7").performClick();
		button.performClick();
		handBack(main, ps);

		assertEquals(color(main, R.color.c_07), bg(main, R.id.top_box));
		// Clearing the static cache makes the next launch read the colours from storage, proving
		// the choice was saved.
		Model.pageColorDic = null;
		assertEquals(color(main, R.color.c_07), bg(start(), R.id.top_box));
	}

	// 4. Quick record on tiles
	@Test
	public void checkBoxTileTogglesAndStoresTheDaysCheck() {
		MainActivity main = start();
		// Cell 5 on page 1 is a check box; the looper is idled so the redraw runs before its
		// drawable is read.
		main.clickChechBox(tile(main, 5).findViewById(R.id.check_btn_layout));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.check_box_done, resId(((ImageView) tile(main, 5).findViewById(R.id.check_box)).getDrawable()));
		// stored reads through a new Model, so this checks what was saved for today, not what the
		// tile shows.
		assertEquals("1", stored(main, 1, 5).mainValue);

		main.clickChechBox(tile(main, 5).findViewById(R.id.check_btn_layout));
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.check_box_none, resId(((ImageView) tile(main, 5).findViewById(R.id.check_box)).getDrawable()));
		assertEquals("", stored(main, 1, 5).mainValue);
	}

	@Test
	public void counterPlusAddsOneAndStampsTheTimeOnlyForToday() {
		MainActivity main = start();
		// Adds a counter compo to page 3, which is empty until then, so the counter lands in cell
		// 0.
		main.model.addCompo(Compo.getNewCompo(-1L, Compo.TYPE_CIGGER, 3, "たばこ", "<prefix#1>本<suffix#1><prefix#5>on<suffix#5>", 1, 35, "", null));
		choosePage(main, R.id.page_3);
		assertEquals("0", text(tile(main, 0), R.id.tv_value));
		main.clickCount(tile(main, 0).findViewById(R.id.btn_count));
		main.clickCount(tile(main, 0).findViewById(R.id.btn_count));
		ShadowLooper.idleMainLooper();
		assertEquals("2", text(tile(main, 0), R.id.tv_value));
		// The elapsed time runs from the last tap, so right after the taps it starts at zero.
		assertTrue(text(tile(main, 0), R.id.tv_time).startsWith("経過：00'00:00."));
		Compo counter = main.model.getCompoAry(3, new Date()).get(0);
		assertEquals("2", counter.getText(1, counter.valueAry.get(0).mainValue));
		// Field 1 of the option holds the time of the last count in epoch milliseconds; the assert
		// allows up to one minute of slack.
		String stamp = counter.getText(1, counter.option);
		assertTrue(System.currentTimeMillis() - Long.parseLong(stamp) < 60000);

		// On yesterday a count adds 1 to that day's value, but the stamp stays as it was, since
		// only counts made on today stamp the time.
		flick(main, 80);
		main.clickCount(tile(main, 0).findViewById(R.id.btn_count));
		ShadowLooper.idleMainLooper();
		assertEquals("1", text(tile(main, 0), R.id.tv_value));
		counter = main.model.getCompoAry(3, Util.moveDay(new Date(), -1)).get(0);
		assertEquals("1", counter.getText(1, counter.valueAry.get(0).mainValue));
		assertEquals(stamp, counter.getText(1, counter.option));
	}

	// 5. Check-list tile, right after moving to another day
	@Test
	public void checkListTileCountsTheChecksOfTheShownDay() throws Exception {
		MainActivity main = start();
		choosePage(main, R.id.page_2);
		main.clickChechBox(tile(main, 4).findViewById(R.id.check_btn_layout));
		// Ticking the page-2 check box in cell 4 raises the check-list tile in cell 1 to 1 of 3
		// boxes.
		awaitTile(main, 1, "1 / 3");
		flick(main, 80);
		// Yesterday has no ticks, and the long press back to today shows the stored 1 again.
		awaitTile(main, 1, "0 / 3");
		main.findViewById(R.id.date_box).performLongClick();
		awaitTile(main, 1, "1 / 3");
	}

	// 6. Welcome tour and sample removal
	@Test
	public void tourTileStepsOnAndTheDeleteTileTrashesTheSamples() {
		MainActivity main = start();
		// The tour tile shows its step out of 12, and each tap moves it on one step.
		assertEquals("1／12", text(tile(main, 0), R.id.tv_page));
		tap(main, 0);
		assertEquals("2／12", text(tile(main, 0), R.id.tv_page));

		choosePage(main, R.id.page_2);
		tap(main, 5);
		DialogActivity dialog = open(main, DialogActivity.class);
		// Cell 5 on page 2 opens DialogActivity with task 3; pressing its OK button trashes every
		// sample.
		assertEquals(3, dialog.getIntent().getIntExtra("task", 0));
		ArrayList<View> ok = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		handBack(main, dialog);
		assertEquals(0, ((GridView) main.findViewById(R.id.gridview)).getChildCount());
		assertEquals("コンポが未登録です。", text(main, R.id.message));
		// The count list is pages 1 to 8 then the trash, so all twelve samples end up in the last
		// slot and the shown page is left empty.
		assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0, 0, 0, 12), main.model.getCountAry());
	}

	// 7. Top box size
	@Test
	public void arrowCollapsesAndExpandsTheTopBox() {
		MainActivity main = start();
		ArrayList<View> found = new ArrayList<View>();
		main.findViewById(R.id.top_box).findViewsWithText(found, "トップボックスの開閉", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		ImageButton arrow = (ImageButton) found.get(0);
		arrow.performClick();
		// Collapsing hides the date row and lets the top box wrap its content; expanding restores
		// the fixed 120 dp height and the up arrow.
		assertEquals(View.GONE, main.findViewById(R.id.tob_high).getVisibility());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, main.findViewById(R.id.top_box).getLayoutParams().height);
		assertEquals(R.drawable.down, resId(arrow.getDrawable()));
		arrow.performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tob_high).getVisibility());
		assertEquals(Util.dpToPx(main, 120), main.findViewById(R.id.top_box).getLayoutParams().height);
		assertEquals(R.drawable.up, resId(arrow.getDrawable()));
	}

	// 8. Manual and info
	@Test
	public void helpOpensTheManualAndInfoOpensTheInfoScreen() {
		MainActivity main = start();
		main.findViewById(R.id.help_btn).performClick();
		Intent manual = shadowOf(main).getNextStartedActivity();
		assertEquals(ManualActivity.class.getName(), manual.getComponent().getClassName());
		// Each target screen is built from its intent to check that it starts. The info screen
		// opened from this button keeps its welcome part hidden.
		Robolectric.buildActivity(ManualActivity.class, manual).setup();
		main.findViewById(R.id.info_btn).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity shown = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		assertFalse(shown.findViewById(R.id.welcome).getVisibility() == View.VISIBLE);
	}

	// Rules: page counts (trash last) and stored page colours
	@Test
	public void pageCountsPutTheTrashLastAndPageColoursSurviveTheCache() {
		MainActivity main = start();
		Model model = main.model;
		ArrayList<Compo> page1 = model.getCompoAry(1, new Date());
		page1.get(0).page = 8;
		model.moveCompo(page1.get(0));
		page1.get(1).page = -1;
		model.moveCompo(page1.get(1));
		// Page 1 had 6 tiles, and moving one to page 8 and one to the trash leaves 4. Page 2 keeps
		// 6, and page 8 and the trash each hold 1.
		assertEquals(Arrays.asList(4, 6, 0, 0, 0, 0, 0, 1, 1), model.getCountAry());

		HashMap<Integer, Integer> dic = Model.getPageColorDic(main);
		// The default colour indices for pages 1 to 8 are 1, 2, 3, 5, 6, 8, 9 and 12; the trash
		// key -1 and key 0 both map to -1.
		assertEquals(Arrays.asList(1, 2, 3, 5, 6, 8, 9, 12), Arrays.asList(dic.get(1), dic.get(2), dic.get(3),
				dic.get(4), dic.get(5), dic.get(6), dic.get(7), dic.get(8)));
		assertEquals(Integer.valueOf(-1), dic.get(-1));
		assertEquals(Integer.valueOf(-1), dic.get(0));
		// Two saves in a row: after the cache is cleared and reloaded, the later value 10 wins for
		// page 4, and page 8 keeps its 12.
		dic.put(4, 11);
		Model.recPageColorDic(main);
		dic.put(4, 10);
		Model.recPageColorDic(main);
		Model.pageColorDic = null;
		dic = Model.getPageColorDic(main);
		assertEquals(Integer.valueOf(10), dic.get(4));
		assertEquals(Integer.valueOf(12), dic.get(8));
	}

	// Rule: the check list takes the boxes active on the day by weekday or day of month, not the trash
	@Test
	public void checkListTakesTheBoxesActiveThatDayOutsideTheTrash() {
		MainActivity main = start();
		Model model = main.model;
		// Month 0 is January; 1 January 2024 is a Monday. On that day and the Sunday before, the
		// list differs only in which Run box is active.
		Date monday = new Calendar.Builder().setDate(2024, 0, 1).build().getTime();
		assertEquals(titles("サプリ飲む", "Run 5000", "プロテイン飲む"), titles(model.getReminderAry(monday)));
		assertEquals(titles("サプリ飲む", "Run 10000", "プロテイン飲む"), titles(model.getReminderAry(Util.moveDay(monday, -1))));

		// One character per day of the month, 31 in all; setting index 14 makes the box active on
		// the 15th only.
		char[] days = "0000000000000000000000000000000".toCharArray();
		days[14] = '1';
		model.addCompo(Compo.getNewCompo(-1L, Compo.TYPE_REMINDER, 3, "15日", "", 1, 13, "<prefix#1>" + new String(days) + "<suffix#1>", null));
		// Monday plus 14 days is the 15th, so the box is listed; plus 13 days is the 14th, so it
		// is not.
		assertTrue(titles(model.getReminderAry(Util.moveDay(monday, 14))).contains("15日"));
		assertFalse(titles(model.getReminderAry(Util.moveDay(monday, 13))).contains("15日"));

		Compo supple = model.getCompoAry(1, monday).get(5);
		supple.page = -1;
		model.moveCompo(supple);
		// Once the box is trashed, it drops out of the list even though its days still match.
		assertEquals(titles("Run 5000", "プロテイン飲む"), titles(model.getReminderAry(monday)));
	}

	// Rule: the calendar grid starts on the right weekday and fills whole weeks
	@Test
	public void calendarGridPadsEachMonthToWholeWeeks() {
		MainActivity main = start();
		main.findViewById(R.id.date_box).performClick();
		MyCalendarActivity cal = open(main, MyCalendarActivity.class);
		// February 2015 starts on a Sunday and has 28 days; October 2022 starts on a Saturday.
		ArrayList<Integer> feb = cal.getDateAry(new Calendar.Builder().setDate(2015, 1, 20).build().getTime());
		// February 2015 starts on a Sunday and has 28 days, so it fills exactly four weeks with no
		// padding and cell 0 is day 1; weeks therefore start on Sunday.
		assertEquals(28, feb.size());
		assertEquals(Integer.valueOf(1), feb.get(0));
		ArrayList<Integer> oct = cal.getDateAry(new Calendar.Builder().setDate(2022, 9, 31).build().getTime());
		// October 2022 starts on a Saturday, so six zero cells come first. Day 1 sits in cell 6
		// and day 31 in cell 36, and zeros pad the grid to six full weeks of 42 cells.
		assertEquals(42, oct.size());
		assertEquals(Integer.valueOf(0), oct.get(5));
		assertEquals(Integer.valueOf(1), oct.get(6));
		assertEquals(Integer.valueOf(31), oct.get(36));
		assertEquals(Integer.valueOf(0), oct.get(37));
	}

	private MainActivity start() {
		MainActivity main = launch().get();
		// Drops any activities started during the launch, so the next open reads the intent the
		// test itself triggers.
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	private <T extends Activity> T open(MainActivity main, Class<T> cls) {
		// The child was started for result, and the same start is also popped from the plain
		// queue, so later getNextStartedActivity calls only see newer starts.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private void handBack(MainActivity main, Activity child) {
		// receiveResult finds the request code from the child's starting intent, and idling the
		// looper then lets the screen refresh from the result.
		shadowOf(main).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private PageSelectActivity openPages(MainActivity main) {
		((View) main.findViewById(R.id.page_num).getParent()).performClick();
		return open(main, PageSelectActivity.class);
	}

	private void choosePage(MainActivity main, int pageViewId) {
		PageSelectActivity ps = openPages(main);
		ps.findViewById(pageViewId).performClick();
		handBack(main, ps);
	}

	private static View tile(MainActivity main, int position) {
		ShadowLooper.idleMainLooper();
		// Children are the cells currently laid out, so a position is a child index; idling first
		// lets posted redraws finish before a cell is read.
		return ((GridView) main.findViewById(R.id.gridview)).getChildAt(position);
	}

	private static void tap(MainActivity main, int position) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(tile(main, position), position, position);
		ShadowLooper.idleMainLooper();
	}

	/** A horizontal drag of dx px through the window, from the free right end of the top box's date row. */
	private static void flick(MainActivity main, int dx) {
		int[] at = new int[2];
		main.findViewById(R.id.top_box).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// The two events are 50 ms apart, and both sit 300 px right and 100 px down from the top
		// box's corner, inside the free end of the date row.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 300, at[1] + 100, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 300 + dx, at[1] + 100, 0));
		ShadowLooper.idleMainLooper();
	}

	private static void assertShownDay(MainActivity main, Date day) {
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		assertEquals(String.format("%02d", c.get(Calendar.DATE)), text(main, R.id.date_view));
		// The weekday line starts with the month and day, for example 1月15日 followed by a space
		// for 15 January.
		assertTrue(text(main, R.id.dow_view).startsWith((c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日 "));
		// The first tile's first value carries the shown day's date, so the adapter has reloaded
		// values for that day and not only the header.
		assertEquals(Util.getDateStr(day), main.myAdapter.compoAry.get(0).valueAry.get(0).date);
	}

	/** The check-list count is built off the main thread, so the tile is polled for a while. */
	private static void awaitTile(MainActivity main, int position, String expected) throws InterruptedException {
		String shown = null;
		// Up to 100 tries of 20 ms each, about two seconds, stopping early once the expected text
		// appears.
		for (int i = 0; i < 100 && !expected.equals(shown); i++) {
			Thread.sleep(20);
			shown = text(tile(main, position), R.id.tv_value);
		}
		assertEquals(expected, shown);
	}

	private static Value stored(MainActivity main, int page, int position) {
		// A new Model reads from storage, not from the screen's adapter.
		Compo c = new Model(main).getCompoAry(page, new Date()).get(position);
		Value v = c.valueAry.get(0);
		// Field 1 is unwrapped from its tags so callers compare bare values such as "1" or "".
		v.mainValue = c.getText(1, v.mainValue);
		return v;
	}

	/**
	 * Sets make the comparison ignore order and duplicate titles.
	 */
	private static TreeSet<String> titles(String... titles) {
		return new TreeSet<String>(Arrays.asList(titles));
	}

	private static TreeSet<String> titles(ArrayList<Compo> compos) {
		TreeSet<String> titles = new TreeSet<String>();
		for (Compo c : compos) titles.add(c.title);
		return titles;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String text(View parent, int id) {
		return text(parent.findViewById(id));
	}

	private static int bg(Activity activity, int id) {
		// Works only when the view's background is a ColorDrawable.
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	private static int color(Activity activity, int id) {
		return activity.getResources().getColor(id);
	}

	private static int resId(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}
}
