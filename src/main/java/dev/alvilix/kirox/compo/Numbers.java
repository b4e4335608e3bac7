/*
 * Keeps one numeric value per component, either a whole number or a number with one decimal place,
 * chosen by whether the NUMBER_TYPE tag inside the unit string is empty. The input view's EditText
 * filters typing through a TextWatcher, allowing one decimal digit and values from getMin to
 * getMax. On Enter it normalizes the text and calls onRecord, which writes tagged text into
 * valueAry.get(0).mainValue and option. setInputViewData, setCompoData and setListData read that
 * stored text back and format it for the input field, the main list row and the list view.
 * onRecEditItems rewrites title and unit and carries the number-type tag over unchanged.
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

import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Value;

import java.util.Locale;

/**
 * Numbersクラス：コンポーネント＞Compoクラス
 * 以下のタグが追加されている
 * 　｜浮動小数点数タグ
 * 　　浮動小数点数の場合、非浮動小数点数の場合に分ける。
 * 　　浮動小数点数タグが無い場合、整数とする。
 */
public class Numbers extends Compo {

	/**
	 * Keeps the Java serialized form compatible for as long as this value stays the same.
	 */
	private static final long serialVersionUID = -8797450970090062516L;

	// コンストラクタ
	public Numbers(Compo srcCompo) {
		super(srcCompo);
	}
	public Numbers(int bgImge) {
		super(bgImge);
	}
	public Numbers(long compoID, int type, int page, String title, String unit, int bgImge,
			int icon, String option, Value value) {
		super(compoID, type, page, title, unit, bgImge, icon, option, value);
	}

	/**
	 * Builds the input view; both listeners are attached before setInputViewData fills the field,
	 * so the TextWatcher also sees that first fill.
	 */
	@Override
	public View getInputView(final Context context) {
		/*-----------------------------
		 * 変数宣言＆概観の作成
		 */
		LayoutInflater inflater = LayoutInflater.from(context);
		final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.input_single_value, null);
		// 単位の表示
		((TextView)layout.findViewById(R.id.unit)).setText("単位：" + getText(Compo.UNIT, unit));
		// イベントリスナ生成
		setOnUpDownListener(layout);
		/*-----------------------------
		 * メインデータのEditText制御
		 */
		final EditText et = (EditText)layout.findViewById(R.id.value);
		Typeface face = Typeface.createFromAsset(context.getAssets(), "font/Aileron-Regular.otf");
		et.setTypeface(face);
		// 入力タイプの設定
		if(isInteger()){
			// Integer mode omits the decimal flag so the keyboard offers no decimal point; both
			// modes allow a sign.
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else {
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		// リターン時処理
		et.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							// キーボードを閉じる
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							// 変更フラグをON
							dataIsChanged = true;
							valueIsChanged = true;
							// 文字色を変える
							et.setTextColor(Color.WHITE);
							// ---- 表示文字列を作成
							String vText = et.getText().toString();
							// A lone ".", "-" or "-." cannot be parsed, so it is replaced by zero before
							// recording.
							if(vText.equals(".") || vText.equals("-") || vText.equals("-.")) {
								if(isInteger()) {
									et.setText("0");
								} else {
									et.setText("0.0");
								}
							} else if(!vText.equals("")) {
								if(isInteger()) {
									// Integer.valueOf drops leading zeros, e.g. "007" is shown as
									// "7".
									et.setText(String.format("%d", Integer.valueOf(vText)));
								} else {
									// Reformats to one decimal, e.g. "3" becomes "3.0", matching
									// what onRecord stores; Locale.US keeps the point the watcher parses.
									et.setText(String.format(Locale.US, "%3.1f", Float.valueOf(vText)));
								}
							}
							// onRecord reads the reformatted text back from this same layout, so
							// the setText calls above must run first.
							onRecord(layout);	// データ登録
							return true;
					}
				}
				return false;
			}
		});
		// キーボード入力時、数字の入力をコントロールする
		et.addTextChangedListener(new TextWatcher() {
			// Holds the text from before each edit so afterTextChanged can restore it when the new
			// text is rejected.
			String beforeText = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeText = s.toString();
			}
			@Override
			public void afterTextChanged(Editable s) {
				String vText = s.toString();
				// "", ".", "-" and "-." are let through unparsed because they are valid partial inputs
				// while typing; Float.valueOf would throw on them.
				if(!vText.equals("") && !vText.equals(".") && !vText.equals("-") && !vText.equals("-.")) {
					if(!isInteger()) {
						int indexOfComma = vText.indexOf(".");
						if(indexOfComma >= 0) {
							// Counts characters from the point to the end: "3.14" has the point at
							// index 1 and length 4, giving 3, which is more than 2, so a second
							// decimal digit is rejected; "3.1" gives 2 and passes.
							if((vText.length() - indexOfComma) > 2) {
								// setText re-enters this watcher with the old text, which then
								// passes these checks; s still holds the rejected text, so the
								// checks below are skipped.
								et.setText(beforeText);
								return;
							}
						}
					}
					// Values above getMax() or below getMin() are rejected by restoring the
					// previous text.
					Float fvText = Float.valueOf(s.toString());
					if(fvText > getMax() || fvText < getMin()) {
						et.setText(beforeText);
					}
					// beforeText is empty when the field is first filled, as by setInputViewData,
					// so that fill marks nothing as changed and keeps its record color; later
					// edits set both flags and turn the text white.
					if(!beforeText.equals("")) {
						// 変更フラグをON
						dataIsChanged = true;
						valueIsChanged = true;
						et.setTextColor(Color.WHITE);
					}
				}
			}
		});

		/*--------------------------
		 * インプットビューに登録データを設定する
		 */
		setInputViewData(layout);

		return layout;
	}

	/**
	 * Fills the value field from the first entry of valueAry, formatted as a whole number or with
	 * one decimal, e.g. a stored 12.0 in integer mode shows as "12".
	 */
	@Override
	public void setInputViewData(View view){
		EditText et = (EditText)view.findViewById(R.id.value);
		String vText = getText(1, valueAry.get(0).mainValue);
		if(!vText.equals("")){
			if (isInteger()) {
				float num = Float.valueOf(vText);
				// %1.0f rounds rather than truncates, so a stored 2.5 shows as "3".
				vText = String.format("%1.0f", num);
			} else {
				float num = Float.valueOf(vText);
				vText = String.format(Locale.US, "%3.1f", num);
			}
		} else {
			// With no stored value the field falls back to option, which onRecord sets to the last
			// recorded tagged text, and shows it in the no_record color; if option is empty as
			// well, zero is shown.
			String optionText = getText(1, option);
			if(optionText.equals("")) {
				if (isInteger()) {
					vText = "0";
				} else {
					vText = "0.0";
				}
			} else {
				if (isInteger()) {
					float num = Float.valueOf(optionText);
					vText = String.format("%1.0f", num);
				} else {
					float num = Float.valueOf(optionText);
					vText = String.format(Locale.US, "%3.1f", num);
				}
			}
			et.setTextColor(view.getResources().getColor(R.color.no_record));
		}
		et.setText(vText);

		setTagColorView(view);
	}

	/*============================================================
	 * メインリストの表示データの制御
	 *-----------------------------------------------------------*/
	/*=====================================================================
	 * リスト行の定義を返す
	 *---------------------------------------------------------------------*/
	@Override
	public int getListRowID(){
		return R.layout.list_row_single_value;
	}

	/*=====================================================================
	 * 行レイアウト定義を返す
	 *---------------------------------------------------------------------*/
	@Override
	public int getCompoLayout(){
		return R.layout.compo;
	}
	/*=====================================================================
	 * 新規行の生成・表示制御（通常リスト）
	 *---------------------------------------------------------------------*/
	@Override
	public void setCompoData(int position, View convertView){
		//インデックスをタグに設定する
		convertView.setTag(position);
		//変更ボタンのタグ設定
		ImageButton openDetail = (ImageButton)convertView.findViewById(R.id.btn_top_right);
		openDetail.setTag(position);
		openDetail.setFocusableInTouchMode(false);
		openDetail.setFocusable(false);
		openDetail.setImageResource(R.drawable.setting);
		// コンポーネントタイトルの設定
		TextView vTitle = (TextView)convertView.findViewById(R.id.compo_title);
		vTitle.setText(title);
		// ---- メモ
		((TextView)convertView.findViewById(R.id.tv_memo)).setText("");
		// ---- 単位
		TextView vUnit = (TextView)convertView.findViewById(R.id.tv_unit);
		vUnit.setText(getText(Compo.UNIT, unit));
		// ---- Value
		TextView vValue = (TextView)convertView.findViewById(R.id.tv_value);
		String vText = getText(1, valueAry.get(0).mainValue);
		// A stored value is shown in white; an empty one shows zero in the component's dark color
		// instead of falling back to option as the input view does.
		if(!vText.equals("")){
			if (isInteger()) {
				// 文字列にする
				float num = Float.valueOf(vText);
				vText = String.format("%1.0f", num);
			} else {
				// 小数点第１位にして文字列にする
				float num = Float.valueOf(vText);
				vText = String.format("%3.1f", num);
			}
			// ---- 文字色は濃くする
			vValue.setTextColor(Color.WHITE);
			vUnit.setTextColor(Color.WHITE);
		} else {
			if (isInteger()) {
				vText = "0";
			} else {
				vText = "0.0";
			}
			// ---- 文字色は薄くする
			vValue.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
			vUnit.setTextColor(convertView.getResources().getColor(getCompoColor("dark")));
		}
		vValue.setText(vText);
		//フォントの設定
		Typeface face = Typeface.createFromAsset(convertView.getContext().getAssets(), "font/Aileron-Regular.otf");
		vValue.setTypeface(face);

		//背景色設定
		RelativeLayout background = (RelativeLayout)convertView.findViewById(R.id.rl_base);
		background.setBackgroundResource(getBGID());
		//アイコン設定
		ImageView img = (ImageView)convertView.findViewById(R.id.compo_image);
		img.setImageResource(getIconID());
		((TextView)convertView.findViewById(R.id.badge_number)).setVisibility(View.GONE);
	}

	/*=====================================================================
	 * 新規行の生成・表示制御（リストビュー）
	 *---------------------------------------------------------------------*/
	@Override
	public void setListData(int position, View convertView){
		// ---- データ設定
		String vText = getText(1, valueAry.get(0).mainValue);
		if(!vText.equals("")){
			if (isInteger()) {
				// 文字列にする
				float num = Float.valueOf(vText);
				vText = String.format("%1.0f", num);
			} else {
				// 小数点第１位にして文字列にする
				float num = Float.valueOf(vText);
				vText = String.format("%3.1f", num);
			}
		} else {
			vText = "-----";
		}
		// The unit follows both a formatted value and the placeholder, e.g. "12.5 kg" or "-----
		// kg".
		vText += " " + getText(Compo.UNIT, unit);
		((TextView)convertView.findViewById(R.id.value)).setText(vText);
	}
	/*============================================================
	 * メイン画面データの記録
	 *-----------------------------------------------------------*/
	@Override
	public void onRecord(View view){
		// Runs only after an edit or Enter has set valueIsChanged; an empty field records an empty
		// string, which clears both mainValue and option.
		if(valueIsChanged) {
			String vText = "";
			String val = ((TextView)view.findViewById(R.id.value)).getText().toString();
			//データの有無に関係なく登録する
			if(!val.equals("")){
				//データ値を小数点第１位に編集する
				// A lone ".", "-" or "-." records zero, as Enter does.
				float f = (val.equals(".") || val.equals("-") || val.equals("-.")) ? 0 : Float.valueOf(val);
				// Both modes store one decimal, e.g. integer 7 is stored as "7.0" and the display
				// methods format it back to "7"; Locale.US keeps a point that Float.valueOf can
				// read back.
				vText = makeTagText(1, String.format(Locale.US, "%3.1f", f));
			}
			//データを設定して記録する
			valueAry.get(0).mainValue = vText;
			//-----記憶領域にも設定しておく
			option = vText;
		}
	}

	/*============================================================
	 * 編集アイテム画面制御
	 *-----------------------------------------------------------*/
	// ---- 生成
	@Override
	public int getEditItemsViewID(){
		return R.layout.edit_items_number;
	}
	// ---- 初期値表示
	@Override
	public void setEditItemsViewData(View view, boolean editMode ){
		// アラート表示
		if(!editMode){
			((TextView)view.findViewById(R.id.tv_alert)).setVisibility(View.GONE);
		} else {
			((TextView)view.findViewById(R.id.tv_alert)).setText(R.string.alert_01);
		}
		EditText et01 = (EditText)view.findViewById(R.id.et_title);
		EditText et02 = (EditText)view.findViewById(R.id.et_unit);
		et01.setText(title);
		et02.setText(getText(Compo.UNIT, unit));
		Button btnInteger = (Button)view.findViewById(R.id.btn_integer);
		Button btnFloat_1 = (Button)view.findViewById(R.id.btn_float_1);
		if (isInteger()) {
			btnInteger.setBackgroundResource(R.drawable.reminder_on);
			btnInteger.setTextColor(Color.WHITE);
			btnFloat_1.setBackgroundResource(R.drawable.reminder_off);
			btnFloat_1.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
		} else {
			btnInteger.setBackgroundResource(R.drawable.reminder_off);
			btnInteger.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
			btnFloat_1.setBackgroundResource(R.drawable.reminder_on);
			btnFloat_1.setTextColor(Color.WHITE);
		}
	}

	// ---- データ戻し
	@Override
	public void onRecEditItems(View view){
		EditText et01 = (EditText)view.findViewById(R.id.et_title);
		title = et01.getText().toString();
		EditText et2 = (EditText)view.findViewById(R.id.et_unit);
		// The number-type tag is read from the old unit before unit is overwritten, so integer or
		// decimal mode survives a change of the unit text.
		String isIntegerText = getText(Compo.NUMBER_TYPE, unit);
		unit = makeTagText(Compo.UNIT, et2.getText().toString()) + makeTagText(Compo.NUMBER_TYPE, isIntegerText);
	}

	/*============================================================
	 * 「小数点モード」の取得
	 *-----------------------------------------------------------*/
	@Override
	public boolean isInteger() {
		// An empty NUMBER_TYPE tag means integer mode; any non-empty value selects one decimal
		// place.
		String iText = getText(Compo.NUMBER_TYPE, unit);
		return iText.equals("");
	}
}
