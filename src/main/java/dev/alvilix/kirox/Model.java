/*
 * Stores and loads compos, their values for each date, and the page layout in an SQLite database
 * opened through DBHelper. It also keeps static caches for page colors, color resources and icon
 * resources. Each database method opens its own DBHelper and writable database, runs its queries
 * or one transaction, and closes the database before it returns. page_info rows tie a compo ID to
 * a page, compo rows hold each compo's settings, and value rows hold entries keyed by parentID and
 * a date string. Page -1 holds compos moved off their pages, and deleteData purges those links.
 */
package dev.alvilix.kirox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import dev.alvilix.kirox.compo.Compo;
import dev.alvilix.kirox.compo.Reminder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Model {

	// DataBase用
	Context context;
	
	// ActionBasr用
	public static final int MAIN_ACT = 0;
	/**
	 * These numbers identify screens and run from 0 to 13 with no repeats, so a new screen needs a
	 * number not yet taken.
	 */
	public static final int INPUT_ACT = 1;
	public static final int ADDCOMPO_ACT = 2;
	public static final int PAGESELECT_ACT = 3;
	public static final int EDITITEMS_ACT = 4;
	public static final int GRAPH_ACT = 5;
	public static final int MYCALENDER_ACT = 6;
	public static final int TOPBOX_ACT = 7;
	public static final int TIME_SELECT_ACT = 8;
	public static final int SEARCH_ACT = 9;
	public static final int DIALOG_ACT = 10;
	public static final int INFO_ACT = 11;
	public static final int CALORIENOTE = 12;
	public static final int SETTING_ACT = 13;

	// AlarmManager用
	public static final String ACTION_ALARM_TIME 			= "ACTION_ALARM_TIME";

	// フォント
	public static final String FONT_NUM_BOLD = "font/Aileron-Bold.otf";
	public static final String FONT_NUM_REG = "font/Aileron-Regular.otf";
	
	// 全体で使う変数類
	public static final boolean DO_NOTHING = false;
	/**
	 * Filled by getColorDic on first use and then shared by every caller for the life of the
	 * process. Keys -1 to 12 each map "base", "dark" and "bright" to color resource IDs.
	 */
	public static HashMap<Integer, HashMap<String, Integer>> colorDic;
	/**
	 * Maps a page number to a color number. It is filled on the first getPageColorDic call and
	 * written back by recPageColorDic, and a caller that changes an entry changes the shared copy.
	 */
	public static HashMap<Integer, Integer> pageColorDic;
	
	// 画面ロード時に一度だけ読み込みしたいデータたち
	public static ArrayList<Integer> iconAry;
	
	/**
	 * Every instance method passes this Context to DBHelper when it opens the database; the static
	 * methods take a Context argument instead.
	 */
	public Model(Context context){
		this.context = context;
	}

	/*
	 * ▼コンストラクタ的な場所
	 * 
	 */
	
	public static HashMap<Integer, Integer> getPageColorDic(Context context){
		// The map is built only on the first call. Later calls return the same map even with a
		// different Context, so a reload needs pageColorDic set to null first.
		if(pageColorDic == null){
			pageColorDic = new HashMap<Integer, Integer>();
			
			DBHelper dbHelper = new DBHelper(context);
		 	SQLiteDatabase db = dbHelper.getWritableDatabase();

			String sql = "select * from dic where key like '%pageColor%' order by key;";
			Cursor c = null;
			
			try {
				c = db.rawQuery(sql, null);
				for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
					String key = c.getString(1);
					// The page number is whatever follows the "pageColor" prefix: key "pageColor3"
					// leaves "3", and the third column's number is stored under entry 3.
					int keyNumber = Integer.valueOf(key.substring(("pageColor").length()));
					pageColorDic.put(keyNumber, c.getInt(2));
				}
			} finally {
				if(c != null){
					c.close();
				}
			}

			if(db != null){
				try {
					db.close();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}

			// Pages 1 to 8 with no stored color fall back to defColors by position. If page 4 has
			// no row, it gets defColors[3], which is 5. Stored rows always win because only null
			// entries are filled.
			int[] defColors = new int[]{1,2,3,5,6,8,9,12};
			for(int i = 0; i < 8; i ++){
				if(pageColorDic.get(i + 1) == null){
					pageColorDic.put(i + 1, defColors[i]);
				}
			}
			
			// Keys 0 and -1 both get -1, so lookups for those page numbers return a value instead
			// of null.
			pageColorDic.put(0, -1); // ← 一応
			pageColorDic.put(-1, -1); // ← 一応
			
		}
		return pageColorDic;
	}
	
	/**
	 * Writes pages 1 to 8 of the cached map back to dic under the keys "pageColor1" to
	 * "pageColor8" in one transaction, so an exception rolls back all eight rows. pageColorDic is
	 * read directly, so it must already be filled, for example by getPageColorDic.
	 */
	public static void recPageColorDic(Context context){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
	 	
	 	db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	// One statement serves every pass, the new binds replacing the previous ones, and is
        	// closed in finally.
        	stmt = db.compileStatement("REPLACE into dic values (?,?,?);");
        	for(int i = 0; i < 8 ; i++){
        		// The first parameter is never bound, so SQLite puts NULL in the first column. The
        		// key goes in the second column and the color, as text, in the third: page 2 with
        		// color 3 gives ("pageColor2", "3"), which getPageColorDic reads back with getInt.
        		stmt.bindString(2, "pageColor" + (i+1));
        		stmt.bindString(3, ""+pageColorDic.get(i+1));
        		stmt.execute();
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}	 	
	}
	
	/**
	 * Built once and cached. Each entry is a drawable resource ID, and its index is its place in
	 * insertion order, 0 to 88. Inserting or removing a line shifts every entry after it. asterisk
	 * appears twice, at index 0 and at index 72.
	 */
	public static ArrayList<Integer> getIconAry(){
		if(iconAry == null){
			iconAry = new ArrayList<Integer>();
			iconAry.add(R.drawable.asterisk);
			iconAry.add(R.drawable.weight);
			iconAry.add(R.drawable.size);
			iconAry.add(R.drawable.clock);
			iconAry.add(R.drawable.stopwatch);
			iconAry.add(R.drawable.meter_01);
			iconAry.add(R.drawable.meter_02);
			iconAry.add(R.drawable.sand_clock);
			iconAry.add(R.drawable.thermometer);
			iconAry.add(R.drawable.blood_preasure);
			iconAry.add(R.drawable.hart);
			iconAry.add(R.drawable.hospital);
			iconAry.add(R.drawable.first_aid);
			iconAry.add(R.drawable.pill);
			iconAry.add(R.drawable.injection);
			iconAry.add(R.drawable.water);
			iconAry.add(R.drawable.cup);
			iconAry.add(R.drawable.beer);
			iconAry.add(R.drawable.beer_no);
			iconAry.add(R.drawable.owan);
			iconAry.add(R.drawable.nabe);
			iconAry.add(R.drawable.yakan);
			iconAry.add(R.drawable.knife_folk);
			iconAry.add(R.drawable.knife_folk_cross);
			iconAry.add(R.drawable.joro);
			iconAry.add(R.drawable.leaf);
			iconAry.add(R.drawable.plant);
			iconAry.add(R.drawable.shirt_tie);
			iconAry.add(R.drawable.shirt_tie_fomal);
	        iconAry.add(R.drawable.shirt_open);
	        iconAry.add(R.drawable.shirt_t);
	        iconAry.add(R.drawable.shirt_tank);
	        iconAry.add(R.drawable.sun);
	        iconAry.add(R.drawable.sun_morning);
	        iconAry.add(R.drawable.moon);
	        iconAry.add(R.drawable.cigger);
	        iconAry.add(R.drawable.no_smoking);
	        iconAry.add(R.drawable.unchi);
	        iconAry.add(R.drawable.shower);
	        iconAry.add(R.drawable.noren);
	        iconAry.add(R.drawable.brush);
	        iconAry.add(R.drawable.cleaner);
			iconAry.add(R.drawable.laundry);
			iconAry.add(R.drawable.shoes);
	        iconAry.add(R.drawable.foot);
	        iconAry.add(R.drawable.foot_pet);
			iconAry.add(R.drawable.dumbbell);
	        iconAry.add(R.drawable.bicycle);
	        iconAry.add(R.drawable.swim);
	        iconAry.add(R.drawable.ball_baseball);
	        iconAry.add(R.drawable.ball_basket);
	        iconAry.add(R.drawable.ball_bowling);
	        iconAry.add(R.drawable.ball_golf);
	        iconAry.add(R.drawable.ball_soccer);
	        iconAry.add(R.drawable.ball_tennis);
	        iconAry.add(R.drawable.ball_volleyball);
	        iconAry.add(R.drawable.note);
			iconAry.add(R.drawable.pencil);
			iconAry.add(R.drawable.clip);
			iconAry.add(R.drawable.tv);
			iconAry.add(R.drawable.game);
	        iconAry.add(R.drawable.light);
	        iconAry.add(R.drawable.piano);
	        iconAry.add(R.drawable.microphne);
			iconAry.add(R.drawable.mail);
	        iconAry.add(R.drawable.fire);
	        iconAry.add(R.drawable.rocket);
	        iconAry.add(R.drawable.dash);
	        iconAry.add(R.drawable.tonbo);
	        iconAry.add(R.drawable.aosuji);
	        iconAry.add(R.drawable.moyamoya);
	        iconAry.add(R.drawable.bullet_mark);
			iconAry.add(R.drawable.asterisk);
	        iconAry.add(R.drawable.zig_single);
	        iconAry.add(R.drawable.zig_double);
	        iconAry.add(R.drawable.kamekichi);
	        iconAry.add(R.drawable.lock);
	        iconAry.add(R.drawable.unlock);
	        iconAry.add(R.drawable.bomb);
	        iconAry.add(R.drawable.thunder);
	        iconAry.add(R.drawable.meter_dual);
	        iconAry.add(R.drawable.dollers);
	        iconAry.add(R.drawable.hart_arrow);
	        iconAry.add(R.drawable.scissors);
	        iconAry.add(R.drawable.shopping);
	        iconAry.add(R.drawable.nail);
	        iconAry.add(R.drawable.tropical_drink);
	        iconAry.add(R.drawable.diamond);
	        iconAry.add(R.drawable.battery);
		}
		return iconAry;
		
	}

	/**
	 * Built once and cached like getIconAry. Keys -1 and 0 receive the same c_00 set, keys 1 to 12
	 * each get their own set, and any other key returns null.
	 */
	public static HashMap<Integer, HashMap<String, Integer>> getColorDic(){
		if(colorDic == null){
			colorDic = new HashMap<Integer, HashMap<String, Integer>>();

			colorDic.put(-1, makeHM(R.color.c_00, R.color.c_00dark, R.color.c_00bright));
			colorDic.put(0, makeHM(R.color.c_00, R.color.c_00dark, R.color.c_00bright));
			colorDic.put(1, makeHM(R.color.c_01, R.color.c_01dark, R.color.c_01bright));
			colorDic.put(2, makeHM(R.color.c_02, R.color.c_02dark, R.color.c_02bright));
			colorDic.put(3, makeHM(R.color.c_03, R.color.c_03dark, R.color.c_03bright));
			colorDic.put(4, makeHM(R.color.c_04, R.color.c_04dark, R.color.c_04bright));
			colorDic.put(5, makeHM(R.color.c_05, R.color.c_05dark, R.color.c_05bright));
			colorDic.put(6, makeHM(R.color.c_06, R.color.c_06dark, R.color.c_06bright));
			colorDic.put(7, makeHM(R.color.c_07, R.color.c_07dark, R.color.c_07bright));
			colorDic.put(8, makeHM(R.color.c_08, R.color.c_08dark, R.color.c_08bright));
			colorDic.put(9, makeHM(R.color.c_09, R.color.c_09dark, R.color.c_09bright));
			colorDic.put(10, makeHM(R.color.c_10, R.color.c_10dark, R.color.c_10bright));
			colorDic.put(11, makeHM(R.color.c_11, R.color.c_11dark, R.color.c_11bright));
			colorDic.put(12, makeHM(R.color.c_12, R.color.c_12dark, R.color.c_12bright));
		}
		return colorDic;
	}
	
	/**
	 * Builds the three-entry map for one color, keyed "base", "dark" and "bright". Each call
	 * returns a new map, so no two colors share one.
	 */
	public static HashMap<String, Integer> makeHM(int base, int dark, int bright){
		HashMap<String, Integer> childHM = new HashMap<String, Integer>();
		childHM.put("base", base);
		childHM.put("dark", dark);
		childHM.put("bright", bright);
		return childHM;
	}
	
	// (仮)DB関係の処理
	public void resetDB(){
		// Drops the tables through DBHelper.deleteAllTable on this database, then refills the
		// sample data with WriteSamples, which opens its own connections through addCompo. This
		// database is closed only after both steps.
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbHelper.deleteAllTable(db); // table削除
		WriteSamples();
		db.close();
	}
	
	// サンプル入力
	public void WriteSamples(){
		// Each sample goes through addCompo in list order, so its compo and page_info rows are
		// written in the order getSampleCompo builds them.
		for(Compo compo : getSampleCompo()){
			addCompo(compo);
		}
	}
	
	/**
	 * Inserts the compo row and then a page_info row that links the new ID to compo.page, both in
	 * one transaction, and returns the ID from executeInsert. If either insert throws, the catch
	 * logs the title and the transaction is still marked successful. The result is compo.compoID
	 * when the first insert threw, or the new ID with no page_info row when only the second one
	 * did.
	 */
	public long addCompo(Compo compo){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
        long compoID = compo.compoID;	// 返り値として使う。-1なら失敗とする。
  
		db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	try{
        		// compo情報を登録
        		stmt = db.compileStatement("insert into compo values (?,?,?,?,?,?,?);");
        		stmt.bindLong(2, compo.type);
        		stmt.bindString(3, compo.title);
        		stmt.bindString(4, compo.unit);
        		stmt.bindLong(5, compo.bgImage);
        		stmt.bindLong(6, compo.icon);
        		stmt.bindString(7, compo.option);
        		compoID = stmt.executeInsert();
        		// The first statement is closed here before stmt is reassigned; finally closes
        		// only the statement stmt holds last.
        		stmt.close();
        		// pageInfoへ登録
        		stmt = db.compileStatement("insert into page_info values (?,?,?);");
        		stmt.bindLong(2, compo.page);
        		stmt.bindLong(3, compoID);
        		stmt.execute();
        	} catch (Exception e){
        		e.printStackTrace();
        		Log.d("addCompo_error", compo.title);
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
        return compoID;
	}
	
	/**
	 * Returns the compo IDs on one page, taken from the third page_info column in id order, which
	 * getCompoAry keeps as the display order. An empty page gives an empty list, and page -1 gives
	 * the compos that removeSamples moved out.
	 */
	public ArrayList<Long> getPageInfo(int page){
		ArrayList<Long> ary = new ArrayList<Long>();
		
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();

		String sql = "select * from page_info where page = "+ page +" order by id;";
		Cursor c = null;
		
		try {
			c = db.rawQuery(sql, null);
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
				ary.add(c.getLong(2));
			}
		} finally {
			if(c != null){
				c.close();
			}
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return ary;
	}

	
	/**
	 * getPageInfo runs first and closes its database before this method opens another one. Each ID
	 * gets its own query, and an ID with no compo row adds nothing, so the result can be shorter
	 * than the page list. setValues attaches the values for date only after this database is
	 * closed.
	 */
	public ArrayList<Compo> getCompoAry(int page, Date date){
		// page_infoからcompoAryを取得
		ArrayList<Long> pageInfoAry = getPageInfo(page);
		
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ArrayList<Compo> ary = new ArrayList<Compo>();
		Cursor c = null;
		
		try {
			for(long compoID : pageInfoAry){
				String sql = "select * from compo where id = "+ compoID +";";
				c = db.rawQuery(sql, null);
				for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
					// Columns are read by position: 0 id, 1 type, 2 title, 3 unit, 4 bgImage, 5
					// icon, 6 option. The compo table has no page column, so the requested page is
					// passed in.
					ary.add(Compo.getNewCompo(c.getLong(0) , // id 
							c.getInt(1) , // type 
							page, // page 
							c.getString(2) , // title 
							c.getString(3) , // unit 
							c.getInt(4) , // bgImage 
							c.getInt(5) , // icon 
							c.getString(6), 
							null));
				}
				// Closing each cursor inside the loop keeps only one open at a time. finally
				// closes the last cursor only when an exception left it open.
				c.close();
			}
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		setValues(ary, date);
		return ary;
	}
	
	/**
	 * Replaces each compo's valueAry with the value rows that match the exact date string from
	 * Util.getDateStr and the compo's ID, in id order. A compo with no rows gets one placeholder
	 * Value with ID -1 and empty fields, so callers always find at least one entry. recValue
	 * inserts such a placeholder as a new row because its ID is below zero.
	 */
	public void setValues(ArrayList<Compo> compoAry,  Date date){
		//　compoAryにvalueを追加する
		//  もしcompoにvalueがまだない場合、空のvalueを突っ込む
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		String dateStr = Util.getDateStr(date);
		
		for(Compo compo : compoAry){
			compo.valueAry = new ArrayList<Value>();
			String sql = "select * from value where date = '"+ dateStr +"' and parentID = "+ compo.compoID +" order by id;";
			try {
				c = db.rawQuery(sql, null);
				for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
					// value columns are 0 id, 1 parentID, 2 date, 3 value, 4 subValue, 5 tagColor,
					// 6 memo, 7 textValue. The query already fixes parentID and date, so those two
					// come from compo and dateStr.
					compo.valueAry.add(new Value(c.getLong(0), // id 
							compo.compoID ,
							dateStr , // date
							c.getString(3) , // value 
							c.getString(4) , // subValue 
							c.getInt(5) , // colorTag 
							c.getString(6) , // memo
							c.getString(7)
								));
				}
			} finally {
				if(c != null){
					c.close();
				}
			}
			
			// 何もなければ空のvalueを登録
			if(compo.valueAry.size() == 0){
				compo.valueAry.add(new Value(-1L, compo.compoID, dateStr, "", "", 0, "", ""));
			}
		}
		
		// DB終了
		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds one list row per day of date's month for a single compo. One query reads all of that
	 * compo's values whose date starts with the year-month string. Then, for each day from 1 to
	 * Util.getDays(date), a copy of compo is made for each value matching that day's string, or
	 * one copy with an empty placeholder when none match. A day with two stored values yields two
	 * rows, so the list is never shorter than the month.
	 */
	public ArrayList<Compo> getCompoAryForList(Compo compo, Date date){
		// valueを入れるためにcompoを変換
		ArrayList<Value> valAry = new ArrayList<Value>();
		
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();

		String sql = "select * from value where parentID = "+ compo.compoID +" and date like '"+ Util.getYearMonthStr(date) +"%' order by id;";
		Cursor c = null;
		
		try {
			c = db.rawQuery(sql, null);
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
				valAry.add(new Value(c.getLong(0), // id 
						c.getLong(1) , // parentID
						c.getString(2) , // date
						c.getString(3) , // value 
						c.getString(4) , // subValue 
						c.getInt(5) , // colorTag 
						c.getString(6) , // memo
						c.getString(7)
							));
			}
		} finally {
			if(c != null){
				c.close();
			}
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		// 該当月の日数に合わせてcompoを用意する
		ArrayList<Compo> compoAry = new ArrayList<Compo>();
		for(int i = 0; i < Util.getDays(date); i++){
			// A day string is the year-month prefix plus a two-digit day, so day 5 is the prefix
			// plus "05". A stored value is found only when its date has exactly this form.
			String dateStr = String.format("%s%02d", Util.getYearMonthStr(date), (i+1));
			boolean exist = false;
			
			// もしすでにvalueが入っているなら取り出す。
			Compo newCompo;
			// Every value is checked against every day, and the copies made for one day keep the
			// id order of valAry.
			for(Value val : valAry){
				if(val.date.equals(dateStr)){
					newCompo = Compo.getNewCompo(compo);
					newCompo.valueAry = new ArrayList<Value>();
					newCompo.valueAry.add(val);
					compoAry.add(newCompo);
					exist = true;
				}
			}

			// はいってないなら空のvalueを入れる
			if(!exist){
				newCompo = Compo.getNewCompo(compo);
				newCompo.valueAry = new ArrayList<Value>();
				newCompo.valueAry.add(new Value(-1L, compo.compoID, dateStr, "", "", 0, "", ""));
				compoAry.add(newCompo);
			}
			
		}
		
		return compoAry;
	}
	
	/**
	 * These are the samples that WriteSamples writes. Each has ID -1L, which addCompo's insert
	 * does not use because it leaves the first column unbound. The samples go to pages 1 and 2,
	 * and their option strings are passed through unchanged.
	 */
	public ArrayList<Compo> getSampleCompo(){
		ArrayList<Compo> sampleList = new ArrayList<Compo>();

		// The second argument is the type. TYPE_REMINDER is the one that getReminderAry treats as
		// a Reminder.
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_WELCOME, 1, "Welcome to kiRox", "1", 12, 0, "", null));
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_NUMBER, 1, "かめ吉のしっぽ", "<prefix#1>mm<suffix#1>", 1, 75, "", null));
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_MEMO, 1, "今日の一句", "", 1,	57, "", null));
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_BAR, 1, "ママのご機嫌", "", 1,	69, "", null));
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_TIMEZONE, 1, "睡眠時間", "", 1,	34, "", null));

		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_REMINDER, 1, "サプリ飲む", "", 1,	13, "<prefix#1>1111111<suffix#1>", null));

		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_WELCOME, 2, "", "2", 12,	0, "", null));

		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_REMINDER_MNG, 2, "チェックLIST", "", 1, 65, "", null));
		
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_REMINDER, 2, "Run 5000", "", 2, 67, "<prefix#1>0111110<suffix#1>", null));
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_REMINDER, 2, "Run 10000", "", 2, 67, "<prefix#1>1000001<suffix#1>", null));
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_REMINDER, 2, "プロテイン飲む", "", 2, 15, "<prefix#1>1111111<suffix#1>", null));
		
		sampleList.add(Compo.getNewCompo(-1L, Compo.TYPE_WELCOME, 2, "", "3", 12,	0, "", null));
		
		return sampleList;
	}
	
	/**
	 * Moves every page_info row whose compoID is at most lastID to page -1. There getCountAry
	 * counts it in its ninth slot and deleteData removes it, while the compo and value rows stay.
	 * A lastID below every ID moves nothing. A thrown update is logged and the transaction still
	 * commits.
	 */
	public void removeSamples(long lastID){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		db.beginTransaction();

		SQLiteStatement stmt = null;

		try {
			try {
				stmt = db.compileStatement("update page_info set page = -1 where compoID <= ?;");
				stmt.bindLong(1, lastID);
				stmt.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			db.endTransaction();
		}
		if (db != null) {
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves one value and returns its row ID. An ID below zero, as on a setValues placeholder,
	 * marks a new row: it is inserted and the new ID is returned. The caller must store that ID in
	 * valueID so the next save updates the row instead of inserting again. Otherwise the row with
	 * that ID is updated and the given ID comes back unchanged.
	 */
	public long recValue(Value val){
		long id = val.valueID;	// 返り値用にvalIDを用意
	 	DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
	 	
		db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	if(val.valueID < 0L){
        		// 未登録なら新しく登録
        		stmt = db.compileStatement("insert into value values (?,?,?,?,?,?,?,?);");
        		stmt.bindLong(2, val.parentID);
        		stmt.bindString(3, val.date);
        		stmt.bindString(4, val.mainValue);
        		stmt.bindString(5, val.subValue);
        		stmt.bindLong(6, val.tagColor);
        		stmt.bindString(7, val.memo);
        		stmt.bindString(8, val.textValue);
        		id = stmt.executeInsert();
        	} else {
        		// 登録済みならアップデート
        		stmt = db.compileStatement("update value set value = ?, subValue = ?, tagColor = ?, memo = ?, textValue = ? where id = ?;");
        		stmt.bindString(1, val.mainValue);
        		stmt.bindString(2, val.subValue);
        		stmt.bindLong(3, val.tagColor);
        		stmt.bindString(4, val.memo);
        		stmt.bindString(5, val.textValue);
        		stmt.bindLong(6, val.valueID);
        		stmt.execute();
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}	    
        return id;
	}

	/**
	 * Deletes only the value row with val.valueID; parentID and date play no part. An error is
	 * logged with the ID and the transaction still commits.
	 */
	public void deleteValue(Value val){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
  
		db.beginTransaction();
        SQLiteStatement stmt = null;
        
        try{
        	try{
        		stmt = db.compileStatement("delete from value where id = ?;");
        		stmt.bindLong(1, val.valueID);
        		stmt.execute();
        	} catch (Exception e){
        		e.printStackTrace();
        		Log.d("deleteValue_error", "valueID:"+ val.valueID);
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}					
	}	

	/**
	 * Rewrites one page's membership in a single transaction. Every page_info row for the page is
	 * deleted, then one row is inserted per compo in compoAry order. getPageInfo reads rows by id,
	 * so this order is the one read back when new ids ascend. An empty compoAry empties the page.
	 * A failure partway through is logged, and whatever ran before it still commits.
	 */
	public void recPageInfo(int page, ArrayList<Compo> compoAry){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
  
		db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	try{
        		stmt = db.compileStatement("delete from page_info where page = ?;");
        		stmt.bindLong(1, page);
        		stmt.execute();
        		stmt.close();

        		stmt = db.compileStatement("insert into page_info values (?,?,?);");
        		// One compiled statement serves every pass: each bind replaces the previous
        		// values, and the first parameter stays NULL.
        		for(Compo compo : compoAry){
        			stmt.bindLong(2, page);
        			stmt.bindLong(3, compo.compoID);
        			stmt.execute();
        		}
        	} catch (Exception e){
        		e.printStackTrace();
        		Log.d("recPageInfo_error", "page:"+ page);
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}					
	}
	
	/**
	 * Sets the page of every page_info row for compo.compoID to compo.page, so a move to -1 puts
	 * the compo among those whose links deleteData purges. The row keeps its id, so its place
	 * within the new page follows that id and not the target page's current order.
	 */
	public void moveCompo(Compo compo){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
  
		db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	try{
        		stmt = db.compileStatement("update page_info set page = ? where compoID = ?;");
        		stmt.bindLong(1, compo.page);
        		stmt.bindLong(2, compo.compoID);
        		stmt.execute();
        	} catch (Exception e){
        		e.printStackTrace();
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}					
	}

	/**
	 * Overwrites title, unit, bgImage, icon and option of the compo row with compo's fields, while
	 * the type and the page link stay as they are. The ID is written into the SQL text and the
	 * other fields are bound.
	 */
	public void updateCompo(Compo compo){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
  
		db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	try{
        		stmt = db.compileStatement("update compo set title = ?, unit = ?, bgImage = ?, icon = ?, option = ? where id = "+ compo.compoID +";");
        		stmt.bindString(1, compo.title);
        		stmt.bindString(2, compo.unit);
        		stmt.bindLong(3, compo.bgImage);
        		stmt.bindLong(4, compo.icon);
        		stmt.bindString(5, compo.option);
        		stmt.execute();
        	} catch (Exception e){
        		e.printStackTrace();
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}					
	}
	
	/**
	 * Changes only unit and option of one compo row; title, icon and the rest are left untouched.
	 * It needs a Context argument instead of a Model instance.
	 */
	public static void resetAlarmData(Context context, long compoID, String unit, String option){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
  
		db.beginTransaction();
        SQLiteStatement stmt = null;
        try{
        	try{
        		stmt = db.compileStatement("update compo set unit = ?, option = ? where id = "+ compoID +";");
        		stmt.bindString(1, unit);
        		stmt.bindString(2, option);
        		stmt.execute();
        	} catch (Exception e){
        		e.printStackTrace();
        	}
            db.setTransactionSuccessful();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            db.endTransaction();
        }
        
        if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}					
	}

	/**
	 * Purges in one transaction. First it deletes every page_info row on page -1, then for each
	 * compo in compoAry it deletes the compo row and all of that compo's value rows. compoAry is
	 * not checked against page -1, so any compo passed in loses its rows, while its page_info rows
	 * on other pages remain.
	 */
	public void deleteData(ArrayList<Compo> compoAry){	
		// compoTable、valueTableから削除
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.beginTransaction();
		try {
			try {
				// 削除ページ(-1)のpage_infoを削除
				SQLiteStatement stmt = db.compileStatement("delete from page_info where page = -1;");
				stmt.execute();
				stmt.close();

				for(Compo compo : compoAry){
					stmt = db.compileStatement("delete from compo where id = ?;");
					stmt.bindLong(1, compo.compoID);
					stmt.execute();
					stmt.close();

					// valueTableから削除
					stmt = db.compileStatement("delete from value where parentID = ?;");
					stmt.bindLong(1, compo.compoID);
					stmt.execute();
					stmt.close();
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (db != null) {
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Returns nine page_info row counts. Indices 0 to 7 hold pages 1 to 8 and index 8 holds page
	 * -1, so the count for page 4 is at index 3. Page 0 and pages above 8 are not counted.
	 */
	public ArrayList<Integer> getCountAry(){
		ArrayList<Integer> ary = new ArrayList<Integer>();

		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;

		try {
			for(int i = 0; i < 9; i ++ ){
				int page;
				if(i == 8){
					page = -1;
				} else {
					page = i + 1;
				}
				
				String sql = "select count(*) from page_info where page = "+ page +";";
				
				c = db.rawQuery(sql, null);			
				if(c.moveToFirst()){
					ary.add(c.getInt(0));
				} else {
					ary.add(0); // カウントが無いとき (予備)
				}
				c.close();
			}
			
			
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}			
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		return ary;
	}
		
	/**
	 * Only reads and writes to the debug log; nothing is changed. page_info rows on page 0 or
	 * above 8 are not logged because the page loop covers only 1 to 8 and -1.
	 */
	public void logALL(){
		// page_infoのallTable → page&compoIDのみ
		// compoのallTable → idとtitleのみ
		// valueのallTable → parentIDとdateとvalue

		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		
		// Covers pages 1 to 8, then -1 on the ninth pass. Each cursor is closed after its pass.
		for(int i = 0; i < 9 ; i++){
			int page = i + 1;
			if(page == 9){
				page = -1;
			}
			
			String sql = "select * from page_info where page = "+ page +" order by id;";
			c = db.rawQuery(sql, null);					
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){					
				Log.d("Model_logAll", "page:"+ c.getInt(1) +" compoID:"+ c.getLong(2));
			}				
			c.close();
		}
		
		String sql = "select * from compo order by id;";
		c = db.rawQuery(sql, null);
		for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
			Log.d("Model_logAll", "compoID:"+ c.getLong(0) +" title:"+ c.getString(2));
		}
		c.close();

		sql = "select * from value order by id;";
		c = db.rawQuery(sql, null);
		for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
			Log.d("Model_logAll", "parentID:"+ c.getLong(1) +" date:"+ c.getString(2) +" value:"+ c.getString(3));
		}
		c.close();
		
		db.close();
	}

	/**
	 * Holds one page_info row as getReminderAry reads it: row id, page and compo ID. As an inner
	 * class, each instance keeps a reference to the Model that created it.
	 */
	public class PageInfo {
		long id = -1L;
		int page = 0;
		long compoID = -1L;

		public PageInfo(long id , int page , long compoID){
			this.id = id;
			this.page = page;
			this.compoID = compoID;
		}
	}

	/**
	 * Collects the reminder compos active on date. page_info rows with page above 0 are read in
	 * page order, so page -1 is skipped. Each linked compo row is loaded and kept only if its type
	 * is TYPE_REMINDER. After the database closes, setValues attaches the values for date, and the
	 * list is filtered by isActiveDay with the same date string. A compo linked from two pages
	 * appears twice.
	 */
	public ArrayList<Compo> getReminderAry(Date date){
		// アラーム用
		ArrayList<PageInfo> pageInfoAry = new ArrayList<PageInfo>();
		ArrayList<Compo> compoAry = new ArrayList<Compo>();

		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();

		String sql = "select * from page_info where page > 0 order by page;";
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
				pageInfoAry.add(new PageInfo(c.getLong(0), c.getInt(1), c.getLong(2)));
			}
			c.close();
			
			for(PageInfo pi : pageInfoAry){
				sql = "select * from compo where id = "+ pi.compoID +";";
				c = db.rawQuery(sql, null);

				for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
					int type  = c.getInt(1);
					// reminderタイプのものだけ抜き取る
					if(type == Compo.TYPE_REMINDER){
						compoAry.add(Compo.getNewCompo(c.getLong(0) , // id 
								c.getInt(1) , // type 
								pi.page, // page
								c.getString(2) , // title 
								c.getString(3) , // unit 
								c.getInt(4) , // bgImage 
								c.getInt(5) , // icon 
								c.getString(6), 
								null));
					}
				}
				c.close();
			}
		} finally {
			if(c != null && !c.isClosed()){
				c.close();
			}
		}
		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		setValues(compoAry, date);

		ArrayList<Compo> compoAry2 = new ArrayList<Compo>();

		for(Compo compo : compoAry){
			// The cast depends on Compo.getNewCompo building a Reminder for TYPE_REMINDER, the
			// only type that the loop above lets through.
			if(((Reminder)compo).isActiveDay(Util.getDateStr(date))){
				compoAry2.add(compo);
			}
		}
		return compoAry2;
	}
	
	/**
	 * Maps each date string to the compo's value for that day, reading all its rows in date order.
	 * When two rows share a date, the one read later replaces the earlier one in the map. A
	 * missing key means the compo has no value for that day.
	 */
	public HashMap<String, Value> getValueHM(long compoID){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		HashMap<String, Value> hm = new HashMap<String, Value>();
		Cursor c = null;
		
		String sql = "select * from value where parentID = "+ compoID +" order by date;";
		try {
			c = db.rawQuery(sql, null);
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
				hm.put(c.getString(2) ,new Value(c.getLong(0), // id 
					compoID ,
					c.getString(2) , // date
					c.getString(3) , // value 
					c.getString(4) , // subValue 
					c.getInt(5) , // colorTag 
					c.getString(6) , // memo
					c.getString(7)));
			}
		} finally {
			if(c != null){
				c.close();
			}
		}
		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		return hm;
	}
	
	/**
	 * Returns every compo of the given type that has a page_info row, with its page taken from the
	 * joined row. The inner join drops compos with no page link and repeats a compo once per link,
	 * page -1 included.
	 */
	public static ArrayList<Compo> getCompoListByType(Context context, int type){
		
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();

		ArrayList<Compo> ary = new ArrayList<Compo>();
		Cursor c = null;
		
		try {
			String sql = "select * from compo inner join page_info on compo.id = page_info.compoID where type = "+ type +";";
			c = db.rawQuery(sql, null);
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
				// In the joined row compo fills columns 0 to 6 and page_info follows, so column 7
				// is its id, 8 its page and 9 its compoID.
				ary.add(Compo.getNewCompo(c.getLong(0) , // id 
						c.getInt(1) , // type 
						c.getInt(8) , // page 
						c.getString(2) , // title 
						c.getString(3) , // unit 
						c.getInt(4) , // bgImage 
						c.getInt(5) , // icon 
						c.getString(6), 
						null));
			}
		} finally {
			if(c != null){
				c.close();
			}
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		return ary;
		
	}
	
	/**
	 * Returns the compo with that ID joined to its page, or null when no row matches, which
	 * includes a compo with no page_info row. If the compo has several links, the loop keeps the
	 * last one read.
	 */
	public static Compo getCompoByID(Context context, long compoID){
		
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		Compo compo = null;
		
		try {
			String sql = "select * from compo inner join page_info on compo.id = page_info.compoID where compo.id = "+ compoID +";";
			c = db.rawQuery(sql, null);
			for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
				compo = Compo.getNewCompo(c.getLong(0) , // id 
						c.getInt(1) , // type 
						c.getInt(8) , // page 
						c.getString(2) , // title 
						c.getString(3) , // unit 
						c.getInt(4) , // bgImage 
						c.getInt(5) , // icon 
						c.getString(6), 
						null);
			}
		} finally {
			if(c != null){
				c.close();
			}
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		
		return compo;
		
	}
	
	
	/**
	 * True when a compo row with compo.compoID exists. page_info is not consulted, so a compo on
	 * page -1 still counts.
	 */
	public static boolean isOnDB(Context context, Compo compo){
		DBHelper dbHelper = new DBHelper(context);
	 	SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		boolean bool;
		try {
			String sql = "select * from compo where id = "+ compo.compoID +";";
			c = db.rawQuery(sql, null);
			bool = c.moveToFirst();
		} finally {
			if(c != null){
				c.close();
			}
		}

		if(db != null){
			try {
				db.close();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
		return bool;
	}
	
	
	/**
	 * Finds values whose memo or textValue contains every space-separated term, written in
	 * hiragana or katakana, newest date first. It returns one compo per matching value, with the
	 * value attached through getNewCompo's last argument. escapeSQ doubles single quotes in the
	 * text before getLikeString builds the conditions. A value whose compo has no page_info row
	 * yields nothing, and one whose compo has two links yields two entries.
	 */
	public ArrayList<Compo> searchWords(String word){
		ArrayList<Compo> compoAry;
		// Empty, blank or null input returns an empty list and never opens the database.
		if(word == null || word.trim().equals("")){
			compoAry = new ArrayList<Compo>();
		} else {
			ArrayList<Value> valueAry = new ArrayList<Value>();
			compoAry = new ArrayList<Compo>();

			DBHelper dbHelper = new DBHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			
			// For the word "ねこ" the condition reads ((memo like '%ねこ%') or (memo like '%ネコ%')) or
			// ((textValue like '%ねこ%') or (textValue like '%ネコ%')).
			String sql = "select * from value where "+ getLikeString(escapeSQ(word), "memo") +" or "+ getLikeString(escapeSQ(word), "textValue") +" order by date desc;";
			try {
				// まずはvalueを取得
				c = db.rawQuery(sql, null);
				for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
					valueAry.add(new Value(c.getLong(0), // id 
							c.getLong(1) , // compoID
							c.getString(2) , // date
							c.getString(3) , // value 
							c.getString(4) , // subValue 
							c.getInt(5) , // colorTag 
							c.getString(6) , // memo
							c.getString(7)
							));
				}
				c.close();
				
				// 次にvalueからcompoを取得、vをセット
				for(Value value : valueAry){
					sql = "select * from compo inner join page_info on compo.id = page_info.compoID where compo.id = "+ value.parentID +";";
					c = db.rawQuery(sql, null);
					for(boolean isEof = c.moveToFirst(); isEof; isEof = c.moveToNext()){
						compoAry.add(Compo.getNewCompo(c.getLong(0) , // id 
								c.getInt(1) , // type 
								c.getInt(8) , // page 
								c.getString(2) , // title 
								c.getString(3) , // unit 
								c.getInt(4) , // bgImage 
								c.getInt(5) , // icon 
								c.getString(6), 
								value));
					}
					c.close();
				}
				
			} finally {
				if(c != null){
					c.close();
				}
			}
			
			if(db != null){
				try {
					db.close();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
			}

		}
		return compoAry;
	}
	
	/**
	 * Builds a group of two alternatives joined by or: the terms as given, and the same terms with
	 * hiragana and katakana swapped by convertText. Within each alternative every term is
	 * required. For "ねこ 犬" and col memo the result is ((memo like '%ねこ%' and memo like '%犬%') or
	 * (memo like '%ネコ%' and memo like '%犬%')).
	 */
	public String getLikeString(String words, String col){
		if(!words.equals("")){
			String rest = words;  // スペース区切りのテキスト
			String converted = rest;
			ArrayList<String> ary = new ArrayList<String>();
			ArrayList<String> ary2 = new ArrayList<String>(); // 相互変換用
			
			// Splits on single spaces and drops the empty pieces, so "a  b " gives the terms "a"
			// and "b". A text made only of spaces gives no terms, leaving the group empty.
			while(rest.contains(" ")){
				int num = rest.indexOf(' ');
				String menu = rest.substring(0, num);
				if(!menu.equals("")){
					ary.add(menu);
				}
				rest = rest.substring(num + 1);
			}
			if(!rest.equals("")){
				ary.add(rest);
			}
			
			// Every term must appear somewhere in the column: "a b" becomes memo like '%a%' and
			// memo like '%b%'. The terms are put in the SQL as they are, so quotes must be doubled
			// before this is called.
			String text = "";
			for(int i = 0 ; i < ary.size(); i++){
				text += col +" like '%"+ ary.get(i) +"%'";
				if(i != ary.size() -1){
					text += " and ";
				}
			}
			
			// ひらがな・カタカナを入れ替えた文字列でも検索する
			converted = convertText(converted);
			// convertText keeps the length and every space, so this split yields as many terms, in
			// the same places, as the first split.
			while(converted.contains(" ")){
				int num = converted.indexOf(' ');
				String menu = converted.substring(0, num);
				if(!menu.equals("")){
					ary2.add(menu);
				}
				converted = converted.substring(num + 1);
			}
			if(!rest.equals("")){
				ary2.add(converted);
			}
			
			String text2 = "";
			for(int i = 0 ; i < ary2.size(); i++){
				text2 += col +" like '%"+ ary2.get(i) +"%'";
				if(i != ary2.size() -1){
					text2 += " and ";
				}
			}
			
			return "(("+ text +") or ("+ text2 +"))";
		
		} else {
			
			return "";
		}			
	}

	/**
	 * Swaps hiragana from ぁ to ん with the katakana at the same offset from ァ, and katakana from ァ
	 * to ン back to hiragana. Every other character is kept, including spaces and kanji. Both
	 * ranges hold the same number of characters, so "ねこ" becomes "ネコ" and "ネコ" becomes "ねこ".
	 */
	public String convertText(String s) {
		StringBuffer sb = new StringBuffer(s);
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			if (c >= 'ぁ' && c <= 'ん') {
				sb.setCharAt(i, (char) (c - 'ぁ' + 'ァ'));
			} else if (c >= 'ァ' && c <= 'ン') {
				sb.setCharAt(i, (char) (c - 'ァ' + 'ぁ'));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Doubles every single quote so the text can sit inside a quoted SQL literal: it's becomes
	 * it''s. The input must not be null, which searchWords checks before it calls this method.
	 */
	public String escapeSQ(String input){
		String s = input;
		
		if(s.contains("'")){
			// replaceAll takes regular expressions: in the pattern \' matches a plain quote, and
			// in the replacement each \' writes one quote, so one quote becomes two.
			s = s.replaceAll("\\'", "\\'\\'");
		}
		return s;
	}
}
