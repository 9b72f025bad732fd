/*
 * Reacts to system broadcasts. After boot, it shows the helper notification when the stored
 * auto-start setting is on. When a package is added, it hashes the package name with LegendMD5 and
 * compares the hash with each name in the virus table from DBHelper. A match posts a notice whose
 * tap opens the system uninstall screen for that package. Otherwise it posts a notice naming the
 * app as safe under a rotating id, and mHandler removes it ten seconds later. The static
 * noticeCount is shared by all receiver instances and supplies those ids.
 */
package com.sysazo.free.defence.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.free.hot.top.best.gphone.assitant.R;
import com.free.hot.top.best.gphone.assitant.util.NotificationHelper;
import com.sysazo.free.defence.main.VirusDefenderV1Activity;
import com.sysazo.free.defence.util.DBHelper;
import com.sysazo.free.defence.util.LegendMD5;
import com.sysazo.free.defence.vo.VirusVO;
import com.task.killer.manage.ConfigureManager;

import java.util.List;

/*
 * 页面功能描述：处理开机启动Service的问题
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Set on every onReceive before any notice is posted; mHandler reads it later to cancel the
	 * safe notice.
	 */
	NotificationManager notificationManager = null;
	boolean isSuspicious = false;
	public static int noticeCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// 开机启动后就执行打开应用程序的通知
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			ConfigureManager configureManager = new ConfigureManager(context);
			boolean autoStart = configureManager.isAutoStartEnable();
			if (autoStart)
				NotificationHelper.getInstance(context).showNotification();
		}
		// The counter runs 1..1000 and wraps: a value of 1000 is reset here and then incremented
		// to 1, so ids never reach 1001. It advances on every broadcast, boot included.
		if (noticeCount == 1000) {
			noticeCount = 0;
		}
		noticeCount++;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 动态安装应用程序时判断应用程序是否为恶意代码
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form package:<name>. Dropping its first 8 characters, the
			// length of "package:", leaves the bare name used for lookup, hashing and the
			// uninstall URI.
			String packageName = intent.getDataString().substring(8);
			PackageInfo info = null;
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String app_name = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
			DBHelper mDbHelper = DBHelper.getInstance(context);
			List<VirusVO> lists = mDbHelper.queryAllVirus();
			// Stored names are compared with the MD5 text of the package name, so the table holds
			// hashes. The loop keeps scanning after a match, and an empty table leaves the app
			// counted as safe.
			for (VirusVO virusvo : lists) {
				if (virusvo.name.equals(LegendMD5.MD5(packageName))) {
					isSuspicious = true;
				}
			}
			// 如果isSuspicious为true表示这是恶意代码
			if (isSuspicious) {
				Notification notification = new Notification(R.drawable.ic_launcher, context.getResources().getString(R.string.on_scaning), System.currentTimeMillis());

				Uri packageURI = Uri.parse("package:" + packageName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				// ACTION_DELETE with a package: URI makes a tap open the system uninstall screen
				// for this package.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, uninstallIntent, 0);
				notification.setLatestEventInfo(context, context.getResources().getString(R.string.scan_over), "This application is suspicious", pendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// The fixed id 0, outside the safe notices' 1..1000, means a newer suspicious notice
				// replaces the earlier one and no safe notice replaces it.
				notificationManager.notify(0, notification);
			} else {
				// isSuspicious为false表示这是个正常的应用软件
				Notification notification = new Notification(R.drawable.ic_launcher, context.getResources().getString(R.string.on_scaning), System.currentTimeMillis());
				Intent in = new Intent(context, VirusDefenderV1Activity.class);
				// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent for
				// this activity, so the newest safe notice owns it.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo(context, context.getResources().getString(R.string.scan_over), context.getResources().getString(R.string.is_safe, app_name), pendingIntent);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(noticeCount, notification);
				// The cancel runs 10 seconds later (1000 * 10 ms) and carries this notice's id.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(111, noticeCount, 0), 1000 * 10);
			}
		}
	}

	Handler mHandler = new Handler() {

		// Only message 111 is acted on. Its arg1 is the id the safe notice was posted under, so
		// exactly that notice is cancelled.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 111 :
					notificationManager.cancel(msg.arg1);
					break;

				default :
					break;
			}
		}

	};

}
