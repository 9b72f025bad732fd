/*
 * Drives ScanActivity2, the quick scan over installed packages, using apps added through
 * Phone.install. The scan helper starts the activity and waits until it either finishes or has a
 * filled adapter with a click listener, which is the point at which the result list can be used.
 * The tests check that every installed app is shown during the scan and that suspicious packages
 * form virusList. They also check that tapping one starts an uninstall whose result removes it,
 * that the last removal or a clean phone opens EmptyActivity, and that tapping the scan area stops
 * the scan early.
 */
package com.sysazo.free.defence.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.vo.AppVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QuickScanTest {

	private ScanActivity2 scan() throws Exception {
		final ScanActivity2 scan = Robolectric.buildActivity(ScanActivity2.class).setup().get();
		// Either outcome ends the wait: a clean phone finishes and opens the empty screen, while a
		// phone with suspicious apps keeps the activity open with its list wired for taps.
		// Checking the listener as well avoids acting on a list that is filled but not yet
		// clickable.
		Phone.waitFor(() -> scan.isFinishing() || scan.adapter != null && scan.adapter.getCount() > 0
				&& scan.listView.getOnItemClickListener() != null);
		return scan;
	}

	private static List<String> packages(List<AppVO> apps) {
		List<String> names = new ArrayList<String>();
		for (AppVO app : apps) {
			names.add(app.packageName);
		}
		return names;
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsAppsThenSuspiciousOnesWhichLeaveWhenUninstalled() throws Exception {
		// The 20 passed here comes back as the 20KB size in the first row below.
		Phone.install("org.me.androidapplication1", "Movie Player", 0, 20, false);
		Phone.install("com.example.clean", "Clean", 0, 1, false);
		Phone.install("com.suspicious.sms.sender", "Sender", 0, 1, false);
		ScanActivity2 scan = scan();
		// data and showAppVOsList hold the same packages in the same order, so every scanned app,
		// suspicious or not, is shown while scanning.
		assertEquals(packages(scan.data), packages(scan.showAppVOsList));
		assertTrue(packages(scan.showAppVOsList).contains("com.example.clean"));
		assertEquals(scan.getString(R.string.scanover), text(scan.getWindow().getDecorView(), R.id.onscaning));
		assertEquals(scan.getString(R.string.textShow_over), text(scan.getWindow().getDecorView(), R.id.textShow));

		ListView list = scan.listView;
		// Only the two suspicious packages reach virusList, in the order they were installed; the
		// clean one is left out.
		assertEquals(Arrays.asList("org.me.androidapplication1", "com.suspicious.sms.sender"), packages(scan.virusList));
		// A result with no app chosen, as after the screen was recreated, changes nothing.
		scan.onActivityResult(1, 0, null);
		assertEquals(2, list.getAdapter().getCount());
		// Building the row straight from the adapter reads what the list would display at position
		// 0.
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Movie Player", text(row, R.id.appName));
		assertEquals("org.me.androidapplication1", text(row, R.id.packageName));
		assertEquals("20KB", text(row, R.id.appSize));
		assertEquals("Suspicious", text(row, R.id.result));
		assertEquals(android.graphics.Color.RED, ((TextView) row.findViewById(R.id.result)).getCurrentTextColor());

		// Tapping the first row starts a delete intent whose data names that package.
		list.performItemClick(null, 0, 0);
		Intent delete = shadowOf(scan).getNextStartedActivity();
		assertEquals("package:org.me.androidapplication1", delete.getDataString());
		// The package is removed from the package manager before the result is delivered, as after
		// a confirmed uninstall; the list then drops to one row.
		shadowOf(scan.getPackageManager()).removePackage("org.me.androidapplication1");
		shadowOf(scan).receiveResult(delete, 0, null);
		assertEquals(1, scan.listView.getAdapter().getCount());

		scan.listView.performItemClick(null, 0, 0);
		delete = shadowOf(scan).getNextStartedActivity();
		shadowOf(scan.getPackageManager()).removePackage("com.suspicious.sms.sender");
		shadowOf(scan).receiveResult(delete, 0, null);
		// Removing the last suspicious app opens EmptyActivity and finishes the scan.
		assertEquals(EmptyActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		assertTrue(scan.isFinishing());
	}

	@Test
	public void tappingTheScanAreaMidScanStopsIt() throws Exception {
		Phone.install("com.example.clean", "Clean", 0, 1, false);
		ActivityController<ScanActivity2> controller = Robolectric.buildActivity(ScanActivity2.class);
		final ScanActivity2 scan = controller.get();
		// The user taps the scan area as soon as the first item shows; waiting ends after 10 s, so
		// a scan that never shows one fails the assertions below instead of hanging.
		final Handler main = new Handler(Looper.getMainLooper());
		// 10 seconds in nanoseconds, 10 × 1,000,000,000.
		final long deadline = System.nanoTime() + 10000000000L;
		// Posted before setup, so it sits on the main looper and runs between the activity's own
		// queued work. It reposts itself until the first item appears or the deadline passes.
		main.post(new Runnable() {
			public void run() {
				if (scan.showAppVOsList == null || scan.showAppVOsList.isEmpty()) {
					if (System.nanoTime() < deadline) {
						main.post(this);
					}
				} else {
					scan.scan_area.performClick();
				}
			}
		});
		controller.setup();
		Phone.settle();
		// After the tap the activity finishes without starting another screen, and the list keeps
		// only the one app it had already shown.
		assertTrue(scan.isFinishing());
		assertNull(shadowOf(scan).getNextStartedActivity());
		assertEquals(1, scan.showAppVOsList.size());
	}

	@Test
	public void nothingSuspiciousOpensEmptyScreen() throws Exception {
		Phone.install("com.example.clean", "Clean", 0, 1, false);
		ScanActivity2 scan = scan();
		// With only a clean app installed there is nothing to remove, so the scan finishes on its
		// own.
		assertTrue(scan.isFinishing());
		assertEquals(EmptyActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		// Every scanned app was still shown even though none was suspicious.
		assertEquals(scan.data.size(), scan.showAppVOsList.size());
	}
}
