/*
 * A percentage input: a single field, kept within 0 to 100, that is reformatted and recorded when
 * Enter is pressed. getInputView inflates the form, sets the input type from isInteger, and
 * attaches a key listener and a text watcher. It prefills through setInputViewData only after both
 * are attached. getMax and getMin override the range bounds, and the watcher here checks only
 * getMax.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

import java.util.Locale;

public class Percent extends Numbers {

	private static final long serialVersionUID = 4655049034186397995L;

	public Percent(Compo compo) {
		super(compo);
	}

	public Percent(int bgImge) {
		super(bgImge);
	}

	public Percent(long compoID, int type, int page, String title,
			String unit, int bgImge, int iconID, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, iconID, option, value);
	}

    public View getInputView(final Context context) {
        final LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.input_single_value, null);

        TextView tv = (TextView)layout.findViewById(R.id.unit);
        tv.setText("単位：" + getText(Compo.UNIT,unit));

        setOnUpDownListener(layout);
        
        final EditText et = (EditText)layout.findViewById(R.id.value);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Aileron-Regular.otf");
        et.setTypeface(face);
        // No signed flag is set, so the keyboard offers no minus sign; decimal mode adds only the
        // point.
        if(isInteger())
			et.setInputType(InputType.TYPE_CLASS_NUMBER);
		else
			et.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean back = false;
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    back = true;

                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    String vText = et.getText().toString();
                    // A lone "." or "-" cannot be parsed, so it is replaced by zero in the current
                    // mode before recording.
                    if(vText.equals(".") || vText.equals("-")) {
                        if(isInteger())
                            et.setText("0");
                        else
                            et.setText("0.0");
                    } else if(!vText.equals("")) {
                        // Integers are reprinted to drop leading zeros, and decimals are printed
                        // with one digit and a point separator, e.g. "7" becomes "7.0".
                        if(isInteger()) {
                            vText = String.format("%d", Integer.valueOf(vText));
                            et.setText(vText);
                        } else {
                            vText = String.format(Locale.US, "%3.1f", Float.valueOf(vText));
                            et.setText(vText);
                        }
                    }
                    // Records from the whole form after the text has been normalized.
                    onRecord(layout);
                }
                return back;
            }
        });
        
        et.addTextChangedListener(new TextWatcher() {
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
                if (vText.equals("") || vText.equals(".") || vText.equals("-"))
                    return;
                if (!isInteger()) {
                    int indexOfComma = vText.indexOf(".");
                    if (indexOfComma >= 0
                            && vText.length() - indexOfComma > 2) {
                        // s keeps the rejected text, so the check below must not run on it.
                        et.setText(beforeText);
                        return;
                    }
                }
                // Only the upper bound is checked: "150" is reverted to the previous text, and the
                // flags below are still set.
                if (Float.valueOf(s.toString()) > getMax()) {
                    et.setText(beforeText);
                }
                // Typing into an empty field, as the first character does, leaves the flags clear.
                if (!beforeText.equals("")) {
                    dataIsChanged = true;
                    valueIsChanged = true;
                    et.setTextColor(0xFFFFFFFF);
                }
            }
        });
        
        // Runs after the watcher is attached, so the prefilled text also goes through its checks.
        setInputViewData(layout);
        
        return layout;
    }
    /**
     * Upper bound of 100 for the range check, which replaces the inherited one.
     */
    public int getMax() {
    	return 100;
    }
    public int getMin() {
    	return 0;
    }
}
