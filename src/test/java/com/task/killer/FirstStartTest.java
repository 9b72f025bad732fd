/*
 * Checks the task killer's first start against later starts. With a persistent system app and a
 * game both running, the first open shows an initializing ProgressDialog, puts the persistent
 * package on DataManager's ignore list and lists only the game. A second activity, built after the
 * dialog record is reset, has its adapter at once, shows no dialog and keeps the same list.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Test
	public void firstStartIgnoresPersistentSystemAppsBehindADialogLaterStartsLoadAtOnce() throws Exception {
		// Both flags together make this the app that the first start adds to the ignore list.
		Phone.install("com.example.persistent", "Persistent", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT,
				1, true);
		Phone.install("com.example.game", "Game", 0, 1, true);
		shadowOf(RunningApps.activityManager()).setProcesses(Arrays.asList(
				RunningApps.process("com.example.persistent", 10020, RunningAppProcessInfo.IMPORTANCE_BACKGROUND,
						"com.example.persistent"),
				RunningApps.process("com.example.game", 10001, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "com.example.game")));

		TaskKillerMainActivity killer = RunningApps.open();
		// The first shown dialog is the initializing one, titled with init_title.
		ProgressDialog initializing = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(killer.getString(R.string.init_title), shadowOf(initializing).getTitle().toString());
		assertTrue(DataManager.getInstance().isPackageIgnored("com.example.persistent"));
		assertEquals(Arrays.asList("Game"), RunningApps.labels(killer));

		// Cleared so the empty check below sees only dialogs from the second start.
		ShadowDialog.reset();
		// Built directly instead of through RunningApps.open, because its adapter must already be
		// set when setup returns.
		killer = Robolectric.buildActivity(TaskKillerMainActivity.class).setup().get();
		assertNotNull(RunningApps.list(killer).getAdapter());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		assertEquals(Arrays.asList("Game"), RunningApps.labels(killer));
	}
}
