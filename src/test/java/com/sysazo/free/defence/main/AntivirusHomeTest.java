/*
 * Checks the antivirus home screen's four entries. Two of them start scan activities and two open
 * dialogs. In the custom dialog, the scan button needs at least one tick, then starts
 * CustomizeScan with the ticks as a boolean array and closes the dialog.
 */
package com.sysazo.free.defence.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.view.CustomDialog;
import com.sysazo.free.defence.view.ICQDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntivirusHomeTest {

	@Test
	public void entriesOpenScansAndChecks() {
		VirusDefenderV1Activity antivirus = Robolectric.setupActivity(VirusDefenderV1Activity.class);
		antivirus.findViewById(R.id.startScan).performClick();
		assertEquals(ScanActivity2.class.getName(), shadowOf(antivirus).getNextStartedActivity().getComponent().getClassName());
		antivirus.findViewById(R.id.allScan).performClick();
		assertEquals(AllScanActivity.class.getName(), shadowOf(antivirus).getNextStartedActivity().getComponent().getClassName());
		antivirus.findViewById(R.id.ciqScan).performClick();
		// Only the latest dialog is checked, by its type, so each click must have shown a new
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ICQDialog);
		antivirus.findViewById(R.id.customizeScan).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void customDialogNeedsATickThenStartsCustomScanWithTheTicks() {
		VirusDefenderV1Activity antivirus = Robolectric.setupActivity(VirusDefenderV1Activity.class);
		antivirus.findViewById(R.id.customizeScan).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With nothing ticked, scanning toasts check_tick and leaves the dialog open.
		dialog.findViewById(R.id.scan).performClick();
		assertEquals(antivirus.getString(R.string.check_tick), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((CheckBox) dialog.findViewById(R.id.device)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.now_running)).setChecked(true);
		dialog.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(antivirus).getNextStartedActivity();
		assertEquals(CustomizeScan.class.getName(), scan.getComponent().getClassName());
		// Ticking device and now_running gives {true, false, true}: device first, the unticked
		// middle box second and now_running last, the same order that CustomScanTest passes as
		// device, app, running.
		assertTrue(Arrays.equals(new boolean[] { true, false, true }, scan.getBooleanArrayExtra(CustomDialog.FLAG_CHECKED)));
		assertFalse(dialog.isShowing());
	}
}
