/*
 * A component that holds two numbers, A and B, for one record, and shows them in an input form, a
 * compact tile and a list row. Both numbers live together in mainValue of the first valueAry
 * entry: each is a tagged piece built with makeTagText and read back by index with getText. unit
 * packs the unit text, the two labels and the number-type flag in the same way. getInputView
 * inflates the form, fills it through setInputViewData, then attaches setListener to each field.
 * Enter or an edit raises the change flags that onRecord reads to choose, per number, between the
 * field text and the stored value.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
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

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;
import dev.alvilix.kirox.ValuePoint;

import java.util.Locale;

public class NumbersDual extends Compo {

	private static final long serialVersionUID = 1L;

	public NumbersDual(int bgImge) {
		super(bgImge);
	}

	public NumbersDual(long compoID, int type, int page, String title,
			String unit, int bgImge, int iconID, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, iconID, option, value);
	}

	public NumbersDual(Compo compo) {
		super(compo);
	}

	/**
	 * Maps a field tag to its change flag: 1 marks the first number, and any other value, not only
	 * 2, marks the second.
	 */
	private void setBool(int valueNum) {
		if (valueNum == 1)
			valueIsChanged = true;
		else
			value2IsChanged = true;
	}

	/**
	 * Sets up one of the two fields; layout is the whole form that onRecord reads. The field's tag
	 * must hold an integer as text, since both listeners parse it to pick the flag and parseInt
	 * throws otherwise. Integer mode allows only a sign, while decimal mode also allows a point.
	 */
	public void setListener(final EditText et, final LinearLayout layout) {
		if (isInteger())
			et.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
		else
			et.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		et.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean back = false;
				// Only the key-down of Enter is consumed with true; every other key returns false
				// and passes on.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					back = true;

					InputMethodManager imm = (InputMethodManager) et
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// The flags are raised first so that onRecord, called at the end, takes this
					// field's text rather than the stored value.
					dataIsChanged = true;
					setBool(Integer.parseInt(v.getTag().toString()));
					et.setTextColor(0xFFFFFFFF);
					String vText = et.getText().toString();
					// A lone ".", "-" or "-." cannot be parsed, so it is replaced by zero in the
					// current number mode before recording.
					if (vText.equals(".") || vText.equals("-") || vText.equals("-.")) {
						if (isInteger())
							et.setText("0");
						else
							et.setText("0.0");
					} else if (!vText.equals("")) {
						if (isInteger()) {
							// Integer.valueOf drops leading zeros, so "007" is shown as "7".
							vText = String.format("%d", Integer.valueOf(vText));
							et.setText(vText);
						} else {
							// Locale.US keeps a point as the separator whatever the device
							// language, so Float.valueOf can read the text back; "3" becomes
							// "3.0".
							vText = String.format(Locale.US, "%3.1f", Float.valueOf(vText));
							et.setText(vText);
						}
					}
					// onRecord gets the whole form because it may read both fields, not just this
					// one.
					onRecord(layout);
				}
				return back;
			}
		});

		et.addTextChangedListener(new TextWatcher() {
            // The text as it was before the current edit, so a rejected edit is undone with one
            // setText.
            String beforeText = "";

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                beforeText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String vText = s.toString();
                // Partial entries that Float.valueOf cannot parse are let through so the user can
                // keep typing.
                if (vText.equals("") || vText.equals(".") || vText.equals("-") || vText.equals("-."))
                    return;
                if (!isInteger()) {
                    // This finds the decimal point; a length minus its index above 2 means two or
                    // more digits after it. "1.25" has length 4 with the point at 1, 4-1=3, so it
                    // is rejected, while "1.2" gives 2 and passes.
                    int indexOfComma = vText.indexOf(".");
                    if (indexOfComma >= 0
                            && vText.length() - indexOfComma > 2) {
                        // setText calls this watcher again with the restored text, which then
                        // passes the checks; s keeps the rejected text, so the check below is
                        // skipped.
                        et.setText(beforeText);
                        return;
                    }
                }
                Float fvText = Float.valueOf(s.toString());
                // An out-of-range value is reverted, but control goes on, so the flags below are
                // still set.
                if (fvText > getMax() || fvText < getMin()) {
                    et.setText(beforeText);
                }
                // Typing the first character into an empty field leaves the flags alone; only
                // edits of existing text mark the field changed.
                if (!beforeText.equals("")) {
                    dataIsChanged = true;
                    setBool(Integer.parseInt(et.getTag().toString()));
                    et.setTextColor(0xFFFFFFFF);
                }
            }
        });
	}

    public View getInputView(Context context) {
        // Inflated without a parent, so the caller has to attach the returned view.
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.input_double_value, null);
        
        TextView nameA = (TextView)layout.findViewById(R.id.name_a);
        TextView nameB = (TextView)layout.findViewById(R.id.name_b);
        // An empty label falls back to "A" or "B" so each field can still be told apart.
        String a = getText(Compo.NAME_A,unit);
        if(a.equals(""))
        	nameA.setText("A");
        else
        	nameA.setText(a);
        String b = getText(Compo.NAME_B,unit);
        if(b.equals(""))
        	nameB.setText("B");
        else
        	nameB.setText(b);
        
        TextView tv = (TextView)layout.findViewById(R.id.unit);
        tv.setText("単位：" + getText(Compo.UNIT,unit));

        setOnUpDownListener(layout);
        
        EditText et = (EditText)layout.findViewById(R.id.value);
        EditText et2 = (EditText)layout.findViewById(R.id.value2);

        Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Aileron-Regular.otf");
        et.setTypeface(face);
        et2.setTypeface(face);
        
        // The fields are filled before setListener runs, so these setText calls reach no watcher
        // and raise no flag.
        setInputViewData(layout);
        
        setListener((EditText)layout.findViewById(R.id.value), layout);
        setListener((EditText)layout.findViewById(R.id.value2), layout);
        
        return layout;
    }
    
    /**
     * Prefills each field from its stored number, else from the number with the same index in
     * option, else from zero. Only a field with no stored number gets the no_record color, which
     * marks the value as a suggestion.
     */
    public void setInputViewData(View view) {
        EditText et = (EditText)view.findViewById(R.id.value);
        EditText et2 = (EditText)view.findViewById(R.id.value2);

    	String vText = getText(1,this.valueAry.get(0).mainValue);
        if(!vText.equals("")) {
            float f = Float.valueOf(vText);
            // "%1.0f" rounds the parsed float, so a stored "3.0" shows as "3" in integer mode.
            if(isInteger())
                vText = String.format("%1.0f", f);
            else
            	vText = String.format(Locale.US, "%3.1f", f);
        }
        else {
        	String opText = getText(1,this.option);
        	if(opText.equals(""))
        	{
        		if(isInteger())
        			vText = "0";
        		else
        			vText = "0.0";
        	}
        	else {
        		float num = Float.valueOf(opText);
        		if(isInteger())
        			vText = String.format("%1.0f", num);
        		else 
        			vText = String.format(Locale.US, "%3.1f", num);
        	}
            et.setTextColor(view.getResources().getColor(R.color.no_record));
        }
        et.setText(vText);
        vText = getText(2,this.valueAry.get(0).mainValue);
        if(!vText.equals("")) {
            float f = Float.valueOf(vText);
            if(isInteger())
                vText = String.format("%1.0f", f);
            else
            	vText = String.format(Locale.US, "%3.1f", f);
        }
        else {
        	String opText = getText(2,this.option);
        	if(opText.equals(""))
        	{
        		if(isInteger())
        			vText = "0";
        		else
        			vText = "0.0";
        	}
        	else {
        		float num = Float.valueOf(opText);
        		if(isInteger())
        			vText = String.format("%1.0f", num);
        		else 
        			vText = String.format(Locale.US, "%3.1f", num);
        	}
            et2.setTextColor(view.getResources().getColor(R.color.no_record));
        }
        et2.setText(vText);
        setTagColorView(view);        
    }

	@Override
	public int getListRowID() {
		return R.layout.list_row_double_value;
	}

    public int getCompoLayout() {
        return R.layout.compo;
    }

    /**
     * Renders the tile for the item at position and joins both numbers in one text view; the text
     * is dimmed when neither number is recorded.
     */
    public void setCompoData(int position, View view){
        // tag値は項目位置
        view.setTag(position);
        ImageButton btnTopRight = (ImageButton)view.findViewById(R.id.btn_top_right);
        btnTopRight.setTag(position);
        // Keeping the button out of focus lets the row that holds it still take clicks.
        btnTopRight.setFocusableInTouchMode(false);
        btnTopRight.setFocusable(false);
        btnTopRight.setImageResource(R.drawable.setting);
        
        // 入力項目名の表示
        TextView mTitle = (TextView)view.findViewById(R.id.compo_title);
        mTitle.setText(title);
        
        TextView mMemo = (TextView)view.findViewById(R.id.tv_memo);
        mMemo.setText("");
        
        // 単位の表示
        TextView mUnit = (TextView)view.findViewById(R.id.tv_unit);
        mUnit.setText(getText(Compo.UNIT,unit));

        // 入力済み数値の表示
        TextView mValue = (TextView)view.findViewById(R.id.tv_value);
        Typeface face = Typeface.createFromAsset(view.getContext().getAssets(), "font/Aileron-Regular.otf");
        mValue.setTypeface(face);
       
        String str = getText(1,this.valueAry.get(0).mainValue);
    	String str2 = getText(2,this.valueAry.get(0).mainValue);
    	boolean mZero = str.equals("");
    	boolean m2Zero = str2.equals("");
    	// A missing number shows as the placeholder "00" rather than as a blank.
    	if(mZero)
    		str = "00";
    	else {
    		float num = Float.valueOf(str);
    		if(isInteger())
    			str = String.format("%1.0f", num);
    		else 
    			str = String.format("%3.1f", num);
    	}
    	if(m2Zero)
    		str2 = "00";
    	else {
    		float num = Float.valueOf(str2);
    		if(isInteger())
    			str2 = String.format("%1.0f", num);
    		else 
    			str2 = String.format("%3.1f", num);
    	}
    	
        boolean smallFontFlag = false;
        
        // More than eight characters in total puts B on a second line: "123.4" and "56.7" give
        // 5+4=9 and wrap, while "12.3" and "4.5" give 4+3=7 and are joined with "・".
        boolean decision = (str.length() + str2.length()) > 8;
        if(decision) {
        	str = str + "\n" + str2;
			// The flag is used only to dim the icon below to alpha 0.25.
			smallFontFlag = true;
        } else {
        	str =  str + "・" + str2;
        }
        
        // Dark text only when both numbers are missing; one recorded number is enough for white.
        if(mZero && m2Zero) {
            mValue.setTextColor( view.getResources().getColor(getCompoColor("dark")));
            mUnit.setTextColor( view.getResources().getColor(getCompoColor("dark")));
        }
        else {
            mValue.setTextColor(0xFFFFFFFF);
        	mUnit.setTextColor(0xFFFFFFFF);
        }

        mValue.setText(str);

        RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.rl_base);
        rl.setBackgroundResource(getBGID());
        ImageView iv = (ImageView)view.findViewById(R.id.compo_image);
        iv.setImageResource(getIconID());
        if(smallFontFlag)
        	Util.setAlpha(iv, 0.25f);
        else
        	iv.setAnimation(null);
        TextView detailText = (TextView)view.findViewById(R.id.badge_number);
        detailText.setVisibility(View.GONE);
    }
	
	@Override
	public void setListData(int position, View view) {
		String mText = getText(1,this.valueAry.get(0).mainValue);
		if(!mText.equals("")) {
			float fC = Float.valueOf(mText);
			if(isInteger())
				mText = String.format("%1.0f", fC);
			else
				mText = String.format("%3.1f", fC);
		}
		else
			mText = "-----";
        TextView t = (TextView)view.findViewById(R.id.value1);
        t.setText(mText);
        
        mText = getText(2,this.valueAry.get(0).mainValue);
        if(!mText.equals("")) {
			float fC = Float.valueOf(mText);
			if(isInteger())
				mText = String.format("%1.0f", fC);
			else
				mText = String.format("%3.1f", fC);
		}
		else
			mText = "-----";
        TextView tv = (TextView)view.findViewById(R.id.value2);
        tv.setText(mText + " " + getText(Compo.UNIT,this.unit));
	}
	
	/**
	 * Builds the combined stored string. Each number comes from its field if its flag is set, else
	 * it is copied from the stored value, and an empty source leaves that number's piece out.
	 * Field text is always saved with one decimal, so an entry of "5" is stored as "5.0".
	 */
	public void onRecord(View view) {
		String temp1 = "";
		EditText mText;
		if(valueIsChanged) {
			mText = (EditText)view.findViewById(R.id.value);
	        String str = mText.getText().toString();
	        if(str.equals(""))
	            temp1 = "";
	        else {
	            // A lone ".", "-" or "-." records zero, as Enter does.
	            float val = (str.equals(".") || str.equals("-") || str.equals("-.")) ? 0 : Float.valueOf(str);
                str = String.format(Locale.US, "%3.1f", val);
	            temp1 = makeTagText(1, str);
	        }
		}
		else
		{
			String str = getText(1,this.valueAry.get(0).mainValue);
	        if(str.equals(""))
	            temp1 = "";
	        else {
	            temp1 = makeTagText(1, str);
	        }
		}
		
		String temp2 = "";
		if(value2IsChanged) {
        	mText = (EditText)view.findViewById(R.id.value2);
        	String str = mText.getText().toString();
            if(str.equals(""))
                temp2 = "";
            else {
            	float val = (str.equals(".") || str.equals("-") || str.equals("-.")) ? 0 : Float.valueOf(str);
                str = String.format(Locale.US, "%3.1f", val);
                temp2 = makeTagText(2, str);
            }
        }
        else
        {
        	String str = getText(2,this.valueAry.get(0).mainValue);
            if(str.equals(""))
                temp2 = "";
            else {
                temp2 = makeTagText(2, str);
            }
        }
		
        String str = temp1 + temp2;
        // The same string goes into option, so setInputViewData suggests these numbers for the
        // next record whose numbers are empty.
        this.valueAry.get(0).mainValue = str;
        this.option = str;
	}
    
    @Override
    public int getEditItemsViewID() {
        return R.layout.edit_items_dual_number;
    }

    @Override
    public void setEditItemsViewData(View view, boolean existItems) {
        if(!existItems)
            ((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
        else
            ((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);
        EditText et01 = (EditText)view.findViewById(R.id.et_title);
        EditText et02 = (EditText)view.findViewById(R.id.et_unit);
        EditText et03 = (EditText)view.findViewById(R.id.et_name_a);
        EditText et04 = (EditText)view.findViewById(R.id.et_name_b);
        et01.setText(title);
        et02.setText(getText(Compo.UNIT,unit));
        et03.setText(getText(Compo.NAME_A,unit));
        et04.setText(getText(Compo.NAME_B,unit));
        
        Button btnInteger = (Button)view.findViewById(R.id.btn_integer);
        Button btnFloat1 = (Button)view.findViewById(R.id.btn_float_1);
        if(isInteger())
        {
        	btnInteger.setBackgroundResource(R.drawable.reminder_on);
        	btnInteger.setTextColor(0xFFFFFFFF);
        	btnFloat1.setBackgroundResource(R.drawable.reminder_off);
        	btnFloat1.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
        }
        else
        {
        	btnInteger.setBackgroundResource(R.drawable.reminder_off);
        	btnInteger.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
        	btnFloat1.setBackgroundResource(R.drawable.reminder_on);
        	btnFloat1.setTextColor(0xFFFFFFFF);
        }
    }
    
    @Override
    public void onRecEditItems(View view) {
        EditText et01 = (EditText)view.findViewById(R.id.et_title);
        title = et01.getText().toString();
        EditText et02 = (EditText)view.findViewById(R.id.et_unit);
        EditText et03 = (EditText)view.findViewById(R.id.et_name_a);
        EditText et04 = (EditText)view.findViewById(R.id.et_name_b);
        String temp1 = et02.getText().toString();
        String temp2 = et03.getText().toString();
        String temp3 = et04.getText().toString();
        temp1 = makeTagText(Compo.UNIT, temp1);
        temp2 = makeTagText(Compo.NAME_A, temp2);
        temp3 = makeTagText(Compo.NAME_B, temp3);
        String temp4 = makeTagText(Compo.NUMBER_TYPE, getText(Compo.NUMBER_TYPE,unit));
        unit = temp1 + temp2 + temp3 + temp4;
    }
    
	/**
	 * Returns null only when both numbers are missing; otherwise the point carries null for a
	 * missing one. Float.parseFloat throws on stored text that is not a number.
	 */
	public ValuePoint getPoint(Value value) {
		String valueText1 = getText(1, value.mainValue);
        String valueText2 = getText(2, value.mainValue);
        if(valueText1.equals("") && valueText2.equals(""))
            return null;
        Float v1 = null;
        Float v2 = null;
        if(!valueText1.equals(""))
            v1 = Float.parseFloat(valueText1);
        if(!valueText2.equals(""))
            v2= Float.parseFloat(valueText2);
        return new ValuePoint(v1,v2,value.tagColor);
	}

	public boolean dualValue() {
		return true;
	}

	/**
	 * Integer mode is the default: any non-empty number-type text in unit switches to one-decimal
	 * mode.
	 */
	public boolean isInteger() {
		if(getText(Compo.NUMBER_TYPE,unit).equals(""))
			return true;
		else
			return false;
	}
}
