// Stand-in for the content provider of Calorie Note (dev.alvilix.calorienote), a separate app by the
// same maker that is not built here. It keeps the rows inserted into its "myNote" table, with the
// columns _id, date, icon, name, cal and bld in that order, in an in-memory SQLite database and
// answers queries on them with the given projection, selection and arguments. It is not in the
// app's manifest: tests register it under the authority dev.alvilix.calorienote.db_provider.
package dev.alvilix.calorienote;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalorieNoteProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table myNote (_id integer primary key autoincrement, date text, icon integer, name text, cal integer, bld integer);");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getLastPathSegment(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(uri.getLastPathSegment(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
