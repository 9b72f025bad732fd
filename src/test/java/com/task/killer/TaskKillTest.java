/*
 * Checks the kill button against RunningApps' processes. With this app unchecked, the game and
 * music are killed and only this app's row remains. With this app checked the result is the same
 * and the activity stays open. When the only running process is the game, killing it leaves no row
 * and the activity finishes.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskKillTest {

	@Test
	public void killEndsCheckedTasksButThisAppAndClosesWhenNoneIsLeft() throws Exception {
		RunningApps.setUp();
		// Unchecking this app limits the kill to the game and music.
		DataManager.getInstance().addUnCheckList(RunningApps.OWN);
		TaskKillerMainActivity killer = RunningApps.open();
		killer.findViewById(R.id.btn_kill).performClick();
		assertEquals(Arrays.asList("MT Tools Master"), RunningApps.labels(killer));
		// The shadow records the last package passed to killBackgroundProcesses, here music after
		// the game.
		assertEquals("com.example.music", shadowOf(RunningApps.activityManager()).getBackgroundPackage());
		// One row left keeps the activity open.
		assertFalse(killer.isFinishing());

		// This app checked goes through killATK, whose kill cannot run without a shell.
		DataManager.getInstance().deleteUncheckList(RunningApps.OWN);
		killer = RunningApps.open();
		killer.findViewById(R.id.btn_kill).performClick();
		assertEquals(Arrays.asList("MT Tools Master"), RunningApps.labels(killer));
		assertFalse(killer.isFinishing());

		// Only the game runs now, so after it is killed no row remains.
		shadowOf(RunningApps.activityManager()).setProcesses(Arrays.asList(RunningApps.process("com.example.game", 10001,
				100, "com.example.game")));
		killer = RunningApps.open();
		killer.findViewById(R.id.btn_kill).performClick();
		assertTrue(killer.isFinishing());
		assertEquals("com.example.game", shadowOf(RunningApps.activityManager()).getBackgroundPackage());
	}
}
