/*
 * Creates and resets the app's SQLite database of four tables: page_info, compo, value and dic.
 * onCreate builds the tables on first open. onUpgrade drops and rebuilds all four. deleteAllTable
 * rebuilds everything except the rows of dic.
 */
package dev.alvilix.kirox;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number runs onUpgrade, which drops every table, so all stored data is lost.
	 */
	static final int DB_VERSION = 1;
	
	public static final String DB_NAME = "my_data.db";
	public static final String DB_TABLE_PAGE_INFO = "page_info";
	public static final String DB_TABLE_COMPO = "compo";
	public static final String DB_TABLE_VALUE = "value";
	public static final String DB_TABLE_DIC = "dic";
	
	public DBHelper(Context context) {
		
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// Each page_info row pairs a page number with a compoID.
		String sql = "create table if not exists "
		+ DB_TABLE_PAGE_INFO
		
		+ "(id integer primary key autoincrement, "
		+ "page int not null, "
		+ "compoID int not null)";
		
		db.execSQL(sql);
		
		sql = "create table if not exists "
		+ DB_TABLE_COMPO
		
		+ "(id integer primary key autoincrement, "
		+ "type int not null, "
		+ "title text not null, "
		+ "unit text not null, "
		+ "bgImage int not null, "
		+ "icon int not null, "
		+ "option text not null)";
		
		db.execSQL(sql);
		
		// date and value are required in this table, while subValue, tagColor, memo and textValue
		// may be null.
		sql = "create table if not exists "
		+ DB_TABLE_VALUE
		
		+ "(id integer primary key autoincrement, "
		+ "parentID int not null, "
		+ "date text not null, "
		+ "value text not null, "
		+ "subValue text, "
		+ "tagColor int, "
		+ "memo text, "
		+ "textValue text)";
		
		db.execSQL(sql);
		
		// The UNIQUE constraint makes an insert with an existing key fail, so any update of a key
		// has to replace its row or update it in place.
		sql = "create table if not exists "	
		+ DB_TABLE_DIC
				
		+ "(id integer primary key autoincrement, "
		+ "key text not null UNIQUE, "
		+ "value text not null)";
				
		db.execSQL(sql);		
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("drop table if exists " + DB_TABLE_PAGE_INFO);
		db.execSQL("drop table if exists " + DB_TABLE_COMPO);
		db.execSQL("drop table if exists " + DB_TABLE_VALUE);
		db.execSQL("drop table if exists " + DB_TABLE_DIC);
		
		onCreate(db);
	}
	
	
	/**
	 * Drops only page_info, compo and value. Because dic is created with "if not exists", its
	 * table and rows survive the reset.
	 */
	public void deleteAllTable(SQLiteDatabase db) {
		
		db.execSQL("drop table if exists " + DB_TABLE_PAGE_INFO);
		db.execSQL("drop table if exists " + DB_TABLE_COMPO);
		db.execSQL("drop table if exists " + DB_TABLE_VALUE);
		
		// These definitions repeat onCreate and must be kept identical to it, so that a cleared
		// database has the same shape as a fresh one.
		String sql = "create table if not exists "
		+ DB_TABLE_PAGE_INFO
		
		+ "(id integer primary key autoincrement, "
		+ "page int not null, "
		+ "compoID int not null)";
		
		db.execSQL(sql);
		
		sql = "create table if not exists "
		+ DB_TABLE_COMPO
		
		+ "(id integer primary key autoincrement, "
		+ "type int not null, "
		+ "title text not null, "
		+ "unit text not null, "
		+ "bgImage int not null, "
		+ "icon int not null, "
		+ "option text not null)";
		
		db.execSQL(sql);
		
		sql = "create table if not exists "
		+ DB_TABLE_VALUE
		
		+ "(id integer primary key autoincrement, "
		+ "parentID int not null, "
		+ "date text not null, "
		+ "value text not null, "
		+ "subValue text, "
		+ "tagColor int, "
		+ "memo text, "
		+ "textValue text)";
		
		db.execSQL(sql);
		
		sql = "create table if not exists "
		+ DB_TABLE_DIC
		
		+ "(id integer primary key autoincrement, "
		+ "key text not null UNIQUE, "
		+ "value text not null)";
		
		db.execSQL(sql);
	}
}
