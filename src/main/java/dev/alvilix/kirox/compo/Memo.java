/*
 * Holds one free-text memo in the last entry of valueAry and edits it through an input view that
 * copies every change straight back into that entry. The tile shows that text. When the text is
 * non-empty, the tile also tints the icon with the compo's dark color and shows a badge with the
 * entry count. List rows show the first entry's text instead. Title edits are read back from
 * et_title in onRecEditItems, and existRecord reports whether any entry carries text, a tag color
 * or a memo.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

public class Memo extends Compo {
	private static final long serialVersionUID = -5695802602030407238L;
	
	public Memo(int bgImge) {
		super(bgImge);
	}
	
	public Memo( long compoID,int type,int page,String title, String unit, int bgImge,int icon,String option, Value value){
		super(compoID,type,page,title, unit, bgImge, icon, option, value);
	}

	public Memo(Compo compo) {
		super(compo);
	}

	@Override
	public View getInputView(Context mContext) {
		final LinearLayout layout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.input_text, null);
		// The field is filled before the watcher is attached, so loading the stored text does not
		// mark the data as changed.
		setInputViewData(layout);
		EditText editValue = (EditText)layout.findViewById(R.id.value);
		editValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after){}
			@Override
			public void afterTextChanged(Editable s) {
				dataIsChanged = true;
				valueIsChanged = true;
				onRecord(layout);
			}
		});
		return layout;
	}
	
	@Override
	public void setInputViewData(View view) {
		EditText editValue = (EditText)view.findViewById(R.id.value);
		// Reads the last entry, which onRecord also writes; setListData shows the first, as each
		// list row holds a single entry.
		editValue.setText(valueAry.get(valueAry.size() - 1).textValue);
		setTagColorView(view);
	}

	@Override
	public int getListRowID() {
		return R.layout.list_row_text;
	}

	@Override
	public int getCompoLayout() {
		return R.layout.compo;
	}

	@Override
	public void setCompoData(int position, View convertView) {
		convertView.setTag(position);
		ImageButton btnTopRight = (ImageButton)convertView.findViewById(R.id.btn_top_right);
		btnTopRight.setTag(position);
		btnTopRight.setFocusableInTouchMode(false);
		btnTopRight.setFocusable(false);
		btnTopRight.setImageResource(R.drawable.setting);
		
		TextView tvTitle = (TextView)convertView.findViewById(R.id.compo_title);
		tvTitle.setText(title);
		
		TextView tvMemo = (TextView)convertView.findViewById(R.id.tv_memo);
		tvMemo.setText(valueAry.get(valueAry.size() - 1).textValue);

		TextView tvValue = (TextView)convertView.findViewById(R.id.tv_value);
		tvValue.setText("");

		TextView tvUnit = (TextView)convertView.findViewById(R.id.tv_unit);
		tvUnit.setText("");

		RelativeLayout rlBase = (RelativeLayout)convertView.findViewById(R.id.rl_base);
		rlBase.setBackgroundResource(getBGID());

		ImageView ivIcon = (ImageView)convertView.findViewById(R.id.compo_image);
		ivIcon.setImageResource(getIconID());
		
		// An empty memo leaves the icon untinted and hides the badge. INVISIBLE keeps the badge's
		// layout space, unlike the GONE used by Launcher.
		if(valueAry.get(valueAry.size() - 1).textValue.equals(""))
			ivIcon.setColorFilter(null);
		else
			ivIcon.setColorFilter(convertView.getResources().getColor(getCompoColor("dark")));
		
		TextView tv = (TextView)convertView.findViewById(R.id.badge_number);
		if(valueAry.get(valueAry.size() - 1).textValue.equals(""))
			tv.setVisibility(View.INVISIBLE);
		else{
			tv.setVisibility(View.VISIBLE);
			// The badge counts entries, for example "3" for three entries. From 100 entries the
			// text has three digits, so the badge gets wrap-content sizing with small margins and
			// padding, anchored bottom-right.
			String text = valueAry.size() + "";
			tv.setText(text);
			if(text.length() > 2){
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (
					    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(3, 3, 3, 3);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				tv.setPadding(6, 3, 6, 3);
				tv.setLayoutParams(params);
			}
		}
	}

	@Override
	public void setListData(int position, View convertView) {
		TextView tvValue = (TextView)convertView.findViewById(R.id.value);
		tvValue.setText(valueAry.get(0).textValue);
	}

	@Override
	public void onRecord(View view) {
		// Copies the field into the last entry only after a change has been flagged, which
		// afterTextChanged does just before calling this.
		if(valueIsChanged){
			TextView tvValue = (TextView)view.findViewById(R.id.value);
			valueAry.get(valueAry.size() - 1).textValue = tvValue.getText().toString();
		}
	}

	@Override
	public int getEditItemsViewID() {
		return R.layout.edit_items_title;
	}

	@Override
	public void setEditItemsViewData(View view,boolean editMode) {
		if(!editMode){
			TextView tvMessage = (TextView)view.findViewById(R.id.tv_alert);
			tvMessage.setVisibility(View.GONE);			
		}else{
			TextView tvMessage = (TextView)view.findViewById(R.id.tv_alert);
			tvMessage.setText(R.string.alert_01);
		}		
		EditText etTitle = (EditText)view.findViewById(R.id.et_title);
		etTitle.setText(title);
	}

	@Override
	public void onRecEditItems(View view) {
		EditText etTitle = (EditText)view.findViewById(R.id.et_title);
		// Unlike Launcher, the edited title is written back here.
		title = etTitle.getText().toString();
	}

	@Override
	public boolean needsToRecordCompo() {
		return false;
	}
	
	@Override
	public boolean existRecord() {
		// Stops at the first entry with non-empty text, a positive tagColor or a non-empty memo; a
		// null text or memo counts as empty, and an empty list gives false.
		boolean b = false;
		for (Value value : valueAry) {
			if (value.textValue != null && !value.textValue.equals("")){
				b = true;
				break;
			}
			if (value.tagColor > 0){
				b = true;
				break;
			}
			if (value.memo != null && !value.memo.equals("")){
				b = true;
				break;
			}
		}
		return b;
	}
}
