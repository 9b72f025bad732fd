/*
 * Checks under Robolectric that the app's Log wrapper passes to the system log only calls at or
 * above the level given to setFilterLevel. ShadowLog records what reached the system log, per tag.
 */
package com.task.killer.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

	@Test
	public void onlyMessagesAtOrAboveTheFilterLevelReachTheSystemLog() {
		Log.setFilterLevel(android.util.Log.INFO);
		Log.v("T", "verbose");
		Log.d("T", "debug");
		Log.i("T", "info");
		// The exception still leaves only its message in item.msg, so the expected list is plain
		// strings.
		Log.e("T", "error", new RuntimeException());
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("info", "error"), logged);
	}
}
