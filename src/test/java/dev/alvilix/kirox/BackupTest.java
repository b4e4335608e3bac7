/*
 * Drives SettingActivity's backup and restore the way a user would. MainActivity's settings button
 * starts SettingActivity for result; the test builds that activity from the captured intent,
 * presses backup or restore, confirms the dialog, waits for the report dialog from the background
 * work, and hands the settings result back to MainActivity. The tick on tile 5 and the top box
 * colour serve as the data. Each test changes them after a backup and checks what a restore brings
 * back, both on the open screen and on a fresh launch. The backup file is kirox/my_data.db under
 * external storage.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

/**
 * Backup and restore through SettingActivity, checked on the sample check box "サプリ飲む"
 * (tile 5 of page 1), whose tick is a stored value of today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class BackupTest extends KiroxTestBase {

	/**
	 * Grid position of the check box whose tick is read and toggled.
	 */
	private static final int TILE = 5;

	@Test
	public void restoreBringsBackTheBackedUpDataOnTheMainScreen() throws Exception {
		MainActivity main = launch().get();
		// One tap ticks the box for today, giving a state the backup can capture.
		tick(main);
		assertEquals(R.drawable.check_box_done, checkImage(main));

		ShadowActivity.IntentForResult request = openSettings(main);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		setting.clickBackUp(null);
		assertEquals("バックアップが完了しました。", confirmAndAwaitReport());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kirox/my_data.db").isFile());
		// A backup must not ask the main screen to reload its data.
		assertFalse(leave(main, request, setting));

		// A second tap clears the tick, so the restore has something visible to undo.
		tick(main);
		assertEquals(R.drawable.check_box_none, checkImage(main));

		request = openSettings(main);
		setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		setting.clickRestore(null);
		assertEquals("データを復元しました。", confirmAndAwaitReport());
		// A restore must ask the main screen to reload, and a fresh launch must read the same
		// restored tick from storage.
		assertTrue(leave(main, request, setting));
		assertEquals(R.drawable.check_box_done, checkImage(main));
		assertEquals(R.drawable.check_box_done, checkImage(launch().get()));
	}

	@Test
	public void restoreBringsBackThePageColoursAndALaterColourEditKeepsThem() throws Exception {
		MainActivity main = launch().get();
		// The colour of page 1's top box at backup time, which restore must bring back.
		int backedUp = topBox(main);
		ShadowActivity.IntentForResult request = openSettings(main);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		setting.clickBackUp(null);
		confirmAndAwaitReport();
		leave(main, request, setting);

		recolour(main, R.id.page_1, "7");
		assertEquals(main.getResources().getColor(R.color.c_07), topBox(main));

		request = openSettings(main);
		setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
		setting.clickRestore(null);
		confirmAndAwaitReport();
		leave(main, request, setting);
		assertEquals(backedUp, topBox(main));
		assertEquals(backedUp, topBox(launch().get()));

		recolour(main, R.id.page_2, "7");
		// Clearing the static cache makes getPageColorDic reread storage, so the check sees what
		// the colour edit after restore stored: page 1 keeps colour 1 and page 2 has 7.
		Model.pageColorDic = null;
		assertEquals(Integer.valueOf(1), Model.getPageColorDic(main).get(1));
		assertEquals(Integer.valueOf(7), Model.getPageColorDic(main).get(2));
	}

	@Test
	public void restoreWithoutAReadableBackupFileSaysNotFoundAndKeepsTheData() throws Exception {
		MainActivity main = launch().get();
		tick(main);
		for (int i = 0; i < 2; i++) {
			// first no backup at all, then a folder in the backup file's place
			if (i == 1) assertTrue(new File(Environment.getExternalStorageDirectory(), "kirox/my_data.db").mkdirs());
			ShadowActivity.IntentForResult request = openSettings(main);
			SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
			setting.clickRestore(null);
			// Only the start of the message is fixed; the rest may vary.
			assertTrue(confirmAndAwaitReport().startsWith("バックアップファイルが見つかりません。"));
			assertFalse(leave(main, request, setting));
			assertEquals(R.drawable.check_box_done, checkImage(main));
			assertEquals(R.drawable.check_box_done, checkImage(launch().get()));
		}
	}

	private static void tick(MainActivity main) {
		main.clickChechBox(tile(main).findViewById(R.id.check_btn_layout));
	}

	private static View tile(MainActivity main) {
		// Idling 100 ms lets the grid lay out and posted updates run before a child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// getChildAt counts only the rows on screen, so the first visible position is subtracted.
		return grid.getChildAt(TILE - grid.getFirstVisiblePosition());
	}

	private static int checkImage(MainActivity main) {
		ImageView box = (ImageView) tile(main).findViewById(R.id.check_box);
		// getCreatedFromResId tells which drawable resource the box shows, such as ticked or
		// empty.
		return shadowOf(box.getDrawable()).getCreatedFromResId();
	}

	private static int topBox(MainActivity main) {
		// The background is cast to ColorDrawable; any other kind of background throws
		// ClassCastException.
		return ((ColorDrawable) main.findViewById(R.id.top_box).getBackground()).getColor();
	}

	/** Gives the page the colour chip tagged colour in PageSelectActivity's colour mode. */
	private static void recolour(MainActivity main, int page, String colour) {
		main.clickPageSelect(null);
		PageSelectActivity select = Drive.open(main, PageSelectActivity.class);
		View button = select.findViewById(R.id.btn_page_color);
		// The first click enters colour mode, the page and chip clicks pick the page and its
		// colour, and the second click leaves the mode.
		button.performClick();
		select.findViewById(page).performClick();
		select.findViewById(R.id.scroll_view).findViewWithTag(colour).performClick();
		button.performClick();
		Drive.back(main, select);
	}

	private static ShadowActivity.IntentForResult openSettings(MainActivity main) {
		main.clickSetting(main.findViewById(R.id.setting_btn));
		ShadowActivity.IntentForResult request;
		// MainActivity may start other activities for result first; requests are skipped until the
		// one with request code 13.
		do {
			request = shadowOf(main).getNextStartedActivityForResult();
		} while (request.requestCode != 13);
		assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());
		return request;
	}

	/** Presses OK in the confirm dialog and returns the message of the dialog that reports the end. */
	private static String confirmAndAwaitReport() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls for up to about 10 s (200 × 50 ms): each idle runs what the background work
		// posted, and the progress dialog is passed over until a showing report dialog appears.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (!(d instanceof ProgressDialog) && d.isShowing()) return shadowOf(d).getMessage().toString();
			Thread.sleep(50);
		}
		fail("no report");
		// Never reached after fail, but the method must still return a value to compile.
		return null;
	}

	/** Leaves the settings with its back button; returns the reloadDB flag handed to the main screen. */
	private static boolean leave(MainActivity main, ShadowActivity.IntentForResult request, SettingActivity setting) {
		setting.clickBack(null);
		assertTrue(setting.isFinishing());
		// Delivers the settings result to MainActivity as the system would when the settings
		// screen closes.
		shadowOf(main).receiveResult(request.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		return shadowOf(setting).getResultIntent().getBooleanExtra("reloadDB", false);
	}
}
