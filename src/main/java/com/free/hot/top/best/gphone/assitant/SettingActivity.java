/*
 * Builds a settings screen in code and keeps each option in step with ConfigureManager, which
 * holds most of the values. onCreate creates the ConfigureManager and the default
 * SharedPreferences before it builds the hierarchy, because building it reads both stores to set
 * the initial checks. Click and change listeners write each user edit straight back to
 * ConfigureManager, or to SharedPreferences for the hidden-files flag. onResume reloads four of
 * the options from ConfigureManager each time, so the fields the hierarchy assigns must already
 * exist.
 */
package com.free.hot.top.best.gphone.assitant;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.free.hot.top.best.gphone.assitant.util.NotificationHelper;
import com.task.killer.IgnoreListActivity;
import com.task.killer.manage.ConfigureManager;

public class SettingActivity extends PreferenceActivity {
	private static String TAG = SettingActivity.class.getSimpleName();
	private static String SECURITY_KEY = "security";
	/**
	 * Key under which the hidden-files flag is stored in the default SharedPreferences. It also
	 * serves as that checkbox's preference key.
	 */
	public static final String WHETHER_SHOW_HIDDEN_FILES = "whether show hidden files";
	private ConfigureManager mConfigureManager;
	private SharedPreferences mSharedPreferences ;
	private CheckBoxPreference autoStartPref;
	private CheckBoxPreference ignoreServicePref;
	private ListPreference securityLevelPref;
	private CheckBoxPreference taskKillerAnimationPref;
	private CheckBoxPreference uninstallerAnimationPref;
	private CheckBoxPreference showNotificationPref;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before createPreferenceHierarchy, which reads auto start and
		// notification state from it while building the checkboxes.
		mConfigureManager = new ConfigureManager(this);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);  
		setPreferenceScreen(createPreferenceHierarchy());
	}
	
	@Override
	protected void onResume() {
		// Runs before super.onResume so the security level, ignore service and both animation
		// boxes show the current ConfigureManager values each time the screen returns. Auto start
		// and notification are set only once, in createPreferenceHierarchy.
		initPrefs();
		super.onResume();
	}
	private void initPrefs() {
		// The level is stored as an int, but ListPreference matches string entry values. For
		// example, level 2 becomes "2", which must appear in ConfigureManager.securityLevelValues
		// for the list to show a selection.
		String securityLevel = String.valueOf(mConfigureManager.getSecurityLevel());
		securityLevelPref.setValue(securityLevel);
		ignoreServicePref.setChecked(mConfigureManager.isIgnoreService());
		taskKillerAnimationPref.setChecked(mConfigureManager.isTaskKillerAnimationEnable());
		uninstallerAnimationPref.setChecked(mConfigureManager.isUninstallerAnimationEnable());

	}

	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		
		//start up
		PreferenceCategory startupPref = new PreferenceCategory(this);
		startupPref.setTitle(R.string.startup);
		root.addPreference(startupPref);
		// This checkbox has no key, so the framework does not persist it, and ConfigureManager is
		// its only store.
		autoStartPref= new CheckBoxPreference(this);
		autoStartPref.setTitle(R.string.auto_start_title);
		autoStartPref.setSummary(R.string.auto_start_summary);
		autoStartPref.setChecked(mConfigureManager.isAutoStartEnable());
		// The framework toggles a CheckBoxPreference before it calls the click listener, so
		// isChecked() already holds the new state here. Returning false leaves the click to normal
		// handling.
		autoStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mConfigureManager.setAutoStartEnable(autoStartPref.isChecked());	
				return false;
			}
		});
		startupPref.addPreference(autoStartPref);
		
		//show notificaiton
		PreferenceCategory viewCategory = new PreferenceCategory(this);
		viewCategory.setTitle(R.string.show_notification_setting);
		root.addPreference(viewCategory);
		showNotificationPref = new CheckBoxPreference(this);
		showNotificationPref.setTitle(R.string.show_notification);
		showNotificationPref.setSummary(R.string.show_notification_info);
		showNotificationPref.setChecked(mConfigureManager.isShowNotificationEnable());
		showNotificationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mConfigureManager.setShowNotificationEnable(showNotificationPref.isChecked());	
				// The notification follows the new value at once rather than at the next launch.
				// The home activity also shows it on startup when the flag is enabled.
				if(showNotificationPref.isChecked()){
					NotificationHelper.getInstance(SettingActivity.this).showNotification();
				}else {
					NotificationHelper.getInstance(SettingActivity.this).cancelNotification();
				}
				return false;
			}
		});
		viewCategory.addPreference(showNotificationPref);

		//Task killer
		PreferenceCategory ignoreListCategory = new PreferenceCategory(this);
		ignoreListCategory.setTitle(R.string.task_killer_setting);
		root.addPreference(ignoreListCategory);
		
		// A nested screen with an intent opens IgnoreListActivity when tapped, with no listener
		// needed.
		PreferenceScreen ignoreListPref = getPreferenceManager().createPreferenceScreen(this);
		ignoreListPref.setTitle(R.string.ignore_list_title);
		ignoreListPref.setSummary(R.string.ignore_list_summary);
		Intent intent = new Intent(this, IgnoreListActivity.class);
		ignoreListPref.setIntent(intent);
		ignoreListCategory.addPreference(ignoreListPref);
		
		ignoreServicePref = new CheckBoxPreference(this);
		ignoreServicePref.setTitle(R.string.ignore_service_title);
		ignoreServicePref.setSummary(R.string.ignore_service_summary);
		ignoreServicePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mConfigureManager.setIgnoreService(ignoreServicePref.isChecked());	
				return false;
			}
		});
		ignoreListCategory.addPreference(ignoreServicePref);
		
		taskKillerAnimationPref = new CheckBoxPreference(this);
		taskKillerAnimationPref.setTitle(R.string.task_killer_animation_title);
		taskKillerAnimationPref.setSummary(R.string.task_killer_animation_summary);
		taskKillerAnimationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mConfigureManager.setTaskKillerAnimationEnable(taskKillerAnimationPref.isChecked());	
				return false;
			}
		});		
		ignoreListCategory.addPreference(taskKillerAnimationPref);
		
		//security level
		securityLevelPref = new ListPreference(this);
		securityLevelPref.setTitle(R.string.security_level_title);
		// Because a key is set, the framework also saves the selected string in the default
		// SharedPreferences, alongside the int kept by ConfigureManager.
		securityLevelPref.setKey(SECURITY_KEY);
		securityLevelPref.setSummary(R.string.security_level_summary);
		securityLevelPref.setEntries(ConfigureManager.securityLevelList);
		securityLevelPref.setEntryValues(ConfigureManager.securityLevelValues);
		securityLevelPref.setDialogTitle(R.string.security_level_title);
		securityLevelPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						final String value = (String) newValue;
						// Assumes every entry value is an integer string; a non-numeric value
						// would throw NumberFormatException here. Returning true lets the
						// ListPreference accept and show the new value.
						mConfigureManager.setSecurityLevel(Integer.parseInt(value));
						return true;
					}
				});
		ignoreListCategory.addPreference(securityLevelPref);
		
		// File explorer setting .
		PreferenceCategory fileExplorerPreferenceCategory = new PreferenceCategory(this);
		fileExplorerPreferenceCategory.setTitle(R.string.file_explorer_setting);
		root.addPreference(fileExplorerPreferenceCategory);
		CheckBoxPreference showHiddenFilesPref = new CheckBoxPreference(this);
		showHiddenFilesPref.setKey(WHETHER_SHOW_HIDDEN_FILES);
		showHiddenFilesPref.setTitle("显示隐藏文件");
		showHiddenFilesPref.setSummary("文件管理中显示隐藏文件");
		// Defaults to unchecked when the key has never been written.
		showHiddenFilesPref.setChecked(mSharedPreferences.getBoolean(WHETHER_SHOW_HIDDEN_FILES, false));
		fileExplorerPreferenceCategory.addPreference(showHiddenFilesPref);
		showHiddenFilesPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Writes the new value explicitly with a synchronous commit, so a reader of
				// WHETHER_SHOW_HIDDEN_FILES sees it once the change returns.
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putBoolean(WHETHER_SHOW_HIDDEN_FILES, (Boolean) newValue);
				editor.commit();
				return true;
				
			}
		});
		
		//.uninstaller seting
		uninstallerAnimationPref = new CheckBoxPreference(this);
		uninstallerAnimationPref.setTitle(R.string.uninstaller_animation_title);
		uninstallerAnimationPref.setSummary(R.string.uninstaller_animation_summary);
		uninstallerAnimationPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				mConfigureManager.setUninstallerAnimationEnable(uninstallerAnimationPref.isChecked());	
				return false;
			}
		});
		fileExplorerPreferenceCategory.addPreference(uninstallerAnimationPref);
	

		
		return root;
	}
}
