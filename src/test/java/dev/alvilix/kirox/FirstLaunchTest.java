/*
 * Launches the main screen twice on the same fresh app data. The first launch must show exactly
 * the model's page-1 samples in sample order, label the page with their count, and start the info
 * screen with the first-open flag set. The second launch must start no activity and still show the
 * same six tiles and label.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import dev.alvilix.kirox.compo.Compo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest extends KiroxTestBase {

	@Test
	public void firstLaunchShowsThePageOneSamplesAndTheWelcomeInfo() {
		MainActivity main = launch().get();

		ArrayList<String> expected = new ArrayList<String>();
		// The expected titles are the model's samples filtered to page 1, kept in list order, so
		// the grid can be compared position by position against the adapter's items.
		for (Compo c : new Model(main).getSampleCompo()) {
			if (c.page == 1) expected.add(c.title);
		}
		assertEquals(6, expected.size());
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		assertEquals(6, grid.getChildCount());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i), ((Compo) grid.getAdapter().getItem(i)).title);
		}
		assertEquals("P1 (6)", text(main, R.id.page_num));

		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		assertTrue(info.getBooleanExtra("firstOpen", false));

		MainActivity second = launch().get();
		assertNull(shadowOf(second).getNextStartedActivity());
		assertEquals(6, second.myAdapter.compoAry.size());
		assertEquals("P1 (6)", text(second, R.id.page_num));
	}
}
