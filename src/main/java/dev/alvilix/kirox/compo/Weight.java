/*
 * Weight entry component that keeps one weight reading in the first value slot under tag key 1,
 * and a body height stored as a tagged part of the unit string, and shows both with a derived BMI.
 * getInputView builds the entry screen, whose key and text listeners check input, mark the
 * component as changed and, on Enter, format the number, call onRecord to store it and then
 * refresh the unit line. setCompoData and setListData draw the saved value for the card and the
 * list row, and the edit-items methods read and write the title and height. Each BMI display calls
 * calcBmi only after getHeight has returned a non-zero value.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

import java.util.Locale;

public class Weight extends Compo {

	private static final long serialVersionUID = 8699275300124964046L;

	public Weight(Compo base) {
		super(base);
	}

	public Weight(int bgImge) {
		super(bgImge);
	}

	public Weight(long compoID, int type, int page, String title, String unit,
				  int bgImge, int iconName, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, iconName, option, value);
	}

	// height is given in centimetres
	public float calcBmi(float weight, float height) {
		// Dividing cm squared by 10000 gives square metres: for 60 kg at 170 cm the divisor is
		// 2.89 and the result about 20.76, which the callers show as 20.8. A height of 0 gives an
		// infinite or NaN float, not an exception.
		float bmi = weight / (height * height / 10000.0f);
		return bmi;
	}

	/**
	 * Reads the height tag from unit as whole centimetres; an empty tag, or text that is not an
	 * integer such as 170.5, leaves the result at 0, which each caller treats as height not set.
	 */
	public int getHeight() {
		int height = 0;
		if (!getText(Compo.HEIGHT, unit).equals("")) {
			try {
				height = Integer.valueOf(getText(Compo.HEIGHT, unit));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return height;
	}

	/**
	 * Works from the weight already stored in valueAry, not from the text in the field, so after
	 * an edit it shows the new BMI only once onRecord has run. With no height the BMI part is a
	 * fixed message; with no weight it is dashes.
	 */
	public void setUnitView(View inputView) {
		String unitText = "";
		String bmiText = "";
		if (getHeight() == 0) {
			bmiText = "BMI：身長が未設定です。";
		} else {
			String weightText = getText(1, valueAry.get(0).mainValue);
			if (weightText.equals("")) {
				bmiText = "BMI：-----";
			} else {
				float bmi = calcBmi(Float.valueOf(weightText), getHeight());
				bmiText = "BMI：" + String.format("%3.1f", bmi);
			}
		}
		unitText = "単位：kg　" + bmiText;

		((TextView) inputView.findViewById(R.id.unit)).setText(unitText);
	}

	/**
	 * Lets the base class do its step first, then rebuilds the unit line from the stored weight.
	 */
	public void countTask(View inputView, View btn) {
		super.countTask(inputView, btn);
		setUnitView(inputView);
	}

	public String getUnitText() {
		return getText(Compo.UNIT, unit);
	}

	public View getInputView(final Context context) {
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.input_weight, null);

		setUnitView(layout);

		// The text field starts empty here, so when setInputViewData fills it at the end, the
		// watcher sees an empty beforeText and does not mark the data as changed.
		setOnUpDownListener(layout);

		final EditText et = (EditText) layout.findViewById(R.id.value);
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(), "font/Aileron-Regular.otf");
		et.setTypeface(typeFace);

		// Number keypad that also allows a decimal point.
		et.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					// Enter hides the keyboard and marks the value changed, then normalises the
					// text: a lone "." becomes 0.0 and other text gets one decimal in Locale.US,
					// so 72 becomes 72.0 with a dot. onRecord must store it before setUnitView,
					// which reads the stored value.
					case KeyEvent.KEYCODE_ENTER:
						InputMethodManager inputMethodManager = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(
								v.getWindowToken(), 0);
						dataIsChanged = true;
						valueIsChanged = true;
						et.setTextColor(Color.WHITE);
						String text = et.getText().toString();
						if (text.equals(".")) {
							et.setText("0.0");
						} else if (!text.equals("")) {
							et.setText(String.format(Locale.US, "%3.1f",
									Float.valueOf(text)));
						}
						onRecord(layout);
						setUnitView(layout);
						result = true;
						break;
					}
				}
				return result;
			}
		});

		et.addTextChangedListener(new TextWatcher() {

			// Field content before each edit, kept so a rejected edit can be put back.
			String beforeText = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// An empty field and a lone "." are allowed as in-between states and skip the
				// checks, since Float.valueOf would throw on either.
				if (!(str.equals("") || str.equals("."))) {
					int index = str.indexOf(".");
					if (index >= 0) {
						// At most one digit may follow the point: for 12.34 the point is at index
						// 2 and 5 - 2 = 3, so the edit is undone, while 12.3 gives 2 and stays.
						if (str.length() - index > 2) {
							// s keeps the rejected text, so the check below must not run on it.
							et.setText(beforeText);
							return;
						}
					}
					// Values over getMax, 300, go back to the previous text; the setText call runs
					// this watcher again with that text.
					if (Float.valueOf(s.toString()) > getMax()) {
						et.setText(beforeText);
					}
					// An edit that starts from an empty field does not count as a change.
					if (!beforeText.equals("")) {
						dataIsChanged = true;
						valueIsChanged = true;
						et.setTextColor(Color.WHITE);
					}
				}
			}
		});

		setInputViewData(layout);

		return layout;
	}

	@Override
	public void setInputViewData(View view) {
		EditText et = (EditText) view.findViewById(R.id.value);
		String text = getText(1, valueAry.get(0).mainValue);
		// With no stored weight the field falls back to option, which onRecord sets to the same
		// text as the stored value, and uses the no-record colour; only if both are empty does it
		// show 0.0.
		if (text.equals("")) {
			text = getText(1, option);
			et.setTextColor(view.getResources().getColor(R.color.no_record));
		}
		if (text.equals("")) {
			text = "0.0";
		}
		et.setText(text);
		setTagColorView(view);
	}

	@Override
	public int getListRowID() {
		return R.layout.list_row_double_value;
	}

	@Override
	public int getCompoLayout() {
		return R.layout.compo;
	}

	/**
	 * Tags the card and its settings button with position. An empty weight shows 0.0 in the dark
	 * variant of the component colour; a stored one shows in white, with the BMI after the unit
	 * when a height is set.
	 */
	@Override
	public void setCompoData(int position, View compoView) {
		compoView.setTag(position);
		ImageButton btnTopRight = (ImageButton) compoView
				.findViewById(R.id.btn_top_right);
		btnTopRight.setTag(position);
		btnTopRight.setFocusableInTouchMode(false);
		btnTopRight.setFocusable(false);
		btnTopRight.setImageResource(R.drawable.setting);
		TextView title = (TextView) compoView.findViewById(R.id.compo_title);
		title.setText(this.title);

		TextView tvMemo = (TextView) compoView.findViewById(R.id.tv_memo);
		tvMemo.setText("");

		TextView value = (TextView) compoView.findViewById(R.id.tv_value);
		TextView unit = (TextView) compoView.findViewById(R.id.tv_unit);
		String text = getText(1, valueAry.get(0).mainValue);
		if (text.equals("")) {
			value.setText("0.0");
			unit.setText(getUnitText());
			value.setTextColor(compoView.getResources().getColor(
					getCompoColor("dark")));
			unit.setTextColor(compoView.getResources().getColor(
					getCompoColor("dark")));
		} else {
			value.setText(getText(1, valueAry.get(0).mainValue));
			if (getHeight() == 0) {
				unit.setText(getUnitText() + "  BMI:-----");
			} else {
				unit.setText(getUnitText()
						+ "  BMI:"
						+ String.format("%3.1f",
								calcBmi(Float.valueOf(text), getHeight())));
			}
			value.setTextColor(Color.WHITE);
			unit.setTextColor(Color.WHITE);
		}

		Typeface typeFace = Typeface.createFromAsset(compoView.getContext().getAssets(), "font/Aileron-Regular.otf");
		value.setTypeface(typeFace);

		RelativeLayout rlBase = (RelativeLayout) compoView
				.findViewById(R.id.rl_base);
		rlBase.setBackgroundResource(getBGID());
		ImageView compoImage = (ImageView) compoView
				.findViewById(R.id.compo_image);
		compoImage.setImageResource(getIconID());
		TextView badgeNumber = (TextView) compoView
				.findViewById(R.id.badge_number);
		badgeNumber.setVisibility(View.GONE);
	}

	/**
	 * value1 holds the BMI and value2 the weight with its unit; a missing weight or height shows
	 * dashes in its place.
	 */
	public void setListData(int position, View listRowView) {
		String text = getText(1, valueAry.get(0).mainValue);
		if (text.equals("")) {
			((TextView) listRowView.findViewById(R.id.value1))
					.setText("BMI:-----");
			((TextView) listRowView.findViewById(R.id.value2)).setText("-----"
					+ " " + getUnitText());
		} else {
			if (getHeight() == 0) {
				((TextView) listRowView.findViewById(R.id.value1))
						.setText("BMI:-----");
			} else {
				float bmi = calcBmi(Float.valueOf(text), getHeight());
				((TextView) listRowView.findViewById(R.id.value1))
						.setText("BMI:" + String.format("%3.1f", bmi));
			}
			((TextView) listRowView.findViewById(R.id.value2)).setText(text
					+ " " + getUnitText());
		}
	}

	/**
	 * Runs only when valueIsChanged is set. Non-empty text is formatted to one decimal in
	 * Locale.US and wrapped by makeTagText under key 1; the same string goes into option, so an
	 * empty field clears both.
	 */
	public void onRecord(View inputView) {
		if (valueIsChanged) {
			String str = "";
			String text = ((TextView) inputView.findViewById(R.id.value))
					.getText().toString();
			if (!text.equals("")) {
				// A lone "." records zero, as Enter does.
				float f = text.equals(".") ? 0 : Float.valueOf(text);
				str = makeTagText(1, String.format(Locale.US, "%3.1f", f));
			}
			valueAry.get(0).mainValue = str;
			option = str;
		}
	}

	@Override
	public int getEditItemsViewID() {
		return R.layout.edit_items_weight;
	}

	public void setEditItemsViewData(View editItems, boolean isDefCompo) {
		// The alert text is shown only for a default component; the height field stays empty when
		// getHeight is 0.
		if (!isDefCompo) {
			((TextView) editItems.findViewById(R.id.tv_alert))
					.setVisibility(View.GONE);
		} else {
			((TextView) editItems.findViewById(R.id.tv_alert))
					.setText(R.string.alert_01);
		}
		EditText et01 = (EditText) editItems.findViewById(R.id.et_title);
		EditText et02 = (EditText) editItems.findViewById(R.id.et_unit);
		et01.setText(this.title);
		if (getHeight() != 0) {
			et02.setText(String.valueOf(this.getHeight()));
		}
	}

	public void onRecEditItems(View editItems) {
		EditText et01 = (EditText) editItems.findViewById(R.id.et_title);
		this.title = et01.getText().toString();
		EditText et2 = (EditText) editItems.findViewById(R.id.et_unit);
		// Rebuilds unit from the fixed unit kg and the height as typed, so a height that is not an
		// integer is later read by getHeight as 0.
		this.unit = makeTagText(Compo.UNIT, "kg") + makeTagText(Compo.HEIGHT,
				et2.getText().toString());
	}

	@Override
	public boolean isInteger() {
		return false;
	}

	@Override
	public int getMax() {
		return 300;
	}

	@Override
	public int getMin() {
		return 0;
	}
}
