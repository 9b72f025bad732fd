/*
 * Checks the check started by the ciqScan entry. The check dialog steps through installed apps
 * showing each label, closes by itself, then leaves a result dialog. The result offers removal
 * when the flagged package is installed and reports safe otherwise. The check helper opens the
 * screen, waits for the check dialog to close, keeps the label it showed last and returns the
 * newest dialog, which is the result.
 */
package com.sysazo.free.defence.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.view.ICQDialog;
import com.sysazo.free.defence.view.ResultDialog;
import com.sysazo.free.defence.view.SafeResultDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CiqCheckTest {

	private VirusDefenderV1Activity antivirus;
	/** The last label that the check showed. */
	private String label;

	private Dialog check() throws Exception {
		antivirus = Robolectric.setupActivity(VirusDefenderV1Activity.class);
		antivirus.findViewById(R.id.ciqScan).performClick();
		final Dialog icq = ShadowDialog.getLatestDialog();
		assertTrue(icq instanceof ICQDialog);
		// The check runs in the background, so this polls with the main looper running until the
		// dialog closes, within waitFor's limit.
		Phone.waitFor(() -> !icq.isShowing());
		label = ((TextView) icq.findViewById(R.id.app_name)).getText().toString();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void carrierIqFoundOffersRemovalWhichLacksRoot() throws Exception {
		// Other apps are installed around the flagged one; the label the check ends on must still
		// be the flagged app's.
		Phone.install("com.example.first", "First", 0, 1, false);
		Phone.install("com.carrieriq.iqagent", "Carrier IQ", 0, 1, false);
		Phone.install("com.example.last", "Last", 0, 1, false);
		Dialog result = check();
		assertEquals("Carrier IQ", label);
		assertTrue(result instanceof ResultDialog);
		assertEquals(antivirus.getString(R.string.icq_delete),
				((TextView) result.findViewById(R.id.safeMsg)).getText().toString());

		// Confirming asks for removal with a delete_action broadcast carrying the package name; in
		// this environment it ends with the not_premission toast.
		result.findViewById(R.id.okBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("delete_action", sent.get(0).getAction());
		assertEquals("com.carrieriq.iqagent", sent.get(0).getStringExtra("packageName"));
		assertEquals(antivirus.getString(R.string.not_premission), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCarrierIqIsReportedSafe() throws Exception {
		Phone.install("com.example.clean", "Clean", 0, 1, false);
		Dialog result = check();
		// With nothing flagged, the check runs through the whole list, so the last label is that
		// of the last package that getInstalledPackages returns.
		PackageManager pm = antivirus.getPackageManager();
		List<PackageInfo> installed = pm.getInstalledPackages(0);
		assertEquals(installed.get(installed.size() - 1).applicationInfo.loadLabel(pm).toString(), label);
		assertTrue(result instanceof SafeResultDialog);
		assertEquals(antivirus.getString(R.string.icq_safe),
				((TextView) result.findViewById(R.id.safeMsg)).getText().toString());
	}
}
