/*
 * Application subclass that, after the parent's setup, hands this context to DataProvider,
 * DataManager and TaskManager init, then sets the log filter to ASSERT.
 */
package com.task.killer;

import com.task.killer.database.DataManager;
import com.task.killer.database.DataProvider;
import com.task.killer.manage.TaskManager;
import com.task.killer.utils.Log;

import zl.open.app.file.explorer.version.zl.MyApplication;

public class ApplicationCore extends MyApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		DataProvider.init(this);
		DataManager.init(this);
		TaskManager.init(this);
		
		Log.setFilterLevel(android.util.Log.ASSERT);
	}

	
}
