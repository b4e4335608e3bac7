/*
 * Edits one Compo that arrives as the serializable "compo" extra, and hands it back as the "compo"
 * extra with RESULT_OK. onCreate inflates the edit layout the compo names, has the compo fill it,
 * then sets up the shared header, color marker and icon grid. The click handlers that take a View
 * change the compo's fields and redraw parts of the form. The handlers for CountDown, Launcher and
 * Reminder cast the compo, so each one must only be reached from that subtype's layout. Changes
 * leave this activity only through clickOK, which the back key also calls; clickCancel finishes
 * without a result.
 */
package dev.alvilix.kirox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.CountDown;
import dev.alvilix.kirox.compo.Launcher;
import dev.alvilix.kirox.compo.Reminder;

public class EditItemsActivity extends Activity {
	
	/**
	 * The object read from the launching intent; the caller sees edits to it only through the
	 * result intent built in clickOK.
	 */
	Compo compo;
	/**
	 * Root of the inflated edit layout, taken as the first child of android.R.id.content; every
	 * compo view method reads and writes the form through it.
	 */
	View contentView;
	
	/**
	 * Taken from the "editMode" extra, false when absent; it adds the compo ID to the info text
	 * and is passed on every redraw.
	 */
	boolean editMode;
	
	/**
	 * Holds 500 until the window first gains focus, when the measured height of the content view
	 * replaces it.
	 */
	int contentViewHight = 500;
	
	/**
	 * Null if the layout has no icon_selector; clickColor checks this before rebuilding the grid.
	 */
	LinearLayout iconSelector;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
			// A window feature must be requested before setContentView, otherwise Android throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			Intent intent = getIntent();			
			// The launcher must supply "compo", because every later step dereferences it.
			compo = (Compo)intent.getSerializableExtra("compo");
			editMode = intent.getBooleanExtra("editMode", false);

			// The compo picks the layout, so each compo type brings its own edit form.
			setContentView(compo.getEditItemsViewID());  	
			contentView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
			// The compo fills its own fields first; the shared header views below are set
			// afterwards.
			compo.setEditItemsViewData(contentView, editMode);
			
			String compoInfo = compo.getInfo();
			if (editMode) {
				// For example, a compo whose ID is 12 shows its info followed by a line "(Compo
				// ID:12)".
				compoInfo += "\n(Compo ID:" + compo.compoID + ")";
			}
			((TextView)findViewById(R.id.type)).setText(compo.getTypeText());
			((TextView)findViewById(R.id.tv_info)).setText(compoInfo);
			
			// Marks the swatch for the compo's current background color index.
			setColorTip(compo.bgImage);
			
			iconSelector = (LinearLayout)findViewById(R.id.icon_selector);
			setButtons();
			
			// The grid is still built before this point; only its section is hidden for compos
			// whose icon can't be chosen.
			if (!compo.iconIsSelectable()) {
				findViewById(R.id.icon_layout).setVisibility(View.GONE);
			}
  }
	
	@Override
  public void onWindowFocusChanged(boolean hasFocus) {
		// 画面の高さが取得できるのはこのメソッドから
		contentViewHight = contentView.getHeight();
		super.onWindowFocusChanged(hasFocus);
  }
	
	/**
	 * color_selector_box holds rows of ImageButtons, each tagged with an integer color index. The
	 * button whose tag equals selected gets the asterisk and every other button is cleared, so if
	 * no tag matches, no marker shows. A tag that isn't an integer makes parseInt throw.
	 */
	public void setColorTip(int selected) {
		ViewGroup box = (ViewGroup)findViewById(R.id.color_selector_box);
		for (int i=0; i<box.getChildCount(); i++) {
			ViewGroup parent = (ViewGroup)box.getChildAt(i);
			for (int j=0; j<parent.getChildCount(); j++) {
				int tag = Integer.parseInt(parent.getChildAt(j).getTag().toString());
				if (tag == selected) {
					((ImageButton)parent.getChildAt(j)).setImageResource(R.drawable.asterisk);
				} else {
					((ImageButton)parent.getChildAt(j)).setImageDrawable(null);
				}
			}
		}
	}
	
	public void clickOK(View view) {
		// The form is read back into the compo before it is packed, so the result holds what the
		// user typed.
		compo.onRecEditItems(contentView);
		
    Intent intent = new Intent();
    
    intent.putExtra("compo", compo);
   	setResult(Activity.RESULT_OK, intent);
   	finish();
  }
	
	public void clickCancel(View view) {
		// No result is set, so the caller receives RESULT_CANCELED and the edits are dropped.
		finish();
  }
	
	public void clickColor(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		setColorTip(tag);
		
		// The swatch tag becomes the stored color index.
		compo.bgImage = tag;
		
		if (iconSelector != null) {
			// The grid is redrawn because the selected icon's background uses the "base" shade of
			// bgImage.
			setButtons();
		}
	}
	
	/**
	 * Clears and rebuilds the whole icon grid from the icon_order resource, four buttons per 70dp
	 * row. For example, 10 entries give rows of 4, 4 and 2, started at i = 0, 4 and 8. Each button
	 * has weight 1, so the two buttons in a short last row each take half its width.
	 */
	public void setButtons() {
		final LinearLayout ll = (LinearLayout)findViewById(R.id.icon_selector);
		ll.removeAllViews();
		
		int[] indexAry = this.getResources().getIntArray(R.array.icon_order);
		
		LinearLayout horizontalLayout = null;
		
		for (int i=0; i<indexAry.length; i++) {
			// At i == 0 a row is always created, so horizontalLayout is non-null when buttons are
			// added.
			if (i%4 == 0) {
				horizontalLayout = new LinearLayout(this);
				horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dpToPx(this, 70));
				horizontalLayout.setLayoutParams(layoutParams);
				ll.addView(horizontalLayout);
			}
			
			ImageButton btn = new ImageButton(this);
			btn.setImageResource(Model.getIconAry().get(indexAry[i]));
			// The tag keeps the icon index, so the click handler can store it without knowing the
			// button's position.
			btn.setTag(indexAry[i]);
			
			if (indexAry[i] == compo.icon) {
				btn.setBackgroundColor(this.getResources().getColor(Model.getColorDic().get(compo.bgImage).get("base")));
			} else {
				btn.setBackgroundColor(this.getResources().getColor(R.color.color_null));
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 1.0f;
			btn.setLayoutParams(params);
			
			btn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					int tag = Integer.parseInt(v.getTag().toString());
					
					// The chosen index is stored, then the grid is rebuilt so the highlight moves
					// to the new icon.
					compo.icon = tag;
					setButtons();
				}});
			
			
			horizontalLayout.addView(btn);
		}
	}
	
  public void clickNumberType(View view) {
  	int tag = Integer.parseInt(view.getTag().toString());
  	// Tag 1 passes true and any other tag passes false.
  	if (tag == 1) {
  		compo.setNumberType(contentView, true);
  	} else {
  		compo.setNumberType(contentView, false);
  	}
  }
	
	public void clickCalNoteAddEx(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		// Tag 1 stores "" under CALORIENOTE_ADD_EX in unit, and any other tag stores "1"; the
		// Launcher then redraws that part of the form.
		if (tag == 1) {
			compo.unit = compo.getUpdateText(Compo.CALORIENOTE_ADD_EX, "", compo.unit);
			((Launcher)compo).setAddEx(contentView);
		} else {
			compo.unit = compo.getUpdateText(Compo.CALORIENOTE_ADD_EX, "1", compo.unit);
			((Launcher)compo).setAddEx(contentView);
		}
	}
	
	// カウントダウンコンポ
	
	public void clickDateBtn(View v) {			
		DatePickerLayout timeLayout = (DatePickerLayout)findViewById(R.id.layout_count_down);
		// The date picker applies the click before the form is read back.
		timeLayout.clickAction(v);
		
		compo.onRecEditItems(contentView);
		CountDown countDown = (CountDown)compo;
		// Nothing more happens while unit is empty. Otherwise the target time is set if the unit
		// text is active, or unit is cleared and the whole form redrawn.
		if (!countDown.unit.equals("")) {
			if (countDown.hasActiveUnitText()) {
				countDown.setTargetTime(contentView);
			} else {
				countDown.unit = "";
				countDown.setEditItemsViewData(contentView, editMode);
			}
		}
	}
	
	public void clickDateNumber(View v) {
		
	}
	
	public void clickCountDownOnOff(View view) {
		CountDown countDown = (CountDown)compo;
		// Switching is refused, with a toast, while no time is stored in option.
		if (countDown.getTimeText(countDown.option).equals("")) {
			Toast.makeText(this, "時間が設定されていません。", Toast.LENGTH_LONG).show();
		} else {
			countDown.switchAlarm(findViewById(R.id.layout_count_down));
		}
	}
	
	public void clickCiggerOnOff(View view) {
		// Flips the PASS_TIME value inside unit between "on" and "", then reads it back to style
		// the button as on or off.
		if (compo.getText(Compo.PASS_TIME, compo.unit).equals("on")) {
			compo.unit = compo.getUpdateText(Compo.PASS_TIME, "", compo.unit);
		} else {
			compo.unit = compo.getUpdateText(Compo.PASS_TIME, "on", compo.unit);
		}
		if (compo.getText(Compo.PASS_TIME, compo.unit).equals("on")) {
			((Button)view).setText("O N");
			view.setBackgroundResource(R.drawable.reminder_on);
			((Button)view).setTextColor(0xffffffff);
		} else {
			((Button)view).setText("OFF");
			view.setBackgroundResource(R.drawable.reminder_off);
			((Button)view).setTextColor(this.getResources().getColor(R.color.color_gray999999));
		}
	}
	
	public void clickRepeat(View view) {
		// The edited fields are saved first, as in clickDateBtn, so the redraw below keeps them.
		compo.onRecEditItems(contentView);
		CountDown countDown = (CountDown)compo;
		// The tapped view's tag becomes the repeat unit.
		countDown.unit = view.getTag().toString();
		
		countDown.setEditItemsViewData(contentView, editMode);
		
		// The check runs after the redraw, so the form is drawn with the tapped unit, and only the
		// stored unit is reset when it isn't active.
		if (!countDown.hasActiveUnitText()) {
			countDown.unit = "";
		}
	}
	
	// リマインダーコンポ
	
	@Override
    protected void onNewIntent(Intent intent) {
    }
	
	/**
	 * boolsDic holds either weekday or day selections, and activateByDow says which. In weekday
	 * mode a tap toggles the key, with a missing key counting as false. Coming from day mode, the
	 * map is cleared and the day buttons redrawn empty, and then only the tapped weekday is set.
	 */
	public void clickDowBtn(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		Reminder r = (Reminder)compo;
		
		if (r.activateByDow) {
			if (r.boolsDic.get(tag) == null){
				r.boolsDic.put(tag, true);
			} else {
				r.boolsDic.put(tag, !r.boolsDic.get(tag));
			}
		} else {
			r.boolsDic.clear();
			r.setDayBtn(contentView);
			r.boolsDic.put(tag, true);
		}
		
		r.setDowBtn(contentView);
		
		// Set last, so the next weekday tap toggles instead of clearing.
		r.activateByDow = true;
	}
	
	/**
	 * Mirrors clickDowBtn for the day buttons, using the same map and flag the other way round.
	 */
	public void clickDayBtn(View view) {
		int tag = Integer.parseInt(view.getTag().toString());
		Reminder r = (Reminder)compo;
		
		if (!r.activateByDow) {
			if (r.boolsDic.get(tag) == null){
				r.boolsDic.put(tag, true);
			} else {
				r.boolsDic.put(tag, !r.boolsDic.get(tag));
			}
		} else {
			r.boolsDic.clear();
			r.setDowBtn(contentView);
			r.boolsDic.put(tag, true);
		}
		
		r.setDayBtn(contentView);
		
		r.activateByDow = false;
	}
	
	public void clickOnOff(final View view) {
		// With no time stored, the tap opens the time selector, and turning on happens in
		// onActivityResult. With a time stored, it turns off and stores an empty time.
		String timeText = compo.getTimeText(compo.option);
		if (timeText.equals("")) {
			Intent intent = new Intent(this, TimeSelectorActivity.class);
			intent.putExtra("timeText", timeText);
			startActivityForResult(intent, Model.TIME_SELECT_ACT);
		} else {
			Button btn = (Button)findViewById(R.id.alarm_switch);
			btn.setText("OFF");
			btn.setBackgroundResource(R.drawable.reminder_off);
			btn.setTextColor(this.getResources().getColor(R.color.color_gray999999));
			
			((TextView)findViewById(R.id.time)).setText("--------");
			
			((Reminder)compo).setTime("");
		}
	}
	
	public void clickTimeView(View view) {
		String timeText = compo.getTimeText(compo.option);
		// Only an already set time can be edited, and the selector is opened in HOUR_MINUTE mode.
		if (!timeText.equals("")) {
			Intent intent = new Intent(this, TimeSelectorActivity.class);
			intent.putExtra("timeText", timeText);
			intent.putExtra("type", TimeSelectorActivity.HOUR_MINUTE);
			startActivityForResult(intent, Model.TIME_SELECT_ACT);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    
    // Both callers use TIME_SELECT_ACT, so either path ends here. Missing extras give 0, so
    // "00:00"; hour 7 and minute 5 give "07:05".
    if(requestCode == Model.TIME_SELECT_ACT && resultCode == RESULT_OK) {
    	int hour = intent.getIntExtra("hour", 0);
		  int minute = intent.getIntExtra("minute", 0);
    	
    	final String time = String.format("%02d:%02d", hour, minute);
    	TextView textView = (TextView)findViewById(R.id.time);
    	textView.setText(time);
    	
    	Button btn = (Button)findViewById(R.id.alarm_switch);
    	btn.setText("O N");
			btn.setBackgroundResource(R.drawable.reminder_on);
			btn.setTextColor(0xffffffff);
    	
    	((Reminder)compo).setTime(String.format("%02d:%02d", hour, minute));
    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (event.getAction() == KeyEvent.ACTION_DOWN) {
		    if (keyCode == KeyEvent.KEYCODE_BACK){
		    	// Back saves like OK: clickOK sets RESULT_OK and calls finish before the default
		    	// back handling runs.
		    	clickOK(null);
		    }
	    }
	  return super.onKeyDown(keyCode,event);
	}
}
