/*
 * Shared fixture for the task killer tests. setUp installs four apps and fills the activity
 * manager's process list with the system process, the three apps, a second game process, the
 * service and this app itself; it then puts com.example.ignored on the ignore list. open starts
 * TaskKillerMainActivity and waits until its list has an adapter, and list, row and labels read
 * the rows back. setUp must run before open so the list reflects these processes.
 */
package com.task.killer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The task killer's phone: three launcher apps (one ignored), a service without one, and their running processes. */
final class RunningApps {

	static final String OWN = "com.free.hot.top.best.gphone.assitant";

	static RunningAppProcessInfo process(String name, int uid, int importance, String... packages) {
		// The constructor's second argument is the pid, set one above the uid so the two never
		// coincide; the uid goes on its own field.
		RunningAppProcessInfo process = new RunningAppProcessInfo(name, uid + 1, packages);
		process.uid = uid;
		process.importance = importance;
		return process;
	}

	/** Opens the task killer and waits for its list. */
	static TaskKillerMainActivity open() throws Exception {
		final TaskKillerMainActivity killer = Robolectric.buildActivity(TaskKillerMainActivity.class).setup().get();
		// setup can return before the list has its adapter, so the helper polls for it.
		com.free.hot.top.best.gphone.assitant.Phone.waitFor(() -> list(killer).getAdapter() != null);
		return killer;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.task_list);
	}

	static View row(Activity activity, int position) {
		ListView list = list(activity);
		// A fresh row view built for the position, independent of what is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static List<String> labels(Activity activity) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
			// Labels come back in adapter order, which the tests compare with exact lists.
			labels.add(((TextView) row(activity, i).findViewById(R.id.app_name)).getText().toString());
		}
		return labels;
	}

	static ActivityManager activityManager() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	static void setUp() throws Exception {
		com.free.hot.top.best.gphone.assitant.Phone.install("com.example.game", "Game", 0, 1, true);
		com.free.hot.top.best.gphone.assitant.Phone.install("com.example.music", "Music", 0, 1, true);
		com.free.hot.top.best.gphone.assitant.Phone.install("com.example.ignored", "Ignored", 0, 1, true);
		com.free.hot.top.best.gphone.assitant.Phone.install("com.example.service", "Service", 0, 1, false);
		shadowOf(activityManager()).setProcesses(Arrays.asList(
				process("system", 1000, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, "android"),
				process("com.example.game", 10001, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "com.example.game"),
				process("com.example.music", 10002, RunningAppProcessInfo.IMPORTANCE_SERVICE, "com.example.music"),
				process("com.example.service", 10003, RunningAppProcessInfo.IMPORTANCE_SERVICE, "com.example.service"),
				process("com.example.game:remote", 10001, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "com.example.game"),
				process("com.example.ignored", 10004, RunningAppProcessInfo.IMPORTANCE_BACKGROUND, "com.example.ignored"),
				process(OWN, 10010, RunningAppProcessInfo.IMPORTANCE_FOREGROUND, OWN)));
		// Marked ignored so it is left out of the killer's list even though its process runs.
		DataManager.getInstance().addIgnorePackage("com.example.ignored");
	}
}
