/*
 * Checks CustomizeScan for different sets of ticks, passed as a boolean array in the order device,
 * app, running. The setup mounts storage holding one file, installs two apps and reports the first
 * one as a running process. The scan helper starts the screen and waits until it either finishes
 * or fills its list. Each test then reads the screen's lists to see what was scanned, what was
 * flagged and whether the empty screen opened.
 */
package com.sysazo.free.defence.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.view.CustomDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomScanTest {

	@Before
	public void phone() throws Exception {
		// A mounted state plus one file at the storage root gives the storage scan exactly one
		// item.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Environment.getExternalStorageDirectory(), "photo.jpg").createNewFile();
		Phone.install("org.me.androidapplication1", "Movie Player", 0, 1, false);
		Phone.install("com.example.clean", "Clean", 0, 1, false);
		// Only the first installed app is reported as running, in a process named after its
		// package.
		ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo(
				"org.me.androidapplication1", 4242, new String[] { "org.me.androidapplication1" });
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Arrays.asList(running));
	}

	private CustomizeScan scan(boolean device, boolean app, boolean running) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomizeScan.class)
				.putExtra(CustomDialog.FLAG_CHECKED, new boolean[] { device, app, running });
		final CustomizeScan scan = Robolectric.buildActivity(CustomizeScan.class, intent).setup().get();
		// A scan either finishes and opens the empty screen, or fills its list and sets the item
		// click listener; either ends the wait.
		Phone.waitFor(() -> scan.isFinishing() || scan.listView.getOnItemClickListener() != null);
		return scan;
	}

	@Test
	public void runningAppsScanFlagsTheSuspiciousProcess() throws Exception {
		CustomizeScan scan = scan(false, false, true);
		// The running-app scan lists one process and flags that package as "Suspicious".
		assertEquals(1, scan.data.size());
		assertEquals(1, scan.listView.getAdapter().getCount());
		assertEquals("org.me.androidapplication1", scan.virusList.get(0).packageName);
		assertEquals("Suspicious", scan.virusList.get(0).result);
		// A result with no app chosen, as after the screen was recreated, changes nothing.
		scan.onActivityResult(1, 0, null);
		assertEquals(1, scan.listView.getAdapter().getCount());
	}

	@Test
	public void storageAndAppsScanListsBothAndFlagsTheApp() throws Exception {
		CustomizeScan scan = scan(true, true, false);
		assertEquals("photo.jpg", scan.data.get(0).appName);
		// The shown list joins the storage items and the app items, and exactly one of them is
		// flagged.
		assertEquals(scan.sdcardAppVOs.size() + scan.app_all_data.size(), scan.showAppVOsList.size());
		assertEquals(1, scan.virusList.size());
	}

	@Test
	public void storageOnlyScanFindsNothingAndOpensEmptyScreen() throws Exception {
		CustomizeScan scan = scan(true, false, false);
		assertTrue(scan.isFinishing());
		// A storage-only scan with nothing flagged still lists the file, yet finishes and opens
		// EmptyActivity.
		assertEquals(Arrays.asList("photo.jpg"), Arrays.asList(scan.showAppVOsList.get(0).appName));
		assertEquals(EmptyActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unmountedStorageScanSaysSoAndOpensEmptyScreen() throws Exception {
		// Overrides the mounted state from the setup; the scan then toasts not_premission and
		// opens the empty screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		CustomizeScan scan = scan(true, false, false);
		assertEquals(scan.getString(R.string.not_premission), ShadowToast.getTextOfLatestToast());
		assertTrue(scan.isFinishing());
		assertEquals(EmptyActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
	}
}
