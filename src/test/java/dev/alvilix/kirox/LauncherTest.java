/*
 * Robolectric tests for tiles that reach outside the app: a launcher tile that starts another
 * app's activity, a calorie tile that reads rows from a content provider, and a weight input
 * screen that links to an app or to its store page. Each test adds one tile to page 1, where it
 * becomes grid cell 6 after the six cells already there. It checks the tile first in a bare
 * environment. Then it registers a launcher activity with the shadow package manager, or a
 * provider holding rows, and checks that the same tile now behaves differently.
 */
package dev.alvilix.kirox;

import static dev.alvilix.kirox.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import dev.alvilix.calorienote.CalorieNoteProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends KiroxTestBase {

	/**
	 * The component the tiles are expected to start; installChecker registers exactly this name,
	 * so the package manager can resolve it after that call.
	 */
	static final ComponentName CHECKER = new ComponentName("dev.alvilix.weightchecker", "dev.alvilix.weightchecker.WeightCheckerActivity");
	/**
	 * Provider base URI: its authority is what the calorie test registers, and note() appends the
	 * /myNote path to insert rows.
	 */
	static final String NOTES = "content://dev.alvilix.calorienote.db_provider";
	final Application app = RuntimeEnvironment.getApplication();

	/** Installs Weight Checker: its launcher activity is listed by the package manager. */
	void installChecker() throws Exception {
		// The filter carries both the MAIN action and the LAUNCHER category, which is what a query
		// for launcher entries matches.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(CHECKER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(CHECKER, launcher);
	}

	/**
	 * The added tile is grid cell 6, so position and id are both passed as 6 and the item listener
	 * sees one consistent index.
	 */
	static void tapNewTile(MainActivity main) {
		((GridView) main.findViewById(R.id.gridview)).performItemClick(tile(main, 6), 6, 6);
	}

	@Test
	public void launcherTileOpensItsAppOnlyWhenInstalled() throws Exception {
		MainActivity main = launch().get();
		add(main, 1, "体重チェッカー");
		// Before installChecker runs, the tap only shows an alert dialog; its message is the one
		// compared here.
		tapNewTile(main);
		assertEquals("体重チェッカーがインストールされていません",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		installChecker();
		tapNewTile(main);
		// The launch goes through startActivityForResult, so the for-result queue is read rather
		// than the plain started-activity queue.
		assertEquals(CHECKER, shadowOf(main).getNextStartedActivityForResult().intent.getComponent());
	}

	/**
	 * Inserts one row dated at noon of the given day, carrying a calorie value and a bld value;
	 * the tile's sum depends on both columns.
	 */
	void note(Date day, int cal, int bld) {
		ContentValues row = new ContentValues();
		row.put("date", Util.getDateStr(day) + " 12:00");
		row.put("name", "meal");
		row.put("cal", cal);
		row.put("bld", bld);
		app.getContentResolver().insert(Uri.parse(NOTES + "/myNote"), row);
	}

	@Test
	public void calorieNoteTileSumsTheShownDaysCalories() {
		MainActivity main = launch().get();
		add(main, 1, "カロリーノート");
		assertEquals("--------", textIn(tile(main, 6), R.id.tv_value));
		assertEquals("kcal", textIn(tile(main, 6), R.id.tv_unit));

		// The provider is registered only after the first asserts, so those asserts see the tile
		// with no provider: dashes for the value, with the unit still shown.
		Robolectric.setupContentProvider(CalorieNoteProvider.class, Uri.parse(NOTES).getAuthority());
		Date yesterday = Util.moveDay(new Date(), -1);
		note(new Date(), 300, 1);
		note(yesterday, 1000, 2);
		note(yesterday, 200, 5);
		// a flick to the right, beside the date, shows the day before
		View top = main.findViewById(R.id.top_box), row = main.findViewById(R.id.tob_high);
		// x sits 5 px right of the date box inside the date row, in top-box coordinates; y is the
		// vertical middle of that row.
		float x = row.getLeft() + main.findViewById(R.id.date_box).getRight() + 5, y = row.getTop() + row.getHeight() / 2;
		top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 100, y, 0));
		// Yesterday holds 1000 (bld 2) and 200 (bld 5). By default only the 1000 row counts, and
		// today's 300 is not on the shown day.
		assertEquals("1000", textIn(tile(main, 6), R.id.tv_value));

		// with the extra setting on, rows whose column 5 is 5 count as well
		main.clickTopRight(tile(main, 6).findViewById(R.id.btn_top_right));
		EditItemsActivity edit = open(main, EditItemsActivity.class);
		edit.clickCalNoteAddEx(edit.findViewById(R.id.btn_addex_off));
		edit.clickOK(null);
		back(main, edit);
		// With the extra setting on, yesterday's rows add up as 1000 + 200 = 1200.
		assertEquals("1200", textIn(tile(main, 6), R.id.tv_value));
	}

	@Test
	public void weightInputOpensWeightCheckerOrElseItsStorePage() throws Exception {
		MainActivity main = launch().get();
		add(main, 1, "体重専用");
		tapNewTile(main);
		InputActivity input = open(main, InputActivity.class);
		ArrayList<View> found = new ArrayList<View>();
		// The link is looked up by content description, not by visible text; found.get(0) takes
		// the first match.
		input.getWindow().getDecorView().findViewsWithText(found, "体重チェッカー", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

		found.get(0).performClick();
		// With nothing installed, the click fires a VIEW intent on the app's store page URL.
		Intent store = shadowOf(input).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=dev.alvilix.weightchecker", store.getDataString());

		installChecker();
		found.get(0).performClick();
		// After installChecker, the same view starts the registered component directly.
		assertEquals(CHECKER, shadowOf(input).getNextStartedActivity().getComponent());
	}
}
