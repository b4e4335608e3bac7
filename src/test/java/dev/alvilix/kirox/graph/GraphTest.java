/*
 * Checks how GraphActivity and DrawGraph turn stored values into lines, bars, labels and value
 * ranges. A SurfaceView shadow gives every holder a recording canvas, so firing surfaceCreated
 * makes DrawGraph draw onto a Sheet that keeps its vertical lines, paths and texts. The screen
 * tests seed values through Model and open the graph from the main grid via InputActivity. The
 * range tests build a DrawGraph directly from ValuePoints and read valuePerGrid, graphMin and
 * graphMax. Each redraw locks a fresh Sheet, so the tests reread holder(dg).sheet after every
 * click.
 */
package dev.alvilix.kirox.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import dev.alvilix.kirox.InputActivity;
import dev.alvilix.kirox.KiroxTestBase;
import dev.alvilix.kirox.MainActivity;
import dev.alvilix.kirox.Model;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;
import dev.alvilix.kirox.ValuePoint;
import dev.alvilix.kirox.compo.Compo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPath.Point;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Legacy graphics mode makes Path a Robolectric shadow whose points can be read back. The shadow
 * applies to every SurfaceView, including the ones that drawn() builds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = GraphTest.ShadowCanvasSurfaceView.class)
public class GraphTest extends KiroxTestBase {

	/** Robolectric's SurfaceView holder locks no canvas; this one hands out a recording canvas. */
	@Implements(SurfaceView.class)
	public static class ShadowCanvasSurfaceView extends ShadowSurfaceView {
		/**
		 * There is one Holder per SurfaceView, and holder() casts DrawGraph's holder field back to
		 * it.
		 */
		final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		Sheet sheet;

		@Override
		public Canvas lockCanvas() {
			// Each lock yields a new Sheet, so sheet holds only the latest frame, and Sheets read
			// earlier stay unchanged.
			return sheet = new Sheet();
		}

		Sheet create() {
			// Runs surfaceCreated on each registered callback, which makes DrawGraph draw. The
			// result is null if no callback locked a canvas.
			for (SurfaceHolder.Callback c : getCallbacks()) c.surfaceCreated(this);
			return sheet;
		}
	}

	/**
	 * Its overrides do not call super, so nothing reaches the bitmap; the canvas only records.
	 */
	static class Sheet extends Canvas {
		/**
		 * Keyed by x, each entry holds {start y, stop y, colour}. Only vertical lines are kept,
		 * and a later line at the same x replaces an earlier one.
		 */
		final HashMap<Float, double[]> bars = new HashMap<Float, double[]>();
		final ArrayList<Path> paths = new ArrayList<Path>();
		final ArrayList<String> texts = new ArrayList<String>();

		Sheet() {
			super(Bitmap.createBitmap(435, 420, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
			if (x0 == x1) bars.put(x0, new double[] {y0, y1, p.getColor()});
		}

		@Override
		public void drawPath(Path path, Paint p) {
			paths.add(path);
		}

		@Override
		public void drawText(String text, float x, float y, Paint p) {
			texts.add(text);
		}
	}

	/**
	 * Built for each test instance from today's date, so the expected months follow the month in
	 * which the tests run; first is day 01 of the current month.
	 */
	String month = Util.getYearMonthStr(new Date());
	Date first = Util.textToDate(month + "01");
	String prevMonth = Util.getYearMonthStr(Util.moveMonth(first, -1));

	private MainActivity main;

	private int position(String title) {
		// The loop has no upper bound and returns only on a title match.
		for (int i = 0; ; i++) {
			if (sample(i).title.equals(title)) return i;
		}
	}

	private Compo sample(int position) {
		return (Compo) ((GridView) main.findViewById(R.id.gridview)).getAdapter().getItem(position);
	}

	/**
	 * Adds a value with an id of -1 and an empty sub value, memo and text, carrying the given main
	 * value and tag.
	 */
	private void store(Compo c, String date, String mainValue, int tag) {
		new Model(main).recValue(new Value(-1L, c.compoID, date, mainValue, "", tag, "", ""));
	}

	private static View withText(android.app.Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Throws if no view holds the text.
		return found.get(0);
	}

	/** Opens the compo's input screen from the main grid and its graph from the graph button. */
	private GraphActivity openGraph(Compo c) {
		main.didClick(position(c.title));
		Intent in = shadowOf(main).getNextStartedActivityForResult().intent;
		InputActivity input = Robolectric.buildActivity(InputActivity.class, in).setup().get();
		input.clickGraph(withText(input, "グラフ"));
		Intent graph = shadowOf(input).getNextStartedActivityForResult().intent;
		assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
		return Robolectric.buildActivity(GraphActivity.class, graph).setup().get();
	}

	private static Holder holder(DrawGraph dg) {
		return (Holder) dg.holder;
	}

	/** Start y, stop y and colour of the vertical line at the centre of slot i (a bar), or null. */
	private static double[] bar(Sheet s, DrawGraph dg, int i) {
		return s.bars.get(dg.startX + (dg.intervalX * i));
	}

	private static List<Point> points(Sheet s, int i) {
		return shadowOf(s.paths.get(i)).getPoints();
	}

	/**
	 * Gives days 02 and 05 of this month the values 10 and 30, and day 10 of the previous month
	 * the value 20.
	 */
	private Compo numbersWithValues() {
		main = launch().get();
		Compo c = sample(position("かめ吉のしっぽ"));
		store(c, month + "02", "<prefix#1>10.0<suffix#1>", 0);
		store(c, month + "05", "<prefix#1>30.0<suffix#1>", 0);
		store(c, prevMonth + "10", "<prefix#1>20.0<suffix#1>", 0);
		return c;
	}

	@Test
	public void lineGraphOfAMonthLeavesEmptyDaysOutAndAFlickMovesAMonth() {
		GraphActivity g = openGraph(numbersWithValues());
		assertEquals("かめ吉のしっぽ", text(g, R.id.graph_title));
		assertEquals(Util.getYearStr(first), text(g, R.id.tv_year));
		assertEquals(Util.getMonthStr(first) + "月", text(g, R.id.tv_month));
		assertEquals(View.GONE, g.findViewById(R.id.graph_btn_c).getVisibility());
		assertEquals(View.INVISIBLE, g.findViewById(R.id.tagColor_btn).getVisibility());

		DrawGraph dg = g.dg;
		// The line's y runs from 360 at graphMin to 20 at graphMax, a span of 340.
		Sheet s = holder(dg).create();
		assertEquals(Util.getDays(first), dg.dataAry.size());
		assertEquals(1, s.paths.size());
		List<Point> p = points(s, 0);
		assertEquals(2, p.size());
		// Day d sits in slot d-1: day 2, the minimum 10, is at slot 1 on the bottom, and day 5,
		// the maximum 30, is at slot 4 on the top. Days without a value add no point.
		assertEquals(new Point(dg.startX + dg.intervalX, 360, Point.Type.MOVE_TO), p.get(0));
		assertEquals(new Point(dg.startX + dg.intervalX * 4, 20, Point.Type.LINE_TO), p.get(1));
		assertTrue(s.texts.contains("30") && s.texts.contains("10") && s.texts.contains("(mm)"));

		long t = SystemClock.uptimeMillis();
		// A drag 200 to the right shows the previous month.
		g.sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		g.sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 100, 0));
		Date prev = Util.moveMonth(first, -1);
		assertEquals(Util.getYearStr(prev), text(g, R.id.tv_year));
		assertEquals(Util.getMonthStr(prev) + "月", text(g, R.id.tv_month));
		assertEquals(Util.getDays(prev), dg.dataAry.size());
		p = points(holder(dg).sheet, 0);
		assertEquals(1, p.size());
		// Only day 10 has a value there, so the path has a single point at slot 9.
		assertEquals(dg.startX + dg.intervalX * 9, p.get(0).getX(), 0);
	}

	@Test
	public void threeMonthButtonDrawsTheShownMonthAndTheTwoBefore() {
		GraphActivity g = openGraph(numbersWithValues());
		DrawGraph dg = g.dg;
		holder(dg).create();
		// The month before last has no values; the slots after its days carry the previous month's
		// day 10, then this month's days 2 and 5.
		g.clickMonth(g.findViewById(R.id.btn_month3));
		int before = Util.getDays(Util.moveMonth(first, -2));
		int prev = Util.getDays(Util.moveMonth(first, -1));
		assertEquals(before + prev + Util.getDays(first), dg.dataAry.size());
		List<Point> p = points(holder(dg).sheet, 0);
		assertEquals(3, p.size());
		assertEquals(dg.startX + dg.intervalX * (before + 9), p.get(0).getX(), 0);
		assertEquals(dg.startX + dg.intervalX * (before + prev + 1), p.get(1).getX(), 0);
		assertEquals(dg.startX + dg.intervalX * (before + prev + 4), p.get(2).getX(), 0);
	}

	@Test
	public void differenceAndZoneBarsOfATimeZoneAndTheirTagColours() throws IOException {
		main = launch().get();
		Compo c = sample(position("睡眠時間"));
		store(c, month + "03", "<prefix#1>23:00<suffix#1><prefix#2>07:00<suffix#2>", 2);
		store(c, month + "04", "<prefix#1>01:00<suffix#1><prefix#2>06:00<suffix#2>", 0);
		GraphActivity g = openGraph(c);
		assertEquals(View.VISIBLE, g.findViewById(R.id.graph_btn_c).getVisibility());
		// Each pair of button images must differ by more than 150 in the summed red, green and
		// blue distance.
		int[] discs = {disc(g, R.id.graph_btn_a), disc(g, R.id.graph_btn_b), disc(g, R.id.graph_btn_c)};
		for (int i = 0; i < 3; i++) {
			int a = discs[i], b = discs[(i + 1) % 3];
			assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
					+ Math.abs(Color.blue(a) - Color.blue(b)) > 150);
		}
		DrawGraph dg = g.dg;
		holder(dg).create();
		// Bars take the compo's base colour until tag colours are switched on.
		int base = main.getResources().getColor(Model.getColorDic().get(c.bgImage).get("base"));
		int tag2 = main.getResources().getColor(R.color.tag_color_02);
		int grey = main.getResources().getColor(R.color.color_grayaaaaaa);

		// Difference: 8 h and 5 h bars from the bottom, one 10-minute step under 5 h, up to 8 h at the top.
		g.clickGraphType(g.findViewById(R.id.graph_btn_b));
		assertEquals(View.VISIBLE, g.findViewById(R.id.tagColor_btn).getVisibility());
		Sheet s = holder(dg).sheet;
		assertArrayEquals(new double[] {360, 20, base}, bar(s, dg, 2), 0.01);
		// The spans are 8 h = 28800 s and 5 h = 18000 s, with graphMin = 18000 − 600 = 17400. The
		// range is therefore 28800 − 17400 = 11400 s, so the 5 h bar ends 340·600/11400 ≈ 17.9 px
		// above the bottom.
		assertArrayEquals(new double[] {360, 360 - 340 * 600 / 11400.0, base}, bar(s, dg, 3), 0.01);
		// Day 5 has no value, so no bar is drawn.
		assertNull(bar(s, dg, 4));

		// With tag colours on, tag 2 takes tag_color_02 and tag 0 falls back to grey.
		g.clickTagColorBtn(g.findViewById(R.id.tagColor_btn));
		s = holder(dg).sheet;
		assertEquals(tag2, bar(s, dg, 2)[2], 0);
		assertEquals(grey, bar(s, dg, 3)[2], 0);

		// Zone: from the start (23:00 the day before is -1 h, the bottom) to the end, 7:00 at the top.
		g.clickGraphType(g.findViewById(R.id.graph_btn_c));
		s = holder(dg).sheet;
		assertArrayEquals(new double[] {360, 20, tag2}, bar(s, dg, 2), 0.01);
		// The range is −3600 to 25200 s (28800 s over 340 px). 01:00 = 3600 s gives 360 −
		// 340·7200/28800 = 275, and 06:00 = 21600 s gives 360 − 297.5 = 62.5.
		assertArrayEquals(new double[] {275, 62.5, grey}, bar(s, dg, 3), 0.01);

		g.clickGraphType(g.findViewById(R.id.graph_btn_a));
		assertEquals(View.INVISIBLE, g.findViewById(R.id.tagColor_btn).getVisibility());
		// Back on the line type, two paths are drawn for this compo.
		assertEquals(2, holder(dg).sheet.paths.size());
	}

	/** Colour at the centre of the image that a graph-type button shows. */
	private static int disc(GraphActivity g, int id) throws IOException {
		// Reads the pixel at (24, 24) of the button's source png, found through the resource entry
		// name under the module's drawable folder.
		int res = shadowOf(((ImageButton) g.findViewById(id)).getDrawable()).getCreatedFromResId();
		String name = g.getResources().getResourceEntryName(res);
		return ImageIO.read(new File("src/main/res/drawable/" + name + ".png")).getRGB(24, 24);
	}

	@Test
	public void backClosesTheGraph() {
		GraphActivity g = openGraph(numbersWithValues());
		g.clickBack(withText(g, "戻る"));
		assertTrue(g.isFinishing());
	}

	/**
	 * Each array gives the two floats of one ValuePoint. graphType is set before create(), so the
	 * first drawing uses it.
	 */
	private static DrawGraph drawn(int type, String unit, int graphType, float[]... points) {
		ArrayList<ValuePoint> ary = new ArrayList<ValuePoint>();
		for (float[] p : points) ary.add(new ValuePoint(p[0], p[1], 0));
		Context app = RuntimeEnvironment.getApplication();
		DrawGraph dg = new DrawGraph(app, new SurfaceView(app), ary, Compo.getNewCompo(-1L, type, 1, "", unit, 1, 0, "", null));
		dg.graphType = graphType;
		holder(dg).create();
		return dg;
	}

	private static void assertRange(double step, double min, double max, DrawGraph dg) {
		assertEquals(step, dg.valuePerGrid, 1e-9);
		assertEquals(min, dg.graphMin, 1e-9);
		assertEquals(max, dg.graphMax, 1e-9);
	}

	@Test
	@Config(qualifiers = "de")
	public void rangeSnapsToGridStepsFromTheSpreadOfTheValues() {
		// The German locale uses a decimal comma, which must not change the range.
		String decimal = "<prefix#6>1<suffix#6>";
		// Float noise (36.7f * 10 = 367.0000076) must not push a bound a step out, in any locale.
		assertRange(0.1, 36.5, 36.7, drawn(27, decimal, 1, new float[] {0, 36.5f}, new float[] {0, 36.7f}));
		// A single-digit spread of integers steps by 1, and a flat one gets a step above and below.
		assertRange(1, 4, 6, drawn(27, "", 1, new float[] {0, 5}));
		DrawGraph dg = drawn(27, "", 1, new float[] {0, 100}, new float[] {0, 1000});
		assertRange(10, 100, 1000, dg);
		// The whole label list is compared in order: each label from 1000 down to 200, every 200,
		// appears twice, then one empty text; 100 gets no label.
		assertEquals(Arrays.asList("1000", "1000", "800", "800", "600", "600", "400", "400", "200", "200", ""), holder(dg).sheet.texts);
		// Bars leave a step below the lowest bar, down to zero, and hang from the top when all are negative.
		assertRange(10, 90, 1000, drawn(27, "", 2, new float[] {0, 100}, new float[] {0, 1000}));
		// One step below 0.1 is 0, and the minimum stops there.
		assertRange(0.1, 0, 0.3, drawn(27, decimal, 2, new float[] {0, 0.1f}, new float[] {0, 0.3f}));
		dg = drawn(27, "", 2, new float[] {0, -10}, new float[] {0, -30});
		// All values are negative, so the range ends one step above −10, at −9.
		assertRange(1, -30, -9, dg);
		// The first bar starts at y 20, the top of the graph.
		assertEquals(20, bar(holder(dg).sheet, dg, 0)[0], 0);
	}

	@Test
	public void timeGridsStepByClockUnits() {
		DrawGraph dg = drawn(21, "", 1, new float[] {0, 30}, new float[] {0, 45});
		// Seconds step by 1 and are labelled as h:m.s.
		assertRange(1, 30, 45, dg);
		assertTrue(holder(dg).sheet.texts.containsAll(Arrays.asList("00:00.45", "00:00.30", "(h:m.s)")));
		// A negative time with seconds reads as the day before: 90 s before midnight is 23:58.30.
		assertEquals("23:58.30", dg.getNumText(-90));
		// A spread of 2 h steps by 600 s.
		assertRange(600, 3600, 10800, drawn(21, "", 1, new float[] {0, 3600}, new float[] {0, 10800}));
		// A time zone never steps finer than a minute, and a start before midnight reads as the day before.
		assertRange(60, 25200, 26400, drawn(25, "", 1, new float[] {25200, 26400}));
		dg = drawn(25, "", 1, new float[] {-7200, 21600});
		assertRange(600, -7200, 21600, dg);
		// −7200 s is labelled 22:00.
		assertTrue(holder(dg).sheet.texts.containsAll(Arrays.asList("22:00", "00:00", "06:00", "(h:m)")));
		// Difference bars of a zone show whole hours past 24.
		dg = drawn(25, "", 2, new float[] {-7200, 21600}, new float[] {-10800, 82800});
		assertTrue(holder(dg).sheet.texts.contains("24:00"));
	}
}
