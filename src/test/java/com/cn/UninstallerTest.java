package com.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.SpannedString;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.manage.ConfigureManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UninstallerTest {

	private Uninstaller_ver1Activity uninstaller;
	private ListView list;

	@Before
	public void installApps() throws Exception {
		Phone.install("com.example.zeta", "Zeta", 0, 500, true);
		Phone.install("com.example.alpha", "alpha", 0, 3584, false);
		Phone.install("com.example.system", "System app", ApplicationInfo.FLAG_SYSTEM, 10, true);
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "com.example.zeta.apk").setLastModified(1000000000000L);
	}

	private void open() throws Exception {
		uninstaller = Robolectric.buildActivity(Uninstaller_ver1Activity.class).setup().get();
		list = (ListView) uninstaller.findViewById(R.id.listView);
		Phone.waitFor(() -> list.getAdapter() != null);
	}

	private String text(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(text(i, R.id.appName));
		}
		return labels;
	}

	private int position(String label) {
		return labels().indexOf(label);
	}

	@Test
	public void listsUserAppsByLabelWithSizeAndDateAfterLoading() throws Exception {
		uninstaller = Robolectric.buildActivity(Uninstaller_ver1Activity.class).setup().get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading...", shadowOf(loading).getMessage());
		list = (ListView) uninstaller.findViewById(R.id.listView);
		Phone.waitFor(() -> list.getAdapter() != null);
		assertTrue(!loading.isShowing());

		assertEquals(Arrays.asList("alpha", "MT Tools Master", "Zeta"), labels());
		assertEquals("3.50M", text(0, R.id.appSize));
		assertEquals("500KB", text(2, R.id.appSize));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1000000000000L)), text(2, R.id.appDate));
		assertNull(list.getLayoutAnimation());
	}

	@Test
	public void cancellingLoadingClosesAndAnimationSettingAnimates() throws Exception {
		uninstaller = Robolectric.buildActivity(Uninstaller_ver1Activity.class).setup().get();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(uninstaller.isFinishing());

		new ConfigureManager(RuntimeEnvironment.getApplication()).setUninstallerAnimationEnable(true);
		open();
		assertNotNull(list.getLayoutAnimation());
	}

	@Test
	public void searchFiltersByLabelIgnoringCaseAndClearRestores() throws Exception {
		open();
		TextView search = (TextView) uninstaller.findViewById(R.id.search);
		search.setText("ZE");
		assertEquals(Arrays.asList("Zeta"), labels());
		search.setText("A");
		assertEquals(3, list.getAdapter().getCount());
		search.setText("xyz");
		assertEquals(0, list.getAdapter().getCount());
		uninstaller.findViewById(R.id.clearBtn).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void sortMenuOrdersAndChecksTheChosenSort() throws Exception {
		Phone.install("com.example.beta", new SpannedString("Beta"), 0, 1, false);
		open();
		shadowOf(uninstaller).clickMenuItem(R.id.sort_by_size);
		assertEquals(Arrays.asList("alpha", "Zeta"), labels().subList(0, 2));
		shadowOf(uninstaller).clickMenuItem(R.id.sort_by_date);
		assertEquals("Zeta", labels().get(0));
		Menu menu = new PopupMenu(uninstaller, list).getMenu();
		uninstaller.onCreateOptionsMenu(menu);
		uninstaller.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.sort_by_date).isChecked());
		assertTrue(!menu.findItem(R.id.sort_by_size).isChecked());
		shadowOf(uninstaller).clickMenuItem(R.id.sort_by_name);
		assertEquals(Arrays.asList("alpha", "Beta", "MT Tools Master", "Zeta"), labels());
	}

	@Test
	public void tappingUninstallsAndRemovedAppLeavesTheList() throws Exception {
		open();
		// A result with no app chosen, as after the screen was recreated, changes nothing.
		uninstaller.onActivityResult(1, 0, null);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, position("Zeta"), 0);
		Intent delete = shadowOf(uninstaller).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.zeta", delete.getDataString());
		shadowOf(uninstaller).receiveResult(delete, 0, null);
		assertEquals(3, list.getAdapter().getCount());

		list.performItemClick(null, position("Zeta"), 0);
		delete = shadowOf(uninstaller).getNextStartedActivity();
		shadowOf(uninstaller.getPackageManager()).removePackage("com.example.zeta");
		shadowOf(uninstaller).receiveResult(delete, 0, null);
		assertEquals(Arrays.asList("alpha", "MT Tools Master"), labels());
	}

	private void longPress(String label, int choice) {
		// Consumed, so the press does not also open the uninstall screen.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, position(label), 0));
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(choice);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void longPressPinsLaunchesOrMakesShortcut() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setUnbadgedApplicationIcon("com.example.zeta",
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
						Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		open();
		longPress("Zeta", 0);
		NotificationManager manager = (NotificationManager) uninstaller.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification pinned = shadowOf(manager).getNotification("com.example.zeta".hashCode());
		assertEquals("com.example.zeta.Main",
				shadowOf(pinned.contentIntent).getSavedIntent().getComponent().getClassName());

		longPress("Zeta", 1);
		assertEquals("com.example.zeta", shadowOf(uninstaller).getNextStartedActivity().getComponent().getPackageName());

		longPress("Zeta", 2);
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Zeta", shortcut.getCharSequenceExtra(Intent.EXTRA_SHORTCUT_NAME).toString());
		assertNotNull(shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
		assertEquals(uninstaller.getString(R.string.toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void appWithoutLauncherActivityGetsNoShortcutAndNoLaunch() throws Exception {
		open();
		longPress("alpha", 2);
		assertEquals(uninstaller.getString(R.string.shorterror), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		longPress("alpha", 1);
		assertNull(shadowOf(uninstaller).getNextStartedActivity());
	}
}
