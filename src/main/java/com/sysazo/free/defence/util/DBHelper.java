/*
 * Opens the SQLite database virus.db through a single shared helper. The first time, it copies a
 * prebuilt file of the same name from assets into the app's database directory before
 * SQLiteOpenHelper opens it. The constructor runs makeSureDbExist and then getWritableDatabase,
 * keeping the result in the static mDB that getDB and queryAllVirus use. The virus table holds an
 * auto-increment id, a name text, an integer flag and a realname text, and queryAllVirus turns
 * every row into a VirusVO.
 */
package com.sysazo.free.defence.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sysazo.free.defence.vo.VirusVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper{

	private static  DBHelper mHelper;
	
	private static SQLiteDatabase mDB;
	
	Context mContext;
	
	/**
	 * Creates the helper with the first context passed; later calls ignore their context and
	 * return that same helper.
	 */
	public static DBHelper getInstance(Context context){
		if(mHelper == null){
			mHelper = new DBHelper(context);
		}
		return mHelper;
	}
	
	private static final String TABLE_VIRUS="virus";
	
	public static final String COLUMN_ID="id";
	
	public static final String COLUMN_NAME="name";
	
	public static final String COLUMN_FLAG="flag";
	
	public static final String COLUMN_REALNAME="realname";
	
	/**
	 * Run from onCreate. "if not exists" lets it run without error on a database that already has
	 * the table, such as one copied from assets.
	 */
	public static final String CREATE_TABLE="create table if not exists   "+TABLE_VIRUS+"  ( id  integer"
			+"  primary  key"
			+"  autoincrement,"
			+ COLUMN_NAME
			+"  text"
			+","
			+ COLUMN_FLAG
			+" integer" 
			+","
			+ COLUMN_REALNAME
			+" text"
			+")";
	
    static String DB_Name="virus.db";
	
    static int DB_Vesion = 1;
	
	private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		mContext=context;
		// The copy must come before getWritableDatabase. Otherwise SQLiteOpenHelper would create
		// an empty file first, and the asset would never be copied, because the copy only runs
		// when no file exists.
		makeSureDbExist();
		mDB=getWritableDatabase();
	}

	public SQLiteDatabase getDB(){
		return mDB;
	}
	
	private DBHelper(Context context) {
		this(context, DB_Name, null, DB_Vesion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all rows, including those copied from assets, and recreates
		// an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIRUS);
		onCreate(db);
	}
	
	/**
	 * 开启时保证数据库是存在的，如果不存在从assets目录下copy到系统文件目录下
	 */
	private void makeSureDbExist() {
		File dbFile = mContext.getDatabasePath(DB_Name);
		// Makes sure the databases directory exists before FileOutputStream writes into it on a
		// fresh install.
		dbFile.getParentFile().mkdirs(); // 创建数据库所在目录
		boolean dbFileExist = dbFile.exists();
		try {
			// An existing file is never overwritten, so the asset is copied at most once unless
			// the file is removed. A failed copy is only logged.
			if (!dbFileExist) {
				// 如果数据库不存在时，生成默认数据库
				InputStream dbInput = mContext.getAssets().open(DB_Name);
				FileOutputStream dbOutput = new FileOutputStream(dbFile);
				try {
					byte[] buffer = new byte[4096];
					int size = 0;
					while ((size = dbInput.read(buffer)) != -1) {
						dbOutput.write(buffer, 0, size);
					}
					dbOutput.flush();
				} finally {
					dbOutput.close();
					dbInput.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty list when the table has no rows, and the rows read so far when reading fails.
	 */
	public List<VirusVO> queryAllVirus(){
		List<VirusVO> datas=new ArrayList<VirusVO>();
		Cursor cursor=mDB.query(TABLE_VIRUS, null,null,null, null, null, null);
		try {
			if(cursor!=null&&cursor.getCount()>0){
				while (cursor.moveToNext()) {
					VirusVO vo=new VirusVO();
					vo.id=cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID));
					vo.flag=cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_FLAG));
					vo.name=cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME));
					vo.realName=cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REALNAME));
					datas.add(vo);
				}
				return datas;
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return datas;
	}
}
