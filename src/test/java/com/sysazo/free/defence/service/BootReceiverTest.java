/*
 * Checks the broadcast receivers the manifest declares for boot and for package installs.
 * broadcast resolves the single receiver registered for an intent, creates it by class name and
 * calls onReceive directly; install adds a package through Phone and then sends the matching
 * PACKAGE_ADDED broadcast. Notifications are read back from shadow notification managers. Boot
 * posts one only when auto-start is enabled. An install posts either a suspicious warning whose
 * tap uninstalls, or a safe notice whose tap opens VirusDefenderV1Activity and which is gone after
 * ten seconds.
 */
package com.sysazo.free.defence.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.free.hot.top.best.gphone.assitant.Phone;
import com.free.hot.top.best.gphone.assitant.R;
import com.free.hot.top.best.gphone.assitant.util.NotificationHelper;
import com.sysazo.free.defence.main.VirusDefenderV1Activity;
import com.sysazo.free.defence.util.DBHelper;
import com.task.killer.manage.ConfigureManager;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Delivers the broadcast as the system does, to the receivers that the manifest declares for it. */
	private void broadcast(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver must match, so a second manifest entry for the same action fails
		// here instead of going unsent.
		assertEquals(1, receivers.size());
		// newInstance needs a public no-argument constructor, which the system also needs to
		// create manifest receivers.
		BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
		receiver.onReceive(app, intent);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void install(String packageName, String label) throws Exception {
		Phone.install(packageName, label, 0, 1, false);
		// The package: URI is the form the system uses for this broadcast's data.
		broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	@Test
	public void bootShowsAppNotificationOnlyWithAutoStart() throws Exception {
		// The boot notice goes through NotificationHelper's own manager, so that manager's shadow
		// is read and not the context's service.
		ShadowNotificationManager helper = shadowOf(NotificationHelper.getInstance(app).mNotificationManager);
		new ConfigureManager(app).setAutoStartEnable(false);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(helper.getAllNotifications().isEmpty());
		new ConfigureManager(app).setAutoStartEnable(true);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(R.drawable.notification, helper.getAllNotifications().get(0).icon);
	}

	@Test
	public void suspiciousInstallOffersUninstall() throws Exception {
		install("org.me.androidapplication1", "Movie Player");
		// The warning is posted with id 0.
		Notification warning = notifications().getNotification(0);
		assertEquals("This application is suspicious", warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent is what the PendingIntent would launch when the notification is tapped.
		Intent tap = shadowOf(warning.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_DELETE, tap.getAction());
		assertEquals("package:org.me.androidapplication1", tap.getDataString());
	}

	@Test
	public void afterAnUpgradeEmptiesTheVirusTableInstallsAreSafe() throws Exception {
		DBHelper helper = DBHelper.getInstance(app);
		// Rolled back at the end, so the other tests keep the shipped table.
		helper.getDB().beginTransaction();
		try {
			// After the upgrade from version 1 to 2 the table is empty, so the package flagged in
			// the other test is now reported safe.
			helper.onUpgrade(helper.getDB(), 1, 2);
			install("org.me.androidapplication1", "Movie Player");
			assertEquals(app.getString(R.string.is_safe, "Movie Player"),
					notifications().getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			helper.getDB().endTransaction();
		}
	}

	@Test
	public void safeInstallReportsSafeThenGoesAway() throws Exception {
		install("com.example.clean", "Clean App");
		Notification safe = notifications().getAllNotifications().get(0);
		assertEquals(app.getString(R.string.is_safe, "Clean App"),
				safe.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(VirusDefenderV1Activity.class.getName(),
				shadowOf(safe.contentIntent).getSavedIntent().getComponent().getClassName());
		// Ten seconds of main-looper time pass, after which the safe notice has been removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(notifications().getAllNotifications().isEmpty());
		// No notification with id 1 remains either.
		assertNull(notifications().getNotification(1));
	}
}
