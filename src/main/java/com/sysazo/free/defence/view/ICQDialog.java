/*
 * A progress dialog that walks every installed package on a background thread, shows each app's
 * label as it goes, and stops at the first package whose name is in icq. The worker thread only
 * posts messages. mHandler, on the main thread, updates the label (110), opens ResultDialog for
 * the found package (22), or opens SafeResultDialog when the loop ends with no match (11), closing
 * this dialog first. The scan starts when the dialog is created.
 */
package com.sysazo.free.defence.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;

import java.util.List;

/*
 * 页面功能描述：处理是否有恶意代码的提醒页面
 */
public class ICQDialog extends Dialog {
	Context context;
	ProgressBar pro;
	public static final String DELETE_ACTION = "delete_action";
	int count = 0;
	/**
	 * Written by the worker thread just before it posts message 22, and read on the main thread by
	 * haveCIQ.
	 */
	String currPackageName = "";
	boolean isScanning = true;
	MyThread myThread = null;
	
	TextView tView;
	String[] icq = new String[] { "com.htc.android.iqagent", "com.htc.android.iqrd", "com.carrieriq.iqagent",};

	public ICQDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.icq_dialog);
		initView();
		myThread = new MyThread();
		myThread.start();
	}

	private void initView() {
		tView= (TextView) findViewById(R.id.app_name);
		pro = (ProgressBar) findViewById(R.id.progress);
	}

	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 11 :
					// Back clears isScanning, so the safe result is not shown after the user has
					// left. Message 22 checks it the same way.
					if(isScanning){
					pro.setVisibility(View.GONE);
					dismiss();
					SafeResultDialog safeResultDialog = new SafeResultDialog(context);
					safeResultDialog.setTitle(R.string.app_name);
					safeResultDialog.show();
					}
					break;
				case 22 :
					if(isScanning){
					haveCIQ();
					}
					break;
				case 110:
					String name = (String) msg.obj;
					Log.d("name",name);
					tView.setText(name);
					break;
				default :
					break;
			}
		};

	};

	/*
	 * 
	 * 是否含有恶意代码
	 */
	public void haveCIQ() {
		// Hides the progress bar, closes this dialog and opens ResultDialog with the package the
		// worker thread found.
		pro.setVisibility(View.GONE);
		dismiss();
		ResultDialog resultDialog = new ResultDialog(context, currPackageName);
		resultDialog.setTitle(R.string.app_name);
		resultDialog.show();
	}

	@Override
	public void onBackPressed() {
		Log.d("快乐的小强", "快乐的小强");
		isScanning=false;
		super.onBackPressed();
	}


	
	class MyThread extends Thread {

		@Override
		public void run() {
			PackageManager manager = context.getPackageManager();
			List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
			for (PackageInfo info : packageInfos) {
				// One label message per package, sent before the name check, so the matching app's
				// label is shown before the result.
				Message msg = new Message();
				msg.obj =info.applicationInfo.loadLabel(context.getPackageManager()).toString();
				msg.what=110;
				mHandler.sendMessage(msg);
				for (int i = 0; i < icq.length; i++) {
					if (info.packageName.equals(icq[i])) {
						currPackageName = info.packageName;
						mHandler.sendEmptyMessage(22);
						// Returning here skips message 11, so a match leads only to ResultDialog.
						return;
					}
				}
				try {
					// A 10 ms pause per package; for example, 200 packages add about 2 seconds to
					// the scan.
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mHandler.sendEmptyMessage(11);
		}
		
	}
	
}
