/*
 * Checks that SettingActivity stores each preference it shows and reads it back. Each preference
 * is clicked on the screen, then its value is checked through ConfigureManager or the default
 * shared preferences. Reopening the activity must then show the same states. Preferences are found
 * by their displayed title, searching down into categories. The second test checks that the
 * notification checkbox posts or cancels the notification at once and that the ignore-list entry
 * opens IgnoreListActivity.
 */
package com.free.hot.top.best.gphone.assitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.free.hot.top.best.gphone.assitant.util.NotificationHelper;
import com.task.killer.IgnoreListActivity;
import com.task.killer.manage.ConfigureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity settings;

	private SettingActivity open() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		return settings;
	}

	/**
	 * Depth-first search by title: returns the first match and goes into categories but not into
	 * nested PreferenceScreens. It returns null when nothing matches. Titles are read through
	 * settings, so open must run first.
	 */
	private Preference find(PreferenceGroup group, int titleId) {
		String title = settings.getString(titleId);
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (title.equals(String.valueOf(preference.getTitle()))) {
				return preference;
			}
			if (preference instanceof PreferenceGroup && !(preference instanceof PreferenceScreen)) {
				Preference found = find((PreferenceGroup) preference, titleId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private CheckBoxPreference checkBox(int titleId) {
		return (CheckBoxPreference) find(settings.getPreferenceScreen(), titleId);
	}

	/**
	 * performClick runs the preference's own click handling, such as toggling a checkbox or
	 * opening a list dialog, together with its listeners; idle then runs anything they posted.
	 */
	private void click(Preference preference) {
		preference.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachSettingIsStoredAndReadBack() {
		open();
		ConfigureManager configure = new ConfigureManager(settings);
		// Auto-start begins checked, so its click turns it off; the other checkboxes must begin
		// unchecked, since one click each leaves them on.
		assertTrue(checkBox(R.string.auto_start_title).isChecked());
		click(checkBox(R.string.auto_start_title));
		click(checkBox(R.string.ignore_service_title));
		click(checkBox(R.string.task_killer_animation_title));
		click(checkBox(R.string.uninstaller_animation_title));
		// The hidden-files preference is found by key rather than title, and its value is read
		// from the default shared preferences instead of ConfigureManager.
		click(settings.getPreferenceScreen().findPreference(SettingActivity.WHETHER_SHOW_HIDDEN_FILES));
		// Clicking the list preference opens a dialog, and choosing the item at index
		// SECURITY_LEVEL_LOW sets the level; after reopening, the list preference's value reads
		// "2".
		click(find(settings.getPreferenceScreen(), R.string.security_level_title));
		AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(levels).clickOnItem(ConfigureManager.SECURITY_LEVEL_LOW);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(configure.isAutoStartEnable());
		assertTrue(configure.isIgnoreService());
		assertTrue(configure.isTaskKillerAnimationEnable());
		assertTrue(configure.isUninstallerAnimationEnable());
		assertEquals(ConfigureManager.SECURITY_LEVEL_LOW, configure.getSecurityLevel());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings)
				.getBoolean(SettingActivity.WHETHER_SHOW_HIDDEN_FILES, false));

		// Reopening builds a new activity, so the states below come from storage, not from the
		// earlier instance's views.
		open();
		assertFalse(checkBox(R.string.auto_start_title).isChecked());
		assertTrue(checkBox(R.string.ignore_service_title).isChecked());
		assertTrue(checkBox(R.string.task_killer_animation_title).isChecked());
		assertTrue(checkBox(R.string.uninstaller_animation_title).isChecked());
		assertEquals("2", ((ListPreference) find(settings.getPreferenceScreen(), R.string.security_level_title)).getValue());
		assertTrue(((CheckBoxPreference) settings.getPreferenceScreen()
				.findPreference(SettingActivity.WHETHER_SHOW_HIDDEN_FILES)).isChecked());
	}

	@Test
	public void notificationSettingShowsOrCancelsAtOnceAndIgnoreListOpens() {
		open();
		ShadowNotificationManager notifications = shadowOf(NotificationHelper.getInstance(settings).mNotificationManager);
		assertTrue(checkBox(R.string.show_notification).isChecked());
		// Unchecking cancels the notification at once and stores the setting as off; checking it
		// again posts exactly one.
		click(checkBox(R.string.show_notification));
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertFalse(new ConfigureManager(settings).isShowNotificationEnable());
		click(checkBox(R.string.show_notification));
		assertEquals(1, notifications.getAllNotifications().size());

		click(find(settings.getPreferenceScreen(), R.string.ignore_list_title));
		assertEquals(IgnoreListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
