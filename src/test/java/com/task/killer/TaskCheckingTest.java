/*
 * Checks how row checks and the check-all box are kept in DataManager's uncheck list. Tapping a
 * row flips its check, clears check-all and stores the package. Reopening the activity restores
 * each row's state, and check-all sets every row on or off and updates the stored list to match.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskCheckingTest {

	private static boolean checked(TaskKillerMainActivity killer, int position) {
		return ((CheckBox) RunningApps.row(killer, position).findViewById(R.id.app_check)).isChecked();
	}

	@Test
	public void tappingFlipsAndIsRememberedAndCheckAllSetsEveryRow() throws Exception {
		RunningApps.setUp();
		TaskKillerMainActivity killer = RunningApps.open();
		CheckBox checkAll = (CheckBox) killer.findViewById(R.id.check_all);
		// Every row starts checked, so check-all is on.
		assertTrue(checkAll.isChecked());
		RunningApps.list(killer).performItemClick(null, 0, 0);
		assertFalse(checked(killer, 0));
		assertFalse(checkAll.isChecked());
		// Unchecking a row stores its package in the uncheck list.
		assertEquals(Arrays.asList("com.example.game"), DataManager.getInstance().getUncheckList());

		// Reopened to show the stored choice survives a new activity.
		killer = RunningApps.open();
		assertFalse(checked(killer, 0));
		assertTrue(checked(killer, 1));
		checkAll = (CheckBox) killer.findViewById(R.id.check_all);
		checkAll.performClick();
		// Check-all checks all three rows and empties the uncheck list; the next click unchecks
		// them all.
		assertTrue(checked(killer, 0) && checked(killer, 1) && checked(killer, 2));
		assertTrue(DataManager.getInstance().getUncheckList().isEmpty());
		checkAll.performClick();
		assertFalse(checked(killer, 0) || checked(killer, 1) || checked(killer, 2));

		killer = RunningApps.open();
		// The last row is still unchecked after reopening, so unchecking through check-all is
		// stored as well.
		assertFalse(checked(killer, 2));
	}
}
