/*
 * Checks the full storage scan screen against a mounted external storage directory. The first test
 * fills the card with files, starts AllScanActivity, waits until the activity finishes and maps
 * each scanned entry's name to the drawable its icon was built from. The second test runs the scan
 * on a card with no files and expects a toast rather than the empty screen.
 */
package com.sysazo.free.defence.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.vo.AppVO;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Without su (the stand-in shell has none) the full scan falls back to the SD card. */
@RunWith(RobolectricTestRunner.class)
public class FullScanTest {

	@Before
	public void mountCard() {
		// Both tests need the card reported as mounted, so they differ only in whether files are
		// on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void scansStorageFilesWithTheirIconsThenOpensEmptyScreen() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		new File(card, "music").mkdirs();
		// The hidden directory and its file never show up, because only four names are expected
		// below; entries under a dot-directory are left out of the results.
		new File(card, ".hidden").mkdirs();
		new File(card, "music/song.MP3").createNewFile();
		new File(card, "notes.txt").createNewFile();
		new File(card, "archive.zip").createNewFile();
		new File(card, "data.bin").createNewFile();
		new File(card, ".hidden/secret.txt").createNewFile();

		// The scan is not over when setup returns, so the test polls until the activity finishes
		// itself.
		final AllScanActivity scan = Robolectric.buildActivity(AllScanActivity.class).setup().get();
		Phone.waitFor(() -> scan.isFinishing());
		// A finished scan with results opens EmptyActivity next.
		assertEquals(EmptyActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
		Map<String, Integer> icons = new HashMap<String, Integer>();
		// The resource id an icon was created from shows which type drawable the scan picked for
		// each file name.
		for (AppVO file : scan.show_data) {
			icons.put(file.appName, shadowOf(file.icon).getCreatedFromResId());
		}
		// The upper-case MP3 extension still maps to the mp3 drawable, and an unknown extension
		// such as bin gets the why drawable.
		assertEquals(4, icons.size());
		assertEquals(R.drawable.mp3, (int) icons.get("song.MP3"));
		assertEquals(R.drawable.txt, (int) icons.get("notes.txt"));
		assertEquals(R.drawable.zip, (int) icons.get("archive.zip"));
		assertEquals(R.drawable.why, (int) icons.get("data.bin"));
	}

	@Test
	public void noFileAtAllToastsNoPermission() throws Exception {
		final AllScanActivity scan = Robolectric.buildActivity(AllScanActivity.class).setup().get();
		// With no files the scan ends in a toast instead of finishing, so the wait is on the
		// toast.
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(scan.getString(R.string.not_premission), ShadowToast.getTextOfLatestToast());
		// The activity stays open and its result list stays empty.
		assertFalse(scan.isFinishing());
		assertTrue(scan.show_data.isEmpty());
	}
}
