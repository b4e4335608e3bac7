/*
 * Implements the time-span component, which stores a start time and an end time as HH:MM strings
 * under tags 1 and 2 of the first entry of valueAry. The input view has two rows of hour and
 * minute fields. The public isStart flag chooses which row the up and down buttons change, which
 * row setRowColor highlights, and which change flag is set. Buttons repeat their step while held
 * through a Timer held in mTimer, which posts clickAction back through a Handler. onRecord
 * rebuilds both tagged halves into the stored value and option. The list row, card and chart point
 * derive the span from the two times, wrapping past midnight when the end is earlier.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.Model;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;
import dev.alvilix.kirox.ValuePoint;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Kiroxの時刻コンポを表すクラス
 */
public class TimeZone extends Compo {

	private static final long serialVersionUID = 300189345492283776L;

	//入力データが開始時刻ならtrue,終了時刻ならfalse
	public boolean isStart = true;

	//コンストラクタ
	public TimeZone(int bgImge) {
		super(bgImge);
	}
	
	public TimeZone(long compoID, int type, int page, String title, String unit, int bgImge, int icon, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, icon, option, value);
	}
	//コンストラクタ
	public TimeZone(Compo compo) {
		super(compo);
	}

	/**
	 * 時刻を表す文字列(HH:MM)から指定された成分を返す
	 * hm = 時(Calendar.HOUR_OF_DAY)分(Calendar.MINUTE)
	 */
	public String getHMS(int hm, String timeStr) {
		// Expects "HH:MM", for example "07:45", which gives "07" and "45". Empty input yields
		// "00", and a selector other than HOUR_OF_DAY or MINUTE yields "".
		String str = "";
		if(timeStr.equals("")) {
			str = "00";
		}
		else {
			switch(hm) {
				case Calendar.HOUR_OF_DAY:
					str = timeStr.substring(0,timeStr.indexOf(":"));
					break;
				case Calendar.MINUTE:
					str = timeStr.substring(timeStr.indexOf(":")+1);
					break;
			}
		}
		return str;
	}

	public void setRowColor(View inputView) {
		// Both colours come from the colour table entry for this component's bgImage and are used
		// as background resources. The active row, chosen by isStart, gets "dark" and the other
		// row gets "base".
		int base = Model.getColorDic().get(bgImage).get("base");
		int dark = Model.getColorDic().get(bgImage).get("dark");
		if(isStart) {
			inputView.findViewById(R.id.btn_start).setBackgroundResource(dark);
			inputView.findViewById(R.id.tv_input_num01).setBackgroundResource(dark);
			inputView.findViewById(R.id.tv_input_num02).setBackgroundResource(dark);
			inputView.findViewById(R.id.btn_end).setBackgroundResource(base);
			inputView.findViewById(R.id.tv_input_num03).setBackgroundResource(base);
			inputView.findViewById(R.id.tv_input_num04).setBackgroundResource(base);
		}
		else {
			inputView.findViewById(R.id.btn_start).setBackgroundResource(base);
			inputView.findViewById(R.id.tv_input_num01).setBackgroundResource(base);
			inputView.findViewById(R.id.tv_input_num02).setBackgroundResource(base);
			inputView.findViewById(R.id.btn_end).setBackgroundResource(dark);
			inputView.findViewById(R.id.tv_input_num03).setBackgroundResource(dark);
			inputView.findViewById(R.id.tv_input_num04).setBackgroundResource(dark);
		}
	}
	
	/**
	 * インプットのボタンがクリックされたら呼ばれるメソッド
	 */
	public void clickAction(View inputView, final View btn) {
		// The button's tag both picks the step and the target field: even tags step down and odd
		// tags step up. Tags 1 and 2 address the hour field and any other tag the minute field.
		int tag = Integer.parseInt(btn.getTag().toString());
		int num;
		if(tag%2 == 0) {
			num = -1;
		}
		else {
			num = +1;
		}
		int temp = Integer.parseInt(getTextView(inputView, tag).getText().toString());
		temp+=num;
		// Values are clamped, not wrapped. Minus on "0" stays 0, and plus on hour 23 or minute 59
		// stays put.
		if(temp < 0) {
			temp = 0;
		}
		if((tag == 1)||(tag == 2)) {
			if(temp > 23) {
				temp = 23;
			}
		}
		else {
			if(temp > 59) {
				temp = 59;
			}
		}
		// Written without zero padding, for example "5"; onRecord's format restores "05" when
		// saving.
		getTextView(inputView, tag).setText(""+temp);

		// Only the flag for the active row is set, so onRecord rewrites just the half the user
		// actually adjusted.
		if(isStart) {
			valueIsChanged = true;
		}
		else {
			value2IsChanged = true;
		}
		
	}
	
	/**
	 * タグ番号に応じたTextViewを取得する。
	 */
	public TextView getTextView(View inputView, int tag) {
		// Tags 1 and 2 map to the hour field, and every other tag falls through to the minute
		// field. isStart decides between the start row (num01 and num02) and the end row (num03
		// and num04).
		TextView tv = null;
		switch(tag) {
			case 1:
			case 2:
				if(isStart) {
					tv = (TextView)inputView.findViewById(R.id.tv_input_num01);
				}
				else {
					tv = (TextView)inputView.findViewById(R.id.tv_input_num03);
				}
				break;
			case 3:
			case 4:
			default:
				if(isStart) {
					tv = (TextView)inputView.findViewById(R.id.tv_input_num02);
				}
				else {
					tv = (TextView)inputView.findViewById(R.id.tv_input_num04);
				}
				break;
		}
		return tv;
	}
	
	/**
	 * AとBの間の時間を取得する
	 */
	public String getTimeBetweenAandB() {
		// Returns "" unless both times are recorded. Both are converted to minutes since midnight
		// before comparing.
		String time = "";
		String temp1 = getText(1, valueAry.get(0).mainValue);
		String temp2 = getText(2, valueAry.get(0).mainValue);
		if((temp1.equals("") == false)&&(temp2.equals("") == false)) {
			//時間成分を取得
			int Ahour = Integer.valueOf(getHMS(Calendar.HOUR_OF_DAY, temp1));
			int Amin = Integer.valueOf(getHMS(Calendar.MINUTE, temp1));
			int Atime = Ahour*60 + Amin;
			
			int Bhour = Integer.valueOf(getHMS(Calendar.HOUR_OF_DAY, temp2));
			int Bmin = Integer.valueOf(getHMS(Calendar.MINUTE, temp2));
			int Btime = Bhour*60 + Bmin;
			
			int timeDiff = 0;
			if(Btime == Atime) {
				// Equal times are treated as a zero span, not a full day.
				time = "00h00m";
			}
			else if(Btime > Atime) {
				timeDiff = Btime - Atime;
				//時間表記の文字列を作成
				String dispStr = String.format("%02dh%02dm", timeDiff/60, timeDiff%60);
				time = dispStr;
			}
			else {
				// An end earlier than the start is taken to be on the next day. For start 22:30
				// (1350) and end 01:15 (75), the span is 1440 - 1350 + 75 = 165, so "02h45m".
				timeDiff = 24*60 - Atime + Btime;
				//時間表記の文字列を作成
				String dispStr = String.format("%02dh%02dm", timeDiff/60, timeDiff%60);
				time = dispStr;
			}
		}
		return time;
	}
	

	/**
	 * インプットボタンにリスナーを付けるメソッド
	 */
	public void setBtnListener(final View inputView, final View btn) {
			// Both listeners share the inherited mTimer field, so at most one repeat timer runs
			// across all four buttons at a time.
			btn.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// The Handler is created inside onLongClick on the UI thread, so the Runnables
					// it receives run there rather than on the Timer thread.
					final Handler handler = new Handler();  // UIに触るから必要
					if(mTimer == null) {
						mTimer = new Timer(false);  // falseはデーモンスレッドか選択
						// Fires first after 300 ms, then every 50 ms, and each tick applies one
						// clickAction step to the held button's field.
						mTimer.schedule(new TimerTask() {
				 			@Override
				 			public void run() {
								handler.post(new Runnable() {
									public void run() {
										clickAction(inputView, btn);
									}
								});
							}
						}, 300, 50);  // timer設定
					}
					// Returning false leaves the long press unconsumed, so other handling of the
					// event still runs.
					return false;
				}
			});

			btn.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Releasing the finger or cancelling the gesture stops and clears the timer,
					// which lets the next long press start a new one.
					if(mTimer != null) {
						if(event.getAction() == MotionEvent.ACTION_UP) {
							mTimer.cancel();
							mTimer = null;
						}
						else if(event.getAction() == MotionEvent.ACTION_CANCEL) {
							mTimer.cancel();
							mTimer = null;
						}
					}
					return false;
				}
			});
	}
	
	//値を入力する画面のレイアウトを返す
	public View getInputView(Context context) {
		//インプットビューを作成し、ビューを返す
		LinearLayout inputView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.input_time_zone, null);
		
		TextView tv_01 = (TextView)inputView.findViewById(R.id.tv_input_num01);
		TextView tv_02 = (TextView)inputView.findViewById(R.id.tv_input_num02);
		TextView tv_03 = (TextView)inputView.findViewById(R.id.tv_input_num03);
		TextView tv_04 = (TextView)inputView.findViewById(R.id.tv_input_num04);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Aileron-Regular.otf");
		tv_01.setTypeface(font);
		tv_02.setTypeface(font);
		tv_03.setTypeface(font);
		tv_04.setTypeface(font);
		
		
		//ボタンにリスナーをつける
		setBtnListener(inputView, inputView.findViewById(R.id.btn_num_up01));
		// The four up and down buttons get repeat-on-hold behaviour. Which row they change is
		// decided at each step by isStart, not when the listener is attached.
		setBtnListener(inputView, inputView.findViewById(R.id.btn_num_down01));
		setBtnListener(inputView, inputView.findViewById(R.id.btn_num_up02));
		setBtnListener(inputView, inputView.findViewById(R.id.btn_num_down02));
		
		// Filling the data last also calls setRowColor, so the active row is highlighted as soon
		// as the view is returned.
		setInputViewData(inputView);
		return inputView;
	}
	
	//コンポごとに値を設定する
	public void setInputViewData(View inputView) {
		TextView tv_01 = (TextView)inputView.findViewById(R.id.tv_input_num01);
		TextView tv_02 = (TextView)inputView.findViewById(R.id.tv_input_num02);
		TextView tv_03 = (TextView)inputView.findViewById(R.id.tv_input_num03);
		TextView tv_04 = (TextView)inputView.findViewById(R.id.tv_input_num04);
		String temp1 = getText(1, valueAry.get(0).mainValue);
		String temp2 = getText(2, valueAry.get(0).mainValue);
		
		// An empty start shows the current hour and minute in the no_record colour. This is
		// display only: onRecord saves it only if valueIsChanged was set by a button press.
		if(temp1.equals("")) {
			Date now = new Date();
			tv_01.setText(Util.getHourStr(now));
			tv_02.setText(Util.getMinuteStr(now));
			tv_01.setTextColor(inputView.getResources().getColor(R.color.no_record));
			tv_02.setTextColor(inputView.getResources().getColor(R.color.no_record));
		}
		else {
			tv_01.setText(getHMS(Calendar.HOUR_OF_DAY, temp1));
			tv_02.setText(getHMS(Calendar.MINUTE, temp1));
		}
		
		// Same fallback for the end time, tied to value2IsChanged.
		if(temp2.equals("")) {
			Date now = new Date();
			tv_03.setText(Util.getHourStr(now));
			tv_04.setText(Util.getMinuteStr(now));
			tv_03.setTextColor(inputView.getResources().getColor(R.color.no_record));
			tv_04.setTextColor(inputView.getResources().getColor(R.color.no_record));
		}
		else {
			tv_03.setText(getHMS(Calendar.HOUR_OF_DAY, temp2));
			tv_04.setText(getHMS(Calendar.MINUTE, temp2));
		}
		
		setRowColor(inputView);
		setTagColorView(inputView);
	}

	//リストの行レイアウトのIDを返す
	public int getListRowID() {
		return R.layout.list_row_triple_value;
	}
	
	//Compoレイアウトのrow_idを返す
	public int getCompoLayout() {
		return R.layout.compo;
	}

	//Compoレイアウトに値を設定する
	public void setCompoData(int position, View convertView) {
		convertView.setTag(position);
		
		ImageButton button = (ImageButton)convertView.findViewById(R.id.btn_top_right);
		button.setTag(position);
		button.setFocusableInTouchMode(false);
		button.setFocusable(false);
		button.setImageResource(R.drawable.setting);
		
		TextView name = (TextView)convertView.findViewById(R.id.compo_title);
		name.setText(title);
		
		((TextView)convertView.findViewById(R.id.tv_memo)).setText("");
		TextView tv_unit = (TextView)convertView.findViewById(R.id.tv_unit);
		tv_unit.setText("");
		
		TextView value = (TextView)convertView.findViewById(R.id.tv_value);
		//登録したデータを表示
		String str1 = getText(1, valueAry.get(0).mainValue);
		String str2 = getText(2, valueAry.get(0).mainValue);
		// A missing half shows as "00:00". The dark colour is used only when both halves are
		// missing, so one recorded half turns the whole text white.
		boolean noRecord1 = str1.equals("");
		boolean noRecord2 = str2.equals("");
		if(noRecord1) {
			str1 = "00:00";
		}
		if(noRecord2) {
			str2 = "00:00";
		}
		
		if(noRecord1&&noRecord2) {
			value.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
			tv_unit.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
		}
		else {
			value.setTextColor(Color.WHITE);
			tv_unit.setTextColor(Color.WHITE);
		}
		
		// Shown as the two times joined by "・", for example "22:30・01:15".
		String str = str1 + "・" + str2;
		value.setText(str);
		Typeface font = Typeface.createFromAsset(convertView.getContext().getAssets(), "font/Aileron-Regular.otf");
		value.setTypeface(font);
		
		//背景色を変更
		RelativeLayout baseLayout = (RelativeLayout)convertView.findViewById(R.id.rl_base);
		baseLayout.setBackgroundResource(getBGID());
		
		//アイコンを変更
		ImageView compoImage = (ImageView)convertView.findViewById(R.id.compo_image);
		compoImage.setImageResource(getIconID());
		//バッジを非表示
		((TextView)convertView.findViewById(R.id.badge_number)).setVisibility(View.GONE);
	}
	
	//リストに表示するデータを設定する
	public void setListData(int position, View convertView) {
		//登録したデータを表示
		String str1 = getText(1, valueAry.get(0).mainValue);
		// The third column is the span from getTimeBetweenAandB, which stays empty unless both
		// times exist.
		String str2 = getText(2, valueAry.get(0).mainValue);

		if(str1.equals("")) {
			str1 = "---------";
		}
		if(str2.equals("")) {
			str2 = "---------";
		}
		((TextView)convertView.findViewById(R.id.value1)).setText(str1);
		((TextView)convertView.findViewById(R.id.value2)).setText(str2);
		((TextView)convertView.findViewById(R.id.value3)).setText(getTimeBetweenAandB());
	}
	
	//新規追加・編集フォームの決定ボタンを押したとき
	public void onRecord(View inputView) {
		
		String numText = "";
		// Each half is rebuilt from its fields only if its change flag is set; otherwise the
		// previously stored text, possibly empty, is kept.
		if(valueIsChanged == true) {
			//文字列を取得
			TextView tv_01 = (TextView)inputView.findViewById(R.id.tv_input_num01);
			TextView tv_02 = (TextView)inputView.findViewById(R.id.tv_input_num02);
			int num_01 = Integer.valueOf(tv_01.getText().toString());
			int num_02 = Integer.valueOf(tv_02.getText().toString());

			//表示用の文字列を作成
			String dispStr = String.format("%02d:%02d", num_01, num_02);
			numText = dispStr;
			tv_01.setTextColor(Color.WHITE);
			tv_02.setTextColor(Color.WHITE);
		}
		else {
			numText = getText(1, valueAry.get(0).mainValue);
		}
		
		String numText2 = "";
		if(value2IsChanged == true) {
			//文字列を取得
			TextView tv_03 = (TextView)inputView.findViewById(R.id.tv_input_num03);
			TextView tv_04 = (TextView)inputView.findViewById(R.id.tv_input_num04);
			int num_03 = Integer.valueOf(tv_03.getText().toString());
			int num_04 = Integer.valueOf(tv_04.getText().toString());

			//表示用の文字列を作成
			String dispStr = String.format("%02d:%02d", num_03, num_04);
			numText2 = dispStr;
			tv_03.setTextColor(Color.WHITE);
			tv_04.setTextColor(Color.WHITE);
		}
		else {
			numText2 = getText(2, valueAry.get(0).mainValue);
		}
		// Both tagged halves are always rewritten together, so a save never drops the half that
		// was not edited.
		valueAry.get(0).mainValue = makeTagText(1, numText) + makeTagText(2, numText2);
		
		// option mirrors the stored value after every save, whether or not anything changed.
		option = valueAry.get(0).mainValue;
	}
	
	//EditItemsViewIDを取得
	public int getEditItemsViewID() {
		return R.layout.edit_items_title;
	}
	
	public void setEditItemsViewData(View view, boolean isEdit) {
		if(isEdit == false) {
			((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
		}
		else {
			((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);
		}
		EditText et_title = (EditText)view.findViewById(R.id.et_title);
		et_title.setText(title);
	}

	public void onRecEditItems(View view) {
		EditText et_title = (EditText)view.findViewById(R.id.et_title);
		title = et_title.getText().toString();
	}

	//コンポの値が整数値か実数値か.IntはTrue、Floatはfalse
	public boolean isInteger() {
		return false;
	}
	
	public ValuePoint getPoint(Value value) {
		// Returns null only when both halves are empty. Otherwise x is the start and y is the end
		// in seconds, and a missing half leaves its coordinate null.
		ValuePoint vp = null;
		String str1 = getText(1, value.mainValue);
		String str2 = getText(2, value.mainValue);
		boolean noRecord1 = str1.equals("");
		boolean noRecord2 = str2.equals("");
		if((noRecord1 ==false) || (noRecord2 ==false)) {
			Float x = null;
			Float y = null;
			//時間成分を取得
			if(noRecord1 == false) {
				int num_00 = Integer.valueOf(getHMS(Calendar.HOUR_OF_DAY, str1));
				int num_01 = Integer.valueOf(getHMS(Calendar.MINUTE, str1));
				//秒単位に変換
				float time = 0.0f + num_00*3600 + num_01*60;
				x = time;
			}
			if(noRecord2 == false) {
				int num_10 = Integer.valueOf(getHMS(Calendar.HOUR_OF_DAY, str2));
				int num_11 = Integer.valueOf(getHMS(Calendar.MINUTE, str2));
				//秒単位に変換
				float time = 0.0f + num_10*3600 + num_11*60;
				if(x == null) {
					y = time;
				}
				else {
					if(time >= x) {
						y = time;
					}
					
					else {
						//日をまたぐ場合は開始時刻を前日にずらす
						y = time;
						x = x-24*60*60;  
					}
				}
			}
			vp = new ValuePoint(x, y, value.tagColor);
		}
		return vp;
	}

	public boolean isTime() {
		return true;
	}
	
	//二つの値(value1,value2)を含むコンポならtrue
	public boolean dualValue() {
		// Marks this component as holding two values, the start time and the end time.
		return true;
	}
	
}
