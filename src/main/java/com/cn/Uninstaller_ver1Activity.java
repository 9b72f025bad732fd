/*
 * Lists the installed apps that are not system apps, filters them by label text, sorts them from
 * the options menu, and acts on a chosen app: a tap opens the system uninstall screen, and a long
 * press offers a launch notification, starting the app or a home-screen shortcut. An AsyncTask
 * fills data and backupPinfo in the background and builds a name-sorted adapter, then signals
 * mHandler on the UI thread to attach it. backupPinfo keeps the full list while data holds the
 * rows on screen; filterInput and onActivityResult rebuild the adapter from data. currPackageInfo
 * carries the clicked row into the dialog callback and into onActivityResult.
 */
package com.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.task.killer.manage.ConfigureManager;

import java.util.ArrayList;
import java.util.List;

/*
 * 该类主要用来显示用户安装的程序
 */
public class Uninstaller_ver1Activity extends Activity
{
	public TextView appDate;
	public TextView appSize;
	public ListView listView;
	public EditText search;
	public Button clear;
	public static final String ACTION_SHOW_NOTIFICATION = "es.unistaller.show.notifycation";
	public static final int NOTIFICATION_ID = 19881228;
	public NotificationManager mNotificationManager;
	/**
	 * Holds the menu id of the current sort; filterInput reads it so each rebuilt adapter keeps
	 * the same order.
	 */
	private int sortMode = R.id.sort_by_name;
	public MyAdapter adapter = null;
	/**
	 * The full unfiltered list of user apps; filtering restores data from it before applying a new
	 * search.
	 */
	public List<PackageInfo> backupPinfo = null;
	/**
	 * The list currently shown; the adapter sorts this same list in place, so its order follows
	 * the last sort.
	 */
	public List<PackageInfo> data = null;
	/**
	 * Set on click or long press, then read when the uninstall screen returns or when a dialog
	 * option is picked.
	 */
	public PackageInfo currPackageInfo = null;
	/**
	 * Message codes for mHandler: cancel finishes the activity, and success attaches the adapter.
	 */
	private final static int MSG_LOADING_CANCEL = 20;
	private final static int MSG_LOADING_SUCCESSFULLY = 21;
	private ConfigureManager mConfigureManager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uninstaller_main);
		mConfigureManager = new ConfigureManager(this);
		search = (EditText) findViewById(R.id.search);
		clear = (Button) findViewById(R.id.clearBtn);
		listView = (ListView) findViewById(R.id.listView);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		/*
		 * 创建AdView并添加至View
		 */
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		layout.addView(adView);
		/*
		 * 发起广告请求
		 */
		adView.loadAd(new AdRequest());

		// data and adapter stay null until the background load finishes; filterInput does no
		// filtering while data is null.
		loadDataAsync();

		search.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The whole field is read on each change, so every keystroke re-filters starting
				// from the full list.
				String searchStr = search.getText().toString();
				filterInput(searchStr);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		clear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing the text fires onTextChanged, which filters with an empty string and so
				// shows every app again.
				search.setText("");
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// data is the filtered list, so the position maps to the row the user sees.
				currPackageInfo = data.get(position);
				Uri uri = Uri.parse("package:" + currPackageInfo.packageName);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				// Request code 1 is never checked; onActivityResult instead asks the package
				// manager whether the package still exists.
				startActivityForResult(intent, 1);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				currPackageInfo = data.get(position);
				new AlertDialog.Builder(Uninstaller_ver1Activity.this).setTitle(R.string.select).setItems(R.array.item_sel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The indices follow the order of entries in the item_sel array resource.
						switch (which)
						{
						case 0:
							showNotification(currPackageInfo);
							break;
						case 1:
							startApplicationByPackageName(currPackageInfo.packageName);
							break;
						case 2:
							createShortCut(currPackageInfo);
							break;
						}
					}
				}).show();
				// Consumed, so the item click does not also open the uninstall screen.
				return true;
			}
		});

	}// end onCreate

	private void loadDataAsync()
	{
		AsyncTask<Void, Void, Void> mTask = new AsyncTask<Void, Void, Void>()
		{
			private ProgressDialog mProgressDialog;

			protected void onPreExecute()
			{
				mProgressDialog = new ProgressDialog(Uninstaller_ver1Activity.this);
				// Cancelling the dialog sends MSG_LOADING_CANCEL, which finishes the activity.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setCancelMessage(mHandler.obtainMessage(MSG_LOADING_CANCEL));
				mProgressDialog.show();
				super.onPreExecute();
			};

			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// mHandler attaches the adapter and the optional animation; any exception from
				// dismiss is swallowed.
				mHandler.sendEmptyMessage(MSG_LOADING_SUCCESSFULLY);
				if (mProgressDialog != null)
				{
					try
					{
						mProgressDialog.dismiss();
					}
					catch (Exception e)
					{
					}
				}
			};

			@Override
			protected Void doInBackground(Void... params)
			{
				// Runs off the UI thread and assigns the fields directly; sorting here means the
				// list arrives ordered by name.
				data = getData();
				adapter = new MyAdapter(Uninstaller_ver1Activity.this, data);
				adapter.sortByName();
				return null;
			}

		};
		mTask.execute();
	}

	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_LOADING_SUCCESSFULLY:
				listView.setAdapter(adapter);
				// The entry animation runs only when ConfigureManager enables it: each row fades
				// in over 50 ms while sliding in over 150 ms, and a delay of 1.0 starts each row
				// one full animation duration after the row before it.
				if (mConfigureManager != null && mConfigureManager.isUninstallerAnimationEnable())
				{

					AnimationSet set = new AnimationSet(true);
					Animation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(50);
					set.addAnimation(animation);
					// Moves vertically from one own-height above the row's final position down to
					// that position.
					animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
							0.0f);
					animation.setDuration(150);
					set.addAnimation(animation);
					LayoutAnimationController controller = new LayoutAnimationController(set, 1.0f);
					listView.setLayoutAnimation(controller);
				}
				break;
			case MSG_LOADING_CANCEL:
				finish();
				break;
			default:
				break;
			}
		}

	};

	// 程序快捷方式
	public void createShortCut(PackageInfo pinfo)
	{
		try
		{
			/** ACTION_INSTALL_SHORTCUT 为添加快捷图标的Action */
			final String SHORTCUT_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
			String pkg = pinfo.packageName;
			// get main entry activity name by package name
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pkg);
			// look up the main activity
			List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);
			// A package with no launcher activity gets the shorterror toast and no shortcut.
			if (apps.size() == 0)
			{
				Toast.makeText(this, R.string.shorterror, Toast.LENGTH_SHORT).show();
			}
			else
			{
				ResolveInfo resolveInfo = apps.get(0);
				if (resolveInfo != null)
				{
					Intent shortcutintent = new Intent(SHORTCUT_INSTALL);
					/* 快捷上的名称 */
					shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, pinfo.applicationInfo.loadLabel(getPackageManager()));
					/* 是否重复创建快捷方式 */
					shortcutintent.putExtra("duplicate", false);
					String className = resolveInfo.activityInfo.name;
					/* 快捷方式要启动的包名 */
					ComponentName comp = new ComponentName(pkg, className);
					shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
					/* 快捷方式的图片 */
					Drawable d = pinfo.applicationInfo.loadIcon(getPackageManager());
					// The cast needs a BitmapDrawable; any other drawable type throws
					// ClassCastException, which the catch below logs.
					BitmapDrawable bd = (BitmapDrawable) d;
					Bitmap bitmap = bd.getBitmap();
					shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
					// The launcher creates the shortcut from this broadcast; the toast appears no
					// matter how the launcher responds.
					sendBroadcast(shortcutintent);
					Toast.makeText(this, R.string.toast, Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception e)
		{
			Log.e("创建快捷方式不成功", e.getMessage());
		}

	}

	// 程序启动
	private void startApplicationByPackageName(String appPackageName)
	{

		PackageManager pManager = getPackageManager();
		// Returns null for packages with no launchable activity.
		Intent intent = pManager.getLaunchIntentForPackage(appPackageName);
		// 没有可启动界面的程序无法启动
		if (intent == null)
			return;
		startActivity(intent);
	}

	// 显示通知栏
	private void showNotification(PackageInfo pinfo)
	{
		try
		{
			Intent myIntent = new Intent(Intent.ACTION_MAIN);
			Context context = createPackageContext(pinfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
			ResolveInfo currentClass = null;
			// Queries MAIN activities across all apps and keeps the last match from this package.
			List<ResolveInfo> dataList = getPackageManager().queryIntentActivities(myIntent, 0);
			for (ResolveInfo resolveInfo : dataList)
			{
				if (resolveInfo.activityInfo.packageName.equals(pinfo.packageName))
				{
					currentClass = resolveInfo;
				}
			}
			// Without a MAIN activity in the package, no notification is shown.
			if (currentClass == null)
				return;
			myIntent.setClassName(context, currentClass.activityInfo.name);
			// The package name's hash is the id, so each app gets its own notification, and
			// repeating the action for the same app replaces that app's notification.
			int notifyId = pinfo.packageName.hashCode();
			Notification notification = new Notification(pinfo.applicationInfo.icon, "单击此处启动 " + pinfo.applicationInfo.loadLabel(getPackageManager()).toString(), System.currentTimeMillis());
			/* getActivity()方法可单击通知栏后返回的上一个应用，同startActivity */
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, 0);
			notification.setLatestEventInfo(this, pinfo.applicationInfo.loadLabel(getPackageManager()).toString(), getString(R.string.tolanuch), pendingIntent);
			// Overrides the target app's icon set in the constructor with this app's launcher
			// icon.
			notification.icon = R.drawable.ic_launcher;

			/* 多个notification显示 */
			mNotificationManager.notify(notifyId, notification);
		}
		catch (Exception e)
		{
			Log.e("Exception", e.getMessage());
		}
	}

	/* 自动删除选中项 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Log.i("reultCode", String.valueOf(resultCode));
		try
		{
			// If getApplicationInfo throws, the package is gone and the catch drops it from the
			// lists; if it returns, the uninstall was declined.
			if (currPackageInfo != null)
			{
				/* 运行此代码则无异常，代表此程序未删除成功，也就是点击为否 */
				getPackageManager().getApplicationInfo(currPackageInfo.packageName, 0);
			}
		}
		catch (Exception e)
		{
			/* 程序已经删除了 */
			backupPinfo.remove(currPackageInfo);
			// The row is removed from both lists and the adapter is rebuilt without re-sorting,
			// which keeps data's current order.
			data.remove(currPackageInfo);
			adapter = new MyAdapter(this, data);
			listView.setAdapter(adapter);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/* 查询 */
	public void filterInput(String Str)
	{

		if (backupPinfo != null && data != null)
		{
			// Refills data from the full list when an earlier filter shrank it; equal sizes are
			// taken to mean that data already holds every app.
			if (backupPinfo.size() != data.size())
			{
				data.clear();
				for (PackageInfo pif : backupPinfo)
				{
					data.add(pif);
				}
			}
		}
		List<PackageInfo> temp = new ArrayList<PackageInfo>();
		if (data != null)
		{
			for (int i = 0; i < data.size(); i++)
			{
				PackageInfo pInfo = data.get(i);
				// Case-insensitive substring match on the label; an empty search string matches
				// every app.
				if (pInfo.applicationInfo.loadLabel(getPackageManager()).toString().toLowerCase().contains(Str.toLowerCase()))
				{
					temp.add(pInfo);
				}
			}
			// From here on, data is a new list separate from backupPinfo.
			data = temp;
			adapter = new MyAdapter(this, data);
			// The filtered list keeps the sort order chosen in the menu.
			if (sortMode == R.id.sort_by_size)
				adapter.sortBySize();
			else if (sortMode == R.id.sort_by_date)
				adapter.sortByDate();
			else
				adapter.sortByName();
			listView.setAdapter(adapter);
		}
	}

	/* 获取数据源 */
	public List<PackageInfo> getData()
	{
		List<PackageInfo> data = new ArrayList<PackageInfo>();
		backupPinfo = new ArrayList<PackageInfo>();

		List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);

		for (int i = 0; i < packageInfoList.size(); i++)
		{
			PackageInfo packageInfo = packageInfoList.get(i);
			// Keeps only packages without FLAG_SYSTEM; both lists get the same objects, so remove
			// by reference in onActivityResult finds them.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
			{
				data.add(packageInfo);
				backupPinfo.add(packageInfo);
			}
		}
		return data;
	}

	// 增加排序界面
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.uninstaller_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each case records the mode, sorts data in place and redraws; the super result is
		// returned in every case.
		switch (item.getItemId())
		{
		case R.id.sort_by_name: // 选中排序方式为按照应用名称
			sortMode = R.id.sort_by_name;
			adapter.sortByName();
			adapter.notifyDataSetChanged();
			break;
		case R.id.sort_by_size: // 选中排序方式为按照应用大小
			sortMode = R.id.sort_by_size;
			adapter.sortBySize();
			adapter.notifyDataSetChanged();
			break;
		case R.id.sort_by_date: // 选中排序方式为按照安装日期
			sortMode = R.id.sort_by_date;
			adapter.sortByDate();
			adapter.notifyDataSetChanged();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The check marks mirror sortMode each time the menu is prepared, so they match the last
		// chosen sort.
		switch (sortMode)
		{
		case R.id.sort_by_name: // 选中排序方式为按照应用名称
			menu.findItem(R.id.sort_by_date).setChecked(false);
			menu.findItem(R.id.sort_by_name).setChecked(true);
			menu.findItem(R.id.sort_by_size).setChecked(false);
			break;
		case R.id.sort_by_size: // 选中排序方式为按照应用大小
			menu.findItem(R.id.sort_by_date).setChecked(false);
			menu.findItem(R.id.sort_by_name).setChecked(false);
			menu.findItem(R.id.sort_by_size).setChecked(true);
			break;
		case R.id.sort_by_date: // 选中排序方式为按照安装日期
			menu.findItem(R.id.sort_by_date).setChecked(true);
			menu.findItem(R.id.sort_by_name).setChecked(false);
			menu.findItem(R.id.sort_by_size).setChecked(false);
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/* 显示卸载通知栏 */
	public void showUninstallNotify(NotificationManager nm)
	{
		// Builds a notification that cannot be cleared and reopens this activity; the fixed
		// NOTIFICATION_ID makes repeated calls replace it.
		Notification notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, Uninstaller_ver1Activity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), getString(R.string.notifilaunchApp), pIntent);
		notification.flags = Notification.FLAG_NO_CLEAR;
		nm.notify(NOTIFICATION_ID, notification);
	}

}
