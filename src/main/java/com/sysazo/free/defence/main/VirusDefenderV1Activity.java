/*
 * Main menu that starts the scans. Three buttons open ScanActivity2 and AllScanActivity or show a
 * CustomDialog, and the fourth calls checkCIQ, which shows an ICQDialog. A receiver registered in
 * onCreate and unregistered in onDestroy handles ICQDialog.DELETE_ACTION: it first checks that su
 * can be started, then opens the system uninstall screen for the packageName extra and keeps that
 * name in deletePackageName. If su cannot be started, a toast reports missing permission.
 */
package com.sysazo.free.defence.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.free.hot.top.best.gphone.assitant.R;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.sysazo.free.defence.view.CustomDialog;
import com.sysazo.free.defence.view.ICQDialog;

import java.io.IOException;

public class VirusDefenderV1Activity extends Activity implements View.OnClickListener {

	TextView  startScan,allScan, customizeScan, ciqScan;

	/**
	 * Written by the receiver before the uninstall screen opens, and read in onActivityResult.
	 */
	String deletePackageName = "";

	boolean flag = false;

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ICQDialog.DELETE_ACTION)) {
				Runtime runtime = Runtime.getRuntime();
				try {
					// Only a check that su can start; the process is ended at once.
					runtime.exec("su").destroy();
					// If su cannot be started, exec throws IOException, so the package name is
					// never read and the toast shows instead.
					deletePackageName = intent.getStringExtra("packageName");
					Uri uri = Uri.parse("package:" + deletePackageName);
					Intent intent1 = new Intent(Intent.ACTION_DELETE, uri);
					startActivityForResult(intent1, 1);
				} catch (IOException e) {
					Toast.makeText(VirusDefenderV1Activity.this,
							getResources().getString(R.string.not_premission), Toast.LENGTH_SHORT).show();
				}

			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.antivuris_main);
		// Must stay paired with the unregisterReceiver call in onDestroy; a receiver left
		// registered leaks with the activity.
		registerReceiver(receiver, new IntentFilter(ICQDialog.DELETE_ACTION));
		LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		startScan = (TextView) findViewById(R.id.startScan);// 开始扫描
		startScan.setOnClickListener(this);
		allScan = (TextView) findViewById(R.id.allScan);// 手机杀毒
		allScan.setOnClickListener(this);
		customizeScan = (TextView) findViewById(R.id.customizeScan);// 自定义扫描
		customizeScan.setOnClickListener(this);
		ciqScan = (TextView) findViewById(R.id.ciqScan);// ciq检测
		ciqScan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startScan:
			// 快速扫描
			Intent intent = new Intent(VirusDefenderV1Activity.this,ScanActivity2.class);
			startActivity(intent);
			break;
		case R.id.allScan:
			// 手机杀毒
			Intent  intentAll = new Intent(VirusDefenderV1Activity.this, AllScanActivity.class);
			startActivity(intentAll);
			break;
		case R.id.customizeScan:
			CustomDialog customDialog = new CustomDialog(this);
			customDialog.setTitle(R.string.customizeScan_text);
			customDialog.show();	
			break;
		case R.id.ciqScan:
			checkCIQ();
			break;
		}
	}

	/**
	 * Only shows the dialog; any DELETE_ACTION broadcast is then handled by the receiver above.
	 */
	private void checkCIQ() {
		ICQDialog icqDialog = new ICQDialog(this);
		icqDialog.setTitle(R.string.on_scaning);
		icqDialog.show();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Throws when deletePackageName is no longer installed.
			getPackageManager().getApplicationInfo(deletePackageName, 0);
		} catch (Exception e) {

			

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
