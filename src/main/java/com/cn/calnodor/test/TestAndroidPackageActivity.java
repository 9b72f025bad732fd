/*
 * Lists installed apps with their sizes, opens an app's system details page when its row is
 * tapped, and clears caches from a button. For each package, a size request is made through
 * reflection, and its observer posts the stats to mHandler. There, on the main thread, a row is
 * built, added to data, sorted in by the current order, and the list and count are redrawn. The
 * clean button runs an AsyncTask that calls freeStorageAndNotify through reflection. When it ends,
 * the handler adds up and zeroes each row's cache size and shows the total in a toast.
 */
package com.cn.calnodor.test;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.calnodor.adapter.MyAdapter;
import com.cn.calnodor.vo.AppVO;
import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestAndroidPackageActivity extends Activity implements
		View.OnClickListener {

	/**
	 * MSG_LOADING_CANCEL is what the cancelled progress dialog sends; it finishes the activity.
	 * MSG_LOADING_SUCCESSFULLY follows a cleaning run.
	 */
	public static final int MSG_LOADING_CANCEL = 0x4D;
	public static final int MSG_LOADING_SUCCESSFULLY = 0x4E;

	public static final int REFRESH_TEXT = 5;

	/**
	 * Bundle key under which the size observer puts the PackageStats it receives.
	 */
	private static final String ATTR_PACKAGE_STATS = "PackageStats";

	ListView listView;

	TextView total_app;

	Button cleanAll;

	MyAdapter adapter;

	/**
	 * Row last tapped, read again in onActivityResult when the details screen returns.
	 */
	AppVO currAppVO;

	/**
	 * Holds the id of the chosen sort menu item. It starts at 0, which matches neither item, so
	 * new rows are sorted by name and no menu item is checked.
	 */
	private int sortMode;

	// Copy-on-write, because cleanCache walks it on a worker thread while rows are still added.
	List<AppVO> data = new CopyOnWriteArrayList<AppVO>();

	boolean flag = true;

	/**
	 * Made with the main thread's looper, so every change to data from size results and every list
	 * update happens on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_TEXT: {
				total_app.setText("Total App:" + data.size());
			}
				break;

			case MSG_LOADING_CANCEL: {

				finish();

			}
				break;

			case MSG_LOADING_SUCCESSFULLY: {
				// The amount reported is the sum of the stored cache sizes before they are zeroed,
				// not a fresh measurement. For example, rows of 2048 and 1024 bytes give 3072,
				// shown as "3.00KB".
				long cleanedSize = 0;
				for (AppVO vo : data) {
					cleanedSize += vo.cacheSize;
					vo.cacheSize = 0L;
				}
				String cleanedSizeText = formatFileSize(cleanedSize);
				Toast.makeText(
						TestAndroidPackageActivity.this,
						getString(R.string.clean_successfully,
								cleanedSizeText), Toast.LENGTH_SHORT).show();

				adapter.notifyDataSetChanged();

			}
				break;

			case 111: {
				adapter.notifyDataSetChanged();
			}
				break;

			// Carries one package's stats from the observer in handlePackageByName.
			case 1:
				PackageStats pStats = (PackageStats) msg.getData()
						.getParcelable(ATTR_PACKAGE_STATS);

				// Stats that are missing or show zero code size add no row.
				if (pStats != null && pStats.codeSize != 0) {
					AppVO appVO = new AppVO();
					appVO.codeSize = pStats.codeSize;
					appVO.cacheSize = pStats.cacheSize;
					appVO.dataSize = pStats.dataSize;
					appVO.totalSize = appVO.codeSize + appVO.dataSize
							+ appVO.cacheSize;
					appVO.packageName = pStats.packageName;
					// If the package is gone by now, the icon and name stay unset, and the row
					// still gets added.
					try {
						ApplicationInfo applicationInfo = TestAndroidPackageActivity.this
								.getPackageManager().getApplicationInfo(
										pStats.packageName, 0);
						appVO.icon = applicationInfo
								.loadIcon(getPackageManager());
						appVO.appName = applicationInfo.loadLabel(
								getPackageManager()).toString();
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					data.add(appVO);
					// Rows arrive one by one, so each is sorted in by the chosen order.
					if (sortMode == R.id.sort_by_size) {
						adapter.sortBySize();
					} else {
						adapter.sortByName();
					}
					mHandler.sendEmptyMessage(REFRESH_TEXT);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cache_main);
		this.listView = (ListView) findViewById(R.id.listView);

		this.total_app = (TextView) findViewById(R.id.total_app);

		this.cleanAll = (Button) findViewById(R.id.cleanAll);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		// Sizes are requested asynchronously, so rows are added later and sorted in as they
		// arrive.
		initData();

		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position indexes data directly, because the adapter shows this same list.
				currAppVO = data.get(position);

				Intent intent = new Intent();

				final int apiLevel = Build.VERSION.SDK_INT;

				// API 9 and up use the public details action with a package: URI. Froyo passes the
				// package as "pkg", and older versions use a different extra key to the Settings
				// details screen.
				if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // above 2.3

					intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

					Uri uri = Uri.fromParts("package", currAppVO.packageName,
							null);

					intent.setData(uri);

				} else {

					final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");

					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings",
							"com.android.settings.InstalledAppDetails");
					intent.putExtra(appPkgName, currAppVO.packageName);
				}

				// Any result comes back to onActivityResult; the request code is not checked
				// there.
				startActivityForResult(intent, 11);

			}

		});

		this.cleanAll.setOnClickListener(this);

	}

	private void loadAsync() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

			private ProgressDialog mProgressDialog;
			
			@Override
			protected void onPreExecute() {

				// Cancelling the dialog sends MSG_LOADING_CANCEL, which closes the whole activity.
				mProgressDialog = new ProgressDialog(
						TestAndroidPackageActivity.this);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage("Clean...");
				mProgressDialog.setCancelMessage(mHandler.obtainMessage(
						MSG_LOADING_CANCEL));
				mProgressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The observer given in cleanCache does nothing, so success is signalled as soon
				// as the loop of calls returns.
				mHandler.sendEmptyMessage(MSG_LOADING_SUCCESSFULLY);
				if (mProgressDialog != null) {
					try {
						mProgressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				cleanCache();
				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// getData only starts the size requests, so the name sort here covers just the rows
		// present so far; later rows are sorted in by handler case 1.
		getData();
		this.adapter = new MyAdapter(TestAndroidPackageActivity.this, data);
		this.listView.setAdapter(adapter);
		adapter.sortByName();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		try {

			// getApplicationInfo throws if the app was uninstalled; the catch below then drops its
			// row. If the app is still installed, the old row is removed and its sizes are
			// requested again, so a fresh row comes back through message 1.
			if (currAppVO.packageName != null) {

				getPackageManager().getApplicationInfo(
						currAppVO.packageName, 0);

				data.remove(currAppVO);

				adapter.notifyDataSetChanged();

				handlePackageByName(getPackageManager(),
						currAppVO.packageName);
			}

		} catch (Exception e) {

			data.remove(currAppVO);

			adapter.notifyDataSetChanged();

			mHandler.sendEmptyMessage(REFRESH_TEXT);
		}

	}

	/**
	 * Returns the shared list at once, before any rows have arrived; rows are added later on the
	 * main thread.
	 */
	public List<AppVO> getData() {
		PackageManager pm = getPackageManager();
		// Return a List of all packages that are installed on the device.

		List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);

		for (PackageInfo packageInfo : packageInfoList) {

			handlePackageByName(pm, packageInfo.packageName);

		}
		return data;
	}

	/**
	 * Finds getPackageSizeInfo(String, IPackageStatsObserver) by reflection on the
	 * PackageManager's runtime class. The observer's callback does not run on the main thread, so
	 * it only forwards the stats to mHandler as message 1. The succeeded flag is ignored, and any
	 * failure is only printed.
	 */
	public void handlePackageByName(PackageManager pm, String packageName) {

		try {
			Method getPackageSizeInfo = pm.getClass().getMethod(
					"getPackageSizeInfo", String.class,
					IPackageStatsObserver.class);
			getPackageSizeInfo.invoke(pm, packageName,
					new IPackageStatsObserver.Stub() {
						@Override
						public void onGetStatsCompleted(PackageStats pStats,
								boolean succeeded) throws RemoteException {
							Message msg = mHandler.obtainMessage(1);

							// This local Bundle shadows the activity's data list inside the
							// callback.
							Bundle data = new Bundle();
							data.putParcelable(ATTR_PACKAGE_STATS, pStats);
							msg.setData(data);
							mHandler.sendMessage(msg);
						}
					});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same truncating formatter as the adapter's. For example, 5,242,880 bytes gives 5.0, then
	 * "5.0000", cut to "5.00MB".
	 */
	public static String formatFileSize(long fileSize) {// 转换文件大小
		int sub_string;// 保留小数点
		String fileSizeString = null;
		if (fileSize >= 1024 * 1024 * 1024) {
			sub_string = String.valueOf(fileSize / (1024f * 1024f * 1024f))
					.indexOf(".");
			fileSizeString = String.valueOf(
					fileSize / (1024f * 1024f * 1024f) + "000").substring(0,
					sub_string + 3)
					+ "GB";
		} else if (fileSize >= 1024 * 1024) {
			sub_string = String.valueOf(fileSize / (1024f * 1024f)).indexOf(".");
			fileSizeString = String.valueOf(fileSize / (1024f * 1024f) + "000")
					.substring(0, sub_string + 3)
					+ "MB";
		} else if (fileSize >= 1024) {
			sub_string = String.valueOf(fileSize / 1024f).indexOf(".");
			fileSizeString = String.valueOf(fileSize / 1024f + "000")
					.substring(0, sub_string + 3)
					+ "KB";
		} else if (fileSize < 1024) {
			fileSizeString = Long.toString(fileSize) + "B";
		}
		return fileSizeString;
	}

	@Override
	public void onClick(View v) {
		loadAsync();
	}

	/**
	 * Runs on the AsyncTask worker thread. It makes one freeStorageAndNotify call per listed row,
	 * each asking for the data partition's total size minus one byte, and looks up the method
	 * again on every pass.
	 */
	public void cleanCache() {

		for (AppVO vo : data) {
			PackageManager pm = getPackageManager();
			try {
				Method freeStorageMethod = pm.getClass().getMethod(
						"freeStorageAndNotify",
						new Class[] { Long.TYPE, IPackageDataObserver.class });
				freeStorageMethod.invoke(pm,
						new Object[] { getEnvironmentSize() - 1,
								new IPackageDataObserver.Stub() {

									@Override
									public void onRemoveCompleted(
											String packageName, boolean succeeded)
											throws RemoteException {

									}

								} });

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Total size of the data partition.
	 * 
	 * @return size
	 */
	private static long getEnvironmentSize() {
		File path = null;
		long size = 0L;
		path = Environment.getDataDirectory();
		final String pathString = path.getPath();
		StatFs statFs = new StatFs(pathString);
		long blockSize = statFs.getBlockSize();
		long totalBlocks = statFs.getBlockCount();
		size = totalBlocks * blockSize;
		return size;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menulist, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Besides sorting now, the choice is saved in sortMode, so rows that arrive later are
		// sorted the same way; other items pass straight to super.
		switch (item.getItemId()) {

		case R.id.sort_by_name: {

			sortMode = R.id.sort_by_name;

			adapter.sortByName();

			adapter.notifyDataSetChanged();

		}
			break;

		case R.id.sort_by_size: {
			sortMode = R.id.sort_by_size;
			adapter.sortBySize();
			adapter.notifyDataSetChanged();
		}

			break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// With sortMode still 0, neither item's check state is changed.
		switch (sortMode) {
		case R.id.sort_by_name: {
			menu.findItem(R.id.sort_by_name).setChecked(true);
			menu.findItem(R.id.sort_by_size).setChecked(false);
		}
			break;
		case R.id.sort_by_size: {
			menu.findItem(R.id.sort_by_name).setChecked(false);
			menu.findItem(R.id.sort_by_size).setChecked(true);
		}
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
