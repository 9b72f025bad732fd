/*
 * Checks which running processes TaskManager.getRunningTasks returns for each security level,
 * using RunningApps.setUp's processes and ignore list. It also shows how the ignore-service
 * setting on ConfigureManager narrows the high and low results. Packages are compared in order,
 * and a package appears once per matching process.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.task.killer.database.DataManager;
import com.task.killer.manage.ConfigureManager;
import com.task.killer.manage.TaskManager;
import com.task.killer.model.TaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which running processes the task killer lists at each security level. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerRulesTest {

	private static List<String> packages(List<TaskInfo> tasks) {
		List<String> packages = new ArrayList<String>();
		for (TaskInfo task : tasks) {
			packages.add(task.getPackageName());
		}
		return packages;
	}

	@Test
	public void levelsIgnoreListAndIgnoreServiceFilterTheProcesses() throws Exception {
		RunningApps.setUp();
		TaskManager tasks = TaskManager.getInstance();

		List<String> applications = Arrays.asList("com.example.game", "com.example.music", RunningApps.OWN);
		// High and medium give the same three packages; the service, the game's second process,
		// the system process and the ignored app are left out.
		assertEquals(applications, packages(tasks.getRunningTasks(ConfigureManager.SECURITY_LEVEL_HIGH)));
		assertEquals(applications, packages(tasks.getRunningTasks(ConfigureManager.SECURITY_LEVEL_MEDIUM)));
		// Low adds the service and the game's :remote process, in process-list order, but still
		// leaves out the system process and the ignored app.
		assertEquals(Arrays.asList("com.example.game", "com.example.music", "com.example.service", "com.example.game",
				RunningApps.OWN), packages(tasks.getRunningTasks(ConfigureManager.SECURITY_LEVEL_LOW)));
		// Level 3, which none of the constants here names, returns an empty list.
		assertTrue(tasks.getRunningTasks(3).isEmpty());

		// Ignoring services drops music, whose process has service importance, from the high list,
		// and drops both music and the service from the low list.
		new ConfigureManager(RuntimeEnvironment.getApplication()).setIgnoreService(true);
		assertEquals(Arrays.asList("com.example.game", RunningApps.OWN),
				packages(tasks.getRunningTasks(ConfigureManager.SECURITY_LEVEL_HIGH)));
		assertEquals(Arrays.asList("com.example.game", "com.example.game", RunningApps.OWN),
				packages(tasks.getRunningTasks(ConfigureManager.SECURITY_LEVEL_LOW)));
	}
}
