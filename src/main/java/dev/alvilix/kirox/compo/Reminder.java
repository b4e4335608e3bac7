/*
 * Models a checklist reminder item. Tag 1 of option holds a string of '1'/'0' flags: seven for
 * days of the week, or 31 for days of the month. The option also carries an optional alarm time,
 * read with getTimeText. isActiveDay matches a value's date against those flags and decides
 * whether the list, input and main views enable or dim the checkbox; the checked state itself
 * lives in tag 1 of the first value's mainValue as "1" or empty. The edit screen works through
 * boolsDic: getEditItemsViewID loads it from the flags, the day buttons are painted from it, and
 * onRecEditItems writes it back into option. getNextTime turns the flags and time into the next
 * alarm instant, which callAlarmManager schedules as a broadcast to MyReceiver.
 */
package dev.alvilix.kirox.compo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.MyReceiver;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Reminder extends Compo {
	
	private static final long serialVersionUID = -2042989296571827915L;
	
	//optionChar: 1:DAY 2:time
	public boolean activateByDow = true;
	/**
	 * Edit-screen copy of the flags, keyed from 1 (the day-of-week number or the day of the
	 * month). A missing key counts as unset both for the buttons and for onRecEditItems. It is
	 * never cleared, so keys 8 to 31 can linger after a switch to weekday mode, but onRecEditItems
	 * then reads only the first seven.
	 */
	public HashMap<Integer, Boolean> boolsDic = new HashMap<Integer, Boolean>();
	/**
	 * Scratch checkbox state; onRecord stores it only when valueIsChanged is set.
	 */
	public boolean checked;

	public Reminder(long compoID, int type, int page, String title,
			String unit, int bgImge, int icon, String option,
			Value value){
		super(compoID, type, page, title, unit, bgImge, icon, option,
				value);
	}
	
	public Reminder(int bgImge){
		super(bgImge);
	}

	public Reminder(Compo compo){
		super(compo);
	}

	/**
	 * Returns false when no flags are stored. A flag string of up to seven characters is indexed
	 * by Util.getDowNumFromText's day number minus one. A longer one is indexed by the day of
	 * month taken from the last two characters of dateStr, e.g. a date ending in "05" checks the
	 * fifth flag.
	 */
	public boolean isActiveDay(String dateStr){
		String vText;
		boolean result = false;
		vText = getText(1, this.option);
		if(!vText.equals("")){
			//アクティブになる日指定が週指定か日付指定か
			if(vText.length() <= 7){
				//dowNumを指定
				int dow = Util.getDowNumFromText(dateStr);
				if(vText.charAt(dow - 1) == '1'){
					result = true;
				};
			}else{
				//日を指定
				int day = Integer.parseInt(dateStr.substring(dateStr.length() - 2));
				if(vText.charAt(day - 1) == '1'){
					result = true;
				};
			}
		}
		return result;
	}

	/**
	 * Copies each flag into boolsDic under keys 1..n and picks the mode from the string length.
	 * With no flags stored, both fields keep their previous values. This must run before setDowBtn
	 * or setDayBtn, which is why getEditItemsViewID calls it.
	 */
	public void initForEditItems(){
		String vText;
		vText = getText(1, this.option);
		//boolsDicをセット
		if(!vText.equals("")){
			for(int i = 0; i < vText.length(); i++){
				boolsDic.put(i + 1, vText.charAt(i) == '1');
			}
			if(vText.length() <= 7){
				//曜日指定
				activateByDow = true;
			}else{
				//日付指定
				activateByDow = false;
			}
		}
	}

	/**
	 * Builds the summary label. It gives "未指定" (unspecified) when no flags exist and the
	 * concatenated names of the set weekdays in weekday mode, or "毎日" (every day) when all seven
	 * are set. Month mode gives just "日付指定" (by date), without listing the days.
	 */
	public String getActiveDateText(){
		String vText;
		String text = "";
		int count = 0;
		vText = getText(1, this.option);
		if(vText.equals("")){
			text = "未指定";
		}else if(vText.length() <= 7){
			//曜日ごとのフラグを見て、指定された曜日を並べる
			for(int i=0; i < 7; i++){
				int dow = i + 1;
				if(vText.charAt(i) == '1'){
					text = text + Util.getDowText(dow);
					count ++;
				}
			}
			if(count == 7){text = "毎日";}
		}else{
			text = "日付指定";
		}
		return text;
	}

	/**
	 * Expects dow_box to hold seven Button children in day-number order. Child i shows flag i+1:
	 * the dow_on background and white text when true, the plain null-colour look when false or
	 * missing.
	 */
	public void setDowBtn(View view){
		ViewGroup box;
		box = (ViewGroup)view.findViewById(R.id.dow_box);
		for(int i = 0; i < 7; i++){
			if(this.boolsDic.get(i + 1) == null){
				box.getChildAt(i).setBackgroundColor(view.getResources().getColor(R.color.color_null));
				((Button)box.getChildAt(i)).setTextColor(view.getResources().getColor(R.color.color_gray666666));
			}else{
				if(this.boolsDic.get(i + 1)){
					box.getChildAt(i).setBackgroundResource(R.drawable.dow_on);
					((Button)box.getChildAt(i)).setTextColor(Color.WHITE);
				}else{
					box.getChildAt(i).setBackgroundColor(view.getResources().getColor(R.color.color_null));
					((Button)box.getChildAt(i)).setTextColor(view.getResources().getColor(R.color.color_gray666666));
				}
			}
		}
	}

	/**
	 * day_box holds row groups of buttons. Flattening them row by row yields the buttons for days
	 * 1 to 31 in order, so the layout must supply at least 31 of them or btnAry.get throws.
	 */
	public void setDayBtn(View view){
		ViewGroup box;
		ArrayList<Button> btnAry = new ArrayList<Button>();
		box = (ViewGroup)view.findViewById(R.id.day_box);
		for(int i = 0; i < box.getChildCount(); i++){
			ViewGroup parent = (ViewGroup)box.getChildAt(i);
			for(int j = 0; j < parent.getChildCount(); j++){
				btnAry.add((Button)parent.getChildAt(j));
			}
		}
		for(int i = 0; i < 31; i++){
			if(this.boolsDic.get(i + 1) == null){
				btnAry.get(i).setBackgroundColor(view.getResources().getColor(R.color.color_null));
				btnAry.get(i).setTextColor(view.getResources().getColor(R.color.color_gray666666));
			}else{
				if(this.boolsDic.get(i + 1)){
					btnAry.get(i).setBackgroundResource(R.drawable.dow_on);
					btnAry.get(i).setTextColor(Color.WHITE);
				}else{
					btnAry.get(i).setBackgroundColor(view.getResources().getColor(R.color.color_null));
					btnAry.get(i).setTextColor(view.getResources().getColor(R.color.color_gray666666));
				}
			}
		}
	}

	/**
	 * Toggles the stored check directly in mainValue, bypassing onRecord and the changed flags.
	 * The current state is read back from tag 1 (non-empty means checked), flipped, and written as
	 * "1" or empty.
	 */
	public void didClickCheckBoxOnCompo(){
		//TagTextに加工する。
		this.checked = ! getText(1, this.valueAry.get(0).mainValue).equals("");
		this.checked = ! this.checked;
		String s = this.checked ? "1" : "";
		this.valueAry.get(0).mainValue = makeTagText( 1, s);
	}

	/**
	 * Does nothing on inactive days, matching setListData, which leaves the button unclickable
	 * there. Otherwise it flips the stored state, marks value and data as changed, and lets
	 * onRecord write the result, since onRecord writes only when valueIsChanged is true.
	 */
	public void didClickCheckBoxOnList(){
		boolean check = false;
		if(isActiveDay(this.valueAry.get(0).date)){
			this.checked = ! getText(1, this.valueAry.get(0).mainValue).equals("");
			check = !this.checked;
			this.checked = check;
			this.valueIsChanged = true;
			this.dataIsChanged = true;
			onRecord(null);
		}
	}

	/**
	 * Splits an "H:M" text at its colon into the hour or the minute part. Empty text yields "0" so
	 * getNextTime can still parse it. Any other field constant yields empty text, which
	 * Integer.parseInt would reject.
	 */
	public String getHourMinuteText(int time, String vText){
		String timeStr = "";
		if(vText.equals("")){
			timeStr = "0";
		}else{
			if(time == Calendar.HOUR_OF_DAY){
				timeStr = vText.substring(0, vText.indexOf(":"));
			}else if(time == Calendar.MINUTE){
				timeStr = vText.substring(vText.indexOf(":") + 1);
			}
		}
		return timeStr;
	}

	/**
	 * Keeps the day flags and replaces the time part of option. An empty timeText means
	 * getTimeText later reports no alarm.
	 */
	public void setTime(String timeText){
		String vText;
		vText = getText(1, this.option);
		this.option = makeTagText(1, vText) + makeTimeText(timeText);
	}

	/**
	 * Schedules a one-shot RTC_WAKEUP broadcast to MyReceiver at getNextTime, or cancels any
	 * pending one when no time is stored.
	 */
	public void callAlarmManager(Context context){
		Intent intent = new Intent(context, MyReceiver.class);
		intent.setAction("ACTION_ALARM_TIME");//**MyReceiverに飛ばす**
		intent.putExtra("compoID", this.compoID);
		// The request code is compoID cast to int, which keeps the PendingIntents of different
		// reminders apart. Extras are ignored when intents are matched, and FLAG_UPDATE_CURRENT
		// replaces the compoID extra on an existing PendingIntent.
		PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)this.compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//multiple intentsにcompoIDをadditionalで渡す
		// リマインダーを作成
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(!getTimeText(this.option).equals("")){
			am.set(AlarmManager.RTC_WAKEUP, getNextTime(), pIntent);
		}else{
			am.cancel(pIntent);
		}
	}

	/**
	 * Rebuilds a PendingIntent with the same action, target and request code as callAlarmManager
	 * so that the cancel matches the scheduled alarm. It then clears the stored time.
	 */
	public void cancelAlarm(Context context){
		Intent intent = new Intent(context, MyReceiver.class);
		intent.setAction("ACTION_ALARM_TIME");//**MyReceiverに飛ばす
		intent.putExtra("compoID", this.compoID);
		PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)this.compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);//multiple intentsにcompoIDをadditionalで渡す
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
		// Clearing the time keeps a later callAlarmManager call from scheduling the alarm again.
		this.setTime("");
	}

	/**
	 * Starts from today's date at the stored hour and minute (0:00 if none), with seconds and
	 * milliseconds zeroed. It then moves forward to the first flagged day whose instant is still
	 * in the future.
	 */
	@Override
	public long getNextTime(){
		int dowToday, dowNum=0, todayNum, dayNum=0;//dowNumは1~7
		int scanNum; //daysToScan
		String timeText = getTimeText(this.option);
		int hour = Integer.parseInt(getHourMinuteText(Calendar.HOUR_OF_DAY, timeText));
		int minute = Integer.parseInt(getHourMinuteText(Calendar.MINUTE, timeText));
		String dowText = getText(1, this.option);
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		dowToday = cal.get(Calendar.DAY_OF_WEEK);//ex. Sat=7,Sun=1
		todayNum = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if(getText(1, this.option).length() <= 7){
			//mode1:週指定
			scanNum = dowToday;
			// Scans seven days starting at today, wrapping from 7 back to 1. A flagged day other
			// than today wins at once. Today wins only if its time is still ahead; otherwise it is
			// kept as a fallback and the scan goes on. Example: today is Wednesday (4) with flags
			// "0100010"; the scan visits 4, 5, 6 and stops at Friday, 6.
			for(int i = 0; i < 7; i++){
				if(dowText.charAt(scanNum - 1) == '1'){
					if(scanNum != dowToday){
						dowNum = scanNum;
						break;
					}
					//当日
					if(cal.getTimeInMillis() > System.currentTimeMillis()){
						dowNum = scanNum;
						break;
					}
					dowNum = scanNum;
				}
				//次へ
				scanNum ++;
				if(scanNum > 7){scanNum = 1;}
			}
			//calのまま、時間を逆算してセット
			if(dowNum == dowToday){
				if(cal.getTimeInMillis() <= System.currentTimeMillis()){
					cal.add(Calendar.DAY_OF_MONTH, 7);
				}
			}else if(dowNum > dowToday){
				cal.add(Calendar.DAY_OF_MONTH, dowNum - dowToday);
			}else{//dowNum < dowToday
				cal.add(Calendar.DAY_OF_MONTH, 7 - dowToday + dowNum);
			}
		}else{
			//mode2: 日付指定
			scanNum = todayNum;
			// Same scan over days 1 to 31, wrapping after 31. Today is kept as a fallback if its
			// time has already passed.
			for(int j = 0; j < 31; j++){
				if(dowText.charAt(scanNum - 1) == '1'){
					if(scanNum != todayNum){
						dayNum = scanNum;
						break;
					}
					//当日
					if(cal.getTimeInMillis() > System.currentTimeMillis()){
						dayNum = scanNum;
						break;
					}
					dayNum = scanNum;
				}
				//次へ
				scanNum ++;
				if(scanNum > 31){scanNum = 1;}
			}
			//calのまま、時間を逆算してセット
			if(dayNum == todayNum){
				if(cal.getTimeInMillis() <= System.currentTimeMillis()){
					cal.add(Calendar.MONTH, 1);
				}
			}else if(dayNum < todayNum){
				//来月に移行
				cal.add(Calendar.MONTH, 1);
			}
			//31日以上守り
			if(dayNum > cal.getActualMaximum(Calendar.DAY_OF_MONTH)){
				dayNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			cal.set(Calendar.DAY_OF_MONTH, dayNum);
		}
		return cal.getTimeInMillis();
	}

	@Override
	public boolean isInteger(){
		return true;
	}

	// INPUT VIEW
	@Override
	public View getInputView(Context context){
		LinearLayout layout;
		layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.input_reminder, null);
		setInputViewData(layout);
		return layout;
	}

	@Override
	public void setInputViewData(View view){
		TextView todoView,unitView;
		// On days the flags do not cover, the whole input row is hidden. Otherwise it shows the
		// title and a line with the target days plus the notify time, or "なし" (none).
		boolean isOn = isActiveDay(this.valueAry.get(0).date);
		if(!isOn){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			setTagColorView(view);
			todoView = (TextView)view.findViewById(R.id.todo);
			todoView.setText(this.title);
			String notifyTime;
			if(getTimeText(this.option).equals("")){
				notifyTime = "  通知：なし";
			}else{
				notifyTime = "  通知：" + getTimeText(this.option);
			}
			unitView = (TextView) view.findViewById(R.id.unit);
			unitView.setText("対象日：" + getActiveDateText() + notifyTime);
		}
	}

	// LIST VIEW
	@Override
	public int getListRowID(){
		return R.layout.list_row_reminder;
	}


	// MAIN VIEW
	@Override
	public int getCompoLayout(){
		return R.layout.compo_reminder;
	}

	@Override
	public void setCompoData(int position, View convertView){
		//position == compoIndex
		ImageButton btnTopRight;
		LinearLayout checkBtnLayout;
		RelativeLayout rl;
		TextView titleView, unitView;
		ImageView megaphone, cb, iv;
		boolean bool;
		final float alpha = 0.3f;
		// Clickability of the checkbox area, and dimming of the unit, checkbox and icon to alpha
		// 0.3, all depend on whether the first value's date is an active day.
		boolean isOn = isActiveDay(this.valueAry.get(0).date);
		//TAG: LinearLayout.
		convertView.setTag(position);
		//右ボタン
		btnTopRight = (ImageButton)convertView.findViewById(R.id.btn_top_right);
		btnTopRight.setTag(position);
		btnTopRight.setFocusableInTouchMode(false);
		btnTopRight.setFocusable(false);
		btnTopRight.setImageResource(R.drawable.setting);
		//checkBoxBtn
		checkBtnLayout = (LinearLayout)convertView.findViewById(R.id.check_btn_layout);
		checkBtnLayout.setTag(position);
		checkBtnLayout.setFocusableInTouchMode(false);
		checkBtnLayout.setFocusable(false);
		if(isOn){checkBtnLayout.setClickable(true);}else{checkBtnLayout.setClickable(false);}
		//TEXT: タイトル
		titleView = (TextView)convertView.findViewById(R.id.compo_title);
		titleView.setText(this.title);
		//単位
		unitView = (TextView)convertView.findViewById(R.id.tv_unit);
		unitView.setText(getActiveDateText());
		if(isOn){unitView.setAnimation(null);}else{Util.setAlpha(unitView, alpha);};
		//BackGround IMG
		rl = (RelativeLayout)convertView.findViewById(R.id.rl_base);
		rl.setBackgroundResource(getBGID());
		//CHECK BTN
		cb = (ImageView)convertView.findViewById(R.id.check_box);
		cb.setColorFilter(null);
		// Active days show done or empty from tag 1 of mainValue. Inactive days show the off image
		// whatever the stored state is.
		if(isOn){
			bool = ! getText(1, this.valueAry.get(0).mainValue).equals("");
			if(bool){
				cb.setImageResource(R.drawable.check_box_done);
			}else{
				cb.setImageResource(R.drawable.check_box_none);
			}
			cb.setAnimation(null);
		}else{
			cb.setImageResource(R.drawable.check_box_off);
			Util.setAlpha(cb, alpha);
		}
		//ITEM IMG
		iv = (ImageView)convertView.findViewById(R.id.compo_image);
		iv.setImageResource(this.getIconID());
		if(isOn){iv.setAnimation(null);}else{Util.setAlpha(iv, alpha);};
		//Megaphone
		megaphone = (ImageView)convertView.findViewById(R.id.megaphone);
		// The megaphone is visible only while an alarm time is stored.
		if(getTimeText(this.option).equals("")){
			megaphone.setVisibility(View.INVISIBLE);
		}else{
			megaphone.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setListData(int position, View convertView){
		ImageButton checkBtn;
		boolean bool = false;
		checkBtn = (ImageButton) convertView.findViewById(R.id.check_btn);
		checkBtn.setTag(position);
		checkBtn.setFocusable(false);
		checkBtn.setFocusableInTouchMode(false);
		// Same active-day rule as setCompoData. Unchecked and inactive buttons are tinted dark
		// gray; a checked one has its tint cleared.
		if(isActiveDay(this.valueAry.get(0).date)){
			checkBtn.setClickable(true);
			bool = ! getText(1, this.valueAry.get(0).mainValue).equals("");
			if(bool){
				checkBtn.setImageResource(R.drawable.check_box_done_nobg);
				checkBtn.setColorFilter(null);
			}else{
				checkBtn.setImageResource(R.drawable.check_box_none);
				checkBtn.setColorFilter(Color.DKGRAY);
			}
		}else{
			checkBtn.setClickable(false);
			checkBtn.setImageResource(R.drawable.check_box_off);
			checkBtn.setColorFilter(Color.DKGRAY);
		}
	}

	/**
	 * Writes checked into tag 1 of the first value's mainValue as "1" or empty, and only when
	 * valueIsChanged is true. The view argument is not read, so didClickCheckBoxOnList passes
	 * null.
	 */
	@Override
	public void onRecord(View view){
		String s = "";
		if(this.valueIsChanged){
			s = this.checked ? "1" : "";
			this.valueAry.get(0).mainValue = makeTagText(1, s);
		}
	}


	// EDIT ITEMS VIEW
	@Override
	public int getEditItemsViewID(){
		// Loads boolsDic before the layout is inflated and filled, so setEditItemsViewData sees
		// the current flags.
		initForEditItems();
		return R.layout.edit_items_reminder;
	}

	@Override
	public void setEditItemsViewData(View view, boolean editMode){
		EditText et01;
		TextView timeView;
		Button btn;
		String timeText;
		if(!editMode){
			((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
		}else{
			((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);
		}
		et01 = (EditText)view.findViewById(R.id.et_title);
		et01.setText(this.title);
		//checkboxes
		if(getText(1, this.option).length() <= 7){
			setDowBtn(view);
		}else{
			setDayBtn(view);
		}
		//時刻
		timeView = (TextView)view.findViewById(R.id.time);
		btn = (Button)view.findViewById(R.id.alarm_switch);
		timeText = getTimeText(this.option);
		// With no stored time, the view shows dashes and an OFF switch; otherwise it shows the
		// time and an ON switch.
		if(timeText.equals("")){
			timeView.setText("--------");
			btn.setText("OFF");
			btn.setTextColor(view.getResources().getColor(R.color.color_gray999999));
			btn.setBackgroundResource(R.drawable.reminder_off);
		}else{
			timeView.setText(timeText);
			btn.setText("O N");
			btn.setTextColor(Color.WHITE);
			btn.setBackgroundResource(R.drawable.reminder_on);
		}
	}

	@Override
	public void onRecEditItems(View view){
		EditText et01;
		String vText;
		int length;
		et01 = (EditText)view.findViewById(R.id.et_title);
		this.title = et01.getText().toString();
		vText = "";
		// Rebuilds the flag string from boolsDic at the length of the chosen mode, writing "0" for
		// missing keys. Example: weekday mode with keys 2 and 6 true gives "0100010".
		if(this.activateByDow){length = 7;}else{length = 31;}
		for(int i = 0; i < length; i++){
			if(this.boolsDic.get(i + 1) == null){
				vText = vText + "0";
			}else{
				if(this.boolsDic.get(i + 1)){
					vText = vText + "1";
				}else{
					vText = vText + "0";
				}
			}
		}
		//option
		String timeText = getTimeText(this.option);
		// Keeps the existing alarm time; only the day flags and the title change here.
		this.option = makeTagText(1, vText) + makeTimeText(timeText);
	}



}
