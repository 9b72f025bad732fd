/*
 * Checks the task killer's long-press menu. onCreateContextMenu builds four items, and choose
 * hands onContextItemSelected an item whose menu info points at the row with the given label. Item
 * 0 kills the app and drops its row, 1 starts the app, and 2 ignores it and drops its row. Item 3
 * opens the system's app details screen, or shows a toast when that screen cannot be started.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskLongPressTest {

	private TaskKillerMainActivity killer;

	/** The context menu's item for the row, as the list hands it to the activity. */
	private void choose(final int itemId, final String label) {
		// The position is looked up by label at call time, because earlier choices remove rows.
		final int position = RunningApps.labels(killer).indexOf(label);
		killer.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only position and id are filled in; the target view is null.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	@Test
	public void longPressKillsSwitchesIgnoresOrShowsDetails() throws Exception {
		RunningApps.setUp();
		killer = RunningApps.open();
		ContextMenuBuilder menu = new ContextMenuBuilder(killer);
		killer.onCreateContextMenu(menu, RunningApps.list(killer), new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		assertEquals(4, menu.size());
		// Item id 2 is the ignore item.
		assertEquals(killer.getString(R.string.menu_ignore), menu.findItem(2).getTitle().toString());

		choose(0, "Game");
		assertEquals("com.example.game", shadowOf(RunningApps.activityManager()).getBackgroundPackage());
		// The killed game's row is gone.
		assertEquals(Arrays.asList("Music", "MT Tools Master"), RunningApps.labels(killer));

		choose(1, "Music");
		// Item 1 starts an activity in the chosen app's package.
		assertEquals("com.example.music", shadowOf(killer).getNextStartedActivity().getComponent().getPackageName());

		choose(2, "Music");
		assertTrue(DataManager.getInstance().isPackageIgnored("com.example.music"));
		assertEquals(Arrays.asList("MT Tools Master"), RunningApps.labels(killer));

		choose(3, "MT Tools Master");
		Intent details = shadowOf(killer).getNextStartedActivity();
		assertEquals("com.android.settings.applications.InstalledAppDetails", details.getComponent().getClassName());
		// The details intent names this app's package in its data.
		assertEquals("package:" + RunningApps.OWN, details.getDataString());

		// With activity checking on, starting an intent that nothing resolves throws, so the
		// details request fails and the error toast shows.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		choose(3, "MT Tools Master");
		assertEquals(killer.getString(R.string.show_detail_error), ShadowToast.getTextOfLatestToast());
	}
}
