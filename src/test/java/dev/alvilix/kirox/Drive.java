package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Steps of AlarmTest and LauncherTest. Intents pass through a parcel, as between real activities,
 * so each screen works on its own copy of the compo (AddCompoActivity's samples are static).
 */
final class Drive {

	/**
	 * Copies the intent through a Parcel so the receiving screen gets its own copy of the extras,
	 * as it would across real activities. Compo objects in the extras are then not shared with the
	 * sender.
	 */
	static Intent parcel(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// Rewinds the parcel to the start before it is read back; otherwise the read begins past
		// the written data.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		// Lets app classes such as Compo in the extras be unparcelled with the test's class loader
		// when the extras are first read.
		copy.setExtrasClassLoader(Drive.class.getClassLoader());
		return copy;
	}

	static <T extends Activity> T open(Activity parent, Class<T> cls) {
		// Fails with a NullPointerException if the parent started nothing for a result.
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, parcel(started)).setup().get();
	}

	static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				parcel(shadowOf(child).getResultIntent()));
		// Runs the reload that the result posts, so callers can read the adapter right after this.
		ShadowLooper.idleMainLooper();
	}

	/** Opens AddCompoActivity from the main screen and picks the sample titled title from list 1 or 2. */
	static AddCompoActivity pick(MainActivity main, int list, String title) {
		main.clickAddCompo(main.findViewById(R.id.addcompo_btn));
		AddCompoActivity add = open(main, AddCompoActivity.class);
		add.clickSampleSelector(add.findViewById(list == 1 ? R.id.selector_1 : R.id.selector_2));
		for (int i = 0; i < add.compoAry.size(); i++) {
			// Every sample with this title is clicked. If none matches, nothing is picked.
			if (add.compoAry.get(i).title.equals(title)) add.onItemClick(null, null, i, i);
		}
		return add;
	}

	/** Adds the sample as a new tile of the shown page and returns the tile's compo. */
	static Compo add(MainActivity main, int list, String title) {
		AddCompoActivity add = pick(main, list, title);
		add.clickOK(null);
		back(main, add);
		// Relies on the new tile being appended last.
		return main.myAdapter.compoAry.get(main.myAdapter.compoAry.size() - 1);
	}

	static String textIn(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static View tile(MainActivity main, int position) {
		ShadowLooper.idleMainLooper();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// getChildAt indexes only the visible children, so the adapter position is shifted by the
		// first visible one. Returns null if the tile is scrolled out of view.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}
}
