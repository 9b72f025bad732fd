/*
 * Scans the installed packages against a stored virus table, then replays the results on screen
 * one package at a time. onCreate builds the views and starts an AsyncTask whose getData call
 * builds data and, in the same pass, virusList: each package whose package-name MD5 matches a
 * record. When the task ends, MSG_LOADING_SUCCESSFULLY starts initData. initData adds one entry
 * per handler message 10 until the last, then opens EmptyActivity or lists the matches. Tapping a
 * match opens the system uninstall screen, and onActivityResult drops the entry once the package
 * is gone. The dialog cancel, the back key and a tap on scan_area each stop the loop by clearing
 * isScanning.
 */
package com.sysazo.free.defence.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sysazo.free.defence.adapter.ScanAdapter;
import com.sysazo.free.defence.util.DBHelper;
import com.sysazo.free.defence.util.LegendMD5;
import com.sysazo.free.defence.vo.AppVO;
import com.sysazo.free.defence.vo.VirusVO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScanActivity2 extends Activity implements View.OnClickListener {
	private static final int MSG_LOADING_CANCEL = 20;
	private static final int MSG_LOADING_SUCCESSFULLY = 21;
	LinearLayout scan_area;
	TextView textShow;
	TextView onscaning;
	TextView iconShow;
	List<AppVO> data;
	List<AppVO> showAppVOsList;
	List<PackageInfo> packageInfoList;
	/**
	 * Index in data of the next entry to show; it moves up by one per message 10.
	 */
	int count;
	ListView listView;
	List<AppVO> virusList;
	ScanAdapter adapter;
	AppVO currAppVO;
	List<VirusVO> virusVOs;
	/**
	 * Read before every loop step and by getData, so clearing it stops the scan at the next step.
	 */
	boolean isScanning = true;
	Animation animation;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_activity);
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		initView();
		loadDataAsync();
	}

	/**
	 * Message 10 is the step that initData posts to itself, so the list grows one row per pass
	 * through the main looper instead of all at once.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				initData();
				break;
			case MSG_LOADING_CANCEL:
				isScanning = false;
				finish();
				break;
			case MSG_LOADING_SUCCESSFULLY:
				scan_area.setVisibility(View.VISIBLE);
				onscaning.setText(R.string.stratScan);
				textShow.setText(R.string.stop_scan);
				initData();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 异步加载apk数据
	 */
	private void loadDataAsync() {
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				mProgressDialog = new ProgressDialog(ScanActivity2.this);
				// Cancelling the dialog posts MSG_LOADING_CANCEL, which clears isScanning and
				// finishes the activity.
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(getResources().getString(
						R.string.prepare_for));
				mProgressDialog.setCancelMessage(mHandler
						.obtainMessage(MSG_LOADING_CANCEL));
				mProgressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The success message is posted before the dismiss, and dismiss errors are
				// swallowed, so a failed dismiss cannot keep the loop from starting.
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
				// Runs off the main thread; data is only read on the main thread after
				// onPostExecute has posted the success message.
				data = getData();
				return null;
			}
		};
		asyncTask.execute();
	}

	private void initView() {
		scan_area = (LinearLayout) findViewById(R.id.scan_area);
		textShow = (TextView) findViewById(R.id.textShow);
		onscaning = (TextView) findViewById(R.id.onscaning);
		listView = (ListView) findViewById(R.id.listView);
		// The package list is taken here, before the background task starts, so getData scans this
		// snapshot.
		packageInfoList = getPackageManager().getInstalledPackages(0);
		showAppVOsList = new ArrayList<AppVO>();
		virusVOs = new ArrayList<VirusVO>();
		iconShow = (TextView) findViewById(R.id.iconShow);
		// Stays hidden until the success message makes it visible.
		scan_area.setVisibility(View.GONE);
		animation = AnimationUtils.loadAnimation(this, R.drawable.test);
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
		iconShow.startAnimation(animation);// 开始动画
	}

	/**
	 * Does one step of the display loop. Example with 3 entries: count 0 adds data[0] and moves to
	 * 1, then count 1 adds data[1] and moves to 2. Each step posts message 10 again. At count 2,
	 * which equals size-1, it adds data[2] and ends the loop.
	 */
	private void initData() {
		Log.d("在initData里面的isScanning", isScanning + "");
		if (isScanning) {
			scan_area.setOnClickListener(this);
			if (count == (data.size() - 1)) {
				showAppVOsList.add(data.get(count));
				// Drops any step still queued so that no further message 10 runs after the last
				// entry.
				mHandler.removeMessages(10);
				if (virusList == null || virusList.size() < 1) {//如果病毒的数组为空或者小于1
					if (isScanning) {
						Intent intent = new Intent(this, EmptyActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					Log.d("virusListAAAAAAAAAA", virusList.size() + "");
					adapter = new ScanAdapter(this, virusList);
					listView.setAdapter(adapter);
					onscaning.setText(R.string.scanover);
					textShow.setText(R.string.textShow_over);
					// Once results are shown, a tap on scan_area no longer closes the screen.
					scan_area.setOnClickListener(null);
					animation = AnimationUtils.loadAnimation(this, R.drawable.test2);
					iconShow.setAnimation(animation);
					iconShow.startAnimation(animation);
					// Item clicks are enabled only here, where the adapter holds virusList, so a
					// click position indexes virusList.
					listView.setOnItemClickListener(mItemClickListener);
				}
			} else {
				showAppVOsList.add(data.get(count));
				count++;
				// A new adapter is built each step over the growing list, and the selection moves
				// to the row just added.
				adapter = new ScanAdapter(this, showAppVOsList);
				listView.setAdapter(adapter);
				listView.setSelection(count - 1);
				mHandler.sendEmptyMessage(10);
			}
		}
	}

	/**
	 * Each AppVO starts with the "safe" text; when the source file is missing, its size and date
	 * read "UNKNOWN". The same object goes into both list and virusList, so setting result shows
	 * in both. Returns null if isScanning was cleared first.
	 */
	private List<AppVO> getData() {
		if (isScanning) {
			virusVOs = getVirusList();
			virusList = new ArrayList<AppVO>();
			List<AppVO> list = new ArrayList<AppVO>();
			for (PackageInfo packageInfo : packageInfoList) {
				ApplicationInfo applicationInfo = packageInfo.applicationInfo;
				File file = getSourceFile(applicationInfo);
				AppVO appVO = new AppVO();
				appVO.appName = packageInfo.applicationInfo.loadLabel(
						getPackageManager()).toString();
				appVO.packageName = packageInfo.packageName;
				appVO.appSize = formatSize(file);
				appVO.icon = packageInfo.applicationInfo
						.loadIcon(getPackageManager());
				appVO.appTime = formatDate(file);
				appVO.result = getResources().getString(R.string.safe);
				list.add(appVO);
				// 包名的MD5与病毒库中的记录匹配时视为病毒
				for (VirusVO virusVO : virusVOs) {
					if (virusVO.name.equals(LegendMD5.MD5(appVO.packageName))) {
						virusList.add(appVO);
						appVO.result = "Suspicious";
					}
				}
			}
			return list;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_area:
			// Clearing isScanning stops the item-by-item loop, so nothing runs after finish.
			isScanning = false;
			finish();
			break;
		default:
			break;
		}

	}

	public List<VirusVO> getVirusList() {
		DBHelper mDbHelper = DBHelper.getInstance(this);
		return mDbHelper.queryAllVirus();
	}

	/**
	 * Returns null when sourceDir does not exist, so that formatSize and formatDate fall back to
	 * "UNKNOWN".
	 */
	private File getSourceFile(ApplicationInfo applicationInfo) {
		String path = applicationInfo.sourceDir;
		File file = new File(path);
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	/**
	 * 获得应用程序大小（KB，超过1024KB时为M）
	 */
	private String formatSize(File file) {
		String result = "UNKNOWN";
		if (file != null)
		{
			String sizeValue = String.valueOf(file.length() >> 10);
			if(Integer.parseInt(sizeValue)>=1024){
				double msize = Integer.parseInt(sizeValue)/1024.0;
				Log.i("mize", String.valueOf(msize));
				result = format(msize)+"M";
			}else{
				result = sizeValue+"KB";
			}
		}
		return result;
	}

	/**
	 * 默认保留两位小数
	 */
    public String format(double count){
        NumberFormat nf= new DecimalFormat("0.00");
        return  nf.format(count);
    }
	/**
	 * 获得应用程序最新修改时间
	 */
	private String formatDate(File file) {
		String result = "UNKNOWN";
		if (file != null) {
			long s = file.lastModified();
			Date date = new Date(s);
			// Uses the device's default time zone, so the day can differ from the file's UTC date.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			result = sdf.format(date);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i("reultCode", String.valueOf(resultCode));
		int removedIndex = 0;
		try {
			if(currAppVO != null)
				getPackageManager().getApplicationInfo(currAppVO.packageName, 0);
		} catch (Exception e) {

			for (int i = 0; i < virusList.size(); i++) {
				if (virusList.get(i).packageName.equals(currAppVO.packageName)) {
					removedIndex = i;
				}
			}

			virusList.remove(removedIndex);
			if (virusList == null || virusList.size() < 1) {// 如果病毒的数组为空或者小于1
				Intent in = new Intent(this, EmptyActivity.class);
				startActivity(in);
				finish();
				return;
			} else {
				data.remove(currAppVO);
				adapter = new ScanAdapter(this, virusList);
				Log.d("virusList", virusList.toString());
				listView.setAdapter(adapter);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter here is built from virusList, so the click position maps straight to it.
			currAppVO = virusList.get(position);
			Log.d("看看这地方",currAppVO.packageName);
			Uri uri = Uri.parse("package:" + currAppVO.packageName);
			Intent intent = new Intent(Intent.ACTION_DELETE, uri);
			// Request code 1 is not checked on return; onActivityResult checks whether currAppVO's
			// package still exists.
			startActivityForResult(intent, 1);
		}
	};

	/**
	 * A back press during the item loop drops the queued step. Before any entry is shown, it
	 * clears isScanning and drops the pending success message. In both cases super handles the key
	 * as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showAppVOsList != null && showAppVOsList.size() >= 1) {
				mHandler.removeMessages(10);
			} else {
				isScanning = false;
				mHandler.removeMessages(MSG_LOADING_SUCCESSFULLY);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
