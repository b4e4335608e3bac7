package dev.alvilix.kirox;

import android.content.Intent;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the Robolectric tests: each test starts with fresh app data, so the static
 * caches that the app keeps per process are cleared, and MainActivity is launched as the launcher
 * does.
 */
public abstract class KiroxTestBase {

	@Before
	public void clearProcessState() {
		// These statics outlive a test in the same process. Resetting them lets each test see
		// first-launch state, and keeps a copy made in one test from enabling paste in another.
		Model.pageColorDic = null;
		Compo.tourPage = 0;
		InputActivity.clipBoad = null;
	}

	protected ActivityController<MainActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Runs work posted during creation and resume before the test reads any views.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	protected static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
