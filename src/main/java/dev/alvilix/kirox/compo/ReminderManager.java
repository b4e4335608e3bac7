/*
 * Summarizes reminders as a progress item. Tag 1 of option holds how many are done and tag 2 how
 * many there are; the main row shows them as "done / total", and doneAll compares them. The item
 * records neither itself nor its values, and it takes its list rows from the model's reminders for
 * the given date. Its edit screen changes only the title.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.Model;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

import java.util.ArrayList;
import java.util.Date;

public class ReminderManager extends Compo {

	private static final long serialVersionUID = 9218107188120103171L;

	public ReminderManager(long compoID, int type, int page, String title,
			String unit, int bgImge, int icon, String option,
			Value value){
		super(compoID, type, page, title, unit, bgImge, icon, option,
				value);
	}

	public ReminderManager(int bgImge){
		super(bgImge);
	}
	
	public ReminderManager(Compo compo){
		super(compo);
	}


	/**
	 * Returns false when option is empty. Otherwise both tags must parse as integers, or parseInt
	 * throws, and the result is true when the counts are equal, including 0 of 0.
	 */
	public boolean doneAll(){
		boolean result = false;
		if(!this.option.equals("")){
			int done = Integer.parseInt(getText(1, this.option));
			int count = Integer.parseInt(getText(2, this.option));
			if(done == count){result = true;}
		}
		return result;
	}


	@Override
	public boolean needsToRecordCompo(){
		return false;
	}


	@Override
	public boolean needsToRecordValue(){
		return false;
	}

	@Override
	public ArrayList<Compo> getCompoAryForList(Model model, Date date){
		return model.getReminderAry(date);
	}

	@Override
	public boolean iconIsSelectable(){
		return false;
	}

	// INPUT VIEW
	@Override
	public View getInputView(Context context){
		LinearLayout layout;
		// Uses the generic single-value input layout with the unit label; setInputViewData adds
		// nothing further.
		layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.input_single_value, null);
		((TextView) layout.findViewById(R.id.unit)).setText(this.unit);
		setInputViewData(layout);
		return layout;
	}

	@Override
	public void setInputViewData(View view){

	}

	// LIST VIEW
	@Override
	public int getListRowID(){
		return R.layout.list_row_reminder;
	}


	// MAIN VIEW
	@Override
	public int getCompoLayout(){
		return R.layout.compo;
	}

	@Override
	public void setCompoData(int position, View convertView){
		//position == compoIndex
		ImageButton btnTopRight;
		TextView titleView, memoView, valueView, unitView, badgeNumberView;
		RelativeLayout rl;

		//TAG: LinearLayout.
		convertView.setTag(position);
		//右ボタン
		btnTopRight = (ImageButton)convertView.findViewById(R.id.btn_top_right);
		btnTopRight.setTag(position);
		btnTopRight.setFocusableInTouchMode(false);
		btnTopRight.setFocusable(false);
		btnTopRight.setImageResource(R.drawable.setting);
		//TEXT: タイトル
		titleView = (TextView)convertView.findViewById(R.id.compo_title);
		titleView.setText(this.title);
		//メモ
		memoView = (TextView)convertView.findViewById(R.id.tv_memo);
		memoView.setText("");
		//値
		valueView = (TextView)convertView.findViewById(R.id.tv_value);
		// With no option stored, the counts show as "0 / 0".
		if(this.option.equals("")){
			valueView.setText("0 / 0");
		}else{
			valueView.setText(getText(1, this.option) + " / " + getText(2, this.option));
		}
		//単位
		unitView = (TextView)convertView.findViewById(R.id.tv_unit);
		unitView.setText("");
		//BackGround IMG
		rl = (RelativeLayout)convertView.findViewById(R.id.rl_base);
		rl.setBackgroundResource(getBGID());
		//ITEM IMG
		if(this.page == -1){
			((ImageView)convertView.findViewById(R.id.compo_image)).setImageResource(R.drawable.check_list);
		}
		//badge_number
		badgeNumberView = (TextView) convertView.findViewById(R.id.badge_number);
		// Apart from the check_list icon used when page is -1, this row always hides its badge.
		badgeNumberView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setListData(int position, View convertView){
	}

	@Override
	public void onRecord(View view){
		//必要なし
	}


	// EDIT ITEMS VIEW
	@Override
	public int getEditItemsViewID(){
		return R.layout.edit_items_title;
	}

	@Override
	public void setEditItemsViewData(View view, boolean editMode){
		EditText et01;
		if(!editMode){
			((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
		}else{
			((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);
		}
		if(!editMode){
			((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
		}
		et01 = (EditText)view.findViewById(R.id.et_title);
		et01.setText(this.title);
	}

	@Override
	public void onRecEditItems(View view){
		EditText et01;
		et01 = (EditText)view.findViewById(R.id.et_title);
		// Only the title is saved; the done and total counts in option are left untouched.
		this.title = et01.getText().toString();
	}

}
