/*
 * On process start, creates the app folder under external storage if it is missing; the result of
 * mkdirs is ignored.
 */
package zl.open.app.file.explorer.version.zl;

import android.app.Application;

import com.sysazo.free.defence.util.StorageUtil;

import java.io.File;

public class MyApplication  extends Application{

	public static final File  APP_ICON_ROOT=new File(StorageUtil.getExternalStorageDirectory(),"EasyFileExploer");
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(!APP_ICON_ROOT.exists()){
			APP_ICON_ROOT.mkdirs();
		}
	}
}
