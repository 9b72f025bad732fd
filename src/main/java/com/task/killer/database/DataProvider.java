package com.task.killer.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores the packages the user unchecked and the packages the task killer ignores, one table each
 * with a packageName column. DataManager reads and writes both through these URIs.
 */
public class DataProvider extends ContentProvider {

	public static final String AUTHORITY = "com.task.killer.database.DataProvider";

	private static final String DATABASE_NAME = "task_killer.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_UNCHECK_LIST = "uncheck_list";
	private static final String TABLE_IGNORE_LIST = "ignore_list";

	public static final class UncheckItem {
		public static final Uri CONTENT_URI_UNCHECK_LIST = Uri.parse("content://" + AUTHORITY + "/"
				+ TABLE_UNCHECK_LIST);
	}

	public static final class IgnoreItem {
		public static final Uri CONTENT_URI_IGNORE_LIST = Uri.parse("content://" + AUTHORITY + "/"
				+ TABLE_IGNORE_LIST);
	}

	private static DatabaseHelper sDatabaseHelper;

	/**
	 * Only prepares the helper: the database is opened on first use, after DataManager.init, which
	 * seeding the ignore list needs.
	 */
	public static void init(Context context) {
		if (sDatabaseHelper == null) {
			sDatabaseHelper = new DatabaseHelper(context);
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_UNCHECK_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT)");
			db.execSQL("CREATE TABLE " + TABLE_IGNORE_LIST + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT)");
			DataManager.getInstance().initRecommendIgnoreList(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNCHECK_LIST);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IGNORE_LIST);
			onCreate(db);
		}
	}

	private static String getTable(Uri uri) {
		String table = uri.getLastPathSegment();
		if (TABLE_UNCHECK_LIST.equals(table) || TABLE_IGNORE_LIST.equals(table)) {
			return table;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return sDatabaseHelper.getReadableDatabase().query(getTable(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = sDatabaseHelper.getWritableDatabase().insert(getTable(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return sDatabaseHelper.getWritableDatabase().delete(getTable(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return sDatabaseHelper.getWritableDatabase().update(getTable(uri), values, selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
