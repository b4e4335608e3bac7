/*
 * Shows a graph of one record's values over one, three or twelve months, with a banner ad above
 * it. onCreate reads the Compo and a date-keyed value map from the launching Intent, starts at the
 * date of the compo's first value, builds dataAry for that month and hands it to DrawGraph. Flicks
 * on the surface move the month and the period buttons change the span; either change rebuilds
 * dataAry through setAry, redraws and refreshes the year and month labels. The graph-type and
 * tag-color buttons only change fields on dg before redrawing.
 */
package dev.alvilix.kirox.graph;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dev.alvilix.kirox.Model;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;
import dev.alvilix.kirox.ValuePoint;
import dev.alvilix.kirox.compo.Compo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GraphActivity extends Activity {
	DrawGraph dg;
	/**
	 * One entry per calendar day of the shown span, null for days without data.
	 */
	ArrayList<ValuePoint> dataAry;
	/**
	 * Keyed by the year-month string followed by a two-digit day, as the set methods build the
	 * keys.
	 */
	HashMap<String, Value> dataHM;
	Compo compo;

	Date date;
	SurfaceView sv;
	ImageButton graphBtnA, graphBtnB, graphBtnC;
	TextView tvYear, tvMonth;

	float touchDownX, touchUpX;
	/**
	 * Span in months, 1, 3 or 12, taken from the month buttons' tags and mirrored into dg.period.
	 */
	int period = 1;

	AdView adView;
	LinearLayout adLayout;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph);

		// Create the banner ad and load a request.
		adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.BANNER);
		adLayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		Intent intent = getIntent();

		compo = (Compo) intent.getSerializableExtra("compo");
		// compo.valueAry must hold at least one value, or get(0) throws.
		date = Util.textToDate(compo.valueAry.get(0).date);

		dataHM = (HashMap<String, Value>) intent.getSerializableExtra("dataHM");

		findViewById(R.id.graph_topbox).setBackgroundResource(
				Model.getColorDic().get(compo.bgImage).get("dark"));
		setMonthBtnColor();

		sv = (SurfaceView) findViewById(R.id.sv_graph);
		// dataAry must exist before DrawGraph is built, since the constructor receives it; period
		// is still 1 here, so set1M is called directly.
		set1M();
		dg = new DrawGraph(this, sv, dataAry, compo);

		TextView graphTitle = (TextView) findViewById(R.id.graph_title);
		graphTitle.setText(compo.title);

		tvYear = (TextView) findViewById(R.id.tv_year);
		tvMonth = (TextView) findViewById(R.id.tv_month);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"font/Aileron-Bold.otf");
		tvYear.setTypeface(font);
		tvMonth.setTypeface(font);

		setText();

		Button colorBtn = (Button) findViewById(R.id.tagColor_btn);
		colorBtn.setBackgroundResource(compo.getOvalStateful());
		colorBtn.setVisibility(View.INVISIBLE);

		graphBtnA = ((ImageButton) findViewById((R.id.graph_btn_a)));
		graphBtnB = ((ImageButton) findViewById((R.id.graph_btn_b)));
		graphBtnC = ((ImageButton) findViewById((R.id.graph_btn_c)));
		// Graph type 1 starts selected, so the other two buttons are dimmed.
		Util.setAlpha(graphBtnB, 0.3f);
		Util.setAlpha(graphBtnC, 0.3f);
		// The third graph type only applies to compos with two values.
		if (!compo.dualValue())
			graphBtnC.setVisibility(View.GONE);

		sv.setOnTouchListener(new FlickTouchListener());
	}

	private class FlickTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				touchUpX = event.getX();
				// A horizontal move under 50 pixels counts as a tap and changes nothing. Example:
				// down at 200 and up at 230 gives 30, which is ignored; up at 120 gives 80, a move
				// left to the next month.
				if ((Math.abs(touchDownX - touchUpX)) < 50) {

				} else {

					// Finger moved right: previous month
					if (touchDownX < touchUpX) {
						date = Util.moveMonth(date, -1);
					}

					// Finger moved left: next month
					if (touchDownX > touchUpX) {
						date = Util.moveMonth(date, 1);
					}

					// The array is rebuilt and handed to dg before drawing; the labels then follow
					// the new date.
					setAry();
					dg.draw();
					setText();
				}
				break;
			}

			return true;

		}
	}

	/**
	 * Both branches show the month of date, so for 3 or 12 months the labels name the last month
	 * of the span.
	 */
	public void setText() {
		if (period == 1) {

			tvYear.setText(Util.getYearStr(date));
			tvMonth.setText("" + Util.getMonthStr(date) + "月");
		} else {
			tvYear.setText(Util.getYearStr(date));
			tvMonth.setText("" + Util.getMonthStr(date) + "月");
		}
	}

	public void clickGraphType(View view) {

		// The tag must parse as an integer; it is stored in dg.graphType even if it matches no
		// branch.
		int tag = Integer.parseInt(view.getTag().toString());
		if (tag == 1) {
			graphBtnA.setAnimation(null);
			Util.setAlpha(graphBtnB, 0.3f);
			Util.setAlpha(graphBtnC, 0.3f);
			findViewById(R.id.tagColor_btn).setVisibility(View.INVISIBLE);
		} else if (tag == 2) {
			Util.setAlpha(graphBtnA, 0.3f);
			graphBtnB.setAnimation(null);
			Util.setAlpha(graphBtnC, 0.3f);
			findViewById(R.id.tagColor_btn).setVisibility(View.VISIBLE);
		} else if (tag == 3) {
			Util.setAlpha(graphBtnA, 0.3f);
			Util.setAlpha(graphBtnB, 0.3f);
			graphBtnC.setAnimation(null);
			findViewById(R.id.tagColor_btn).setVisibility(View.VISIBLE);
		}
		dg.graphType = tag;
		dg.draw();
	}

	public void clickBack(View view) {
		this.finish();
	}

	public void clickTagColorBtn(View view) {
		// When on, the button shows the tag-color drawable; when off, the compo's own oval.
		dg.coloredByTag = !dg.coloredByTag;
		if (dg.coloredByTag) {
			view.setBackgroundResource(R.drawable.tag_color_graph);
		} else {
			view.setBackgroundResource(compo.getOvalStateful());
		}
		dg.draw();

	}

	public void clickMonth(View view) {
		// Tags 1, 3 and 12 select a span; setAry rebuilds nothing for other values.
		period = Integer.parseInt(view.getTag().toString());
		dg.period = period;
		setMonthBtnColor();
		setAry();
		dg.draw();
		setText();
	}

	public void setMonthBtnColor() {
		// Only the 1- and 3-month buttons are recolored; for 12 both keep their previous state.
		int onColor = compo.getOvalStateful(), offColor = R.drawable.oval_gray999999;
		Button btn1M = (Button) findViewById(R.id.btn_month1);
		Button btn3M = (Button) findViewById(R.id.btn_month3);

		if (period == 1) {
			btn1M.setBackgroundResource(onColor);
			btn3M.setBackgroundResource(offColor);
		} else if (period == 3) {
			btn1M.setBackgroundResource(offColor);
			btn3M.setBackgroundResource(onColor);
		}
	}

	public void set1M() {

		dataAry = new ArrayList<ValuePoint>();
		// Example: a 30-day month adds 30 entries, with the key for day 5 being the year-month
		// string plus "05".
		for (int i = 0; i < Util.getDays(date); i++) {
			String dateStr = String.format(Locale.getDefault(), "%s%02d",
					Util.getYearMonthStr(date), (i + 1));
			// Days with no map entry get null so that each list index stays tied to its day.
			if (dataHM.get(dateStr) != null && !dataHM.get(dateStr).equals("")) {
				dataAry.add(compo.getPoint(dataHM.get(dateStr)));
			} else {
				dataAry.add(null);
			}
		}
	}

	public void set3M() {
		// The span ends at the month of date: from two months back, three months are appended in
		// order, each with its own day count.
		Date targetDate = Util.moveMonth(date, -2);
		dataAry = new ArrayList<ValuePoint>();
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < Util.getDays(targetDate); i++) {
				String dateStr = String.format("%s%02d",
						Util.getYearMonthStr(targetDate), (i + 1));
				if (dataHM.get(dateStr) != null
						&& !dataHM.get(dateStr).equals("")) {
					dataAry.add(compo.getPoint(dataHM.get(dateStr)));
				} else {
					dataAry.add(null);
				}
			}
			targetDate = Util.moveMonth(targetDate, 1);
		}
	}

	public void set1Y() {
		// Works like set3M over twelve months, starting eleven months before date.
		Date targetDate = Util.moveMonth(date, -11);
		dataAry = new ArrayList<ValuePoint>();
		for (int j = 0; j < 12; j++) {
			for (int i = 0; i < Util.getDays(targetDate); i++) {
				String dateStr = String.format(Locale.getDefault(), "%s%02d",
						Util.getYearMonthStr(targetDate), (i + 1));
				if (dataHM.get(dateStr) != null
						&& !dataHM.get(dateStr).equals("")) {
					dataAry.add(compo.getPoint(dataHM.get(dateStr)));
				} else {
					dataAry.add(null);
				}
			}
			targetDate = Util.moveMonth(targetDate, 1);
		}
	}

	public void setAry() {

		if (period == 1) {
			set1M();
		} else if (period == 3) {
			set3M();
		} else if (period == 12) {
			set1Y();
		}
		// Without this, dg would keep drawing the previous array.
		dg.dataAry = dataAry;
	}

	@Override
	public void onDestroy() {
		// Releases the ad view before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
}
