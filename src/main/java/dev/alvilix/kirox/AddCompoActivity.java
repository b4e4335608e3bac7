/*
 * Lets the user pick a component from a grid of samples, preview it, optionally edit it, and hand
 * it back to the calling screen. onCreate reads the page number, fills the grid with sample list 1
 * and previews the starting compo. Tapping a cell, or returning from EditItemsActivity with a
 * result, replaces monitorCompo and redraws the preview through setMonitorView. The selector
 * buttons swap compoAry, which the inner adapter reads on every call. clickOK returns monitorCompo
 * as the "compo" extra unless it is the blank type.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.alvilix.kirox.compo.Compo;

import java.util.ArrayList;

public class AddCompoActivity extends Activity implements AdapterView.OnItemClickListener { 

	/**
	 * One adapter instance serves every sample list because it reads the compoAry field on each
	 * call, so swapping the list and setting the adapter again refreshes the grid.
	 */
	MyAdapter myAdapter;
	
	ArrayList<Compo> compoAry;
	
	/**
	 * The compo being previewed and returned by clickOK; it starts as Compo.getMonitotCompo() and
	 * is replaced by grid taps or edit results.
	 */
	Compo monitorCompo;
	int page;
	
	LinearLayout monitorViewLayout;
	TextView title;
	View monitorView;
	Model model;
	
	private GridView gridView;
	    
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		setContentView(R.layout.add_compo);
		
		model = new Model(this);
		// Defaults to 0 when the caller sends no "page" extra; the value is used as the key into
		// the page colour dictionary.
		page = getIntent().getIntExtra("page", 0);
		
		monitorCompo = Compo.getMonitotCompo();
		// The grid starts on sample list 1, which matches the first selector button being
		// highlighted at the end of onCreate.
		compoAry = Compo.getSampleList(1);	
		myAdapter = new MyAdapter();
		
		gridView = (GridView) this.findViewById(R.id.gridview);			
		gridView.setAdapter(myAdapter);

		gridView.setOnItemClickListener(this);
		
		monitorViewLayout = (LinearLayout) findViewById(R.id.monitor);
		monitorView = this.getLayoutInflater().inflate(monitorCompo.getCompoLayout(), null);
		title = (TextView) monitorView.findViewById(R.id.compo_title);
		
		setMonitorView(monitorCompo);

		View v = findViewById(R.id.selector_1);
		// Unboxing throws if the dictionary holds no colour for this page.
		int colorNumber = Model.getPageColorDic(this).get(page);
		int color = Compo.getColorStateful(colorNumber);		
		v.setBackgroundResource(color);
	}

	
	/**
	 * Inflates a new view each time, because different compo types can use different layouts. It
	 * binds the data as position 0, updates the type label in the activity layout, and hides the
	 * tag colour marker where the layout has one.
	 */
	public void setMonitorView(Compo compo) {

		monitorViewLayout.removeAllViews();
		monitorView = this.getLayoutInflater().inflate(compo.getCompoLayout(), null);
		compo.setCompoData(0, monitorView);
		monitorViewLayout.addView(monitorView);
		
		TextView tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setText("コンポTYPE：" + compo.getTypeText());
		
		View tagColor = monitorView.findViewById(R.id.tag_color);
		if (tagColor != null) tagColor.setVisibility(View.INVISIBLE);		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		monitorCompo = compoAry.get(position);		
		setMonitorView(monitorCompo);
	}


	/**
	 * The button's tag must parse as an integer. For example, tag "2" highlights the second button
	 * and loads sample list 2, and setting the same adapter again makes the grid read the new
	 * list.
	 */
	public void clickSampleSelector(View v) {
	
		int tag = Integer.parseInt(v.getTag().toString());
		setSelector(tag);
		compoAry = Compo.getSampleList(tag);
		gridView.setAdapter(myAdapter);
	}


	public void setSelector(int tag) {
			
		Button btn_1 = (Button) findViewById(R.id.selector_1);
		Button btn_2 = (Button) findViewById(R.id.selector_2);
		
		// Tag 1 gives the first button the page colour with white text; any other tag gives that
		// treatment to the second button and greys the first.
		if (tag == 1) {
			
			int colorNumber = Model.getPageColorDic(this).get(page);
			int color = Compo.getColorStateful(colorNumber);
			btn_1.setBackgroundResource(color);
			btn_1.setTextColor(Color.WHITE);
			btn_2.setBackgroundResource(R.drawable.btn_stateful_02);
			btn_2.setTextColor(Color.GRAY);
			
		} else {
			
			btn_1.setBackgroundResource(R.drawable.btn_stateful_02);
			btn_1.setTextColor(Color.GRAY);
			int colorNumber = Model.getPageColorDic(this).get(page);
			int color = Compo.getColorStateful(colorNumber);
			btn_2.setBackgroundResource(color);
			btn_2.setTextColor(Color.WHITE);					
		}
	}


	public void clickChechBox(View v) {
	}


	public void clickCount(View v) {
	}


	public void clickTopRight(View v) {
	}


	public void clickBottomRight(View v) {
	}


	/**
	 * A blank compo keeps the screen open with a toast. Otherwise the first value's mainValue is
	 * cleared so the returned compo carries no sample value, and the "compo" extra is added to the
	 * same Intent object that was passed to setResult.
	 */
	public void clickOK(View v) {
		
		if (monitorCompo.type == Compo.TYPE_BLANK) {
			
			Toast.makeText(this, "コンポを選択してください。", Toast.LENGTH_SHORT).show();
			
		} else {
			
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);	
			monitorCompo.valueAry.get(0).mainValue = "";
			intent.putExtra("compo", monitorCompo);
			finish();		
		}
	}


	public void clickCansel(View v) {
	
		finish();
	}


	/**
	 * Opens EditItemsActivity with editMode false. The edited compo comes back through
	 * onActivityResult under EDITITEMS_ACT.
	 */
	public void clickEdit(View v) {
		
		if (monitorCompo.type == Compo.TYPE_BLANK) {
			
			Toast.makeText(this, "コンポを選択してください。", Toast.LENGTH_SHORT).show();
			
		} else {	
			
			Intent intent = new Intent(this, EditItemsActivity.class);
			intent.putExtra("compo", monitorCompo);
			intent.putExtra("editMode", false);
			startActivityForResult(intent, Model.EDITITEMS_ACT);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			
		super.onActivityResult(requestCode, resultCode, intent);	
		// Only an edit that returns RESULT_OK replaces the preview; a cancelled edit leaves the
		// current compo in place.
		if (requestCode == Model.EDITITEMS_ACT && resultCode == RESULT_OK) {			
			monitorCompo = (Compo) intent.getSerializableExtra("compo");
			setMonitorView(monitorCompo);
		}
	}
	
	
	public class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
		
			return compoAry.size();
		}
	
		
		@Override
		public Compo getItem(int position) {
		
			return compoAry.get(position);
		}
		
		
		@Override
		public long getItemId(int position) {
		
			return position;
		}
		
		
		/**
		 * The compo type doubles as the list view type, so every type must lie between 0 and
		 * getViewTypeCount() - 1. The grid then only offers a recycled convertView that was built
		 * for the same type.
		 */
		@Override
		public int getItemViewType(int position) {

			return getItem(position).type;
		}
		
		
		@Override
		public int getViewTypeCount() {
		
			return Compo.getViewTypeCount();
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			LayoutInflater inflater = LayoutInflater.from(AddCompoActivity.this);
			Compo compo = getItem(position);
			// Sets bgImage to the page's colour number on every bind, so the sample previews are
			// drawn in the current page's colour.
			compo.bgImage = Model.getPageColorDic(AddCompoActivity.this).get(page);
			
			if (convertView == null) {
				
				convertView = inflater.inflate(compo.getCompoLayout(), null);
			}
			
			// The adapter position is passed through, unlike the preview, which always binds as
			// position 0.
			compo.setCompoData(position, convertView);
			
			View tagColor = convertView.findViewById(R.id.tag_color);
			if (tagColor != null) tagColor.setVisibility(View.INVISIBLE);
			
			return convertView;
		}
	}
}
