/*
 * Shows the compos that match a search term passed in the launching intent, and lets the user run
 * a new search from an edit box by pressing Enter. onCreate reads the "words" and "bgColor"
 * extras, tints the header from Model's colour tables, connects the list to the inner adapter and
 * then runs search once. search replaces compoAry, and the adapter reads that list for every
 * count, item and row, so the list changes only after notifyDataSetChanged. Tapping a row opens
 * that compo in InputActivity, and coming back from it runs the search again so any edits appear
 * in the list.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.Reminder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SearchActivity extends Activity{
	Model model;
	EditText searchView;
	/**
	 * The last term searched. It comes from the intent and is replaced on Enter. It must be
	 * non-null when search runs, because search calls words.equals.
	 */
	String words;
	/**
	 * search assigns a new list here instead of refilling this one. This works because every
	 * adapter method reads this field at call time.
	 */
	public ArrayList<Compo> compoAry = new ArrayList<Compo>();
	TextView resultView;
	public ListView listView;
	public ListAdapter listAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // hide soft keyboard
		setContentView(R.layout.search);
		Intent intent = getIntent();
		words = intent.getStringExtra("words");
		// bgColor defaults to 1 when the extra is absent. It is used as a page key, not as a
		// colour value.
		int bgColor = intent.getIntExtra("bgColor", 1);
		model = new Model(this);
		resultView = (TextView) findViewById(R.id.result);
		RelativeLayout top_box = (RelativeLayout)findViewById(R.id.top_box);
		// The lookup has three steps: the page number gives a colour name, the colour name gives a
		// map of variants, and the "dark" entry gives the drawable resource id.
		top_box.setBackgroundResource(Model.getColorDic().get(Model.getPageColorDic(this).get(bgColor)).get("dark"));
		
		// Tint the delete button
		ImageButton btnDelete = (ImageButton)findViewById(R.id.btn_delete);
		if(btnDelete!=null){
			btnDelete.setColorFilter(Color.DKGRAY);
		}
		
		searchView = (EditText)findViewById(R.id.et_search);
		searchView.setText(words);
		searchView.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of Enter is handled, so one key press runs one search.
				// Returning true consumes the key, so the EditText never gets its default Enter
				// handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			    	InputMethodManager imm = (InputMethodManager)	getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			    	// The term is read from the box only at this point. Text edited or cleared
			    	// without pressing Enter does not change the results.
			    	words = searchView.getText().toString();
			    	search();
			    	return true;
			    }
		    	return false;
		    }
		});
		listView = (ListView)findViewById(R.id.search_listview);
		listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);
		listView.setScrollingCacheEnabled(false);
		// Set onClick Action on each Row of the list
		listView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A negative page is the trash, which the row labels as "ゴミ箱". Those compos only
				// show a toast and are never opened.
				if(compoAry.get(position).page < 0){
					Toast.makeText(SearchActivity.this, "ゴミ箱内のコンポは開けません。", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(SearchActivity.this, InputActivity.class);
					intent.putExtra("compo", compoAry.get(position));
					// The request code Model.INPUT_ACT is what onActivityResult checks before it
					// searches again.
					startActivityForResult(intent, Model.INPUT_ACT);
				}
			}
		});
		// First search, using the term from the intent.
		search();
	}
	
	/**
	 * Clears only the edit box. words, the results and the count stay as they were.
	 */
	public void clickDelete(View view){
		searchView.setText("");
	}

	public void search(){
		// An empty term leaves the previous results and count label as they were.
		if(!words.equals("")){
			compoAry = model.searchWords(words);
			resultView.setText(String.format("検索結果：%d件", compoAry.size()));
			listAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		if(requestCode == Model.INPUT_ACT){
			search();
		}
	}
	
	/**
	 * Holds no list of its own. Every call goes through the outer compoAry.
	 */
	public class ListAdapter extends BaseAdapter{
		public LayoutInflater inflater;
		public int getCount(){ return compoAry.size(); }
		public Compo getItem(int position){ return compoAry.get(position); }
		public long getItemId(int position){ return position; }
		/**
		 * The compo type is the view type, so a recycled convertView always comes from a row of
		 * the same type. That is why getView can reuse it without checking its layout. Every type
		 * value must be below getViewTypeCount.
		 */
		public int getItemViewType(int position) {return getItem(position).type;}
		public int getViewTypeCount() {return Compo.getViewTypeCount();}
		@Override public boolean isEnabled(int position) {
			// Reminder rows are enabled only when their first value's date is an active day.
			// Disabled rows get no item clicks. Every other type is always enabled.
			return (getItem(position).type == Compo.TYPE_REMINDER) ? ((Reminder) getItem(position)).isActiveDay(getItem(position).valueAry.get(0).date) : true;
		}
		public View getView(final int position,  View convertView, ViewGroup parent) {
			inflater = getLayoutInflater();
			final Compo compo = this.getItem(position);
			// A layout is inflated only when there is no recycled view. This relies on the view
			// type matching the layout.
			if (convertView == null) {
				convertView = inflater.inflate(compo.getListRowID(), null);
			}
	
			// The first value's date is parsed as yyyy-MM-dd. If parsing fails, the stack trace is
			// printed and a null date is passed to Util.getDayOfWeek.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;
			try {
				date = df.parse(compo.valueAry.get(0).date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String dow = Util.getDayOfWeek(date);
	
			convertView.setBackgroundResource(R.drawable.list_row_stateful);
			if(compo.type == Compo.TYPE_REMINDER_MNG){
				TextView dateText = (TextView) convertView.findViewById(R.id.date);
				dateText.setText(compo.title + "　Page:" + compo.page);
				dateText.setTextColor(getResources().getColor(Model.getColorDic().get(Model.getPageColorDic(SearchActivity.this).get(compo.page)).get("dark")));
			}else{
				TextView dateText = (TextView) convertView.findViewById(R.id.date);
				Typeface tf = Typeface.createFromAsset(getAssets(), "font/Aileron-Bold.otf");
				dateText.setTypeface(tf);
				// In a yyyy-MM-dd string, substring(8) keeps the two-digit day part, followed by
				// the weekday name.
				dateText.setText(compo.valueAry.get(0).date.substring(8) + " " + dow);
				// The weekday text is checked for Saturday and then Sunday to pick their colours.
				// Any other day is drawn dark gray.
				if(dow.contains("土")){
					dateText.setTextColor(getResources().getColor(R.color.color_sat));
				}else if(dow.contains("日")){
					dateText.setTextColor(getResources().getColor(R.color.color_sun));
				}else{
					dateText.setTextColor(getResources().getColor(R.color.color_gray333333));
				}
			}
	
			TextView titleAndPage = (TextView) convertView.findViewById(R.id.title_page);
			titleAndPage.setVisibility(View.VISIBLE);
			String page;
			// The prefix is "ゴミ箱" for trashed compos, otherwise "P" and the page number.
			if(compo.page < 0){
				page = "ゴミ箱" + "   ";
			}else{
				page = "P" + compo.page + "   ";
			}
			titleAndPage.setText(page + compo.title + "   " + compo.valueAry.get(0).date);
			titleAndPage.setTextColor(getResources().getColor(Model.getColorDic().get(Model.getPageColorDic(SearchActivity.this).get(compo.page)).get("dark")));
			
			TextView commentText = (TextView) convertView.findViewById(R.id.comment);
			if(commentText!=null){
				commentText.setTextColor(Color.DKGRAY);
				String memo = compo.valueAry.get(0).memo;
				// Visibility is set in both branches because a recycled row may still show the
				// previous row's memo.
				if(!memo.equals("")){
					commentText.setText(memo);
					commentText.setVisibility(View.VISIBLE);
				}else{
					commentText.setVisibility(View.GONE);
				}
			}
	
			View colorTag = convertView.findViewById(R.id.color_tip);
			if (colorTag != null){
				// A tagColor of 0, or any value outside 1 to 5, leaves colorID at 0.
				// setBackgroundResource(0) then removes the tag background.
				int colorID = 0;
				switch (compo.valueAry.get(0).tagColor) {
				case 0:
					break;
				case 1:
					colorID = R.color.tag_color_01;
					break;
				case 2:
					colorID = R.color.tag_color_02;
					break;
				case 3:
					colorID = R.color.tag_color_03;
					break;
				case 4:
					colorID = R.color.tag_color_04;
					break;
				case 5:
					colorID = R.color.tag_color_05;
					break;
				}
				colorTag.setBackgroundResource(colorID);
			}
			// The compo fills in its own type-specific parts of the row after the shared fields
			// are set.
			compo.setListData(position, convertView);
			// The check button's handler lives in InputActivity only, so it stays unclickable here,
			// after setListData has enabled it on active days.
			if(compo.type == Compo.TYPE_REMINDER){
				convertView.findViewById(R.id.check_btn).setClickable(false);
			}
	
			return convertView;
		}
	}

	/**
	 * This runs both when the window gains focus and when it loses it. Either way it clears
	 * InputActivity.clipBoad.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		InputActivity.clipBoad = null;
	}
}
