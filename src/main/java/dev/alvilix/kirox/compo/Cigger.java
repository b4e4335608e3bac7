/*
 * Keeps a single whole-number count in the first Value's mainValue as tag-1 text, plus the time of
 * the last count as tag-1 text in option. The count goes up by one through didClickCount, or is
 * typed in the input view and written back by onRecord when Enter is pressed. setCompoData and
 * setListData show the stored count, using "0" or dashes when nothing is recorded. getTimerText
 * turns the option timestamp into elapsed time, which is shown when the pass-time flag in unit is
 * "on". The edit-items pair rewrites title and unit and keeps that flag.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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


public class Cigger extends Compo
{
	
	private static final long serialVersionUID = 3623861057891900630L;

	public Cigger(int bgImge)
	{
		super(bgImge);
	}
	
	public Cigger(long compoID, int type, int page, String title, String unit, int bgImge, int icon, String option, Value value)
	{
		super(compoID, type, page, title, unit, bgImge, icon, option, value);
	}

	public Cigger(Compo compo)
	{
		super(compo);
	}

	// カウントを1増やす
	public void didClickCount()
	{
		// An empty tag means nothing is recorded yet, so the first click stores 1. A stored "5"
		// becomes 6.
		String countText = getText(1, valueAry.get(0).mainValue);
		int count = 1;
		if(countText.equals("")) {
			// そのまま
		} else {
			count = Integer.valueOf(countText);
			count ++;
		}
		String recText = makeTagText(1, String.valueOf(count));
		valueAry.get(0).mainValue = recText;
		// optionにデータタイム
		if(Util.isToday(valueAry.get(0).date)) {
			option = makeTagText(1, String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	public View getInputView(final Context context)
	{
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.input_cigger, null);

		TextView unitLabel = (TextView) layout.findViewById(R.id.unit);
		unitLabel.setText("単位：" + getText(Compo.UNIT, unit));
		
		// inputViewのデータをセット
		setInputViewData(layout);

		// +ボタンのカラーを変更
		ImageButton imageButton = (ImageButton) layout.findViewById(R.id.imageButton1);
		imageButton.setImageDrawable(context.getResources().getDrawable(R.drawable.plus));
		// Tints the plus icon with the "base" colour that Model's colour table gives for this
		// compo's bgImage.
		imageButton.setColorFilter(context.getResources().getColor(Model.getColorDic().get(bgImage).get("base")));
		
		final EditText et = (EditText) layout.findViewById(R.id.value);
		Typeface tf = Typeface.createFromAsset(context.getAssets(),"font/Aileron-Regular.otf");    
		et.setTypeface(tf);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only the key-down of Enter is handled. Returning true consumes it, and every
				// other key returns false so normal handling goes on.
				if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{// リターン押下
					// キーボードを閉じる
                    InputMethodManager im = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    
                    // Both flags must be set before onRecord runs, because onRecord writes nothing
                    // unless valueIsChanged is true.
                    dataIsChanged = true;
					valueIsChanged = true;
					et.setTextColor(Color.WHITE);
                    // 保存
					onRecord(layout);
					return true;
				}
				return false;
			}
			
		});

		// EdtiText内の変化を検出
		et.addTextChangedListener(new TextWatcher()
		{
			// Holds the field's text from just before each edit, so afterTextChanged can tell
			// whether the edit started from an empty field.
			String beforeText = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				beforeText = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Edits that start from empty text, such as typing into a cleared field, do not
				// mark the value changed. Clearing a non-empty field does mark it. The listener is
				// added after setInputViewData, so the initial setText never reaches it.
				if(beforeText.equals(""))
				{// 空白から文字が入ってきたときには処理しない（=最初の呼び出し）
				} else {
					dataIsChanged = true;
					valueIsChanged = true;
					et.setTextColor(Color.WHITE);
				}
				
			}
		});
		
		return layout;
	}
	
	@Override
	public void setInputViewData(View view)
	{
		EditText et = (EditText) view.findViewById(R.id.value);
		String vText = getText(1, valueAry.get(0).mainValue);

		// With no record the field shows "0" in the no_record colour. That "0" is stored only if a
		// later edit or Enter sets valueIsChanged.
		if(vText.equals(""))
		{
			vText = "0";
			et.setTextColor(view.getResources().getColor(R.color.no_record));
		}

		et.setText(vText);
		setTagColorView(view);
	}

	@Override
	public int getListRowID()
	{
		return R.layout.list_row_single_value;
	}

	@Override
	public int getCompoLayout()
	{
		return R.layout.compo_cigger;
	}

	@Override
	public void setCompoData(int position, View convertView)
	{
		// Tagging the row and both buttons with the position lets their handlers find the list
		// entry. The buttons are not focusable, so they do not take focus away from the row.
		convertView.setTag(position);
		
		ImageButton buttonPopup = (ImageButton) convertView.findViewById(R.id.btn_top_right);
		buttonPopup.setTag(position);
		buttonPopup.setFocusableInTouchMode(false);
		buttonPopup.setFocusable(false);

		ImageButton btnCount = (ImageButton) convertView.findViewById(R.id.btn_count);
		btnCount.setTag(position);
		btnCount.setFocusableInTouchMode(false);
		btnCount.setFocusable(false);
		
		TextView txtTitle = (TextView) convertView.findViewById(R.id.compo_title);
		txtTitle.setText(title);

		TextView txtTime = (TextView) convertView.findViewById(R.id.tv_time);	// TIMER
		txtTime.setText("経過：" + getTimerText());
		// Only the exact flag "on" shows the elapsed-time line. Any other value hides it and frees
		// its space.
		if(getText(Compo.PASS_TIME,unit).equals("on"))
		{
			txtTime.setVisibility(View.VISIBLE);
		}else {
			txtTime.setVisibility(View.GONE);
		}
		
		TextView txtUnit = (TextView) convertView.findViewById(R.id.tv_unit);
		txtUnit.setText(getText(Compo.UNIT, unit));

		TextView txtValue = (TextView) convertView.findViewById(R.id.tv_value);
		String valText = getText(1, valueAry.get(0).mainValue);
		// Values longer than four characters, such as "12345", also get the base colour as
		// background.
		if(valText.length() > 4)
		{
			txtValue.setBackgroundColor(convertView.getContext().getResources().getColor(Model.getColorDic().get(bgImage).get("base")));
		}
		if(valText.equals(""))
		{	// No Record
			txtValue.setText("0");
			txtValue.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
			txtUnit.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
			txtTime.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
		} else {
			txtValue.setText(valText);
			txtValue.setTextColor(Color.WHITE);
			txtUnit.setTextColor(Color.WHITE);
			txtTime.setTextColor(Color.WHITE);
		}
		
		Typeface tf = Typeface.createFromAsset(convertView.getContext().getAssets(),"font/Aileron-Regular.otf");    
		txtValue.setTypeface(tf);
		
		// コンポ背景Drawableセット
		RelativeLayout rl= (RelativeLayout) convertView.findViewById(R.id.rl_base);
		rl.setBackgroundResource(getBGID());		
		
		// アイコンセット
		ImageView imv = (ImageView) convertView.findViewById(R.id.compo_image);
		imv.setImageResource(getIconID());
	}
	
	@Override
	public void setListData(int position, View convertView)
	{
		
		// An unrecorded value shows as "----- " followed by the unit, for example "----- pcs".
		String valText = getText(1, valueAry.get(0).mainValue);
		if(valText.equals(""))
		{
			((TextView) convertView.findViewById(R.id.value)).setText("----- " + getText(Compo.UNIT, unit));
		} else {
			((TextView) convertView.findViewById(R.id.value)).setText(valText + " " + getText(Compo.UNIT, unit));
		}
	}
	
	@Override
	public void onRecord(View view)
	{
		// With no change since the last save, the stored value and timestamp stay as they are.
		if(valueIsChanged)
		{// 変更があるかどうかで判断
			String vText = "";
			String val = ((TextView) view.findViewById(R.id.value)).getText().toString();
			// Saving an empty field clears the record. Other input goes through Integer.valueOf
			// and "%d", so "007" is stored as "7". Digits too many for an int are stored as
			// getMax().
			if(!(val.equals("")))
			{// value not empty
				int num;
				try {
					num = (Integer.valueOf(val)).intValue();
				} catch (NumberFormatException e) {
					num = getMax();
				}
				val = String.format("%d", num);
				vText = makeTagText(1, val);
			}

			// vText is still "" when the field was empty, so this clears the record.
			valueAry.get(0).mainValue = vText;
			
			// optionにデータタイム
			if(Util.isToday(valueAry.get(0).date)) {
				// Follows the same today-only rule as didClickCount.
				option = makeTagText(1, String.valueOf(System.currentTimeMillis()));
			}
		}
	}

	@Override
	public int getEditItemsViewID()
	{
		return R.layout.edit_items_cigger;
	}

	@Override
	public void setEditItemsViewData(View view, boolean editMode)
	{
		// get alertView
		if(!(editMode))
		{
			((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);			
		} else {
			((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);
		}
		// タイトル、単位をセット
		EditText et01 = (EditText) view.findViewById(R.id.et_title);
		EditText et02 = (EditText) view.findViewById(R.id.et_unit);
		et01.setText(title);
		et02.setText(getText(Compo.UNIT, unit));
		
		Button swicthBtn = (Button) view.findViewById(R.id.btn_disp_time);
		// The button reflects the flag as stored. Anything other than "on", including an empty
		// value, shows OFF.
		if(getText(Compo.PASS_TIME, unit).equals("on"))
		{
			swicthBtn.setText("O N");
			swicthBtn.setBackgroundResource(R.drawable.reminder_on);
			swicthBtn.setTextColor(Color.WHITE);
		}else {
			swicthBtn.setText("OFF");
			swicthBtn.setBackgroundResource(R.drawable.reminder_off);
			swicthBtn.setTextColor(view.getResources().getColor(R.color.color_gray999999));
		}
	}

	@Override
	public void onRecEditItems(View view)
	{
		// titelとunitを再設定
		EditText et01 = (EditText) view.findViewById(R.id.et_title);
		title = et01.getText().toString();
		EditText et02 = (EditText) view.findViewById(R.id.et_unit);
		
		// dispTime
		String dispTime = getText(Compo.PASS_TIME, unit);
		// unit holds two tagged entries. Rebuilding it from the new unit text and the previous
		// PASS_TIME value keeps the flag, which this method does not change.
		unit = makeTagText(Compo.UNIT, et02.getText().toString()) + makeTagText(Compo.PASS_TIME, dispTime);
	}

	@Override
	public boolean needsTimer()
	{
		// True when a timestamp exists and PASS_TIME is non-empty. Unlike setCompoData, this does
		// not require "on", so a non-empty value such as "off" also returns true.
		return ((!(getText(1,option).equals(""))) && (!getText(Compo.PASS_TIME,unit).equals(""))) ;
	}
	
	@Override
	public String getTimerText()
	{
		// An empty option means nothing has been counted yet, so the fixed all-zero text is
		// returned.
		String timeText = getText(1,option);	//long値[millisecond]が格納されている
		if(timeText.equals(""))
		{//　未記録の場合
			timeText = "00'00:00.00";
		} else {
			// Elapsed milliseconds since the last count. A timestamp made 90000 ms ago gives a
			// diff of 90000, which Util.long2TimeString formats.
			long diff = System.currentTimeMillis() - Long.parseLong(timeText);
			timeText = Util.long2TimeString(diff);
		}
		
		return timeText;
	}

	@Override
	public int getTimerViewID()
	{
		return R.id.tv_time;
	}

	@Override
	public int getMax()
	{
		// onRecord falls back to this when the typed digits cannot be parsed as an int.
		return 9999999;
	}

	@Override
	public int getMin()
	{
		return 0;
	}

}
