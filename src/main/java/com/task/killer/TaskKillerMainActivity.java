/*
 * Main task-killer screen: lists running tasks from TaskManager, filtered by the configured
 * security level, with a check box per row and a check-all box, and kills the checked tasks from
 * the kill button. When the stored version code differs from the installed one, it first runs
 * TaskManager.ignoreSystemApp in the background behind a progress dialog and then loads the list;
 * otherwise it loads at once. A long press opens a menu to kill, switch to, ignore or view details
 * of one task. A handler message, posted one second after resume or after a kill, replaces the
 * title with the available memory.
 */
package com.task.killer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.task.killer.database.DataManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.TaskManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Log;
import com.task.killer.utils.StringUtils;

import java.util.List;

public class TaskKillerMainActivity extends Activity implements View.OnClickListener, View.OnCreateContextMenuListener {
	private ListView mTaskListView;
	private CheckBox mCheckAll;
	/**
	 * Check-all handler: applies the box's new state to every row, which also updates
	 * DataManager's uncheck list through the adapter.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mCheckAll.isChecked()) {
				taskListAdapter.checkAll();
			} else {
				taskListAdapter.uncheckAll();
			}
		}
	};
	
	private TaskListAdapter taskListAdapter;
	/**
	 * Created with the activity, so the delayed memory reading is delivered on the UI thread where
	 * setTitle may touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_READ_AVAILABLE_MEMORY:
				readAvailableMemory();
				break;
			}
		}
	};
	/**
	 * Both constants are 10 but live in separate spaces: one is a Handler message code, the other
	 * an activity request code.
	 */
	private static final int MSG_READ_AVAILABLE_MEMORY = 10;
	private static final int REQUEST_CODE_SETTING = 10;
	private ConfigureManager mConfigureManager;
	
	
	/**
	 * A tap flips and persists the row's check, then resyncs the check-all box so it stays checked
	 * only while every row is.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TaskListAdapter adapter = (TaskListAdapter) parent.getAdapter();
			adapter.toggleCheckAt(position);
			initCheckBox();
		}

	};
	private final String TAG = TaskKillerMainActivity.class.getSimpleName();
	private static final int MENU_INDEX_SETTING = 0;
	private static final int MENU_INDEX_RATING_US = 1;
	private static final int MENU_INDEX_EXIT = 2;
	
	/**
	 * Item IDs of the per-task context menu, matched again in onContextItemSelected.
	 */
	private static final int  CONTEXT_MENU_INDEX_KILL  = 0;
	private static final int CONTEXT_MENU_INDEX_SWITCH_TO = 1;
	private static final int CONTEXT_MENU_INDEX_IGNORE = 2;
	private static final int CONTEXT_MENU_DETAIL= 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taskkiller_main);
        
        initContentView();
        mConfigureManager = new ConfigureManager(this);
		int currentVersionCode = getVersionCode();
		// The new version code is stored right after the background pass starts, so later launches
		// of the same version load directly.
		if (mConfigureManager.getVersionCode() != currentVersionCode) {
			IgnoreSystemTask ignoreSystemTask = new IgnoreSystemTask();
			// Loading the list is left to the task's onPostExecute, so the list is built after the
			// system apps have been ignored.
			ignoreSystemTask.execute();
			
			mConfigureManager.setVersionCode(currentVersionCode);
		} else {
			loadTaskList();
		}
		// A banner ad view is created in code and appended to the layout's linearLayout container.
		LinearLayout linearLayout  = (LinearLayout) findViewById(R.id.linearLayout);
		// Create the adView
		AdView adView = new AdView(this, AdSize.BANNER,"YOUR_AD_UNIT_ID");
		// Add the adView to it
		linearLayout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());
    }
	
	/**
	 * Returns -1 when this package's info cannot be found.
	 */
	private int getVersionCode() {
		int result = -1;

		PackageManager packageManager = getPackageManager();
		try {
			String packageName = getPackageName();
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			result = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wires the list's tap and long-press handlers and the check-all box, then titles the screen
	 * with the app's label.
	 */
	private void initContentView() {
		mTaskListView = (ListView) findViewById(R.id.task_list);
		
		mTaskListView.setOnItemClickListener(mOnItemClickListener);
		mTaskListView.setOnCreateContextMenuListener(this);
		
		mCheckAll = (CheckBox) findViewById(R.id.check_all);
		mCheckAll.setOnClickListener(mOnClickListener);
		
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 
					0);
			CharSequence appName = packageInfo.applicationInfo.loadLabel(packageManager);
			setTitle(appName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the title into the layout's R.id.title view as well as the window title;
	 * readAvailableMemory later reuses this for the memory text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		super.setTitle(title);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// info.position indexes taskListAdapter, so the list must already be loaded;
		// onContextItemSelected repeats the same lookup for the chosen item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		TaskInfo taskInfo = taskListAdapter.getItem(info.position);
		menu.setHeaderTitle(taskInfo.getTitle());
		menu.add(0, CONTEXT_MENU_INDEX_KILL, 0, R.string.menu_kill);
		menu.add(0, CONTEXT_MENU_INDEX_SWITCH_TO, 0, R.string.menu_switch_to);
		menu.add(0, CONTEXT_MENU_INDEX_IGNORE, 0, R.string.menu_ignore);
		menu.add(0, CONTEXT_MENU_DETAIL, 0, R.string.menu_detail);
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * If the task is this app itself, killATK is used and the row is left in place; any other task
	 * is killed and its row removed.
	 */
	private void killApp(TaskInfo taskInfo) {
		String packageName = getPackageName();
		TaskManager taskManager = TaskManager.getInstance();
		if (packageName.equals(taskInfo.getPackageName())) {
			taskManager.killATK();
		} else {
			taskManager.killApp(taskInfo);
			taskListAdapter.remove(taskInfo);
			taskListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Nothing happens when the package has no launch intent; an exception while starting it shows
	 * a toast.
	 */
	private void switchTo(TaskInfo taskInfo) {
		try {
			PackageManager packageManager = getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(taskInfo.getPackageName());
			if (intent != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.switch_to_error, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The package is stored only if not already ignored, but the row is hidden either way.
	 */
	private void addToIgnoreList(TaskInfo taskInfo) {
		DataManager dataManager = DataManager.getInstance();
		if (!dataManager.isPackageIgnored(taskInfo.getPackageName())) {
			dataManager.addIgnorePackage(taskInfo.getPackageName());
		}
		taskListAdapter.remove(taskInfo);
		taskListAdapter.notifyDataSetChanged();
	}

	private void showDetail(TaskInfo taskInfo) {
		try {
			Intent intent  = new Intent(android.content.Intent.ACTION_VIEW);
			// Three ways to open the system app-details screen, chosen by TaskManager's version
			// checks: the first passes the package as a package: URI, the second as a pkg extra,
			// the last as a differently keyed extra with a flattened component name.
			if (TaskManager.isGingerbreadOrLater()) {
				intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
				intent.setData(Uri.fromParts("package", taskInfo.getPackageName(), null));
			} else if (TaskManager.isFroyoOrLater()) {
	            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	            intent.putExtra("pkg", taskInfo.getPackageName());
	        } else {
	            intent.setComponent(ComponentName.unflattenFromString("com.android.settings/.InstalledAppDetails"));
	            intent.putExtra("com.android.settings.ApplicationPkgName", taskInfo.getPackageName());
	        }
			// Any exception here, including no matching activity, ends in a toast instead of a
			// crash.
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.show_detail_error,
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        TaskInfo taskInfo = taskListAdapter.getItem(info.position);
        switch(item.getItemId()) {
        case CONTEXT_MENU_INDEX_KILL:
        	killApp(taskInfo);
        	 break;
        case CONTEXT_MENU_INDEX_SWITCH_TO:
        	switchTo(taskInfo);
        	break;
        case CONTEXT_MENU_INDEX_IGNORE:
        	 addToIgnoreList(taskInfo);
        	 break;
        case CONTEXT_MENU_DETAIL:
        	 showDetail(taskInfo);
        	 break;
        }
		// The result of the superclass is returned after handling, not a fixed true.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Each call builds a new adapter from TaskManager's current running tasks, using the security
	 * level read from a fresh ConfigureManager.
	 */
	private void loadTaskList() {
		ConfigureManager configureManager = new ConfigureManager(this);
		int securityLevel = configureManager.getSecurityLevel();
		
		TaskManager taskManager = TaskManager.getInstance();
		List<TaskInfo> taskList = taskManager.getRunningTasks(securityLevel);
		taskListAdapter = new TaskListAdapter(this, taskList);
		mTaskListView.setAdapter(taskListAdapter);
		if (mConfigureManager != null &&mConfigureManager.isTaskKillerAnimationEnable()) {
			// When enabled, each row fades in over 50 ms while sliding down over 150 ms from one
			// row height above its place; a delay of 1.0 staggers the rows by one animation length
			// each.
			AnimationSet set = new AnimationSet(true);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(50);
			set.addAnimation(animation);

			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
					);
			animation.setDuration(150);
			set.addAnimation(animation);

			LayoutAnimationController controller = new LayoutAnimationController(set, 1.0f);
			mTaskListView.setLayoutAnimation(controller);
		}
		
		// Done last so the check-all box reflects the newly loaded rows.
		initCheckBox();
	}
	
	/**
	 * Checked only when no row is unchecked; an empty list therefore shows it checked.
	 */
	private void initCheckBox() {
		if (taskListAdapter.hasUncheckItem()) {
			mCheckAll.setChecked(false);
		} else {
			mCheckAll.setChecked(true);
		}
	}
	
	/**
	 * Formats TaskManager's available memory as a size string and shows it through setTitle,
	 * replacing the app label.
	 */
	private void readAvailableMemory() {
		TaskManager taskManager = TaskManager.getInstance();
		String availableMemoryText = StringUtils
				.formatSize(taskManager.getAvailableMemory());
		setTitle(getString(R.string.available_memory, availableMemoryText));
	}

	/**
	 * Runs ignoreSystemApp off the UI thread while a non-cancelable dialog blocks the screen;
	 * onPostExecute loads the list back on the UI thread and then dismisses the dialog.
	 */
	private class IgnoreSystemTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog mInitiationDialog;

		@Override
		protected Void doInBackground(Void... params) {
			TaskManager taskManager = TaskManager.getInstance();
			taskManager.ignoreSystemApp();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadTaskList();
			// Dismisses only a dialog that exists and is still showing.
			if (mInitiationDialog != null && mInitiationDialog.isShowing()) {
				mInitiationDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			mInitiationDialog = new ProgressDialog(TaskKillerMainActivity.this);
			mInitiationDialog.setTitle(R.string.init_title);
			mInitiationDialog.setMessage(getString(R.string.init_msg));
			mInitiationDialog.setCancelable(false);
			mInitiationDialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		// The memory title appears one second after each resume.
		mHandler.sendEmptyMessageDelayed(MSG_READ_AVAILABLE_MEMORY, 1000);
		
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_kill:
			killTasks();
			break;
		}
	}
	
	/**
	 * Kills every checked task except this app, removing each killed row; a failed kill is only
	 * logged and its row kept. If this app was checked, killATK runs after the loop so the other
	 * tasks are handled first. Otherwise the screen finishes when no rows remain, or refreshes the
	 * memory title a second later.
	 */
	private void killTasks() {
		ActivityManager activityManager = (ActivityManager) 
	    		getSystemService(Context.ACTIVITY_SERVICE);
		TaskListAdapter adapter = (TaskListAdapter)mTaskListView.getAdapter();
		// getCheckList returns a separate list, so removing rows from the adapter inside the loop
		// does not disturb the iteration.
		List<TaskInfo> checkList = adapter.getCheckList();
		int checkSize = checkList.size();
		String packageName = getPackageName();
		boolean killMySelf = false;
		TaskManager taskManager = TaskManager.getInstance();
		for (int i = 0; i< checkSize; i++) {
			TaskInfo taskInfo = checkList.get(i);
			if (packageName.equals(taskInfo.getPackageName())) {
				killMySelf = true;
			} else {
				try {
					taskManager.killApp(taskInfo, activityManager);
					adapter.remove(taskInfo);
				} catch(Exception e) {
					Log.e(TAG, "killProcess error:" + e.toString(), e);
				}
			}
		}
		
		if (killMySelf) {
			taskManager.killATK(activityManager);
		} else {
			if (adapter.getCount() == 0) { //当前程序没有其他程序运行,退出
				finish();
			} else {
				mHandler.sendEmptyMessageDelayed(MSG_READ_AVAILABLE_MEMORY, 1000);
			}
		}
	}
	
	/**
	 * Opens this app's store listing through a market: URI; if no app handles it, the exception is
	 * only printed.
	 */
	public static void openRatingPage(Context context) {
        try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));

                context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
                e.printStackTrace();
        }
	}
	
	/**
	 * Opens the system running-services screen by explicit class name, with a toast if that
	 * activity does not exist.
	 */
	private void showRunningServices() {
		try {
			Intent intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.RunningServices");
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.could_not_found_running_service, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the list after the screen started with REQUEST_CODE_SETTING returns, whatever
		// its result code.
		if (requestCode == REQUEST_CODE_SETTING) {
			loadTaskList();
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
