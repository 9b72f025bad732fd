package com.sysazo.free.defence.util;

import android.os.Environment;

import java.io.File;

/**
 * The platform's external storage.
 */
public class StorageUtil {

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
