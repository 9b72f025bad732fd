/*
 * Shared helpers for the Robolectric tests. startHome builds and resumes the home activity.
 * install registers a fake package in the shadow package manager, backed by a real APK file of a
 * chosen size on disk. waitFor and settle both let the paused main looper run work that background
 * threads post to it: waitFor polls a condition up to a fixed limit, while settle runs a fixed
 * number of idle passes.
 */
package com.free.hot.top.best.gphone.assitant;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The phone's state for the tests: installed apps, and the main thread catching up with background work. */
public final class Phone {

	/** Starts the home screen as the launcher does. */
	public static Activity startHome() {
		// setup moves the activity through create, start and resume, so its views and any work
		// posted while starting already exist when a test reads them.
		return Robolectric.buildActivity(Team_GphoneAssistantActivity.class).setup().get();
	}

	/** Installs an app whose APK holds the given number of kilobytes; with a launcher activity when asked. */
	public static PackageInfo install(String packageName, CharSequence label, int flags, int apkKiloBytes,
			boolean launcher) throws IOException {
		// Writes a real file of apkKiloBytes * 1024 zero bytes into the cache directory, so code
		// that measures the APK through sourceDir sees that size; apkKiloBytes 1 gives 1024 bytes.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write(new byte[apkKiloBytes * 1024]);
		out.close();
		ApplicationInfo applicationInfo = new ApplicationInfo();
		applicationInfo.packageName = packageName;
		applicationInfo.processName = packageName;
		// nonLocalizedLabel lets loadLabel return this label without looking up any resource.
		applicationInfo.nonLocalizedLabel = label;
		applicationInfo.flags = flags;
		applicationInfo.sourceDir = apk.getPath();
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = packageName;
		packageInfo.applicationInfo = applicationInfo;
		// The package is registered first; the launcher activity below shares the same
		// ApplicationInfo.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
		if (launcher) {
			ActivityInfo activity = new ActivityInfo();
			activity.name = packageName + ".Main";
			activity.packageName = packageName;
			activity.processName = packageName;
			activity.applicationInfo = applicationInfo;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
			// A MAIN action with the LAUNCHER category makes the activity count as launchable in
			// package manager queries and in getLaunchIntentForPackage.
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
					new ComponentName(packageName, activity.name), filter);
		}
		return packageInfo;
	}

	/** Runs the main thread's due work until the condition holds, giving background threads time. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds of idle, check and a 10 ms sleep, so roughly ten seconds pass before
		// the timeout. The condition is checked after each idle, so a condition that is already
		// true returns after one pass.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main thread's due work, giving background threads time to post theirs. */
	public static void settle() throws InterruptedException {
		// Ten rounds of idle and a 20 ms sleep, about 200 ms in all; work posted after the last
		// idle stays queued.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
