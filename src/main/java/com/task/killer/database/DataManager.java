/*
 * Keeps two lists of package names, an uncheck list and an ignore list, as rows with a
 * "packageName" column behind the app's content provider, and answers lookups against them. One
 * process-wide instance, created by init and fetched with getInstance, holds the Context whose
 * ContentResolver carries every query, insert and delete. The ignore list can be rebuilt from
 * ConfigureManager.IGNORE_LIST, keeping only packages that PackageManager reports as installed,
 * either through the provider or by raw SQL into a caller-supplied SQLiteDatabase. init must run
 * before getInstance is used.
 */
package com.task.killer.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.TaskManager;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    /**
     * Set by the first init call only; every later caller shares it.
     */
    private static DataManager sInstance;

    private final Context mContext;

    /**
     * Builds the instance only when none exists, so the context from the first call is kept and
     * contexts passed later are dropped.
     */
    public static DataManager init(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager(context);
        }

        return sInstance;
    }

    /**
     * Returns null until init has run.
     */
    public static DataManager getInstance() {
        return sInstance;
    }

    /**
     * Constructor
     * 
     * @param context
     *            Context
     */
    private DataManager(Context context) {
        this.mContext = context;
    }

    /**
     * Reads every row of the uncheck list in the order the provider returns; a null cursor or zero
     * rows gives an empty list.
     */
    public List<String> getUncheckList() {
        List<String> uncheckList = new ArrayList<String>();

        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DataProvider.UncheckItem.CONTENT_URI_UNCHECK_LIST, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uncheckList.add(cursor.getString(cursor
                        .getColumnIndex("packageName")));
            }

            cursor.close();
        }
        return uncheckList;
    }

    /**
     * Deletes every row whose packageName equals the argument, so duplicate rows go together.
     */
    public void deleteUncheckList(String packageName) {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(DataProvider.UncheckItem.CONTENT_URI_UNCHECK_LIST, "packageName=?",
                new String[] { packageName });
    }

    /**
     * Inserts one row without checking whether the name is already present.
     */
    public void addUnCheckList(String packageName) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        resolver.insert(DataProvider.UncheckItem.CONTENT_URI_UNCHECK_LIST, values);
    }

    /**
     * Only whether a first matching row exists matters; a null cursor counts as not unchecked.
     */
    public boolean isPackageUncheck(String packageName) {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DataProvider.UncheckItem.CONTENT_URI_UNCHECK_LIST, null,
                "packageName=?", new String[] { packageName }, null);

        boolean isUncheck = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                isUncheck = true;
            }
            cursor.close();
        }

        return isUncheck;
    }

    /**
     * Same test as isPackageUncheck, against the ignore list.
     */
    public boolean isPackageIgnored(String packageName) {
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DataProvider.IgnoreItem.CONTENT_URI_IGNORE_LIST, null,
                "packageName=?", new String[] { packageName }, null);
        boolean result = false;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = true;
            }

            cursor.close();
        }

        return result;
    }

    public List<String> getIgnoreList() {
        List<String> ignoreList = new ArrayList<String>();

        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(DataProvider.IgnoreItem.CONTENT_URI_IGNORE_LIST, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final String packageName = cursor.getString(cursor
                        .getColumnIndex("packageName"));
                ignoreList.add(packageName);
            }

            cursor.close();
        }

        return ignoreList;
    }

    /**
     * A null selection removes every row of the ignore list.
     */
    public void clearIgnoreList() {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(DataProvider.IgnoreItem.CONTENT_URI_IGNORE_LIST, null, null);
    }

    /**
     * Clears the list, runs TaskManager.ignoreSystemApp, then adds each IGNORE_LIST entry;
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * printed and skipped. The isPackageIgnored check keeps a name from being inserted twice if it
     * re-entered the list after the clear.
     */
    public void buildRecommendIgnoreList() {
        clearIgnoreList();

        TaskManager taskManager = TaskManager.getInstance();
        taskManager.ignoreSystemApp();

        final PackageManager packageManager = mContext.getPackageManager();

        for (int i = 0; i < ConfigureManager.IGNORE_LIST.length; i++) {
            String packageName = ConfigureManager.IGNORE_LIST[i];

            try {
                packageManager.getPackageInfo(packageName, 0);
                if (!isPackageIgnored(packageName)) {
                    addIgnorePackage(packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the same installed-package filter but writes straight to the ignore_list table of
     * the given database, bypassing the provider; it neither clears the table first nor checks for
     * existing rows.
     */
    public void initRecommendIgnoreList(SQLiteDatabase sqliteDB) {
        final PackageManager packageManager = mContext.getPackageManager();

        for (int i = 0; i < ConfigureManager.IGNORE_LIST.length; i++) {
            String packageName = ConfigureManager.IGNORE_LIST[i];

            try {
                packageManager.getPackageInfo(packageName, 0);
                // The bound argument fills the ? placeholder, so each name is passed as a value
                // rather than spliced into the SQL text.
                sqliteDB.execSQL("INSERT INTO ignore_list(packageName) VALUES(?)",
                        new String[] { packageName });
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts without a duplicate check; callers such as buildRecommendIgnoreList test first.
     */
    public void addIgnorePackage(String packageName) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        resolver.insert(DataProvider.IgnoreItem.CONTENT_URI_IGNORE_LIST, values);
    }

    /**
     * Removes all ignore-list rows for this package name.
     */
    public void deleteIgnorePackage(String packageName) {
        ContentResolver resolver = mContext.getContentResolver();
        resolver.delete(DataProvider.IgnoreItem.CONTENT_URI_IGNORE_LIST, "packageName=?",
                new String[] { packageName });
    }
}
