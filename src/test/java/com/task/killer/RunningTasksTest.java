/*
 * Checks the task killer's main list after RunningApps.setUp, with 3 MB of free memory and music
 * marked unchecked. Only game, music and this app are listed, leaving out the service, the system
 * process, the ignored app and the game's second process. Row 0 is white and checked and music is
 * green and unchecked; check-all is off because one row is unchecked. After a second on the main
 * looper the title shows the free memory as 3M.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunningTasksTest {

	@Test
	public void listsKeptTasksWithLabelColourAndCheckThenShowsFreeMemory() throws Exception {
		RunningApps.setUp();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3 × 1024 × 1024 bytes, shown as "3M" in the title.
		memory.availMem = 3L * 1024 * 1024;
		shadowOf(RunningApps.activityManager()).setMemoryInfo(memory);
		// Stored before opening, so the music row starts unchecked.
		DataManager.getInstance().addUnCheckList("com.example.music");

		TaskKillerMainActivity killer = RunningApps.open();
		assertEquals(Arrays.asList("Game", "Music", "MT Tools Master"), RunningApps.labels(killer));
		assertEquals(Color.WHITE, ((TextView) RunningApps.row(killer, 0).findViewById(R.id.app_name)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView) RunningApps.row(killer, 1).findViewById(R.id.app_name)).getCurrentTextColor());
		assertTrue(((CheckBox) RunningApps.row(killer, 0).findViewById(R.id.app_check)).isChecked());
		assertFalse(((CheckBox) RunningApps.row(killer, 1).findViewById(R.id.app_check)).isChecked());
		assertFalse(((CheckBox) killer.findViewById(R.id.check_all)).isChecked());

		// Advancing the main looper one second lets the title's memory text be filled in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(killer.getString(R.string.available_memory, "3M"),
				((TextView) killer.findViewById(R.id.title)).getText().toString());
	}
}
