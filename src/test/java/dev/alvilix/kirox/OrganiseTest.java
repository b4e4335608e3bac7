/*
 * Robolectric tests for moving tiles by touch on a laid-out main grid. They cover drag reordering
 * that survives a relaunch, drops out of range, cancelled drags, the pace of scrolling at the
 * edge, drops on the top box that go through the page picker, and emptying the trash along with
 * its stored values. Touches go to SortableListViewLayout in its own coordinates, so gridTop adds
 * the frame's offset to each cell's position within the grid. hold moves the main looper's clock
 * on by a second, which is long enough for a finger held down to become a long press. handBack
 * idles the looper, then passes the child's result back.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.Reminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

/**
 * Organising tiles with touches on the main grid: a long press starts a drag in
 * SortableListViewLayout, the release decides between reorder, top box (page picker) and out of
 * range. The screen is laid out (qualifiers) so the drop reads real cell positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OrganiseTest extends KiroxTestBase {

	@Test
	public void dragReordersThePageAndTheOrderSurvivesARestart() {
		MainActivity main = launch().get();
		ArrayList<String> order = titles(main);
		View target = grid(main).getChildAt(4);
		// The target point lies 10 px inside cell 4, in layout coordinates; cell 1 is dragged
		// there.
		drag(main, 1, target.getLeft() + 10, gridTop(main) + target.getTop() + 10);

		// The expected order takes the title at index 1 out and inserts it at index 4, so cells 2
		// to 4 shift back one place.
		order.add(4, order.remove(1));
		assertEquals(order, titles(main));
		hold();
		// After a hold, the redrawn cell 4 shows the moved title, so the view matches the adapter.
		assertEquals(order.get(4), ((TextView) grid(main).getChildAt(4).findViewById(R.id.compo_title)).getText().toString());
		assertEquals(order, titles(launch().get()));

		MainActivity again = launch().get();
		View last = grid(again).getChildAt(5);
		// The drop point is 100 px below the last cell, outside the grid, so a toast is shown and
		// the order stays the same both in memory and after a relaunch.
		drag(again, 0, 20, gridTop(again) + last.getBottom() + 100);
		assertEquals("範囲外です", ShadowToast.getTextOfLatestToast());
		assertEquals(order, titles(again));
		assertEquals(order, titles(launch().get()));
	}

	@Test
	public void aCancelledDragMovesNothingAndHoldingAtTheEdgeScrollsAtOnePace() {
		MainActivity main = start();
		ArrayList<String> order = titles(main);
		SortableListViewLayout layout = layout(main);
		View tile = grid(main).getChildAt(1), target = grid(main).getChildAt(4);
		touch(layout, MotionEvent.ACTION_DOWN, tile.getLeft() + 20, gridTop(main) + tile.getTop() + 20);
		hold();
		// The cancel comes after the hold, so it ends a drag that had already started.
		touch(layout, MotionEvent.ACTION_CANCEL, 100, 300);
		// the next plain tap drops nothing
		touch(layout, MotionEvent.ACTION_DOWN, target.getLeft() + 10, gridTop(main) + target.getTop() + 10);
		touch(layout, MotionEvent.ACTION_UP, target.getLeft() + 10, gridTop(main) + target.getTop() + 10);
		ShadowLooper.idleMainLooper();
		assertEquals(order, titles(main));

		// three moves at the bottom edge keep one scroll step every 200 ms
		int[] steps = {0};
		hold();
		touch(layout, MotionEvent.ACTION_DOWN, tile.getLeft() + 20, gridTop(main) + tile.getTop() + 20);
		hold();
		// Replaces the layout's grid with a stub that only counts smoothScrollBy calls, so the
		// steps can be counted without any real scrolling.
		layout.mGridView = new GridView(main) {
			@Override
			public void smoothScrollBy(int distance, int duration) { steps[0]++; }
		};
		for (int i = 0; i < 3; i++) {
			// A y of height minus 1 lies on the layout's bottom edge, which triggers scrolling
			// while a drag is held.
			touch(layout, MotionEvent.ACTION_MOVE, 100, layout.getHeight() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// Three moves within about 100 ms plus 400 ms of idle give 2 steps, so extra moves do not
		// speed up the pace.
		assertEquals(2, steps[0]);
	}

	@Test
	public void dropOnTheTopBoxMovesTheTileToAPageAndToTheTrashCancelsItsAlarm() {
		MainActivity main = start();
		// an alarm at 9:00 on the check box "サプリ飲む", stored and set as the edit screen's result does
		Reminder supple = (Reminder) main.myAdapter.compoAry.get(5);
		// The time is stored first and the alarm set afterwards, so the scheduled alarm matches
		// what was saved.
		supple.setTime("9:00");
		new Model(main).updateCompo(supple);
		supple.callAlarmManager(main.getApplicationContext());
		AlarmManager am = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());

		ShadowActivity.IntentForResult request = dropOnTopBox(main, 5);
		// A drop opens the page picker with isDrop set, unlike a plain tap on the page number.
		assertTrue(request.intent.getBooleanExtra("isDrop", false));
		PageSelectActivity select = Robolectric.buildActivity(PageSelectActivity.class, request.intent).setup().get();
		// page_9 is the trash; moving the compo there cancels its alarm and clears its stored
		// time.
		select.clickPageBtn(select.findViewById(R.id.page_9));
		handBack(main, request, select);

		// Page 1 keeps the other 5 tiles, and the trashed compo is the only one in the trash.
		assertEquals(5, grid(main).getChildCount());
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
		ArrayList<Compo> trash = new Model(main).getCompoAry(-1, new Date());
		assertEquals(supple.compoID, trash.get(0).compoID);
		assertEquals("", trash.get(0).getTimeText(trash.get(0).option));

		// a long press on a page moves the tile there and switches the main screen to that page
		String kame = main.myAdapter.compoAry.get(1).title;
		request = dropOnTopBox(main, 1);
		select = Robolectric.buildActivity(PageSelectActivity.class, request.intent).setup().get();
		View page3 = select.findViewById(R.id.page_3);
		// DOWN, a one-second hold, then UP makes a long press on page 3, which both moves the tile
		// and switches to that page.
		touch(page3, MotionEvent.ACTION_DOWN, 10, 10);
		hold();
		touch(page3, MotionEvent.ACTION_UP, 10, 10);
		handBack(main, request, select);

		// Page 3 now holds just the moved tile, and a relaunch still opens on it.
		assertEquals("P3 (1)", text(main, R.id.page_num));
		assertEquals(kame, titles(main).get(0));
		assertEquals("P3 (1)", text(launch().get(), R.id.page_num));
	}

	@Test
	public void emptyTrashDeletesTheTrashedComposWithTheirValues() {
		MainActivity main = start();
		long id = main.myAdapter.compoAry.get(5).compoID;
		// Ticking the box stores a value for this compo, so the test can later check that emptying
		// the trash deletes values too.
		main.clickChechBox(grid(main).getChildAt(5).findViewById(R.id.check_btn_layout));
		assertEquals(1, new Model(main).getValueHM(id).size());
		ShadowActivity.IntentForResult request = dropOnTopBox(main, 5);
		PageSelectActivity select = Robolectric.buildActivity(PageSelectActivity.class, request.intent).setup().get();
		select.clickPageBtn(select.findViewById(R.id.page_9));
		handBack(main, request, select);

		// Switching to the trash page is what makes the empty-trash button visible.
		main.clickPageSelect(main.findViewById(R.id.page_num));
		request = shadowOf(main).getNextStartedActivityForResult();
		select = Robolectric.buildActivity(PageSelectActivity.class, request.intent).setup().get();
		select.clickPageBtn(select.findViewById(R.id.page_9));
		handBack(main, request, select);
		assertEquals("ゴミ箱 (1)", text(main, R.id.page_num));
		View emptyBtn = main.findViewById(R.id.empty_trash_btn);
		assertEquals(View.VISIBLE, emptyBtn.getVisibility());

		main.clickEmptyTrush(emptyBtn);
		request = shadowOf(main).getNextStartedActivityForResult();
		// The confirmation dialog is started with request code 10, and the result handed back to
		// the main screen runs under that code.
		assertEquals(10, request.requestCode);
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
		assertEquals("ゴミ箱内のデータを消去します。", text(dialog, R.id.message));
		dialog.clickOK(null);
		handBack(main, request, dialog);

		assertEquals(0, grid(main).getChildCount());
		assertEquals("ゴミ箱は空です。", text(main, R.id.message));
		assertTrue(new Model(main).getCompoAry(-1, new Date()).isEmpty());
		assertTrue(new Model(main).getValueHM(id).isEmpty());
		SQLiteDatabase db = new DBHelper(main).getReadableDatabase();
		// The compo row is counted directly in the database, beyond what the Model reports.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "compo", "id = " + id));
		db.close();
		// Emptying the trash leaves the 5 tiles on page 1 alone.
		assertEquals(5, new Model(main).getCompoAry(1, new Date()).size());

		main.clickEmptyTrush(emptyBtn);
		// With the trash already empty, the button starts no dialog.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	/** Launches the main screen and takes away the welcome InfoActivity of the first launch. */
	private MainActivity start() {
		MainActivity main = launch().get();
		shadowOf(main).getNextStartedActivityForResult();
		return main;
	}

	private static GridView grid(MainActivity main) {
		return (GridView) main.findViewById(R.id.gridview);
	}

	private static SortableListViewLayout layout(MainActivity main) {
		return (SortableListViewLayout) main.findViewById(R.id.gridlayout);
	}

	/** Top of the grid's frame in the coordinates of SortableListViewLayout. */
	private static int gridTop(MainActivity main) {
		// The frame's top is its offset inside SortableListViewLayout, since the frame's parent is
		// assumed to be that layout.
		return main.findViewById(R.id.frame_layout).getTop();
	}

	private static ArrayList<String> titles(MainActivity main) {
		ArrayList<String> ary = new ArrayList<String>();
		for (Compo c : main.myAdapter.compoAry) ary.add(c.title);
		return ary;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		// The event is recycled after dispatch, since obtain takes it from a shared pool.
		ev.recycle();
	}

	/** Lets a second pass: posted work, a layout frame, or a long press of a finger that is down. */
	private static void hold() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Long-presses tile {@code from}, drags it to (x, y) of the layout and releases it there. */
	private static void drag(MainActivity main, int from, float x, float y) {
		hold();
		View tile = grid(main).getChildAt(from);
		// The finger goes down 20 px inside the tile, safely within its bounds.
		touch(layout(main), MotionEvent.ACTION_DOWN, tile.getLeft() + 20, gridTop(main) + tile.getTop() + 20);
		// Holding past the long-press timeout starts the drag before the move and the release.
		hold();
		touch(layout(main), MotionEvent.ACTION_MOVE, x, y);
		touch(layout(main), MotionEvent.ACTION_UP, x, y);
		ShadowLooper.idleMainLooper();
	}

	private static ShadowActivity.IntentForResult dropOnTopBox(MainActivity main, int from) {
		// Half the top box's height, 100 px in, lands inside the top box, so the release opens the
		// page picker.
		drag(main, from, 100, layout(main).getTopBox().getHeight() / 2);
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PageSelectActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	private static void handBack(MainActivity main, ShadowActivity.IntentForResult request, android.app.Activity child) {
		// Idling first lets the child's posted work run before its result code and intent are
		// read.
		ShadowLooper.idleMainLooper();
		Intent data = shadowOf(child).getResultIntent();
		shadowOf(main).receiveResult(request.intent, shadowOf(child).getResultCode(), data);
		ShadowLooper.idleMainLooper();
	}
}
