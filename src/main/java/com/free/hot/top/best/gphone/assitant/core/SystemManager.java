/*
 * Wraps Android system services and settings behind one instance: memory figures from
 * ActivityManager and /proc/meminfo, battery-level scaling for time estimates, and reads and
 * toggles for Wi-Fi, Bluetooth, GPS, auto-sync and screen brightness, plus cancelling two
 * notifications. The static SDK checks share one lazily filled SDK_INT cache. Most toggle methods
 * read the current state first and then write its opposite. Instance methods use the Context that
 * was given when the current instance was created.
 */
package com.free.hot.top.best.gphone.assitant.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import com.task.killer.utils.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SystemManager {
	private static final String TAG = SystemManager.class.getSimpleName();

	/**
	 * Filled on the first call to any of the version checks and reused by all of them after that.
	 */
	private static Integer SDK_INT = null;

	private static final int MEMORY_NOTIFICATION_ID = 1010;

	private static final int AUTOKILL_NOTIFICATION_ID = 1020;

	/**
	 * Base for the time estimates: a level of 100 gives 10.0, and the phone, net and video
	 * estimates scale that value by the rates below.
	 */
	private static final float BASE_MUSIC_BATTERY = 10.0f;
	private final static float PHONE_TIME_RATE = 0.6f;
	private final static float NET_TIME_RATE = 0.4f;
	private final static float VIDEO_TIME_RATE = 0.5f;

	/**
	 * Held weakly, so the instance can be collected once no caller keeps it, and getInstance then
	 * builds a new one.
	 */
	private static WeakReference<SystemManager> sInstanceReference;

	private NotificationManager mNotificationManager;

	private final Context mContext;
	private final String SHORTCUT_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	/**
	 * The context argument is only used when a new instance has to be built, so later calls keep
	 * the context of the instance that already exists.
	 */
	public static synchronized SystemManager getInstance(Context context) {
		if (sInstanceReference == null || sInstanceReference.get() == null) {
			final SystemManager systemManager = new SystemManager(context);
			sInstanceReference = new WeakReference<SystemManager>(systemManager);
		}

		return sInstanceReference.get();
	}

	private SystemManager(Context context) {
		mContext = context;
	}

	/**
	 * Asks ActivityManager to fill a MemoryInfo and returns its availMem, a byte count.
	 */
	public long getAvailableMemory() {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		return memoryInfo.availMem;
	}

	public static boolean isFroyoOrLater() {

		if (SDK_INT == null) {
			SDK_INT = android.os.Build.VERSION.SDK_INT;
		}

		return SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
	}

	public static boolean isGingerbreadOrLater() {
		if (SDK_INT == null) {
			SDK_INT = android.os.Build.VERSION.SDK_INT;
		}

		return SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isHoneyOrLater() {
		if (SDK_INT == null) {
			SDK_INT = android.os.Build.VERSION.SDK_INT;
		}

		return SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Goes through ensureNotificationManager because the manager field starts out null.
	 */
	public void cancelMemoryNotification() {
		ensureNotificationManager();
		mNotificationManager.cancel(MEMORY_NOTIFICATION_ID);
	}

	/**
	 * Returns the same availMem figure as getAvailableMemory.
	 */
	public long getAvailMemory() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);

		return memoryInfo.availMem;
	}

	/**
	 * Subtracts available memory from the /proc/meminfo total, so when that file can't be read the
	 * total is 0 and the result comes out negative.
	 */
	public long getUsedMemory() {
		long usedMemory = getTotalMemory() - getAvailableMemory();

		return usedMemory;
	}

	/**
	 * Reads only the first line of /proc/meminfo, takes its second whitespace-separated field and
	 * scales kilobytes to bytes. For example, "MemTotal:  2048000 kB" splits into MemTotal:,
	 * 2048000 and kB, giving 2048000 * 1024 = 2097152000. An empty line, a field that is not all
	 * digits, or an IOException leaves the result at 0.
	 */
	public long getTotalMemory() {
		long totalMemory = 0;

		FileReader fr = null;
		BufferedReader reader = null;
		try {
			fr = new FileReader("/proc/meminfo");
			reader = new BufferedReader(fr, 8192);
			String firstLineString = reader.readLine();
			if (!TextUtils.isEmpty(firstLineString)) {
				String[] separateStrings = firstLineString.split("\\s+");
				if (TextUtils.isDigitsOnly(separateStrings[1])) {
					totalMemory = Long.valueOf(separateStrings[1]) * 1024l;
				}
			}

			reader.close();
			fr.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return totalMemory;
	}

	/**
	 * Level 50 gives 50 * 10.0 / 100 = 5.0. The other three estimates multiply this result, so
	 * level 50 yields 3.0 for phone, 2.0 for net and 2.5 for video.
	 */
	public static float getRemainingTimeOnMusic(int level) {
		return (float) (level * BASE_MUSIC_BATTERY / 100.0);
	}

	public static float getRemainingTimeOnPhone(int level) {
		return getRemainingTimeOnMusic(level) * PHONE_TIME_RATE;
	}

	public static float getRemainingTimeOnNet(int level) {
		return getRemainingTimeOnMusic(level) * NET_TIME_RATE;
	}

	public static float getRemainingTimeOnVideo(int level) {
		return getRemainingTimeOnMusic(level) * VIDEO_TIME_RATE;
	}

	/**
	 * Reports false, instead of throwing, when the Wi-Fi service can't be obtained.
	 */
	public boolean isWifiEnable() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			return wifiManager.isWifiEnabled();
		} else {
			return false;
		}
	}

	/**
	 * Flips the current state, and does nothing when the service is missing.
	 */
	public void toggleWifi() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			boolean wifiEnabled = wifiManager.isWifiEnabled();
			wifiManager.setWifiEnabled(!wifiEnabled);
		}
	}

	/**
	 * Stays false on devices that have no default adapter.
	 */
	public boolean isBluetoothEnable() {
		boolean bluetoothEnabled = false;
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			bluetoothEnabled = bluetoothAdapter.isEnabled();
		}

		return bluetoothEnabled;
	}

	/**
	 * Acts only on Eclair or later, where BluetoothAdapter exists, and only when a default adapter
	 * is present; disableBluetooth keeps the same guards.
	 */
	public void enableBluetooth() {
		if (isEclairOrLater()) {
			final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				bluetoothAdapter.enable();
			}
		}
	}

	public void disableBluetooth() {
		if (isEclairOrLater()) {
			final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null) {
				bluetoothAdapter.disable();
			}
		}
	}

	/**
	 * Picks disable or enable from the current adapter state. On a device with no adapter it
	 * reaches enableBluetooth, which does nothing there.
	 */
	public void toggleBluetooth() {
		boolean isBluetoothEnable = isBluetoothEnable();
		if (isBluetoothEnable) {
			disableBluetooth();
		} else {
			enableBluetooth();
		}
	}

	public static boolean isEclairOrLater() {
		boolean isEclair = false;

		if (SDK_INT == null) {
			SDK_INT = android.os.Build.VERSION.SDK_INT;
		}

		if (SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
			isEclair = true;
		}

		return isEclair;
	}

	/**
	 * The setting holds the allowed location providers as text. GPS counts as on when that text
	 * contains "gps", and a missing value counts as off.
	 */
	public boolean isGPSEnable() {
		String gpsStatus = Settings.Secure.getString(mContext.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		Log.v("GPS", gpsStatus);

		if (gpsStatus != null) {
			return gpsStatus.contains("gps");
		} else {
			return false;
		}
	}

	/**
	 * Always true, so callers take the settings-screen path.
	 */
	public boolean isNeedJumpToGPSSettingActivity() {
		return true;
	}

	/**
	 * NEW_TASK is set because the stored context may not be an Activity.
	 */
	public void jumpToGPSSettingActivity() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * Sends a broadcast through a PendingIntent to the system settings app's widget provider,
	 * without writing a setting. A canceled PendingIntent is only logged.
	 */
	public void toggleGPS() {
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(mContext, 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Reads the device-wide master sync flag, not a per-account one.
	 */
	public boolean isAutoSyncEnable() {
		boolean isAutoSyncEnable = ContentResolver.getMasterSyncAutomatically();

		return isAutoSyncEnable;
	}

	public void enableAutoSync() {
		ContentResolver.setMasterSyncAutomatically(true);
	}

	public void disableAutoSync() {
		ContentResolver.setMasterSyncAutomatically(false);
	}

	public void toggleAutoSync() {
		boolean isAutoSyncEnable = isAutoSyncEnable();

		ContentResolver.setMasterSyncAutomatically(!isAutoSyncEnable);
	}

	/**
	 * Returns false both in manual mode and when the mode setting doesn't exist.
	 */
	public boolean isAutoBrightness() {
		boolean automaticBrightness = false;
		try {
			automaticBrightness = Settings.System.getInt(mContext.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}

		return automaticBrightness;
	}

	/**
	 * Changes only this activity's window, not the system setting. The 0–255 input maps onto 0–1,
	 * so 128 becomes about 0.502.
	 */
	public void setBrightness(Activity activity, int brightness) {

		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = brightness * (1f / 255f);
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * Writes the system-wide value, then notifies observers of the brightness URI so they see the
	 * change.
	 */
	public void saveBrightness(int brightness) {
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness);

		contentResolver.notifyChange(brightnessUri, null);
	}

	public void startAutoBrightness() {
		ContentResolver contentResolver = mContext.getContentResolver();
		// The change notice goes to the brightness URI, not the mode URI.
		Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

		contentResolver.notifyChange(
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
	}

	/**
	 * Mirrors startAutoBrightness, but with the manual mode constant.
	 */
	public void stopAutoBrightness() {
		ContentResolver contentResolver = mContext.getContentResolver();
		Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		contentResolver.notifyChange(
				Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
	}

	/**
	 * Returns 0 if the read fails for any reason.
	 */
	public int getScreenBrightness() {
		int nowBrightnessValue = 0;
		try {
			ContentResolver contentResolver = mContext.getContentResolver();
			nowBrightnessValue = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
		return nowBrightnessValue;
	}

	/**
	 * Writes the mode exactly as given and sends no change notice, unlike startAutoBrightness and
	 * stopAutoBrightness.
	 */
	public void setBrightnessMode(int mode) {
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/**
	 * Falls back to automatic when the setting doesn't exist, whereas isAutoBrightness returns
	 * false in that case.
	 */
	public int getBrightnessMode() {
		try {
			return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {
			return Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} finally {
			System.gc();
		}
	}


	/**
	 * Looks the service up once and caches it; both cancel methods call this first.
	 */
	private void ensureNotificationManager() {
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}


	public void cancelAutoKillNotification() {
		ensureNotificationManager();
		mNotificationManager.cancel(AUTOKILL_NOTIFICATION_ID);
	}

}
