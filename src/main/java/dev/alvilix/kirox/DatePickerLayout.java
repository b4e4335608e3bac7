/*
 * Implements a step-button date and time picker inside a LinearLayout. Each button tag from 1 to
 * 12 names a field and a direction, and clickAction reads, adjusts, clamps and writes back that
 * field's text. setBtnListener adds auto-repeat: a long press starts one shared Timer that calls
 * clickAction on the UI thread, and lifting or cancelling the touch stops it. setBtnListener must
 * run after the child views exist, because it looks them up by id.
 */
package dev.alvilix.kirox;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerLayout extends LinearLayout {

	/**
	 * When true, the hour field may reach 24, which also forces both minute-style fields to 0.
	 */
	public boolean hourMaxIs24 = false;
		
	/**
	 * A single timer is shared by all buttons; it is non-null only while a long press is
	 * repeating.
	 */
	Timer mTimer;
		 
	public DatePickerLayout(Context context) {
		
		super(context);
	}

	
	public DatePickerLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}


	/**
	 * Tags come in pairs per field: 1-2 year, 3-4 month, 5-6 day, 7-8 hour, 9-12 the last two
	 * fields. For example, tag 4 on month "1" gives 1 - 1 = 0, which is clamped back to 1.
	 */
	public void clickAction(View v) {
	
		int tag = Integer.parseInt(v.getTag().toString());	

		// odd tags count up, even tags count down
		int calcmode = 1;
		if (tag % 2 == 0) calcmode = -1;
		
		int number = 0;
		
		if (tag < 3) {
							
			// The year is stepped with no bounds.
			number = Integer.parseInt(getTextView(tag).getText().toString());
			number = number + calcmode;
			
		} else if (tag < 5) {
			
			number = Integer.parseInt(getTextView(tag).getText().toString());
			number = number + calcmode;
			
			if (number < 1) number = 1;
			if (number > 12) number = 12;
			
		} else if (tag < 7) {
			
			// The day is kept between 1 and the day count that Util.getDays returns for the
			// displayed year and month.
			number = Integer.parseInt(getTextView(tag).getText().toString());
			number = number + calcmode;
			
			if (number < 1) number = 1;		
			int year = Integer.parseInt(getTextView(1).getText().toString());
			int month = Integer.parseInt(getTextView(3).getText().toString());
			if (number > Util.getDays(year, month)) number = Util.getDays(year, month);
			
		} else if (tag < 9) {
			
			// The hour floor is 0; the ceiling is 23, or 24 when hourMaxIs24 is set.
			number = Integer.parseInt(getTextView(tag).getText().toString());
			number = number + calcmode;
			
			if (number < 0) number = 0;
			

			if (hourMaxIs24) {
				
				if (number > 24) number = 24;
				
			} else {
				
				if (number > 23) number = 23;
			}	
				
			// Stepping the hour to 24 resets the fields for tags 9 and 11 to 0.
			if (number == 24) {
				
				getTextView(9).setText("0");
				getTextView(11).setText("0");
			}		
				
		} else {
			
			// Tags 9 and up are clamped to 0-59, and they are pinned to 0 while the hour reads
			// "24".
			number = Integer.parseInt(getTextView(tag).getText().toString());
			number = number + calcmode;
			
			if (number < 0) number = 0;
			if (number > 59) number = 59;
			
			String hourStr = getTextView(7).getText().toString();
			if (hourStr.equals("24")) number = 0;
		}
			
		getTextView(tag).setText("" + number);
			
		// After any step, the day is re-clamped, so lowering the month or year cannot leave an
		// impossible day. This is skipped when the layout has no year field.
		if (getTextView(1) != null) {
			
			int year = Integer.parseInt(getTextView(1).getText().toString());
			int month = Integer.parseInt(getTextView(3).getText().toString());
			if (Integer.parseInt(getTextView(5).getText().toString())> Util.getDays(year, month)) getTextView(5).setText("" + Util.getDays(year, month));			
		}
	
	}
	
	
	/**
	 * Buttons missing from the layout are skipped, so layouts with fewer fields can use the same
	 * class.
	 */
	public void setBtnListener() {
		
		for (final View view : getBtnAry()) {
			
			if (view != null) {
				
				view.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {

						final Handler handler = new Handler();

						// The null check stops a second long press from starting another timer
						// while one is already running.
						if (mTimer == null) {

							mTimer = new Timer(false);
							// After a 300 ms delay, clickAction repeats every 50 ms. It is posted
							// through a Handler created on the UI thread, because the TimerTask
							// runs on its own thread and cannot touch views.
							mTimer.schedule(
								
							new TimerTask() {

								@Override
								public void run() {

									handler.post(new Runnable() {

										@Override
										public void run() {

											clickAction(view);
										}
									});
								}
							}, 300, 50);
						}
						return false;
					}
				});
			
				view.setOnTouchListener(new View.OnTouchListener() {
				
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (mTimer != null) {

							if (event.getAction() == MotionEvent.ACTION_UP) {

								mTimer.cancel();
								mTimer = null;

							} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

								mTimer.cancel();
								mTimer = null;
							}
						}

						// Returning false leaves the touch unconsumed, so the button's normal
						// click and long-click handling still run.
						return false;
					}
				});
			}
		}
	}
	
	
	/**
	 * The list is built in up/down pairs for fields 01 to 06; entries are null for ids absent from
	 * the layout.
	 */
	public ArrayList<View> getBtnAry() {
	
		ArrayList<View> ary = new ArrayList<View>(); 
		ary.add(this.findViewById(R.id.btn_num_up01));
		ary.add(this.findViewById(R.id.btn_num_down01));
		ary.add(this.findViewById(R.id.btn_num_up02));
		ary.add(this.findViewById(R.id.btn_num_down02));
		ary.add(this.findViewById(R.id.btn_num_up03));
		ary.add(this.findViewById(R.id.btn_num_down03));
		ary.add(this.findViewById(R.id.btn_num_up04));
		ary.add(this.findViewById(R.id.btn_num_down04));
		ary.add(this.findViewById(R.id.btn_num_up05));
		ary.add(this.findViewById(R.id.btn_num_down05));
		ary.add(this.findViewById(R.id.btn_num_up06));
		ary.add(this.findViewById(R.id.btn_num_down06));
		
		return ary;
	}
	
	
	/**
	 * Maps a tag to its field: tags below 3 go to num01, and each later field takes the next two
	 * tags; every tag from 11 up goes to num06.
	 */
	public TextView getTextView(int tag) {
		
		TextView tv;
		if (tag < 3) {
		
			tv = (TextView) this.findViewById(R.id.tv_input_num01);	
			
		} else if (tag < 5) {
			
			tv = (TextView) this.findViewById(R.id.tv_input_num02);
			
		} else if (tag < 7) {
			
			tv = (TextView) this.findViewById(R.id.tv_input_num03);
			
		} else if (tag < 9) {
			
			tv = (TextView) this.findViewById(R.id.tv_input_num04);
			
		} else if (tag < 11) {
			
			tv = (TextView) this.findViewById(R.id.tv_input_num05);
			
		} else {
			
			tv = (TextView) this.findViewById(R.id.tv_input_num06);			
		}
		
		return tv;
	}
}
