package com.cn.calnodor.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {

	private TestAndroidPackageActivity cleaner;
	private ListView list;

	private static void install(String packageName, String label, long code, long data, long cache) throws Exception {
		PackageInfo info = Phone.install(packageName, label, 0, 1, false);
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = code;
		stats.dataSize = data;
		stats.cacheSize = cache;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
	}

	@Before
	public void open() throws Exception {
		install("com.example.big", "Big", 2048, 1536, 1024);
		install("com.example.small", "Small", 512, 0, 3072);
		install("com.example.nocode", "No code", 0, 100, 100);
		cleaner = Robolectric.buildActivity(TestAndroidPackageActivity.class).setup().get();
		list = (ListView) cleaner.findViewById(R.id.listView);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private List<String> column(int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(text(i, id));
		}
		return texts;
	}

	@Test
	public void listsPackagesWithCodeAndTheirSizesSortedByMenu() {
		assertEquals("Total App:2", ((TextView) cleaner.findViewById(R.id.total_app)).getText().toString());
		shadowOf(cleaner).clickMenuItem(R.id.sort_by_name);
		assertEquals(Arrays.asList("Big", "Small"), column(R.id.appName));
		assertEquals(Arrays.asList("2.00KB", "512B"), column(R.id.codeSize));
		assertEquals(Arrays.asList("1.50KB", "0B"), column(R.id.dataSize));
		assertEquals(Arrays.asList("1.00KB", "3.00KB"), column(R.id.cacheSize));
		assertEquals(Arrays.asList("4.50KB", "3.50KB"), column(R.id.totalSize));
		shadowOf(cleaner).clickMenuItem(R.id.sort_by_size);
		assertEquals(Arrays.asList("Small", "Big"), column(R.id.appName));

		list.performItemClick(null, 1, 0);
		Intent details = shadowOf(cleaner).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.big", details.getDataString());
	}

	@Test
	public void cleanAllToastsTheListedCacheAndZeroesIt() throws Exception {
		cleaner.findViewById(R.id.cleanAll).performClick();
		Phone.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(cleaner.getString(R.string.clean_successfully, "4.00KB"), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("0B", "0B"), column(R.id.cacheSize));
	}
}
