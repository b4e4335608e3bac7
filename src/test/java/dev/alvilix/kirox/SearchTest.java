/*
 * Checks the search flow end to end and the matching rules behind it. The first test seeds memos
 * and texts through Model.recValue, moves one compo to the trash, and types words into the
 * TopBoxActivity that the loupe button opens. It then hands that result back to MainActivity and
 * drives the SearchActivity it starts. The second test calls Model.searchWords directly and
 * compares the first value date of each returned compo, so both order and membership are checked.
 */
package dev.alvilix.kirox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dev.alvilix.kirox.compo.Compo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends KiroxTestBase {

	/**
	 * Set by each test from launch(); store and found read it, so they must run after it is
	 * assigned.
	 */
	private MainActivity main;

	/**
	 * Adds a value to the compo whose title matches, with an id of -1 and empty main and sub
	 * values, and returns that compo; an unknown title fails the test with the title as its
	 * message.
	 */
	private Compo store(String title, String date, String memo, String text) {
		for (Compo c : main.myAdapter.compoAry) {
			if (c.title.equals(title)) {
				new Model(main).recValue(new Value(-1L, c.compoID, date, "", "", 0, memo, text));
				return c;
			}
		}
		throw new AssertionError(title);
	}

	/**
	 * A key down followed by a key up, as a hardware Enter press would send them.
	 */
	private static void enter(EditText field) {
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Reduces each search result to the date of its first value, which is the matched value in
	 * these tests.
	 */
	private List<String> found(String words) {
		ArrayList<String> dates = new ArrayList<String>();
		for (Compo c : new Model(main).searchWords(words)) dates.add(c.valueAry.get(0).date);
		return dates;
	}

	@Test
	@Config(qualifiers = "w360dp-h800dp")
	public void loupeWordsListTheMatchingCommentsAndTextsNewestFirst() {
		main = launch().get();
		store("かめ吉のしっぽ", "2024-03-02", "かめと散歩", "");
		store("かめ吉のしっぽ", "2024-03-06", "かめだけ", "");
		store("今日の一句", "2024-03-03", "", "古池や かめの散歩");
		store("サプリ飲む", "2024-03-04", "散歩のあとにカメ", "");
		// This compo's only value matches both words, so the first test expects it among the
		// results with a trash label, even though it cannot be opened.
		Compo trashed = store("ママのご機嫌", "2024-03-01", "散歩 かめ", "");
		trashed.page = -1;
		new Model(main).moveCompo(trashed);

		// The loupe opens TopBoxActivity for a result with a type extra of 3.
		main.clickLoupe(main.findViewById(R.id.loupe_btn));
		ShadowActivity.IntentForResult loupe = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(3, loupe.intent.getIntExtra("type", 0));
		TopBoxActivity box = Robolectric.buildActivity(TopBoxActivity.class, loupe.intent).setup().get();
		EditText words = (EditText) box.findViewById(R.id.et_text);
		words.setText("かめ 散歩");
		enter(words);
		// Lets the box's delayed work run, after which it must be finishing with a result.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(box.isFinishing());
		// Hands the box's result back to MainActivity, which must then start SearchActivity.
		shadowOf(main).receiveResult(loupe.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());

		Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.class.getName(), shown.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shown).setup().get();
		// There are five seeded values, but the 2024-03-06 memo lacks 散歩, so four match.
		assertEquals("検索結果：4件", text(search, R.id.result));
		ListView list = search.listView;
		// Rows run newest first, and a trashed compo shows ゴミ箱 where a page label would be.
		List<String> rows = Arrays.asList("P1   サプリ飲む   2024-03-04", "P1   今日の一句   2024-03-03",
				"P1   かめ吉のしっぽ   2024-03-02", "ゴミ箱   ママのご機嫌   2024-03-01");
		assertEquals(rows.size(), list.getChildCount());
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(rows.get(i), text(list.getChildAt(i), R.id.title_page));
		}
		assertEquals("散歩のあとにカメ", text(list.getChildAt(0), R.id.comment));
		// The check box of a check-box result is shown, but its handler lives only in InputActivity.
		assertFalse(list.getChildAt(0).findViewById(R.id.check_btn).isClickable());

		// Row 2 is かめ吉のしっぽ. The opened compo carries the matching 2024-03-02 memo as its first
		// value, not the newer 2024-03-06 one.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent input = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(InputActivity.class.getName(), input.getComponent().getClassName());
		Compo opened = (Compo) input.getSerializableExtra("compo");
		assertEquals("かめ吉のしっぽ", opened.title);
		assertEquals("かめと散歩", opened.valueAry.get(0).memo);

		// Clicking the trashed row must start nothing: the next started activity seen before and
		// after the click must be the same.
		Intent last = shadowOf(search).peekNextStartedActivity();
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals("ゴミ箱内のコンポは開けません。", ShadowToast.getTextOfLatestToast());
		assertSame(last, shadowOf(search).peekNextStartedActivity());

		EditText field = (EditText) search.findViewById(R.id.et_search);
		assertEquals("かめ 散歩", field.getText().toString());
		// A katakana query finds the hiragana memo かめだけ.
		field.setText("カメダケ");
		enter(field);
		assertEquals("検索結果：1件", text(search, R.id.result));
		// The delete button clears the query field.
		search.clickDelete(search.findViewById(R.id.btn_delete));
		assertEquals("", field.getText().toString());
	}

	@Test
	public void queryRulesSeveralWordsQuotesAndBothKanaScripts() {
		main = launch().get();
		// Three of the four values hold ランニング in one script or the other, and three hold 雨.
		store("かめ吉のしっぽ", "2024-05-01", "朝のランニング", "");
		store("かめ吉のしっぽ", "2024-05-02", "夜のランニング 雨", "");
		store("今日の一句", "2024-05-03", "", "らんにんぐ 雨");
		store("かめ吉のしっぽ", "2024-05-04", "O'Neil と雨", "");

		// Every word must be in the same column, in any order and in either kana script.
		assertEquals(Arrays.asList("2024-05-03", "2024-05-02"), found("ランニング 雨"));
		assertEquals(Arrays.asList("2024-05-03", "2024-05-02"), found("雨 らんにんぐ"));
		// One word alone matches all three running values, whichever kana script they use.
		assertEquals(Arrays.asList("2024-05-03", "2024-05-02", "2024-05-01"), found("ランニング"));
		// Leading, trailing and repeated spaces between words are ignored.
		assertEquals(Arrays.asList("2024-05-01"), found("  ランニング   朝 "));
		// No value holds all three words, so nothing matches.
		assertEquals(Arrays.asList(), found("ランニング 朝 雨"));
		// Quotes are matched as text, never as SQL.
		assertEquals(Arrays.asList("2024-05-04"), found("O'Neil"));
		assertEquals(Arrays.asList(), found("' or ''='"));
		// A query of spaces alone finds nothing.
		assertEquals(Arrays.asList(), found("   "));
	}
}
