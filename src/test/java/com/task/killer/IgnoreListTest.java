/*
 * Checks IgnoreListActivity's list of ignored packages. On first open the list is seeded:
 * installed Messaging appears by its label, com.android.deskclock appears by package name with the
 * info icon, and the game is not included. Tapping a row removes it from both the list and
 * DataManager. The clear button empties both, and the recommend button rebuilds the same seed in
 * the same order.
 */
package com.task.killer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.database.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListTest {

	private IgnoreListActivity ignore;

	private View row(int position) {
		ListView list = (ListView) ignore.findViewById(R.id.ignore_list);
		// Rows are built straight from the adapter, so reading them does not depend on layout or
		// scrolling.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		ListView list = (ListView) ignore.findViewById(R.id.ignore_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) row(i).findViewById(R.id.task_name)).getText().toString());
		}
		return titles;
	}

	@Test
	public void seededListRemovesTappedClearsAndRebuildsRecommended() throws Exception {
		Phone.install("com.android.mms", "Messaging", 0, 1, true);
		Phone.install("com.android.deskclock", "Clock", 0, 1, false);
		Phone.install("com.example.game", "Game", 0, 1, true);
		ignore = Robolectric.setupActivity(IgnoreListActivity.class);
		// Clock is installed too, yet its row shows the package name and not its label, with the
		// generic info icon checked next.
		assertEquals(Arrays.asList("Messaging", "com.android.deskclock"), titles());
		assertEquals(R.drawable.ic_menu_info_details,
				shadowOf(row(1).findViewById(R.id.icon).getBackground()).getCreatedFromResId());

		((ListView) ignore.findViewById(R.id.ignore_list)).performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("com.android.deskclock"), titles());
		assertEquals(Arrays.asList("com.android.deskclock"), DataManager.getInstance().getIgnoreList());

		ignore.findViewById(R.id.clear).performClick();
		assertTrue(titles().isEmpty());
		assertTrue(DataManager.getInstance().getIgnoreList().isEmpty());

		ignore.findViewById(R.id.build_recommend_ignore_list).performClick();
		assertEquals(Arrays.asList("Messaging", "com.android.deskclock"), titles());
		// DataManager stores package names in the same order as the rows show them.
		assertEquals(Arrays.asList("com.android.mms", "com.android.deskclock"), DataManager.getInstance().getIgnoreList());
	}
}
