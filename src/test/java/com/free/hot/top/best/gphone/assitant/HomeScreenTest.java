/*
 * Drives the home screen activity under Robolectric and checks what it shows on start, what its
 * buttons and menu items launch, and how exit and crashes are handled. Each test starts the screen
 * through Phone.startHome and reads the outcome from Robolectric shadows: the next started intent,
 * the notifications on the manager that NotificationHelper holds, and the drawable resource ids
 * behind view backgrounds. The default uncaught exception handler and the security manager are
 * JVM-wide. Tests that replace them put the previous one back in a finally block so later tests
 * see the usual ones.
 */
package com.free.hot.top.best.gphone.assitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cn.HotAppActivity;
import com.cn.Uninstaller_ver1Activity;
import com.cn.calnodor.test.TestAndroidPackageActivity;
import com.cn.log.CrashReportUtil;
import com.free.hot.top.best.gphone.assitant.util.NotificationHelper;
import com.sysazo.free.defence.main.VirusDefenderV1Activity;
import com.task.killer.TaskKillerMainActivity;
import com.task.killer.manage.ConfigureManager;

import java.io.File;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import zl.open.app.file.explorer.version.zl.FileExplorer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/** NotificationHelper keeps the manager of the first context it was given. */
	private static ShadowNotificationManager notifications() {
		// The shadow lists every notification posted through that manager and not yet cancelled,
		// so tests check for an empty list or read index 0.
		return shadowOf(NotificationHelper.getInstance(RuntimeEnvironment.getApplication()).mNotificationManager);
	}

	/**
	 * Gives the drawable resource id that a view's background was created from, which lets a test
	 * tell which of two drawables a blinking view shows right now.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startShowsHomeInsideToggleBarWithBlinkingHotAppAndNotification() {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Activity home = Phone.startHome();
			FrameLayout frame = (FrameLayout) home.findViewById(R.id.frameLayout1);
			// The frame holds exactly one child, the inflated home content, recognised by the
			// uninstaller button inside it.
			assertEquals(1, frame.getChildCount());
			assertNotNull(frame.getChildAt(0).findViewById(R.id.uninstaller));
			// Paired arrays: toggles[i] is a layout whose first child is the TextView that must
			// read words[i], so both must keep the same order and length.
			int[] toggles = { R.id.BlueToothLayout, R.id.WifiLayout, R.id.GPSLayout, R.id.SyncLayout, R.id.BrightnessLayout };
			int[] words = { R.string.txt_bt, R.string.wifi_title, R.string.gps_title, R.string.txt_auto_sync,
					R.string.txt_brightness };
			for (int i = 0; i < toggles.length; i++) {
				TextView word = (TextView) ((ViewGroup) home.findViewById(toggles[i])).getChildAt(0);
				assertEquals(home.getString(words[i]), word.getText().toString());
			}
			assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportUtil);

			View hotApp = home.findViewById(R.id.hotApp);
			// The background swaps on the main looper's virtual clock: 500 ms after start it shows
			// the click drawable, and another 500 ms later the plain one. idleFor advances that
			// clock without real sleeping.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(R.drawable.home_hotapp_click, background(hotApp));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(R.drawable.home_hotapp, background(hotApp));

			// Takes the first posted notification; an empty list throws here instead of failing an
			// assertion.
			Notification shown = notifications().getAllNotifications().get(0);
			assertEquals(R.drawable.notification, shown.icon);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void leavingHomeStopsTheBlink() {
		ActivityController<Team_GphoneAssistantActivity> home = Robolectric.buildActivity(Team_GphoneAssistantActivity.class).setup();
		View hotApp = home.get().findViewById(R.id.hotApp);
		// If the blink were still running after destroy, 500 ms would switch the background to the
		// click drawable, as the first test shows; the plain drawable means the blink has stopped.
		home.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(R.drawable.home_hotapp, background(hotApp));
	}

	@Test
	public void startWithoutNotificationSettingPostsNone() {
		// The setting is turned off and notifications already posted are cancelled before start,
		// so an empty list proves that this start posted nothing.
		new ConfigureManager(RuntimeEnvironment.getApplication()).setShowNotificationEnable(false);
		NotificationHelper.getInstance(RuntimeEnvironment.getApplication()).mNotificationManager.cancelAll();
		Phone.startHome();
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void homeButtonsOpenTheTools() {
		Activity home = Phone.startHome();
		// Paired as above: clicking buttons[i] must start tools[i]. getNextStartedActivity
		// consumes each intent, so each pass reads the intent from its own click.
		int[] buttons = { R.id.uninstaller, R.id.taskKiller, R.id.fileExplorer, R.id.settings, R.id.hotApp };
		Class<?>[] tools = { Uninstaller_ver1Activity.class, TaskKillerMainActivity.class, FileExplorer.class,
				VirusDefenderV1Activity.class, TestAndroidPackageActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(tools[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void menuOpensHotAppsSettingsAndShare() {
		Activity home = Phone.startHome();
		// Menu items are clicked by index: 0 opens HotAppActivity, 5 opens SettingActivity, 2
		// shares, and 1 exits (see the exit test).
		shadowOf(home).clickMenuItem(0);
		assertEquals(HotAppActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		shadowOf(home).clickMenuItem(5);
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		shadowOf(home).clickMenuItem(2);
		Intent chooser = shadowOf(home).getNextStartedActivity();
		// The share intent is wrapped in a chooser and travels as the chooser's EXTRA_INTENT
		// extra.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(home.getString(R.string.share_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		// The text is the share message followed by the store page of this package; the trailing
		// space in the message keeps the two apart.
		assertTrue(text.startsWith(home.getString(R.string.share_message)));
		assertTrue(home.getString(R.string.share_message).endsWith(" "));
		assertTrue(text.contains("market.android.com/details?id=" + home.getPackageName()));
	}

	@Test
	public void exitCancelsNotificationAndFinishes() {
		Activity home = Phone.startHome();
		assertFalse(notifications().getAllNotifications().isEmpty());
		// Exit calls System.exit. A security manager whose checkExit records the call and throws
		// keeps the test JVM alive, and its empty checkPermission allows every other check,
		// including installing the manager itself. The previous manager is restored in finally.
		SecurityManager previous = System.getSecurityManager();
		final boolean[] exitCalled = new boolean[1];
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitCalled[0] = true;
				throw new SecurityException("exit trapped");
			}
		});
		try {
			shadowOf(home).clickMenuItem(1);
		} finally {
			System.setSecurityManager(previous);
		}
		// After the single click all three hold: exit was requested, the activity is finishing and
		// the notification is gone.
		assertTrue(exitCalled[0]);
		assertTrue(home.isFinishing());
		assertTrue(notifications().getAllNotifications().isEmpty());
	}

	@Test
	public void crashLeavesReportAndReachesPreviousHandler() throws Exception {
		// The stub handler records whatever reaches it; the reporting handler that start installs
		// must write a report and then pass the throwable to the handler that was default before
		// it.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				handedOn[0] = ex;
			}
		});
		try {
			// Even after two starts there must be exactly one report file, and the very same
			// throwable must reach the recorded handler.
			Phone.startHome();
			Activity home = Phone.startHome();
			RuntimeException crash = new RuntimeException("boom in test");
			// Calls the installed handler directly on this thread instead of crashing a real
			// thread, so the results can be checked right after.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn[0]);
			// The report must be the only file in the app's files directory, and its content must
			// include the exception message.
			File[] reports = home.getFilesDir().listFiles();
			assertEquals(1, reports.length);
			assertTrue(new String(java.nio.file.Files.readAllBytes(reports[0].toPath())).contains("boom in test"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
