/*
 * Scans whatever the caller ticked (files on external storage, installed packages, running
 * processes) and shows the entries one at a time before switching to a list of flagged entries
 * only. A background task fills the source lists and the combined data list. The main-thread
 * handler then calls processShow once per message 10, copying one entry from data into
 * showAppVOsList each time. A package is flagged when the MD5 of its package name matches a name
 * in the virus table, and flagged entries collect in virusList. Tapping a flagged entry opens the
 * system uninstall screen, and onActivityResult drops the entry once the package can no longer be
 * found; when nothing is flagged, EmptyActivity is started instead.
 */
package com.sysazo.free.defence.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sysazo.free.defence.adapter.ScanAdapter;
import com.sysazo.free.defence.util.DBHelper;
import com.sysazo.free.defence.util.LegendMD5;
import com.sysazo.free.defence.util.StorageUtil;
import com.sysazo.free.defence.view.CustomDialog;
import com.sysazo.free.defence.vo.AppVO;
import com.sysazo.free.defence.vo.VirusVO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomizeScan extends Activity {
	/**
	 * Handler codes: 20 comes from cancelling the progress dialog and 21 from the end of
	 * background loading; the per-item step uses the literal 10.
	 */
	private static final int MSG_LOADING_CANCEL = 20;
	private static final int MSG_LOADING_SUCCESSFULLY = 21;
	Animation animation;
	/**
	 * Index into data of the next entry to show; only processShow moves it, and only forward.
	 */
	int count = 0;
	boolean isScanning = true;
	ScanAdapter scanAdapter;
	/**
	 * Index 0 selects storage files, 1 installed apps and 2 running apps; getAllAppVOToShow reads
	 * all three without a null or length check, so the extra must hold at least three values.
	 */
	boolean[] checkarray;
	AppVO currAppVO;
	/**
	 * Digest compared with the MD5 of each storage file name in listSDCard.
	 */
	String fourthVir = LegendMD5.MD5("Js.Fortnight.c.s");
	List<PackageInfo> packageInfoList;
	/**
	 * Storage, installed and running entries appended in that order; a package can appear twice
	 * when both app scans are ticked.
	 */
	List<AppVO> data;// 要显示在界面上的end data
	List<AppVO> showAppVOsList;
	/**
	 * One entry per package name; the finished list's adapter and the item click both index this
	 * list, so positions line up.
	 */
	List<AppVO> virusList;
	List<AppVO> app_all_data;
	List<AppVO> sdcardAppVOs;
	List<AppVO> runningAppVOs;
	List<VirusVO> virusVOs;
	ListView listView;
	TextView iconShow;
	TextView textShow;
	TextView onscaning;
	LinearLayout scan_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.customize_activity);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		//Admob SDK
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		// Must be read before loadDataAsync, because the background task indexes checkarray.
		checkarray = getIntent().getBooleanArrayExtra(CustomDialog.FLAG_CHECKED);
		initView();
		// initView runs first because it creates the lists and loads the virus table that the
		// background task fills and reads.
		loadDataAsync();
	}

	private void initView() {
		iconShow = (TextView) findViewById(R.id.iconShow);
		scan_area = (LinearLayout) findViewById(R.id.scan_area);
		textShow = (TextView) findViewById(R.id.textShow);
		onscaning = (TextView) findViewById(R.id.onscaning);
		listView = (ListView) findViewById(R.id.listView);
		// get all PackagrInfo list
		packageInfoList = getPackageManager().getInstalledPackages(0);
		showAppVOsList = new ArrayList<AppVO>();
		virusList = new ArrayList<AppVO>();
		app_all_data = new ArrayList<AppVO>();
		sdcardAppVOs = new ArrayList<AppVO>();
		runningAppVOs = new ArrayList<AppVO>();
		DBHelper mDbHelper = DBHelper.getInstance(this);
		// Loaded once here, on the main thread; every scan compares against this in-memory list.
		virusVOs = mDbHelper.queryAllVirus();
		// Stays hidden until message 21 makes it visible.
		scan_area.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(CustomizeScan.this,
				R.drawable.test);
		LinearInterpolator lir = new LinearInterpolator();

		animation.setInterpolator(lir);
		iconShow.startAnimation(animation);
		data = new ArrayList<AppVO>();
	}

	/**
	 * Runs collection and display on the calling thread, appending to data and the scan lists
	 * again on each call.
	 */
	public void checkBooleanArray() {

		getAllAppVOToShow();

		processShow();

	}

	/**
	 * Runs on the background thread from doInBackground; each ticked source fills its own list
	 * before being appended to data.
	 */
	private void getAllAppVOToShow() {
		if (checkarray[0]) {
			deviceScan();
			data.addAll(sdcardAppVOs);// 添加sdcard
		}
		if (checkarray[1]) {
			appScan();
			data.addAll(app_all_data);// 添加app
		}

		if (checkarray[2]) {
			runningAppScan();
			data.addAll(runningAppVOs);// 添加Running App

		}

	}

	/*
	 * 在UI界面显示时启动的 used for displayed when onscan
	 */
	private void processShow() {
		// isScanning goes false when the loading dialog is cancelled, or when Back is pressed
		// before any item is shown. After that no further items are added.
		if (isScanning) {
			scan_area.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing isScanning stops the item-by-item loop, so nothing runs after finish.
					isScanning = false;
					CustomizeScan.this.finish();

				}
			});
			// One item is shown per message 10, so the list fills step by step. When count reaches
			// the last index, that item is added and the loop stops. With 3 items, two messages
			// add items 0 and 1, and the third call adds item 2 and ends the scan. With no items
			// the scan ends at once.
			if (data.isEmpty() || count == data.size() - 1) {
				if (!data.isEmpty()) {
					showAppVOsList.add(data.get(count));// 把所有的showAppVOsList中添加所有的scan对象
				}
				// handler中的数据停止运行
				mHandler.removeMessages(10);
				if (virusList == null || virusList.size() < 1) {
					Intent intent = new Intent(this, EmptyActivity.class);
					startActivity(intent);
					this.finish();

				} else {
					// The finished list is built from virusList, not showAppVOsList, so only
					// flagged entries stay visible; removing the click listener stops a tap on
					// scan_area from finishing the screen.
					scanAdapter = new ScanAdapter(this, virusList);
					listView.setAdapter(scanAdapter);
					onscaning.setText(R.string.scanover);
					textShow.setText(R.string.textShow_over);
					scan_area.setOnClickListener(null);
					animation = AnimationUtils.loadAnimation(
							CustomizeScan.this, R.drawable.test2);
					iconShow.setAnimation(animation);
					iconShow.startAnimation(animation);
					listView.setOnItemClickListener(mItemClickListener);

				}

			} else {
				showAppVOsList.add(data.get(count));// 把所有的showAppVOsList中添加所有的scan对象
				count++;// 自增

				// Each step builds a new adapter over the growing list, and setSelection(count -
				// 1) scrolls to the entry just added.
				scanAdapter = new ScanAdapter(this, showAppVOsList);// 然后添加到界面中区显示
				listView.setAdapter(scanAdapter);
				listView.setSelection(count - 1);
				// Posting instead of calling processShow directly lets the list redraw between
				// steps; removeMessages(10) elsewhere breaks this chain.
				mHandler.sendEmptyMessage(10);

				// 采用循环再循环的方式
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is only logged; removal is judged by getApplicationInfo throwing for a
		// package that is no longer installed, which sends control into the catch.
		Log.i("reultCode", String.valueOf(resultCode));
		int removedIndex = 0;
		try {
			if (currAppVO != null) {
				getPackageManager().getApplicationInfo(currAppVO.packageName, 0);
			}
		} catch (Exception e) {

			// Keeps the last matching index; when no entry matches, removedIndex stays 0 and the
			// first entry is removed.
			for (int i = 0; i < virusList.size(); i++) {
				if (virusList.get(i).packageName.equals(currAppVO.packageName)) {
					removedIndex = i;
				}
			}
			virusList.remove(removedIndex);
			if (virusList == null || virusList.size() < 1) {
				Intent emptyIntent = new Intent(this, EmptyActivity.class);
				startActivity(emptyIntent);
				this.finish();
				return;
			} else {
				// Also drops the same object from data, so data no longer carries the removed
				// entry.
				data.remove(currAppVO);
				scanAdapter = new ScanAdapter(this, virusList);
				Log.d("virusList", virusList.toString());
				listView.setAdapter(scanAdapter);

			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A process is listed only when its name equals an installed package name, so processes whose
	 * name differs from the package name are skipped.
	 */
	private void runningAppScan() {
		// 看看有哪些应用程序在运行
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> RunningProcessInfoList = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : RunningProcessInfoList) {
			for (PackageInfo packageInfo : packageInfoList) {
				if (processInfo.processName.equals(packageInfo.packageName)) {
					ApplicationInfo ai = packageInfo.applicationInfo;
					File f = getSourceFile(ai);
					AppVO appVO = new AppVO();
					appVO.appName = packageInfo.applicationInfo.loadLabel(
							getPackageManager()).toString();// 软件名称
					appVO.packageName = packageInfo.packageName;// 软件包名
					appVO.icon = packageInfo.applicationInfo
							.loadIcon(getPackageManager());// 图标
					appVO.result = getResources().getString(R.string.safe);
					appVO.appTime = formatDate(f);// 上次更新时间
					// 接下来就判断是否是病毒
					for (VirusVO vo : virusVOs) {
						// Table names are compared with the MD5 of the package name, so the table
						// holds digests rather than plain names.
						if (vo.name.equals(LegendMD5.MD5(appVO.packageName))) {
							// Checking virusList means a package already flagged by appScan, or
							// matched by a second table row, is added once; only that first AppVO
							// is marked Suspicious, so a later copy in runningAppVOs keeps the
							// safe label.
							boolean alreadyListed = false;
							for(AppVO listed : virusList)
							{
							if(listed.packageName.equals(appVO.packageName)){
								alreadyListed = true;
							}
							}
							if(!alreadyListed){
								virusList.add(appVO);
							appVO.result = "Suspicious";
							}

						}
					}
					// Every matched process is listed here, flagged or not.
					runningAppVOs.add(appVO);
				}

			}
		}

	}

	/**
	 * Builds an entry for every installed package; unlike the running scan, it also records the
	 * file size.
	 */
	private void appScan() {
		// 执行病毒查杀
		for (PackageInfo packageInfo : packageInfoList) {
			ApplicationInfo ai = packageInfo.applicationInfo;
			File f = getSourceFile(ai);
			AppVO appVO = new AppVO();
			appVO.appName = packageInfo.applicationInfo.loadLabel(
					getPackageManager()).toString();// 软件名称
			appVO.packageName = packageInfo.packageName;// 软件包名
			appVO.appSize = formatSize(f);// 软件大小
			appVO.icon = packageInfo.applicationInfo
					.loadIcon(getPackageManager());// 图标
			appVO.appTime = formatDate(f);// 上次更新时间
			appVO.result = getResources().getString(R.string.safe);
			// 接下来就判断是否是病毒
			for (VirusVO vo : virusVOs) {
				if (vo.name.equals(LegendMD5.MD5(appVO.packageName))) {
					boolean alreadyListed = false;
					for(AppVO listed : virusList)
					{
					if(listed.packageName.equals(appVO.packageName)){
						alreadyListed = true;
					}
					}
					if(!alreadyListed){
						virusList.add(appVO);
					appVO.result = "Suspicious";
					}
				}
			}

			app_all_data.add(appVO);
		}

	}

	private void deviceScan() {
		String status = StorageUtil.getExternalStorageState();
		// Only a mounted state is scanned; any other state lists nothing from storage and shows a
		// message.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File file = StorageUtil.getExternalStorageDirectory();
			listSDCard(file);

		} else {
			// This runs in doInBackground, so the toast is shown from the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(CustomizeScan.this,
							getResources().getString(R.string.not_premission), Toast.LENGTH_SHORT)
							.show();
				}
			});
		}
	}

	private String formatSize(File file) {
		String s = "UNKNOWN";
		if (file != null) {
			// Shifting right by 10 divides by 1024 and drops the remainder, giving whole
			// kilobytes.
			String sizeStr = String.valueOf(file.length() >> 10);
			int size = Integer.parseInt(sizeStr);
			// Example: 3,145,728 bytes gives 3072 KB, which is at least 1024, so 3072 / 1024.0 =
			// 3.0 and the result is "3.00M"; 500,000 bytes gives 488, so the result is "488KB".
			if (size >= 1024) {
				double msize = Integer.parseInt(sizeStr) / 1024.0;
				Log.i("mize", String.valueOf(msize));

				s = format(msize) + "M";
			} else {
				s = sizeStr + "KB";
			}
		}
		return s;

	}

	/**
	 * 格式化double类型
	 * 
	 * @param count
	 *            要格式化的double 类型
	 * 
	 * @return 最终结果
	 */
	public String format(double count) {
		// Always two decimal places: 3.0 becomes "3.00" and 1.5 becomes "1.50".
		NumberFormat nf = new DecimalFormat("0.00");
		return nf.format(count);
	}

	/**
	 * Formats the file's last-modified time as yyyy-MM-dd in the default time zone; a null file
	 * gives "UNKNOWN".
	 */
	private String formatDate(File file) {
		String s = "UNKNOWN";
		if (file != null) {
			long time = file.lastModified();
			Date date = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			s = sdf.format(date);
		}
		return s;
	}
	// get the bao zhuang file;

	private File getSourceFile(ApplicationInfo ai) {
		String srcPath = ai.sourceDir;
		File f = new File(srcPath);
		if (!f.exists()) {
			f = null;
		}
		return f;
	}

	/**
	 * Created while the activity is constructed on the main thread, so every case below runs on
	 * the UI thread and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			/* show the data */
			case 10:
				processShow();
				break;
			case MSG_LOADING_CANCEL:
				isScanning = false;
				finish();
				break;
			case MSG_LOADING_SUCCESSFULLY:
				// Shows the scan area and runs the first step; later steps arrive as message 10.
				scan_area.setVisibility(View.VISIBLE);
				onscaning.setText(R.string.stratScan);
				textShow.setText(R.string.stop_scan);
				processShow();
				break;
			}
		};
	};

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		// 添加item监听

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions index virusList, matching the finished list's adapter; the entry is kept
			// in currAppVO so onActivityResult can look it up again.
			currAppVO = virusList.get(position);
			Log.d("看看这地方", currAppVO.packageName);
			Uri packageUri = Uri.parse("package:" + currAppVO.packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageUri);
			// Request code 1 is not checked in onActivityResult, which handles any returning
			// result the same way.
			startActivityForResult(uninstallIntent, 1);
		}
	};
	
	/**
	 * Walks the tree depth-first and adds an entry for every file; it runs on the background
	 * thread, so a large tree delays the start of the display.
	 */
	public void listSDCard(File file) {
		File list[] = file.listFiles();
		// listFiles() returns null for unreadable directories
		if (list != null && list.length > 0) {
			for (File f : list) {
				if (f.isFile()) {
					AppVO fileVO = new AppVO();
					fileVO.appName = f.getName();
					// The full path goes into packageName, so file entries are keyed by path in
					// the field that app entries use for package names.
					fileVO.packageName = f.getPath();
					fileVO.appSize = formatSize(f);
					fileVO.appTime = formatDate(f);
					fileVO.result = getResources().getString(R.string.safe);
					if (LegendMD5.MD5(fileVO.appName).equals(fourthVir)) {

					}
					// Extensions are matched case-insensitively and the first match in the chain
					// wins; ".rmvb" is not caught by ".rm", and unmatched files get the generic
					// icon.
					if (f.getName().toLowerCase().endsWith(".mp3")) {
						fileVO.icon = getResources().getDrawable(R.drawable.mp3);
					} else if (f.getName().toLowerCase().endsWith(".bat")) {
						fileVO.icon = getResources().getDrawable(R.drawable.bat);
					} else if (f.getName().toLowerCase().endsWith(".xls") || f.getName().toLowerCase().endsWith(".xlsx")) {
						fileVO.icon = getResources()
								.getDrawable(R.drawable.excel);
					} else if (f.getName().toLowerCase().endsWith(".gif")) {
						fileVO.icon = getResources().getDrawable(R.drawable.gif);
					} else if (f.getName().toLowerCase().endsWith(".jpg")) {
						fileVO.icon = getResources().getDrawable(R.drawable.jpg);
					} else if (f.getName().toLowerCase().endsWith(".log")) {
						fileVO.icon = getResources().getDrawable(R.drawable.log);
					} else if (f.getName().toLowerCase().endsWith(".pdf")) {
						fileVO.icon = getResources().getDrawable(R.drawable.pdf);
					} else if (f.getName().toLowerCase().endsWith(".png")) {
						fileVO.icon = getResources().getDrawable(R.drawable.png);
					} else if (f.getName().toLowerCase().endsWith(".ppt")) {
						fileVO.icon = getResources().getDrawable(R.drawable.ppt);
					} else if (f.getName().toLowerCase().endsWith(".mp4")) {
						fileVO.icon = getResources().getDrawable(R.drawable.mp4);
					} else if (f.getName().toLowerCase().endsWith(".rm")) {
						fileVO.icon = getResources().getDrawable(R.drawable.rm);
					} else if (f.getName().toLowerCase().endsWith(".rmvb")) {
						fileVO.icon = getResources().getDrawable(R.drawable.rmvb);
					} else if (f.getName().toLowerCase().endsWith(".txt")) {
						fileVO.icon = getResources().getDrawable(R.drawable.txt);
					} else if (f.getName().toLowerCase().endsWith(".wma")) {
						fileVO.icon = getResources().getDrawable(R.drawable.wma);
					} else if (f.getName().toLowerCase().endsWith(".doc") || f.getName().toLowerCase().endsWith(".docx")) {
						fileVO.icon = getResources()
								.getDrawable(R.drawable.word);
					} else if (f.getName().toLowerCase().endsWith(".zip")) {
						fileVO.icon = getResources().getDrawable(R.drawable.zip);
					} else if (f.getName().toLowerCase().endsWith(".pg_3")) {
						fileVO.icon = getResources()
								.getDrawable(R.drawable.pg_3);
					} else if (f.getName().toLowerCase().endsWith(".rar")) {
						fileVO.icon = getResources().getDrawable(R.drawable.rar);
					} else {
						fileVO.icon = getResources().getDrawable(R.drawable.why);
					}
					sdcardAppVOs.add(fileVO);
				} else {
					// Folders whose names start with a dot are not entered.
					if (!f.getName().startsWith(".")) {
						listSDCard(f);
					}

				}
			}
		}
	}

	/**
	 * 异步加载数据
	 */
	private void loadDataAsync() {
		// Only doInBackground runs off the main thread; the dialog and the handler messages run on
		// the UI thread.
		AsyncTask<Void, Void, Void> mAsyncTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = new ProgressDialog(CustomizeScan.this);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(CustomizeScan.this.getResources()
						.getString(R.string.prepare_for));
				// Cancelling sends message 20, which stops scanning and finishes the screen; the
				// background task is not cancelled and still runs to its end.
				mProgressDialog
						.setCancelMessage(mHandler.obtainMessage(MSG_LOADING_CANCEL));
				mProgressDialog.show();
				super.onPreExecute();
			}

			/*
			 * loading finished: start showing the scan results
			 */
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Starts the display; any error from dismissing the dialog is ignored.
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
				getAllAppVOToShow();
				return null;
			}
		};

		mAsyncTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before any entry is shown, Back clears isScanning so a later message 21 shows nothing;
		// once entries are showing, it removes pending step messages. In both cases the key is
		// passed on, so the default Back handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (showAppVOsList == null || showAppVOsList.size() < 1) {
				isScanning = false;
			} else {
				mHandler.removeMessages(10);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
