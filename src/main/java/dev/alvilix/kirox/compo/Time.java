/*
 * Implements the duration component, whose single value is an hours, minutes and seconds string in
 * the form HH:MM.SS, stored as tag 1 of the first entry of valueAry. getInputView builds a
 * three-field picker, and setInputViewData fills it from the stored value or, failing that, from
 * option. onRecord formats the edited fields back into the stored value and copies it into option,
 * so the next empty form starts from the last recorded duration. setCompoData, setListData and
 * getPoint read that same stored string for the card, the list row and a chart point measured in
 * seconds.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.DatePickerLayout;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;
import dev.alvilix.kirox.ValuePoint;

import java.util.Calendar;

/**
 * Kiroxの時間コンポを表すクラス
 */
public class Time extends Compo {

	private static final long serialVersionUID = 6539908424024385528L;

	//コンストラクタ
	public Time(int bgImge) {
		super(bgImge);
	}
	
	
	public Time(long compoID, int type, int page, String title, String unit, int bgImge, int icon, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, icon, option, value);
	}
	
	//コンストラクタ
	public Time(Compo compo) {
		super(compo);
	}

	/**
	 * 時間を表す文字列(HH:MM.SS)から指定された成分を返す
	 * hms = 時(Calendar.HOUR)分(Calendar.MINUTE)秒(Calendar.SECOND)
	 */
	public String getHMS(int hms, String timeStr) {
		// Splits on the first ':' and the first '.', so "01:05.30" gives "01", "05" and "30".
		// Empty input gives "00" for any component, which lets an empty picker still show zeros. A
		// selector other than the three Calendar constants returns "", and a non-empty string
		// lacking ':' or '.' makes substring throw.
		String str = "";
		if(timeStr.equals("")) {
			str = "00";
		}
		else {
			switch(hms) {
				case Calendar.HOUR:
					str = timeStr.substring(0,timeStr.indexOf(":"));
					break;
				case Calendar.MINUTE:
					str = timeStr.substring(timeStr.indexOf(":")+1,timeStr.indexOf("."));
					break;
				case Calendar.SECOND:
					str = timeStr.substring(timeStr.indexOf(".")+1);
					break;
			}
		}
		return str;
	}
	
	
	//値を入力する画面のレイアウトを返す
	public View getInputView(Context context) {
		//インプットビューを作成し、ビューを返す
		LinearLayout inputView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.input_time, null);
		((DatePickerLayout)inputView).setBtnListener();
		((DatePickerLayout)inputView).hourMaxIs24 = true;
		// Fields 04, 05 and 06 hold hours, minutes and seconds. They are the same IDs that
		// setInputViewData and onRecord read, and the DatePickerLayout is told to allow hours up
		// to 24.
		TextView tv0 = (TextView)inputView.findViewById(R.id.tv_input_num04);
		TextView tv1 = (TextView)inputView.findViewById(R.id.tv_input_num05);
		TextView tv2 = (TextView)inputView.findViewById(R.id.tv_input_num06);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "font/Aileron-Regular.otf");
		tv0.setTypeface(font);
		tv1.setTypeface(font);
		tv2.setTypeface(font);
		// Runs after the font is set, so the values and colours it writes are what the user first
		// sees.
		setInputViewData(inputView);
		return inputView;
	}
	
	//コンポごとに値を設定する
	public void setInputViewData(View inputView) {
		//文字列を作成して表示
		TextView tv0 = (TextView)inputView.findViewById(R.id.tv_input_num04);
		TextView tv1 = (TextView)inputView.findViewById(R.id.tv_input_num05);
		TextView tv2 = (TextView)inputView.findViewById(R.id.tv_input_num06);
		// With no recorded value, option is shown instead in the no_record colour. Because
		// onRecord copies every saved value into option, this is the previous recording. If option
		// is also empty, getHMS turns each field into "00".
		String timeText = getText(1, valueAry.get(0).mainValue);
		if(timeText.equals("")) {
			timeText = getText(1, option);
			tv0.setTextColor(inputView.getResources().getColor(R.color.no_record));
			tv1.setTextColor(inputView.getResources().getColor(R.color.no_record));
			tv2.setTextColor(inputView.getResources().getColor(R.color.no_record));
		}
		// Passing Calendar constants here only selects the component in getHMS; they are not used
		// with a Calendar object.
		tv0.setText(getHMS(Calendar.HOUR, timeText));
		tv1.setText(getHMS(Calendar.MINUTE, timeText));
		tv2.setText(getHMS(Calendar.SECOND, timeText));
		setTagColorView(inputView);
	}
	
	//リストの行レイアウトのIDを返す
	public int getListRowID() {
		return R.layout.list_row_single_value;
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
		tv_unit.setText(unit);
		
		TextView value = (TextView)convertView.findViewById(R.id.tv_value);
		//登録したデータを表示
		String str = getText(1, valueAry.get(0).mainValue);
		// An empty value shows a fixed "00:00.00" in the component's dark colour; a recorded one
		// is shown in white as stored.
		if(str.equals("")) {
			//設定値を表示
			value.setText("00:00.00");
			value.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
			tv_unit.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
		}
		else {
			value.setText(str);
			value.setTextColor(Color.WHITE);
			tv_unit.setTextColor(Color.WHITE);
		}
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
		String str = getText(1, valueAry.get(0).mainValue);
		if(str.equals("")) {
			((TextView)convertView.findViewById(R.id.value)).setText("----------- " + unit);
		}
		else {
			((TextView)convertView.findViewById(R.id.value)).setText(str);
		}
	}
	//新規追加・編集フォームの決定ボタンを押したとき
	public void onRecord(View inputView) {
		// Nothing is written unless valueIsChanged is set, so confirming an untouched form leaves
		// both the value and option as they were.
		if(valueIsChanged == true) {
			//文字列を取得
			TextView tv_1 = (TextView)inputView.findViewById(R.id.tv_input_num04);
			TextView tv_2 = (TextView)inputView.findViewById(R.id.tv_input_num05);
			TextView tv_3 = (TextView)inputView.findViewById(R.id.tv_input_num06);
			// The fields are parsed as plain integers, and String.format then pads them, so 1, 5
			// and 30 become "01:05.30".
			int num_1 = Integer.valueOf(tv_1.getText().toString());
			int num_2 = Integer.valueOf(tv_2.getText().toString());
			int num_3 = Integer.valueOf(tv_3.getText().toString());
			//表示用の文字列を作成
			String dispStr = String.format("%02d:%02d.%02d", num_1, num_2, num_3);
			valueAry.get(0).mainValue = makeTagText(1,dispStr);
			// Keeps option in step with the saved value; setInputViewData uses option as the
			// fallback for an empty record.
			option = valueAry.get(0).mainValue;
			tv_1.setTextColor(Color.WHITE);
			tv_2.setTextColor(Color.WHITE);
			tv_3.setTextColor(Color.WHITE);
		}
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
		// Durations count as non-integer values.
		return false;
	}
	
	public ValuePoint getPoint(Value value) {
		ValuePoint vp = null;
		// Returns null when no time is recorded; otherwise x is fixed at 0 and y is the duration
		// in seconds.
		String str = getText(1, value.mainValue);
		if(str.equals("") == false) {
			//時間成分を取得
			int num_0 = Integer.valueOf(getHMS(Calendar.HOUR, str));
			int num_1 = Integer.valueOf(getHMS(Calendar.MINUTE, str));
			int num_2 = Integer.valueOf(getHMS(Calendar.SECOND, str));
			//秒単位に変換
			float time = 0.0f + num_0*3600 + num_1*60 + num_2;
			vp = new ValuePoint(0.0f, time, value.tagColor);
		}
		return vp;
	}

	public boolean isTime() {
		return true;
	}
	
}
