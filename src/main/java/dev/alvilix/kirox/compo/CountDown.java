/*
 * Shows a countdown to a user-chosen date and time and can schedule a reminder for it through
 * AlarmManager. The target time is kept in option, written through makeTimeText and read back
 * through getTimeText as an epoch-millisecond string. The field unit holds the reminder state:
 * empty when off, REPEAT_NONE for a one-shot, or one of the REPEAT_* intervals. getNextTime
 * combines option and unit into the next firing time, which getTimerText, setTargetTime and
 * callAlarmManager all use. The edit screen is filled by setEditItemsViewData, toggled by
 * switchAlarm and saved back by onRecEditItems, and callAlarmManager schedules from whatever
 * option and unit hold when it is called.
 */
package dev.alvilix.kirox.compo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dev.alvilix.kirox.DatePickerLayout;
import dev.alvilix.kirox.MyReceiver;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Has no per-entry input view and records no values; apart from title, its state is only the
 * inherited option and unit strings.
 */
public class CountDown extends Compo {

	private static final long serialVersionUID = -2894959632357442920L;
	
	public CountDown(int bgImge) {
		super(bgImge);
	}
	
	public CountDown(long compoID, int type, int page, String title, String unit, int bgImge,
			int icon, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, icon, option, value);
	}
	
	public CountDown(Compo compo) {
		super(compo);
	}

	@Override
	public int getListRowID() {
		return R.layout.list_row_single_value;
	}

	@Override
	public int getCompoLayout() {
		return R.layout.compo_count_down;
	}
	
	@Override
	public boolean hasInputView() {
		return false;
	}
	
	@Override
	public View getInputView(Context context) {
		return null;
	}

	@Override
	public void setCompoData(int position, final View convertView) {

		// Both the row and its settings button carry the list position as their tag, so click
		// handlers can map a view back to its item.
		convertView.setTag(position);
		
		ImageButton btnTopRight = (ImageButton) convertView.findViewById(R.id.btn_top_right);
		btnTopRight.setTag(position);
		// Keeping the embedded button unfocusable lets the surrounding list row still receive item
		// clicks.
		btnTopRight.setFocusableInTouchMode(false);
		btnTopRight.setFocusable(false);
		btnTopRight.setImageResource(R.drawable.setting);

		TextView titleView = (TextView) convertView.findViewById(R.id.compo_title);
		titleView.setText(title);
		
		//カウントダウンのテキストを設定
		TextView tv = (TextView) convertView.findViewById(R.id.tv_value);
		tv.setText(getTimerText());
		// getTimerText adds a leading minus only when the stored time has passed and no repeat
		// moves it forward, so this colours expired countdowns.
		if (getTimerText().startsWith("-")) {
			tv.setTextColor(tv.getResources().getColor(R.color.no_record));
		} else {
			tv.setTextColor(Color.WHITE);
		}
		Typeface face = Typeface.createFromAsset(convertView.getContext().getAssets(), "font/Aileron-Regular.otf");
		tv.setTypeface(face);
		
		TextView unitView = (TextView) convertView.findViewById(R.id.tv_unit);
		// The unit label stays blank because unit holds the repeat code, not a display unit.
		unitView.setText("");

		RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.rl_base);
		rl.setBackgroundResource(getBGID());

		ImageView iv = (ImageView) convertView.findViewById(R.id.compo_image);
		iv.setImageResource(getIconID());
		
		//アラート通知が有効な場合はメガホンのアイコンを表示
		ImageView megaphone = (ImageView) convertView.findViewById(R.id.megaphone);
		if (hasActiveUnitText()) {
			megaphone.setVisibility(View.VISIBLE);
		} else {
			megaphone.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setInputViewData(View view) {
	}
	
	@Override
	public void setListData(int position, View convertView) {
	}
	
	@Override
	public boolean needsToRecordValue() {
		return false;
	}
	
	/**
	 * Shows the next firing time only for an active reminder that repeats; one-shot or inactive
	 * reminders hide the line. For month 3, day 7, 9:05, the format gives the year followed by
	 * ".03/07.09:05".
	 */
	public void setTargetTime(View inputView) {
		boolean isOn = (hasActiveUnitText() && (!unit.equals("REPEAT_NONE")));    //アラートが有効で、かつリピートが設定されている場合

		TextView targetTime = (TextView) inputView.findViewById(R.id.target_time);
		if (isOn) {
        	Calendar cal = Calendar.getInstance();
    		cal.setTimeInMillis(getNextTime());
            int y = cal.get(Calendar.YEAR);
            int mo = cal.get(Calendar.MONTH) + 1;
            int d = cal.get(Calendar.DAY_OF_MONTH);
            int h = cal.get(Calendar.HOUR_OF_DAY);
            int mi = cal.get(Calendar.MINUTE);
            
			targetTime.setText(String.format("Next   %d.%02d/%02d.%02d:%02d", y, mo, d, h, mi));
			targetTime.setVisibility(View.VISIBLE);
		} else {
			targetTime.setText("");
			targetTime.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each repeat button's tag must be the REPEAT_* string it selects; only the button whose tag
	 * equals unit is highlighted, so when unit is empty none is.
	 */
	public void setRepeatBox(View inputView, boolean open) {
		LinearLayout box = (LinearLayout) inputView.findViewById(R.id.repeat_box);
		if (open) {
			box.setVisibility(View.VISIBLE);
			
			//選択されているリピートボタンの文字色を変更
			ArrayList<Button> btnAry = getRepeatBtnAry(inputView);
			for (Button btn : btnAry) {
				if (btn.getTag().toString().equals(unit)) {
					btn.setTextColor(inputView.getResources().getColor(R.color.color_sun));
	        	} else {
	        		btn.setTextColor(inputView.getResources().getColor(R.color.color_gray999999));
	        	}
			}
		} else {
			box.setVisibility(View.GONE);
		}
	}
	
	//ON/OFFの切り替えを行う関数
	public void switchAlarm(View inputView) {
		// The current state is read from unit alone: empty means OFF, anything else means ON.
		Button timerSwitch = (Button) inputView.findViewById(R.id.timer_switch);
		
		//OFF→ON ※この時点でOFFの場合はユニットの値は""
		if (unit.equals("")) {
			//ONへ変更
			unit = "REPEAT_NONE";

			// With unit now REPEAT_NONE, this is true only while the stored time is not before the
			// current time.
			if (hasActiveUnitText()) {    //設定時刻が現在時刻以降であればアクティブに
				timerSwitch.setText("O N");
				timerSwitch.setBackgroundResource(R.drawable.reminder_on);
				timerSwitch.setTextColor(Color.WHITE);
				
			} else {  //設定時刻を過ぎている場合はOFFに戻す
				timerSwitch.setText("OFF");
				timerSwitch.setBackgroundResource(R.drawable.reminder_off);
				timerSwitch.setTextColor(inputView.getContext().getResources().getColor(R.color.color_gray999999));
				unit = "";
				Toast.makeText(inputView.getContext(), "すでに設定時刻を過ぎています", Toast.LENGTH_LONG).show();
				
			}
			setRepeatBox(inputView, true);
			
		//ON→OFF
		} else {
			timerSwitch.setText("OFF");
			timerSwitch.setBackgroundResource(R.drawable.reminder_off);
			timerSwitch.setTextColor(inputView.getContext().getResources().getColor(R.color.color_gray999999));
			unit = "";
			setRepeatBox(inputView, false);
		}
		
		// Refreshed after unit has changed, so the next-time line matches the new state.
		setTargetTime(inputView);
	}
	
	/**
	 * A repeating reminder counts as active however old its start time is, because getNextTime
	 * rolls it forward. A one-shot reminder is active only until its time passes. The stored time
	 * is parsed whenever unit is non-empty, so option must then hold a numeric time text or
	 * parseLong throws NumberFormatException.
	 */
	public boolean hasActiveUnitText() {
		if (!unit.equals("")) {
			long time = Long.parseLong((getTimeText(option)));
			if (!unit.equals("REPEAT_NONE") || (time >= System.currentTimeMillis())) {
				return true;
			}
		}
		return false;
	}
	
	//次のアラート時間を設定。リピート設定がない場合は絶対時刻をセット
	public void callAlarmManager(Context context) {
		// Builds the same intent and request code ((int) compoID) as cancelAlarm, so both address
		// one PendingIntent per item. With that PendingIntent, set replaces any earlier alarm for
		// the item and cancel removes it. The alarm fires once at getNextTime; repeats exist only
		// as a later time computed on the next call.
		Intent intent = new Intent(context, MyReceiver.class);
        intent.setAction("ACTION_ALARM_TIME");
        intent.putExtra("compoID", compoID);

		PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (hasActiveUnitText()) {
			am.set(AlarmManager.RTC_WAKEUP, getNextTime(), pIntent);
		} else {
			am.cancel(pIntent);
		}
    }
	
	/**
	 * Also clears unit, so afterwards hasActiveUnitText is false and a later callAlarmManager
	 * cancels instead of scheduling.
	 */
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, MyReceiver.class);
        intent.setAction("ACTION_ALARM_TIME");
        intent.putExtra("compoID", compoID);

		PendingIntent pIntent = PendingIntent.getBroadcast(context, (int)compoID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pIntent);
		
		unit = "";
    }
	
	/**
	 * Collects buttons from box 1, then 2, then 3, in child order. Every child is cast to Button,
	 * so nothing else may sit in those boxes.
	 */
	public ArrayList<Button> getRepeatBtnAry(View inputView) {
		LinearLayout parent1 = (LinearLayout) inputView.findViewById(R.id.repeat_btn_box_1);
		LinearLayout parent2 = (LinearLayout) inputView.findViewById(R.id.repeat_btn_box_2);
		LinearLayout parent3 = (LinearLayout) inputView.findViewById(R.id.repeat_btn_box_3);
		ArrayList<Button> ary = new ArrayList<Button>();
		for (int i = 0; i < parent1.getChildCount(); i++) {
			Button repeat = (Button) parent1.getChildAt(i);
			ary.add(repeat);
		}
		for (int i = 0; i < parent2.getChildCount(); i++) {
			Button repeat = (Button) parent2.getChildAt(i);
			ary.add(repeat);
		}
		for (int i = 0; i < parent3.getChildCount(); i++) {
			Button repeat = (Button) parent3.getChildAt(i);
			ary.add(repeat);
		}
		return ary;
	}
	
	//次のリマインド時間を返す
	@Override
	public long getNextTime() {
		// Returns -1 when no time is stored. A stored time that is still in the future is returned
		// unchanged whatever the repeat; only a past time is moved forward.
		long now = System.currentTimeMillis();
		String vText = getTimeText(option);
		
		if (vText.equals("")) {
			return -1;
		}
		
		long time = Long.parseLong(vText);
		if (time < now) {
			// For the fixed intervals, the next slot is time + interval * (elapsed / interval +
			// 1), which is always after now. For example, with 60000 and a time 150000 ms ago:
			// 150000 / 60000 = 2, so time moves ahead by 180000 and lands 30000 ms from now.
			long elapsed = now - time;
			// elapsed is a long, so each product stays in long arithmetic even though the interval
			// constants are int literals.
			if (unit.equals("REPEAT_10SECONDS")) {
				time += 10000 + (10000 * (elapsed / 10000));
			} else if (unit.equals("REPEAT_MINUTE")) {  //1分
				time += 60000 + (60000 * (elapsed / 60000));
			} else if (unit.equals("REPEAT_5MINUTES")) {  //5分
				time += 300000 + (300000 * (elapsed / 300000));
			} else if (unit.equals("REPEAT_10MINUTES")) {  //10分
				time += 600000 + (600000 * (elapsed / 600000));
			} else if (unit.equals("REPEAT_30MINUTES")) {  //30分
				time += 1800000 + (1800000 * (elapsed / 1800000));
			} else if (unit.equals("REPEAT_45MINUTES")) {  //45分
				time += 2700000 + (2700000 * (elapsed / 2700000));
			} else if (unit.equals("REPEAT_HOUR")) {  //1時間
				time += 3600000 + (3600000 * (elapsed / 3600000));
			} else if (unit.equals("REPEAT_2HOURS")) {  //2時間
				time += 7200000 + (7200000 * (elapsed / 7200000));
			} else if (unit.equals("REPEAT_3HOURS")) {  //3時間
				time += 10800000 + (10800000 * (elapsed / 10800000));
			} else if (unit.equals("REPEAT_6HOURS")) {  //6時間
				time += 21600000 + (21600000 * (elapsed / 21600000));
			} else if (unit.equals("REPEAT_12HOURS")) {  //12時間
				time += 43200000 + (43200000 * (elapsed / 43200000));
			} else if (unit.equals("REPEAT_DAY")) {  //1日
				time += 86400000 + (86400000 * (elapsed / 86400000));
			} else if (unit.equals("REPEAT_2DAYS")) {  //2日
				time += 172800000 + (172800000 * (elapsed / 172800000));
			} else if (unit.equals("REPEAT_WEEK")) {  //1週間
				time += 604800000 + (604800000 * (elapsed / 604800000));
			} else if (unit.equals("REPEAT_2WEEKS")) {  //2週間
				time += 1209600000 + (1209600000 * (elapsed / 1209600000));
			} else if (unit.equals("REPEAT_MONTH")) {
				// Keeps the stored time of day but moves it to the current year and month. The
				// stored day is replaced by Util.getDays(year, month) when that is smaller: a
				// stored day of 31 with a result of 30 gives day 30. If that moment is still
				// before now, one month is added, and the clamped day carries into that month.
				Calendar calender = Calendar.getInstance();
				calender.setTimeInMillis(Long.parseLong(vText));
				int year = Integer.valueOf(Util.getYearStr(new Date()));
				int month = Integer.valueOf(Util.getMonthStr(new Date()));
				int day = 0;
				//今月の日数が設定日より少ない場合は月末日を代入する
				if (Util.getDays(year, month) < Integer.valueOf(Util.getDayStr(new Date(time)))) {
					day = Util.getDays(year, month);
				} else {
					day = Integer.valueOf(Util.getDayStr(new Date(time)));
				}
				calender.set(year, month - 1, day);
				if (calender.getTimeInMillis() < now) {
					calender.add(Calendar.MONTH, 1);
				}
				time = calender.getTimeInMillis();
				
			} else if (unit.equals("REPEAT_YEAR")) {  //1年毎
				// Unlike the fixed intervals, this loops, adding one year per pass until the time
				// is no longer before the current clock.
				Calendar calender = Calendar.getInstance();
				calender.setTimeInMillis(Long.parseLong(vText));
				while (calender.getTimeInMillis() < System.currentTimeMillis()) {
					calender.add(Calendar.YEAR, 1);
				}
				time = calender.getTimeInMillis();
			} else {  //REPEAT_NONEなどの場合
				// Covers REPEAT_NONE and any unit value not matched above.
				time = -1;
			}
		}
		return time;
	}
	
	@Override
	public void onRecord(View view) {
	}
	
	@Override
	public int getEditItemsViewID() {
		return R.layout.edit_items_countdown;
	}
	
	/**
	 * Fills the edit screen from option. When no time is stored, the current time is written into
	 * option first, so the time parses below in hasActiveUnitText and getNextTime find a value.
	 */
	@Override
	public void setEditItemsViewData(final View view, boolean editMode) {
		//アラートの説明を表示
		if (!editMode) {
			TextView tv = (TextView) view.findViewById(R.id.tv_alert);
			tv.setVisibility(View.GONE);
		} else {
			TextView tv = (TextView) view.findViewById(R.id.tv_alert);
			tv.setText(R.string.alert_01);
		}
		
		EditText et01 = (EditText)view.findViewById(R.id.et_title);
		et01.setText(title);
		
		DatePickerLayout dPick = (DatePickerLayout) view.findViewById(R.id.layout_count_down);
		dPick.setBtnListener();
		
		final TextView year = (TextView) view.findViewById(R.id.tv_input_num01);
		final TextView month = (TextView) view.findViewById(R.id.tv_input_num02);
		final TextView day = (TextView) view.findViewById(R.id.tv_input_num03);
		final TextView hour = (TextView) view.findViewById(R.id.tv_input_num04);
		final TextView minute = (TextView) view.findViewById(R.id.tv_input_num05);
		TextView targetTime = (TextView) view.findViewById(R.id.target_time);
		
		ImageButton btn01 = (ImageButton) view.findViewById(R.id.btn_num_up01);
		ImageButton btn02 = (ImageButton) view.findViewById(R.id.btn_num_down01);		
		ImageButton btn03 = (ImageButton) view.findViewById(R.id.btn_num_up02);
		ImageButton btn04 = (ImageButton) view.findViewById(R.id.btn_num_down02);		
		ImageButton btn05 = (ImageButton) view.findViewById(R.id.btn_num_up03);
		ImageButton btn06 = (ImageButton) view.findViewById(R.id.btn_num_down03);		
		ImageButton btn07 = (ImageButton) view.findViewById(R.id.btn_num_up04);
		ImageButton btn08 = (ImageButton) view.findViewById(R.id.btn_num_down04);		
		ImageButton btn09 = (ImageButton) view.findViewById(R.id.btn_num_up05);
		ImageButton btn10 = (ImageButton) view.findViewById(R.id.btn_num_down05);		
		// All ten up/down arrows get the same gray tint.
		btn01.setColorFilter(Color.GRAY);
		btn02.setColorFilter(Color.GRAY);
		btn03.setColorFilter(Color.GRAY);
		btn04.setColorFilter(Color.GRAY);
		btn05.setColorFilter(Color.GRAY);
		btn06.setColorFilter(Color.GRAY);
		btn07.setColorFilter(Color.GRAY);
		btn08.setColorFilter(Color.GRAY);
		btn09.setColorFilter(Color.GRAY);
		btn10.setColorFilter(Color.GRAY);
		
		Typeface face = Typeface.createFromAsset(view.getContext().getAssets(), "font/Aileron-Regular.otf");
		year.setTypeface(face);
		month.setTypeface(face);
		day.setTypeface(face);
		hour.setTypeface(face);
		minute.setTypeface(face);
		targetTime.setTypeface(face);
		
		//optionがない場合、現在時刻を設定
		String vText = getTimeText(option);
		if (vText.equals("")) {
			vText = Util.getYearStr(new Date());
			year.setText(vText);
			vText = Util.getMonthStr(new Date());
			month.setText(vText);
			vText = Util.getDayStr(new Date());
			day.setText(vText);
			vText = Util.getHourStr(new Date());
			hour.setText(vText);
			vText = Util.getMinuteStr(new Date());
			minute.setText(vText);
			Calendar cal = new GregorianCalendar();
			cal.setTime(new Date());
			// Only the seconds field is cleared; the current milliseconds remain until
			// onRecEditItems rebuilds the time from the fields.
			cal.set(Calendar.SECOND, 0);
			option = makeTimeText(String.valueOf(cal.getTimeInMillis()));
		} else {
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis(Long.parseLong(vText));
			year.setText("" + cal.get(Calendar.YEAR));
			// Calendar months are zero-based, hence +1; these fields are written without zero
			// padding.
			month.setText("" + (cal.get(Calendar.MONTH) + 1));
			day.setText("" + cal.get(Calendar.DATE));
			hour.setText("" + cal.get(Calendar.HOUR_OF_DAY));
			minute.setText("" + cal.get(Calendar.MINUTE));
		}
		
		//オンオフを設定
		Button timerSwitch = (Button) view.findViewById(R.id.timer_switch);
		if (hasActiveUnitText()) {    //通知が可能な日付であればONの設定に
			timerSwitch.setText("O N");
			timerSwitch.setBackgroundResource(R.drawable.reminder_on);
			timerSwitch.setTextColor(Color.WHITE);
		} else {
			timerSwitch.setText("OFF");
			timerSwitch.setBackgroundResource(R.drawable.reminder_off);
			timerSwitch.setTextColor(view.getContext().getResources().getColor(R.color.color_gray999999));
		}
		// The repeat box is open exactly when the switch was just set to ON.
		setRepeatBox(view, hasActiveUnitText());
		
		//次回のアラートの時間を表示
		setTargetTime(view);
	}

	/**
	 * Reads the title and the five picker fields back into the item. unit is left as it is, so the
	 * reminder state survives an edit of the time. Each field must hold an integer string, or
	 * parseInt throws.
	 */
	@Override
	public void onRecEditItems(View view) {
		EditText et = (EditText) view.findViewById(R.id.et_title);
		title = et.getText().toString();
		
		TextView yearText = (TextView) view.findViewById(R.id.tv_input_num01);
		TextView monthText = (TextView) view.findViewById(R.id.tv_input_num02);
		TextView dayText = (TextView) view.findViewById(R.id.tv_input_num03);
		TextView hourText = (TextView) view.findViewById(R.id.tv_input_num04);
		TextView minuteText = (TextView) view.findViewById(R.id.tv_input_num05);
		
		int year = Integer.parseInt(yearText.getText().toString());
		int month = Integer.parseInt(monthText.getText().toString()) - 1; //0-11で返すため
		int day = Integer.parseInt(dayText.getText().toString());
		int hour = Integer.parseInt(hourText.getText().toString());
		int minute = Integer.parseInt(minuteText.getText().toString());
				
		// GregorianCalendar is lenient by default, so out-of-range fields roll over: month index 3
		// (April) with day 31 becomes May 1. Seconds and milliseconds are zero.
		Calendar cal = new GregorianCalendar(year, month, day, hour, minute);
		option = makeTimeText(String.valueOf(cal.getTimeInMillis()));
		
		yearText.setTextColor(Color.DKGRAY);
		monthText.setTextColor(Color.DKGRAY);
		dayText.setTextColor(Color.DKGRAY);
		hourText.setTextColor(Color.DKGRAY);
		minuteText.setTextColor(Color.DKGRAY);
	}
	
	/**
	 * True whenever any option is stored, even with the reminder off, so the relative countdown
	 * text keeps being refreshed.
	 */
	@Override
	public boolean needsTimer() {
		return !option.equals("");
	}
	
	@Override
	public String getTimerText() {
		// Returned as-is when no time is stored.
		String time = "00'00:00.00";
		String vText = getTimeText(option);
		
		if (vText.equals("")) {
			return time;
		}
		
		long nextTime = getNextTime();
		long ms = 0;
		if (nextTime > System.currentTimeMillis()) {
			ms = nextTime - System.currentTimeMillis();
		} else {
			// With no future next time (a past one-shot, or an unmatched repeat), the span is
			// measured from the stored time instead. The result is negative and is shown with a
			// minus sign.
			ms = Long.parseLong(vText) - System.currentTimeMillis();
		}
		boolean minus = false;
		if (ms < 0) {
			minus = true;
		}
		if (minus) {
			ms *= -1;
		}
		
		// For ms = 90061000 this gives day 1, hour 1 (25 % 24), minute 1 (1501 % 60) and second 1
		// (90061 % 60), printed as "01'01:01.01". The last field is seconds, not fractions.
		long day = ms / 86400000;
		long hour = ms / 3600000 % 24;
		long minute = ms / (1000 * 60) % 60;
		long second = ms / (1000) % 60;
		// A day count of three to five digits drops seconds, and six or more digits also drop
		// minutes. For example, 123 days prints as 123'hh:mm.
		if ((String.valueOf(day)).length() > 5) {
			time = String.format("%02d'%02d", day, hour);
		} else if ((String.valueOf(day)).length() > 2) {
			time = String.format("%02d'%02d:%02d", day, hour, minute);
		} else {
			time = String.format("%02d'%02d:%02d.%02d", day, hour, minute, second);
		}
		if (minus) time = "-" + time;
		
		return time;
	}
	
	/**
	 * This is the same TextView that setCompoData fills with getTimerText.
	 */
	@Override
	public int getTimerViewID() {
		return R.id.tv_value;
	}
}
