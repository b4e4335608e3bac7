/*
 * Defines the abstract base for the app's components ("compos"). Each one holds identity, display
 * settings and a list of Value records, and subclasses supply layouts, views and recording through
 * the abstract methods. Settings such as unit and option are strings of numbered tag pairs
 * "<prefix#N>text<suffix#N>", written by makeTagText and getUpdateText and read back by getText,
 * getString, getInteger and getFloat. The two getNewCompo factories turn a type code into a
 * concrete subclass, either from raw fields or by copying an existing compo. The class also builds
 * two cached sample lists, and it wires up/down buttons whose long press repeats countTask through
 * a Timer and Handler until the touch ends or leaves the button.
 */
package dev.alvilix.kirox.compo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dev.alvilix.kirox.Model;
import dev.alvilix.kirox.R;
import dev.alvilix.kirox.Util;
import dev.alvilix.kirox.Value;
import dev.alvilix.kirox.ValuePoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*======================================
 * 
 *  コンポ
 * 
 *======================================*/
public abstract class Compo implements Serializable {
	
	/**
	 * A fixed value keeps earlier serialized compos readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -5552415164778248572L;

	// コンポ識別
	public long compoID = -1; // コンポID
	/**
	 * Holds one of the TYPE_ constants; getNewCompo, getInfo and getTypeText all switch on it.
	 */
	public int type = -1; // コンポのタイプ
	/**
	 * The blank constructor and every sample compo use -1 here; the main constructor takes it from
	 * the caller.
	 */
	public int page = 0;

	// 上記の共通パラメータ
	/** タイトル */
	public String title = "";
	/** 単位 */
	public String unit = "";
	/** コンポ色(背景の色) */
	public int bgImage = 0;
	/** アイコンの設定 */
	public int icon = -1;
	/** オプション設定 */
	public String option = "";
	
	/**
	 * Set to true by setTagColorText and setMemoText and never cleared within this class;
	 * valueIsChanged and value2IsChanged are not touched here at all.
	 */
	public boolean dataIsChanged = false; // データが変更された時にtrue
	public boolean valueIsChanged = false;
	public boolean  value2IsChanged = false;

	/**
	 * The field initializer gives each instance an empty list before any constructor body runs.
	 * getTagColorID and setTagColorView read the last element, while setTagColorText and
	 * setMemoText write the first, so with a single Value both refer to the same record.
	 */
	public ArrayList<Value> valueAry = new ArrayList<Value>();

	// タグ番号
	public static final int UNIT = 1;
	/**
	 * Tag numbers N for the "<prefix#N>…<suffix#N>" pairs. getUnitText reads tag UNIT and
	 * setNumberType writes tag NUMBER_TYPE; the sample unit strings use tags 2 and 3 for the two
	 * value labels and tag 5 for the counter's "on" setting.
	 */
	public final static int NAME_A = 2;
	public final static int NAME_B = 3;

	public static final int HEIGHT = 4;
	public static final int PASS_TIME =5;
	public static final int  NUMBER_TYPE =6;
	
	
	public final static int CALORIENOTE_ADD_EX =7;

	//----------------------------------------
	// コンポのタイプ
	//----------------------------------------
	// コンポなし
	public static final int TYPE_BLANK = 0;
	// テキスト
	public static final int TYPE_MEMO = 7;
	// ランチャー
	public static final int TYPE_LAUNCHER = 15;
	// カウンター
	public static final int TYPE_CIGGER = 17;
	// Bar
	public static final int TYPE_BAR = 10;
	// CountDownTimer
	public static final int TYPE_COUNTDOWN = 12;
	
	
	// リマインダーLIST表示
	public static final int TYPE_REMINDER_MNG = 23;
	// リマインダーBox
	public static final int TYPE_REMINDER = 22;
	// TimeZoneコンポ 終了時刻、開始時刻、
	public static final int TYPE_TIMEZONE = 25;
	// Time
	public static final int TYPE_TIME = 21;
	// PERCENTコンポ
	public static final int TYPE_PERCENT = 20;
	// WEIGHTコンポ
	public static final int TYPE_WEIGHT = 24;
	// Welcome コンポ
	public static final int TYPE_WELCOME = 26;
	// 数値コンポ 1項目+単位
	public static final int TYPE_NUMBER = 27;
	// 数値ダブルコンポ 2項目+単位
	public static final int TYPE_NUMBER_DUAL = 28;

	public static final String REPEAT_NONE = "REPEAT_NONE";
	public static final String REPEAT_HOUR = "REPEAT_HOUR";
	public static final String REPEAT_DAY = "REPEAT_DAY";
	public static final String REPEAT_WEEK = "REPEAT_WEEK";
	public static final String REPEAT_MONTH = "REPEAT_MONTH";
	public static final String REPEAT_YEAR = "REPEAT_YEAR";
	// Countdown専用
	public static final String REPEAT_10MINUTES = "REPEAT_10MINUTES";
	public static final String REPEAT_30MINUTES = "REPEAT_30MINUTES";
	public static final String REPEAT_45MINUTES = "REPEAT_45MINUTES";
	public static final String REPEAT_MINUTE = "REPEAT_MINUTE";
	public static final String REPEAT_2HOURS = "REPEAT_2HOURS";
	public static final String REPEAT_5MINUTES = "REPEAT_5MINUTES";
	public static final String REPEAT_10SECONDS = "REPEAT_10SECONDS";
	public static final String REPEAT_12HOURS = "REPEAT_12HOURS";
	public static final String REPEAT_6HOURS = "REPEAT_6HOURS";
	public static final String REPEAT_3HOURS = "REPEAT_3HOURS";
	public static final String REPEAT_2DAYS = "REPEAT_2DAYS";
	public static final String REPEAT_2WEEKS = "REPEAT_2WEEKS";
	
	//-----------------------------------------
	// Constructor
	//-----------------------------------------
	public static int tourPage = 0;

	/**
	 * 空のコンポ
	 * @param bgImge
	 */
	public Compo(int bgImge ) {
		// 共通パラメータ
		compoID = -1;
		// Overwrites valueAry with null after the initializer has created the empty list, so a
		// compo built this way needs a list assigned before existRecord, getTagColorID or the
		// setters are used.
		type = Compo.TYPE_BLANK;
		page = -1;
		title = "";
		unit = "";
		bgImage = bgImge;
		icon = 0;
		option = "";
		valueAry = null;
	}
	
	/**
	 * 通常のコンポ
	 * 
	 * @param compoId
	 * @param type
	 * @param page
	 * @param title
	 * @param unit
	 * @param bgImge
	 * @param icon
	 * @param option
	 * @param value
	 */
	public Compo(long compoId, int type, int page, String title, String unit, int bgImge, int icon ,String option, Value value ) {

		// 共通パラメータ
		this.compoID = compoId;
		// valueAry still holds the empty list from its initializer, so a null value leaves the
		// compo with no records and a non-null one becomes its only entry.
		this.type = type;
		this.page = page;
		this.title = title;
		this.unit = unit;
		this.bgImage = bgImge;
		this.icon = icon;
		this.option = option;
		if ( value != null ){
			valueAry.add(value);
		}
	}

	/**
	 * コピー用
	 * 
	 * @param sub
	 */
	public Compo(Compo sub ) {

		// 共通パラメータ
		compoID = sub.compoID;
		// Copies field by field. valueAry ends up as the same list object as in sub, so changes to
		// values through either compo appear in both. The change flags and the timer state are not
		// copied and start at their defaults.
		type = sub.type;
		page = sub.page;
		title = sub.title;
		unit = sub.unit;
		bgImage = sub.bgImage;
		icon = sub.icon;
		option = sub.option;
		valueAry = sub.valueAry;
	}

	/**
	 * Maps a type code to its concrete subclass and passes every field through unchanged. The
	 * sample builders and getMonitotCompo create all their compos through this method.
	 */
	public static Compo getNewCompo(long CompoId , int type, int page, String title, String unit, int bgImge, int icon, String option, Value value){
		Compo sub = null;
		switch (type) {
		// A blank type still builds a Numbers instance, but its type field stays TYPE_BLANK, so
		// getInfo and getTypeText keep treating it as blank.
		case TYPE_BLANK:
			// ------------------------------------------
			// Blank コンポ
			// ------------------------------------------
			sub = new Numbers(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;
		case TYPE_BAR:
			// ------------------------------------------
			// BAR コンポ
			// ------------------------------------------
			sub = new Bar(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

		case TYPE_CIGGER:
			// ------------------------------------------
			// カウンター コンポ
			// ------------------------------------------
			sub = new Cigger(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

		case TYPE_COUNTDOWN:
			// ------------------------------------------
			// CountDown コンポ
			// ------------------------------------------
			sub = new CountDown(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;
			
		case TYPE_LAUNCHER:
			// ------------------------------------------
			// Launcher コンポ
			// ------------------------------------------
			sub = new Launcher(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// Memoコンポ
			// ------------------------------------------
		case TYPE_MEMO:
			sub = new Memo(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// WEIGHT コンポ
			// ------------------------------------------
		case TYPE_WEIGHT:
			sub = new Weight(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// TIME
			// ------------------------------------------
		case TYPE_TIME:
			sub = new Time(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// TIME + TIME
			// ------------------------------------------
		case TYPE_TIMEZONE:
			sub = new TimeZone(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// PERCENT
			// ------------------------------------------
		case TYPE_PERCENT:
			sub = new Percent(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// Welcome コンポ
			// ------------------------------------------
		case TYPE_WELCOME:
			sub = new Welcome(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

			// ------------------------------------------
			// REMINDER コンポ
			// ------------------------------------------
		case TYPE_REMINDER:
			sub = new Reminder(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;
			
		case TYPE_NUMBER:
			// ------------------------------------------
			// 数値コンポ
			// ------------------------------------------
			sub = new Numbers(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;	
			
		case TYPE_NUMBER_DUAL:
			// ------------------------------------------
			// 数値ダブルコンポ
			// ------------------------------------------
			sub = new NumbersDual(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;
			
		case TYPE_REMINDER_MNG:
			// ------------------------------------------
			// REMINDER LIST コンポ
			// ------------------------------------------
			sub = new ReminderManager(CompoId, type, page, title, unit, bgImge, icon, option, value);
			break;

		// Any code without a case, for example 99, falls through and leaves sub as null, so
		// callers must handle a null result.
		default:
		}
		return sub;
		
	}
	
	// 未知のタイプはそのまま返す
	public static Compo getNewCompo(Compo c ){
		// Starting from c means an unknown type returns the same object that was passed in, not a
		// copy, while each known type returns a new subclass instance built by copying.
		Compo sub = c;
		switch (c.type) {
		case TYPE_BLANK:
			// ------------------------------------------
			// Blank コンポ
			// ------------------------------------------
			sub = new Numbers(c);
			break;

		case TYPE_BAR:
			// ------------------------------------------
			// BAR コンポ
			// ------------------------------------------
			sub = new Bar(c);
			break;

		case TYPE_CIGGER:
			// ------------------------------------------
			// カウンター コンポ
			// ------------------------------------------
			sub = new Cigger(c);
			break;

		case TYPE_COUNTDOWN:
			// ------------------------------------------
			// CountDown コンポ
			// ------------------------------------------
			sub = new CountDown(c);
			break;
			
		case TYPE_LAUNCHER:
			// ------------------------------------------
			// Launcher コンポ
			// ------------------------------------------
			sub = new Launcher(c);
			break;

			// ------------------------------------------
			// Memoコンポ
			// ------------------------------------------
		case TYPE_MEMO:
			sub = new Memo(c);
			break;

			// ------------------------------------------
			// WEIGHT コンポ
			// ------------------------------------------
		case TYPE_WEIGHT:
			sub = new Weight(c);
			break;

			// ------------------------------------------
			// TIME
			// ------------------------------------------
		case TYPE_TIME:
			sub = new Time(c);
			break;

			// ------------------------------------------
			// TIME + TIME
			// ------------------------------------------
		case TYPE_TIMEZONE:
			sub = new TimeZone(c);
			break;

			// ------------------------------------------
			// PERCENT
			// ------------------------------------------
		case TYPE_PERCENT:
			sub = new Percent(c);
			break;

			// ------------------------------------------
			// Welcome コンポ
			// ------------------------------------------
		case TYPE_WELCOME:
			sub = new Welcome(c);
			break;

			// ------------------------------------------
			// REMINDER コンポ
			// ------------------------------------------
		case TYPE_REMINDER:
			sub = new Reminder(c);
			break;
			
		case TYPE_NUMBER:
			// ------------------------------------------
			// 数値コンポ
			// ------------------------------------------
			sub = new Numbers(c);
			break;
		case TYPE_NUMBER_DUAL:
			// ------------------------------------------
			// 数値ダブルコンポ
			// ------------------------------------------
			sub = new NumbersDual(c);
			break;
			
		case TYPE_REMINDER_MNG:
			// ------------------------------------------
			// REMINDER LIST コンポ
			// ------------------------------------------
			sub = new ReminderManager(c);
			break;
			
		default:
		}
		return sub;
		
	}
	
	/**
	 * Converts bgImage into a drawable resource id through the shared getColorStateful table.
	 */
	public int getBGID(){
		return getColorStateful(bgImage);
	}

	public static int getColorStateful(int id){
		// This is used only when id lies outside -1..12, and it is a color resource rather than a
		// drawable like the other results.
		int rtnID = R.color.color_gray666666;
		switch(id){
		// -1, which is the bgImage the samples use, and 0 both map to the same first drawable.
		case -1:
			rtnID = R.drawable.color_stateful_00;
			break;
		case 0: rtnID = R.drawable.color_stateful_00; break;
		case 1: rtnID = R.drawable.color_stateful_01; break;
		case 2: rtnID = R.drawable.color_stateful_02; break;
		case 3: rtnID = R.drawable.color_stateful_03; break;
		case 4: rtnID = R.drawable.color_stateful_04; break;
		case 5: rtnID = R.drawable.color_stateful_05; break;
		case 6: rtnID = R.drawable.color_stateful_06; break;
		case 7: rtnID = R.drawable.color_stateful_07; break;
		case 8: rtnID = R.drawable.color_stateful_08; break;
		case 9: rtnID = R.drawable.color_stateful_09; break;
		case 10: rtnID = R.drawable.color_stateful_10; break;
		case 11: rtnID = R.drawable.color_stateful_11; break;
		case 12: rtnID = R.drawable.color_stateful_12; break;
		}
		return rtnID;
	}
	
	/**
	 * コンポ色の辞書から色を取得
	 * @param key
	 * @return
	 */
	public int getCompoColor(String key){
		// Looks up the colour dictionary for this compo's bgImage in Model and reads one entry
		// from it. dic.get returns an Integer that is unboxed, so a key missing from the
		// dictionary causes a NullPointerException at the return.
		HashMap<String,Integer> dic = Model.getColorDic().get(bgImage);
		return dic.get(key);
	}
	
	public int getIconID(){
		// icon はアイコン配列のインデックス
		return Model.getIconAry().get(icon);
	}

	/**
	 * Uses the same index table as getColorStateful, but 0 and any value outside 1..12 keep the
	 * initial oval_stateful_00.
	 */
	public int getOvalStateful(){
		int rtnID = R.drawable.oval_stateful_00;
		switch(bgImage){
		case -1:
			rtnID = R.drawable.oval_stateful_00;
			break;
		case 1: rtnID = R.drawable.oval_stateful_01; break;
		case 2: rtnID = R.drawable.oval_stateful_02; break;
		case 3: rtnID = R.drawable.oval_stateful_03; break;
		case 4: rtnID = R.drawable.oval_stateful_04; break;
		case 5: rtnID = R.drawable.oval_stateful_05; break;
		case 6: rtnID = R.drawable.oval_stateful_06; break;
		case 7: rtnID = R.drawable.oval_stateful_07; break;
		case 8: rtnID = R.drawable.oval_stateful_08; break;
		case 9: rtnID = R.drawable.oval_stateful_09; break;
		case 10: rtnID = R.drawable.oval_stateful_10; break;
		case 11: rtnID = R.drawable.oval_stateful_11; break;
		case 12: rtnID = R.drawable.oval_stateful_12; break;
		}
		return rtnID;
	}

	/**
	 * The time value uses its own fixed tag pair instead of a numbered one, so it can sit in the
	 * same string as numbered tags without clashing.
	 */
	public static final String TIME_PRFIX = "<time_prefix>";
	public static final String TIME_SUFFIX = "<time_suffix>";
	/**
	 * Wraps text in tag N; for example makeTagText(1, "kg") gives "<prefix#1>kg<suffix#1>". Empty
	 * text gives "" with no tags at all, and getUpdateText relies on that to remove a tag.
	 */
	public String makeTagText(int num,String text ){
		return ( text.equals("") || text == null) ? "" : String.format("<prefix#%d>%s<suffix#%d>",num,text,num);
	}
	/**
	 * Empty text gives "" in the same way as makeTagText; anything else is placed between
	 * TIME_PRFIX and TIME_SUFFIX.
	 */
	public String makeTimeText(String text ){
		return ( text.equals("") ) ? "" : Compo.TIME_PRFIX+text+Compo.TIME_SUFFIX;
	}
	
	/**
	 * Extracts whatever lies between the time tags and returns "" when either tag is absent.
	 */
	public String getTimeText(String src){
		String rtn = "";
		String prefix = Compo.TIME_PRFIX;
		String suffix =  Compo.TIME_SUFFIX;
		rtn = getString(src,prefix,suffix);
		return rtn;
	}
	/**
	 * Reads tag N from src. For unit "<prefix#1>度<suffix#1><prefix#6>1<suffix#6>", getText(6,
	 * unit) returns "1" and getText(1, unit) returns "度".
	 */
	public String getText(int num,String src){
		String rtn = "";
		String prefix = String.format("<prefix#%d>",num);
		String suffix =  String.format("<suffix#%d>",num);
		rtn = getString(src,prefix,suffix);
		return rtn;
	}

	/**
	 * Uses the first occurrence of each marker. A missing marker, empty text or text that
	 * Integer.parseInt rejects all give 0, so 0 cannot be told apart from "not set".
	 */
	public int getInteger(String src, String prefix ,String suffix ){
		int rtn = 0;
		int p1 = src.indexOf(prefix);
		int p2 = src.indexOf(suffix);
		if ( p1 != -1 && p2 != -1){
			String text = src.substring(p1+prefix.length(),p2);
			if ( !text.equals("") && text != null ){
				try{
					rtn = Integer.parseInt(text);
				}catch (Exception e) {
				}
			}
		}
		return rtn;
	}


	/**
	 * Same lookup as getInteger, but parsed with Float.parseFloat; missing or unparsable text
	 * gives 0f.
	 */
	public float getFloat(String src, String prefix ,String suffix ){
		float rtn = 0;
		int p1 = src.indexOf(prefix);
		int p2 = src.indexOf(suffix);
		if ( p1 != -1 && p2 != -1){
			String text = src.substring(p1+prefix.length(),p2);
			if ( !text.equals("") && text != null ){
				try{
					rtn = Float.parseFloat(text);
				}catch (Exception e) {
				}
			}
		}
		return rtn;
	}

	/**
	 * Returns the text between the first prefix and the first suffix, or "" when src is empty or
	 * either marker is absent.
	 */
	public String getString(String src, String prefix ,String suffix ){
		String rtn = "";
		if ( !src.equals("") && src != null ){
			int p1 = src.indexOf(prefix);
			int p2 = src.indexOf(suffix);
			if ( p1 != -1 && p2 != -1){
				rtn = src.substring(p1+prefix.length(),p2);
				if ( rtn.equals("") || rtn == null ) rtn = "";
			}
		}
		return rtn;
	}

	/**
	 * Replaces tag N in src with text, or appends it when the tag is missing. For example, with
	 * src "<prefix#1>kg<suffix#1><prefix#6>1<suffix#6>", getUpdateText(6, "", src) returns
	 * "<prefix#1>kg<suffix#1>", because makeTagText gives "" for empty text.
	 */
	public String getUpdateText(int num,String text , String src ){
		String prefix = String.format("<prefix#%d>",num);
		String suffix = String.format("<suffix#%d>",num);
		String rtn = "";
		//空のとき
		if ( src.equals("") || src == null) {
			rtn = makeTagText(num,text);
		// 空じゃない場合タグがある場合
		}else{
			int p1 = src.indexOf(prefix);
			int p2 = src.indexOf(suffix);
			if ( p1 != -1 && p2 != -1 ){
				// The slice runs from the start of the prefix to the end of the suffix, so both
				// markers are replaced together with the old text.
				String target = src.substring(p1,p2+suffix.length());
				rtn = src.replace(target, makeTagText(num,text));
			}else{
				// A missing tag is appended at the end; the order of the tags does not matter to
				// the readers, which search by marker.
				rtn = src+makeTagText(num,text);
			}
		}
		return rtn;
	}
	
	/**
	 * Maps the last Value's tagColor to a drawable. Colour 0 and any value outside 1..5 give 0.
	 * The list must hold at least one Value, or get(size-1) throws.
	 */
	public int getTagColorID(){
		int rtn = 0;
		switch ( valueAry.get(valueAry.size()-1).tagColor)
		{
		case 0 : rtn = 0; break;
		case 1 : rtn =  R.drawable.tag_color_1; break;
		case 2 : rtn =  R.drawable.tag_color_2; break;
		case 3 : rtn =  R.drawable.tag_color_3; break;
		case 4 : rtn =  R.drawable.tag_color_4; break;
		case 5 : rtn =  R.drawable.tag_color_5; break;
		}
		return rtn;
	}
	public void setTagColorView(View v){
		// Colour 0 shows the explicit "none" image instead of the 0 id that getTagColorID would
		// return for it.
		int colorID =  valueAry.get(valueAry.size()-1).tagColor;
		
		if ( colorID == 0 ){
			((ImageView)v.findViewById(R.id.tag_color_img)).setImageResource(R.drawable.tag_color_none);
		}else{
			((ImageView)v.findViewById(R.id.tag_color_img)).setImageResource(getTagColorID());
		}
	}
	
	/**
	 * Writes to the first Value and raises dataIsChanged, so the list must not be empty.
	 */
	public void setTagColorText(int tagcolor){
		dataIsChanged = true;
		valueAry.get(0).tagColor = tagcolor;
	}
	
	public void setMemoText(String memo){
		dataIsChanged = true;
		valueAry.get(0).memo = memo;
	}
	

	public String getUnitText(){
		return getText(Compo.UNIT,unit);
	}
	
	public static int getViewTypeCount(){
		return 10000;
	}
	
	/**
	 * Default for numeric compos; countTask steps by 1 when this is true and by 0.1 when it is
	 * false.
	 */
	public boolean isInteger(){
		return true;
	}
	
	/** いずれかのValueに入力があればtrue */
	public boolean existRecord(){
		// Stops at the first Value with a non-empty mainValue, subValue, memo or textValue, or
		// with a positive tagColor. An empty list returns false.
		boolean flg = false;
		for ( Value v : valueAry ){
			if( !v.mainValue.equals("") && v.mainValue != null  ){
				flg = true; break;
			}
			if( !v.subValue.equals("") && v.subValue != null  ){
				flg = true; break;
			}
			if( v.tagColor > 0) {
				flg = true; break;
			}
			if( !v.memo.equals("")  && v.memo != null){
				flg = true; break;
			}
			if( !v.textValue.equals("")&& v.textValue != null   ){
				flg = true; break;
			}
		}
		return flg;
	}
	
	/**
	 * Each concrete compo implements these hooks; within this class only onRecord is called, from
	 * countTask after every step.
	 */
	public abstract int getCompoLayout();
	public abstract View getInputView(Context context);
	public abstract void setInputViewData(View v);
	public abstract void onRecord(View v);
	public abstract void setListData(int pos,View v);
	public abstract void setCompoData(int pos ,View v);
	public abstract void setEditItemsViewData(View v, boolean enable);
	public abstract int getListRowID();
	/**
	 * The following methods are defaults that subclasses may override; the base class answers with
	 * no timer, recording enabled and an integer range.
	 */
	public boolean needsTimer()
	{
		return false;
	}
	
	public String getTimerText(){
		return null;
	}
	
	public int getTimerViewID(){
		return 0;
	}
	
	public boolean needsToRecordCompo(){
		return true;
	}
	public boolean needsToRecordValue(){
		return true;
	}
	public abstract int getEditItemsViewID();
	public abstract void onRecEditItems(View v);
	
	public int getCheckBoxResID(boolean siran){
		return 0;
	}

	/**
	 * countTask clamps to this range; with the defaults an integer count stays within
	 * -999999..999999.
	 */
	public int getMax(){
		return 999999;
	}
	
	public int getMin(){
		return -999999;
	}
	
	public boolean isTime(){
		return false;
	}
	
	/**
	 * 値(単一）のグラフ点
	 * @return
	 */
	public ValuePoint getPoint(Value value ){
		// Reads tag 1 of mainValue as the y coordinate and always uses 0 for x. An empty tag
		// returns null, and text that is not a float makes Float.parseFloat throw
		// NumberFormatException.
		ValuePoint point = null;
		String valText = getText(1,value.mainValue);
		if (!valText.equals("")){
			point = new ValuePoint( (float)0, Float.parseFloat(valText),value.tagColor);
		}
		return point;
	}
	
	public boolean hasInputView(){
		return true;
	}
	
	public boolean dualValue(){
		return false;
	}
	
	public long getNextTime(){
		return 0;
	}
	
	/**
	 * @param model
	 * @param date
	 * @return
	 */
	public ArrayList<Compo> getCompoAryForList(Model model,Date date ){
		// Delegates to Model, passing this compo so that Model can choose the records.
		return model.getCompoAryForList(this, date);
	}
	public boolean iconIsSelectable(){
		return true;
	}
	
	/**
	 * Stores the choice in tag NUMBER_TYPE of unit and highlights the matching button, setting the
	 * other one to its "off" background and grey text.
	 */
	public void setNumberType(View view,boolean isInteger){
		final Button btn_integer = (Button)view.findViewById(R.id.btn_integer);
		final Button btn_float_1 =  (Button)view.findViewById(R.id.btn_float_1);
		
		if ( isInteger ){
			// The integer mode removes tag 6 entirely; for example
			// "<prefix#1>cm<suffix#1><prefix#6>1<suffix#6>" becomes "<prefix#1>cm<suffix#1>".
			unit = getUpdateText(Compo.NUMBER_TYPE, "", unit); 
			btn_integer.setBackgroundResource(R.drawable.reminder_on);
			btn_integer.setTextColor(Color.WHITE);
			btn_float_1.setBackgroundResource(R.drawable.reminder_off);
			btn_float_1.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
		}else{
			// The one-decimal mode writes "1" into tag 6, replacing any existing tag 6 or
			// appending a new one.
			unit = getUpdateText(Compo.NUMBER_TYPE, "1", unit);
			btn_integer.setBackgroundResource(R.drawable.reminder_off);
			btn_integer.setTextColor(view.getContext().getResources().getColor(R.color.color_gray666666));
			btn_float_1.setBackgroundResource(R.drawable.reminder_on);
			btn_float_1.setTextColor(Color.WHITE);
		}
	}
	
	//----------------------------------------
	// サンプルPAGE
	//----------------------------------------
	private static ArrayList<Compo> sampleList1;
	/**
	 * Static caches that stay shared across all callers for the life of the process.
	 */
	private static ArrayList<Compo> sampleList2;
	/**
	 * Only id 1 selects the first list; every other id, including 0 and negative values, returns
	 * the second.
	 */
	public static ArrayList<Compo> getSampleList(int id){
		if ( id == 1 ){
			return getSampleList1();
		}else{
			return getSampleList2();
		}
	}
	
	public static ArrayList<Compo> getSampleList1(){
		// Built only on the first call; later calls return the same Compo objects, so any change a
		// caller makes to them persists.
		if ( sampleList1 == null ){
			sampleList1 = new ArrayList<Compo>();
			//数値 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_NUMBER, -1 ,"数値" , "<prefix#1>単位<suffix#1>", -1, 0, "",null));
			//数値ダブル 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_NUMBER_DUAL, -1 ,"数値ダブル" ,  "<prefix#1>単位<suffix#1>", -1, 0, "",null));
			//WEIGHT 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_WEIGHT, -1 ,"体重専用" , "<prefix#1>kg<suffix#1>", -1, 0, "",null));
			//Percent 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_PERCENT, -1 ,"パーセンテージ" , "<prefix#1>％<suffix#1>", -1, 0, "",null));
			//Time 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_TIME, -1 ,"時間・時刻" ,  "", -1, 0, "",null));
			//TimeZone　無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_TIMEZONE, -1 ,"時間帯" , "", -1, 0, "",null));
			//Mem 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_MEMO, -1 ,"テキスト" , "", -1, 0, "",null));
			//Cigger 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_CIGGER, -1 ,"カウンター" , "<prefix#1>単位<suffix#1><prefix#5>on<suffix#5>", -1, 0, "",null));
			//Bar 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_BAR, -1 ,"バー" , "", -1, 0, "",null));
			//Countdown 無選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_COUNTDOWN, -1 ,"カウントダウン" , "", -1, 0, "",null));

			//Reminder 無選択　曜日
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_REMINDER, -1 ,"チェックBOX" , "", -1, 0, "<prefix#1>1111111<suffix#1>",null));
			//Remiender Mng 無選択　選択
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_REMINDER_MNG, -1 ,"チェックLIST", "", -1, 65, "",null));
			//ランチャーコンポ
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_LAUNCHER, -1 ,"カロリーノート", ".CalorieNoteActivity", -1, 1000, "dev.alvilix.calorienote",null));
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_LAUNCHER, -1 ,"体重チェッカー",  ".WeightCheckerActivity", -1, 1001, "dev.alvilix.weightchecker",null));
			sampleList1.add(Compo.getNewCompo(-1,Compo.TYPE_LAUNCHER, -1 ,"Exチェッカー", ".MainActivity", -1, 1002, "dev.alvilix.exercisechecker",null));

			// The values are listed in the same order as the compos above, because the loop below
			// pairs them by index: 15 compos with 15 values.
			ArrayList<Value> vals = new ArrayList<Value>();
			// The date is taken once at build time, so every sample value keeps the day on which
			// the list was first created.
			String d = Util.getDateStr(new Date());
			vals.add( new Value(-1,-1,d,"<prefix#1>777<suffix#1>","",0,"","") );//NUMBER
			vals.add( new Value(-1,-1,d,"<prefix#1>80<suffix#1><prefix#2>120<suffix#2>","",0,"","") );//NUMBER DUAL
			vals.add( new Value(-1,-1,d,"<prefix#1>55.5<suffix#1>","",0,"","") );//WEIGHT
			vals.add( new Value(-1,-1,d,"<prefix#1>22.2<suffix#1>","",0,"","") );//PRECENTAGE
			vals.add( new Value(-1,-1,d,"<prefix#1>12:34.56<suffix#1>","",0,"","") );//TIME
			vals.add( new Value(-1,-1,d,"<prefix#1>23:15<suffix#1><prefix#2>06:30<suffix#2>","",0,"","") );//TIMEZONE
			vals.add( new Value(-1,-1,d,"","",0,"","") );//MEMO
			vals.add( new Value(-1,-1,d,"<prefix#1>12<suffix#1>","",0,"","") );//CIGGER
			vals.add( new Value(-1,-1,d,"<prefix#1>30<suffix#1>","",0,"","") );//BAR
			vals.add( new Value(-1,-1,d,"","",0,"","") );//COUNTDOWN
			vals.add( new Value(-1,-1,d,"","",0,"","") );//REMINDER BOX
			vals.add( new Value(-1,-1,d,"","",0,"","") );//REMINDER LIST
			vals.add( new Value(-1,-1,d,"","",0,"","") );//LAUNCHER
			vals.add( new Value(-1,-1,d,"","",0,"","") );//LAUNCHER
			vals.add( new Value(-1,-1,d,"","",0,"","") );//LAUNCHER

			// Replaces the empty list each compo got from the factory, since every value passed in
			// was null, with a new list holding its single Value. vals must be at least as long as
			// the list of compos.
			for ( int i = 0 ; i < sampleList1.size() ; i ++ ){
				ArrayList<Value> v = new ArrayList<Value>();
				v.add(vals.get(i));
				sampleList1.get(i).valueAry = v;
			}
		}
		return 	sampleList1;
	}
	
	
	public static ArrayList<Compo> getSampleList2(){
		// Built lazily in the same way as the first list, with 17 compos paired by index with the
		// 17 values below.
		if ( sampleList2 == null ){		
			sampleList2 = new ArrayList<Compo>();
			//WEIGHT 無選択
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_WEIGHT, -1 ,"体重専用" , "<prefix#1>kg<suffix#1>", -1, 1, "<prefix#1>60.0<suffix#1>",null));
			//Percent 無選択
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_PERCENT, -1 ,"体脂肪率" , "<prefix#1>％<suffix#1><prefix#6>6<suffix#6>", -1, 65, "<prefix#1>20.0<suffix#1>",null));
			//Number設定
			sampleList2.add(Compo.getNewCompo(-1, Compo.TYPE_NUMBER, -1, "体温", "<prefix#1>度<suffix#1><prefix#6>1<suffix#6>", -1, 8, "<prefix#1>36.0<suffix#1>",null));
			//Number設定
			sampleList2.add(Compo.getNewCompo(-1, Compo.TYPE_NUMBER, -1, "歩数", "<prefix#1>歩<suffix#1>", -1, 43, "<prefix#1>10000<suffix#1>",null));
			//Number設定
			sampleList2.add(Compo.getNewCompo(-1, Compo.TYPE_NUMBER, -1, "・・・サイズ", "<prefix#1>cm<suffix#1><prefix#6>1<suffix#6>", -1, 2, "<prefix#1>80.0<suffix#1>",null));
			//Number設定
			sampleList2.add(Compo.getNewCompo(-1, Compo.TYPE_NUMBER, -1, "心拍数", "<prefix#1>回／分<suffix#1>", -1, 10, "<prefix#1>70<suffix#1>",null));
			//Percent 無選択
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_PERCENT, -1 ,"筋肉率" , "<prefix#1>％<suffix#1><prefix#6>1<suffix#6>", -1, 5, "<prefix#1>35.0<suffix#1>",null));
			//Number設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_NUMBER_DUAL, -1 ,"血圧" , "<prefix#1>mmHg<suffix#1><prefix#2>下<suffix#2><prefix#3>上<suffix#3>", -1, 9, "<prefix#1>80<suffix#1><prefix#2>120<suffix#2>",null));
			//Number設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_NUMBER_DUAL, -1 ,"体重（朝夜）" , "<prefix#1>kg<suffix#1><prefix#2>朝<suffix#2><prefix#3>夜<suffix#3><prefix#6>1<suffix#6>", -1, 80, "<prefix#1>60.0<suffix#1><prefix#2>60.0<suffix#2>",null));
			//TIME 設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_TIME, -1 ,"・・・タイム" , "", -1, 4, "",null));
			//TIMEZONE 設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_TIMEZONE, -1 ,"睡眠時間" ,  "", -1, 34, "",null));
			//MENO 設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_MEMO, -1 ,"メモ" , "", -1, 57, "",null));
			//CIGGER 設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_CIGGER, -1 ,"たばこカウンター" , "<prefix#1>本<suffix#1><prefix#5>on<suffix#5>", -1, 35, "",null));
			//BAR 設定
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_BAR, -1 ,"うんちバー" , "", -1, 37, "",null));
			//COUNTDOWN
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_COUNTDOWN, -1 ,"東京五輪まで" , "", -1, 7, "<time_prefix>1595588400000<time_suffix>",null));
			//REMINDBOX
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_REMINDER, -1 ,"サプリ飲む" , "", -1, 13, "<prefix#1>1111111<suffix#1>",null));
			//REMINDER
			sampleList2.add(Compo.getNewCompo(-1,Compo.TYPE_REMINDER_MNG, -1 ,"チェックLIST" , "", -1, 65, "",null));
			
			//----------------------------------------
			// サンプルValue
			//----------------------------------------
			ArrayList<Value> vals = new ArrayList<Value>();
			String d = Util.getDateStr(new Date());
			vals.add( new Value(-1,-1,d,"<prefix#1>55.5<suffix#1>","",0,"","") );//WEIGHT
			vals.add( new Value(-1,-1,d,"<prefix#1>22.2<suffix#1>","",0,"","") );//PRECENTAGE
			vals.add( new Value(-1,-1,d,"<prefix#1>36.0<suffix#1>","",0,"","") );//BODYTEMP
			vals.add( new Value(-1,-1,d,"<prefix#1>12345<suffix#1>","",0,"","") );
			vals.add( new Value(-1,-1,d,"<prefix#1>88.8<suffix#1>","",0,"","") );
			vals.add( new Value(-1,-1,d,"<prefix#1>77<suffix#1>","",0,"","") );//PULSE
			vals.add( new Value(-1,-1,d,"<prefix#1>44.4<suffix#1>","",0,"","") );
			vals.add( new Value(-1,-1,d,"<prefix#1>78<suffix#1><prefix#2>120<suffix#2>","",0,"","") );//BLOOD
			vals.add( new Value(-1,-1,d,"<prefix#1>55.5<suffix#1><prefix#2>55.0<suffix#2>","",0,"","") );//BODY2
			vals.add( new Value(-1,-1,d,"<prefix#1>12:34.56<suffix#1>","",0,"","") );//TIME
			vals.add( new Value(-1,-1,d,"<prefix#1>23:15<suffix#1><prefix#2>06:30<suffix#2>","",0,"","") );//TIMEZONE
			vals.add( new Value(-1,-1,d,"","",0,"","") );//MEMO
			vals.add( new Value(-1,-1,d,"<prefix#1>12<suffix#1>","",0,"","") );//CIGGER
			vals.add( new Value(-1,-1,d,"<prefix#1>30<suffix#1>","",0,"","") );//BAR
			vals.add( new Value(-1,-1,d,"","",0,"","") );//COUNTDOWN
			vals.add( new Value(-1,-1,d,"","",0,"","") );//REMINDER BOX
			vals.add( new Value(-1,-1,d,"","",0,"","") );//REMINDER LIST
			
			// Pairs each compo with its value by position, in the same way as the first list.
			for ( int i = 0 ; i < sampleList2.size() ; i ++ ){
				ArrayList<Value> v = new ArrayList<Value>();
				v.add(vals.get(i));
				sampleList2.get(i).valueAry = v;
			}
		}
		return sampleList2;

	}

	/**
	 * Returns the help text for the current type. Launcher, Welcome and any unknown code give "",
	 * the same as TYPE_BLANK.
	 */
	public String getInfo(){
		String info = "";
		switch(type)
		{
			case Compo.TYPE_REMINDER : info = "記録数：1件／日\nオプション機能：リスト表示、通知\n用途：日々のタスク管理、ノルマ管理にご利用ください。対象となる曜日または日付を選択することができます。どちらか一方を選択してください。毎日を対象日にしたい時は曜日を全て選択してください。※トップ画面から直接入力することもできます。※通知をオンにした場合でも、対象日以外の日には通知しません。※指定日（29・30・31）が存在しない月は月末最終日を指定日とします。※必要なだけ「チェックBOX」を登録したら、それらを「チェックList」で管理するのがオススメです。" ; break;
			case Compo.TYPE_REMINDER_MNG : info = "オプション機能：リスト表示\n用途：全ページのチェックBOXから当日有効なものをリストアップします。複数のチェックBOXを管理する際に便利です。単独では機能しません。チェックBOXを登録した上でご利用ください。" ; break;
			case Compo.TYPE_MEMO : info = "記録数：制限なし／日\nオプション機能：リスト表示\n用途：メモ帳です。" ; break;
			case Compo.TYPE_WEIGHT : info = "記録数：1件／日\nオプション機能：BMI・リスト・グラフ表示\n用途：体重の記録にご利用ください。BMIを表示するには身長の設定が必要です。※入力画面上部の「体重チェッカーアイコン」から体重チェッカーを起動できます（要インストール）。"; break;
			case Compo.TYPE_TIMEZONE : info = "記録数：Start時刻・End時刻各1件／日\nオプション機能：リスト・グラフ表示\n用途：睡眠時間など、時間帯を記録したい場合にご利用ください。Start時刻よりもEnd時刻が小さい場合、Start時刻は前日の時刻として（日をまたいだと判断して）扱います。※グラフは３タイプ（折れ線、差分、ゾーン）です。折れ線グラフはStart時刻とEnd時刻を別々に表示します。差分グラフは２値の差（End - Start）を表示します。ゾーングラフは２つの値に挟まれたエリアを表示します。" ; break;
			case Compo.TYPE_TIME : info = "記録数：1件／日\nオプション機能：リスト・グラフ表示\n用途：運動時間、食事の時刻など、時間・時刻を記録したい場合にご利用ください。"; break;
			case Compo.TYPE_PERCENT : info = "記録数：1件／日\nオプション機能：リスト・グラフ表示\n用途：体脂肪率、筋肉率、テストの点数など、0から100までの範囲で記録したい場合にご利用ください。※整数または小数（小数第1位）を選択してください。" ; break;
			case Compo.TYPE_CIGGER : info = "記録数：1件／日\nオプション機能：経過時間・リスト・グラフ表示\n用途：プラスボタンを押す毎に値を１ずつ加算します。喫煙本数、腹筋回数の記録などにご利用ください。※トップ画面から直接入力することもできます。※当日以外のデータを入力しても経過時間はリセットされません。※経過時間の表示・非表示を選択してください。" ; break;
			case Compo.TYPE_COUNTDOWN : info = "オプション機能：通知、リピート通知\n用途：設定時刻へのカウントダウンを表示します。ダイエットの目標日を設定して意識向上に役立てたり、一定時間ごとに通知を受取りたい場合など、ご自由にお使いください。リピート通知設定時、29・30・31日が存在しない月は月末最終日に通知します。" ; break;
			case Compo.TYPE_NUMBER : info = "記録数：1件／日\nオプション機能：リスト・グラフ表示\n用途：数値を記録したい場合にご利用ください。※整数または小数（小数第1位）を選択してください。※マイナス値も入力できます。" ; break;
			case Compo.TYPE_NUMBER_DUAL : info = "記録数：値A・値B各1件／日\nオプション機能：リスト・グラフ表示\n用途：血圧など、２つの数値を記録したい場合にご利用ください。※整数または小数（小数第1位）を選択してください。※マイナス値も入力できます。※グラフは３タイプ（折れ線、差分、ゾーン）です。折れ線グラフは２つの値を別々に表示します。差分グラフは２値の差（B - A）を表示します。ゾーングラフは２つの値に挟まれたエリアを表示します。" ; break;
			case Compo.TYPE_BAR : info = "記録数：1件／日\nオプション機能：リスト・グラフ表示\n用途：気分や体調など数値にしにくいものや、感覚的に把握したいものにご利用ください。" ; break;
			case Compo.TYPE_BLANK : info = "" ; break;
		}
		return info;	
	}
	/**
	 * Builds a TYPE_BLANK compo, which getNewCompo turns into Numbers, holding one Value whose
	 * mainValue is a bare "0" with no tags, so getText(1, …) on it returns "".
	 */
	public static Compo getMonitotCompo(){
		return Compo.getNewCompo(-1, Compo.TYPE_BLANK, 1, "コンポTYPE", "単位", -1, 0, "",new Value(-1,-1,"","0","",0,"",""));
	}
	
	/**
	 * Returns the display name for the current type; unknown codes give "".
	 */
	public String getTypeText(){
		String text = "";
		switch(type)
		{
			case Compo.TYPE_REMINDER_MNG : text = "チェックLIST（チェックBOX管理）" ; break;
			case Compo.TYPE_REMINDER : text = "チェックBOX" ; break;
			case Compo.TYPE_CIGGER : text = "カウンター" ; break;
			case Compo.TYPE_COUNTDOWN : text = "カウントダウンタイマー" ; break;
			case Compo.TYPE_MEMO : text = "テキスト" ; break;
			case Compo.TYPE_TIMEZONE : text = "タイムゾーン（時間帯）" ; break;
			case Compo.TYPE_TIME : text = "時間・時刻" ; break;
			case Compo.TYPE_PERCENT : text = "パーセンテージ" ; break;
			case Compo.TYPE_WEIGHT : text = "体重専用" ; break;
			case Compo.TYPE_BAR : text = "バー" ; break;
			case Compo.TYPE_BLANK : text = "------" ; break;
			case Compo.TYPE_LAUNCHER : text = "ランチャー" ; break;
			case Compo.TYPE_WELCOME : text = "No Action" ; break;
			case Compo.TYPE_NUMBER : text = "数値（整数・小数）" ; break;
			case Compo.TYPE_NUMBER_DUAL : text = "数値（整数・小数）ダブル" ; break;
			default : break;
		}
		return text;
	}
	
	/**
	 * Attaches the repeat behaviour to each of the four step buttons that the view contains;
	 * missing ones are skipped, so single-value layouts work too.
	 */
	public void setOnUpDownListener(final View 	v ){
		ImageButton btn;
		btn = (ImageButton)v.findViewById(R.id.up_btn1);
		if ( btn != null )setBtnListener(v,btn );
		btn = (ImageButton)v.findViewById(R.id.down_btn1);
		if ( btn != null ) setBtnListener(v,btn);
		btn = (ImageButton)v.findViewById(R.id.up_btn2);
		if ( btn != null ) setBtnListener(v,btn);
		btn = (ImageButton)v.findViewById(R.id.down_btn2);
		if ( btn != null ) setBtnListener(v,btn);
	}
	
	/**
	 * The button's tag is a number that picks both the direction and the target view: odd tags add
	 * and even tags subtract, and tags 1 and 2 act on value while 3 and above act on value2 (see
	 * getCountView).
	 */
	public void countTask(View v ,View btn){
		int i = Integer.parseInt(btn.getTag().toString());

		//ValueをターゲットViewのTextにきりかえ
		String vText = getCountView(v,i).getText().toString();

		// Valueが空の時　０スタート (a lone ".", "-" or "-." cannot be parsed either)
		if ( vText.equals("") || vText.equals(".") || vText.equals("-") || vText.equals("-.")){
			getCountView(v,i).setText("0");
		}

		// In integer mode each step adds or subtracts 1. For example, tag 1 on "5" gives "6", and
		// tag 2 on "-999999" stays at getMin().
		if ( isInteger() ){
			int num =  Integer.parseInt(getCountView(v,i).getText().toString());
			num += ( i % 2 == 0 ) ? -1 : 1;
			// The clamp comes after the step, so holding a button at a bound keeps writing the
			// same value.
			if ( num < getMin() )	num = getMin();
			if ( num > getMax() )	num = getMax();

			getCountView(v,i).setText(num+"");
		}else{
			// In decimal mode each step is 0.1; for example, tag 3 on "2.0" gives "2.1" in value2.
			float num  =  Float.valueOf(getCountView(v,i).getText().toString());
			num += ( i % 2 == 0 ) ? -0.1f : 0.1f;
			if ( num < getMin() )	num = getMin();
			if ( num > getMax() )	num = getMax();

			// "%3.1f" pads to a minimum width of three characters. Locale.US keeps the decimal
			// point, so Float.valueOf on the next step reads the text back in a locale with a
			// comma decimal separator too.
			getCountView(v,i).setText(String.format(Locale.US, "%3.1f", num ));
		}
		
		// Called after every step, including each timer repeat.
		onRecord(v);
	}
	
	/**
	 * Shared by all the step buttons of this compo: beforeVal is the text saved when a long press
	 * began, and mTimer is the running repeat, or null when none is running.
	 */
	String beforeVal = "";
	Timer mTimer = null;
	
	/**
	 * A long press starts repeated countTask calls, and the touch listener stops them. Both
	 * listeners use the shared mTimer to tell whether a repeat is active.
	 */
	public void setBtnListener(final View v ,final View btn) {
		btn.setOnLongClickListener(new View.OnLongClickListener() {
			
			// Saves the current text so that a drag off the button can restore it, then starts the
			// repeat.
			@Override
			public boolean onLongClick(View arg) {
				//いまのスコアをとる
				beforeVal = getCountView(v,Integer.parseInt(btn.getTag().toString())).getText().toString();
				// The Handler is created on the thread that runs onLongClick, the UI thread, so
				// steps posted from the Timer's background thread update the views there.
				final Handler handler = new Handler();
				// Prevents a second timer from starting while one is already repeating.
				if ( mTimer == null){
					// The argument false makes the Timer thread non-daemon.
					mTimer = new Timer(false);
					// The first step runs 300 ms after the long press and then one step every 50
					// ms, about 20 steps per second.
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									countTask(v,btn);
								}
							});
						}
					}, 300, 50);
				}
				
				// Returning false leaves the long press unconsumed; the repeat is already
				// scheduled either way.
				return false;
			}
		});
		// Does nothing while no timer is running, so ordinary taps pass through unchanged.
		btn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if ( mTimer != null ){
					// Releasing the button, or a cancelled touch, stops the repeat but keeps the
					// counted value.
					if ( event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
						mTimer.cancel();
						mTimer = null;
					}else if  (event.getAction() == MotionEvent.ACTION_MOVE ){
						// Dragging outside the button cancels the repeat and puts back the text
						// saved at the start of the long press.
						if (isOutSide(btn, event.getX(), event.getY())) {
							mTimer.cancel();
							mTimer = null;
							getCountView(v,Integer.parseInt(btn.getTag().toString())).setText(beforeVal);
							// Consumes the move event once the value has been restored.
							return true;
						}
						
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * x and y are relative to the view, so anything outside 0..width by 0..height counts as
	 * outside; points on the edge count as inside.
	 */
	public boolean isOutSide(View v,float x,float y ){
		boolean flg = false;
		if ( x < 0 || x > v.getWidth() || y < 0 || y > v.getHeight()){
			flg = true;
		}
		return flg;
	}
	
	public TextView getCountView(View v,int i){
		// Tags below 3 (1 and 2) address R.id.value; every other tag addresses R.id.value2.
		return (i < 3 ) ? (TextView)v.findViewById(R.id.value): (TextView)v.findViewById(R.id.value2);
	}
	
	
}
