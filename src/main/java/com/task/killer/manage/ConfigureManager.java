/*
 * Holds the app's user settings and a fixed list of package names. Each getter reads one key from
 * the context's default SharedPreferences with its own default value, and each setter writes that
 * key and commits it. No values are cached in the object, so every instance built on the same
 * context sees the same stored settings. The static IGNORE_LIST is the seed that DataManager
 * filters by installed packages when it builds the ignore list.
 */
package com.task.killer.manage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfigureManager {

    /**
     * Levels run from 0 to 2 and also serve as indexes into securityLevelList and
     * securityLevelValues.
     */
    public static final int SECURITY_LEVEL_HIGH   = 0;
    public static final int SECURITY_LEVEL_MEDIUM = 1;
    public static final int SECURITY_LEVEL_LOW    = 2;

    /**
     * Three display labels, one per level, in the same index order as the level constants.
     */
    public static CharSequence[] securityLevelList   = new CharSequence[] { "高",
            "中", "低" };
    /**
     * Each level constant as a string, so position i holds the value for label i; for example
     * index 1 holds "1", matching SECURITY_LEVEL_MEDIUM.
     */
    public static CharSequence[] securityLevelValues = new CharSequence[] {
            String.valueOf(SECURITY_LEVEL_HIGH),
            String.valueOf(SECURITY_LEVEL_MEDIUM),
            String.valueOf(SECURITY_LEVEL_LOW) };

    /**
     * Preference keys; renaming one orphans the value already stored under the old key.
     */
    private static final String KEY_VERSION_CODE                  = "versionCode";
    private static final String KEY_SECURITY_LEVEL                = "securityLevel";
    private static final String KEY_IGNORE_SERVICE_AND_FRONT_APP  = "ignoreServiceFrontApp";
    private static final String KEY_SHOW_NOTIFICATION             = "showNotification";
    private static final String KEY_AUTO_START                    = "autoStart";
    private static final String KEY_KILLER_ANIMATION              = "killer_animation";
    private static final String KEY_UNINSTALLER_ANIMATION         = "uninstaller_animation";

    /**
     * Package names fed to DataManager when building the ignore list; entries not installed on the
     * device are skipped there, and one entry carries a ":" suffix, so it is not a plain package
     * name.
     */
    public static final String[]  IGNORE_LIST  = {
            "com.android.inputmethod.latin",
            "com.android.inputmethod.pinyin",
            "com.android.alarmclock",
            "com.android.providers.media",
            "com.android.mms",
            "com.android.deskclock",
            "com.android.calendar",
            "com.android.voicedialer",
            "android.process.media",
            "com.android.providers.calendar",
            "com.android.clock",
            "com.android.providers.telephony",
            "com.android.heroled",
            "com.android.music",
            "com.android.vending",
            "com.android.wallpaper",
            "com.android.bluetooth",
            "com.google.android.inputmethod.pinyin",
            "com.google.android.providers.gmail",
            "com.google.android.apps.gtalkservice",
            "com.google.android.googleapps",
            "com.google.process.gapps",
            "com.google.android.talk",
            "com.google.android.gm",
            "com.google.android.apps.uploader",
            "com.google.android.apps.maps:FriendService",
            "com.htc.AddProgramWidget",
            "com.htc.android.worldclock",
            "com.htc.photo.widgets",
            "com.htc.music",
            "com.htc.android.mail",
            "com.htc.elroy.Weather",
            "com.htc.calendar",
            "com.htc.htctwitter",
            "com.htc.socialnetwork.accountmanager",
            "com.motorola.widgetapp.weather",
            "com.motorola.android.audioeffect",
            "com.motorola.widget.apncontrol",
            "com.motorola.thumbnailservice",
            "com.motorola.usb",
            "com.motorola.atcmd",
            "com.motorola.android.motophoneportal.androidui",
            "com.motorola.android.vvm",
            "com.timsu.astrid",
            "com.weather.Weather",
            "jp.aplix.midp",
            "jp.aplix.midp.factory", "com.svox.pico", "com.tmobile.myfaves",
            "com.mclaughlin.HeroLED", "com.motorola.blur.contacts"
    };

    /**
     * Used only to reach the default SharedPreferences on each call.
     */
    private final Context mContext;

    public ConfigureManager(Context context) {
        mContext = context;
    }

    /**
     * Returns -1 when no version code has been stored yet.
     */
    public int getVersionCode() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getInt(KEY_VERSION_CODE, -1);
    }

    /**
     * commit writes synchronously before returning; its success result is not checked.
     */
    public void setVersionCode(int versionCode) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_VERSION_CODE, versionCode);
        editor.commit();
    }

    /**
     * Defaults to SECURITY_LEVEL_HIGH (0) when unset; the value is stored as an int, not as one of
     * the securityLevelValues strings.
     */
    public int getSecurityLevel() {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getInt(KEY_SECURITY_LEVEL, SECURITY_LEVEL_HIGH);
    }

    /**
     * No range check, so any int is stored, including ones outside 0 to 2.
     */
    public void setSecurityLevel(int securityLevel) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_SECURITY_LEVEL, securityLevel);
        editor.commit();
    }

    /**
     * Defaults to enabled when the key was never written.
     */
    public boolean isAutoStartEnable() {
	    SharedPreferences sharedPreferences = PreferenceManager
	            .getDefaultSharedPreferences(mContext);
       return sharedPreferences.getBoolean(KEY_AUTO_START, true);
    }

    /**
     * Stored as a boolean under the autoStart key, read back by isAutoStartEnable.
     */
    public void setAutoStartEnable(boolean enable) {
    	  SharedPreferences sharedPreferences = PreferenceManager
                  .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY_AUTO_START, enable);
        editor.commit();
    }

    /**
     * Defaults to disabled when the key was never written.
     */
    public boolean isTaskKillerAnimationEnable() {
        SharedPreferences sharedPreferences = PreferenceManager
                 .getDefaultSharedPreferences(mContext);
        return sharedPreferences.getBoolean(KEY_KILLER_ANIMATION, false);
    }

    public void setTaskKillerAnimationEnable(boolean enable) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putBoolean(KEY_KILLER_ANIMATION, enable);
       editor.commit();
    }

    /**
     * Defaults to disabled, like the killer animation flag, but under its own key.
     */
    public boolean isUninstallerAnimationEnable() {
        SharedPreferences sharedPreferences = PreferenceManager
                 .getDefaultSharedPreferences(mContext);
       return sharedPreferences.getBoolean(KEY_UNINSTALLER_ANIMATION, false);
    }

    public void setUninstallerAnimationEnable(boolean enable) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putBoolean(KEY_UNINSTALLER_ANIMATION, enable);
       editor.commit();
    }

    /**
     * Defaults to enabled when the key was never written.
     */
    public boolean isShowNotificationEnable() {
    	SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
    	return sharedPreferences.getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public void setShowNotificationEnable(boolean enable) {
    	 SharedPreferences sharedPreferences = PreferenceManager
                 .getDefaultSharedPreferences(mContext);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putBoolean(KEY_SHOW_NOTIFICATION, enable);
       editor.commit();
    }

    /**
     * Defaults to false; the key name also covers front apps, so this one flag serves both.
     */
    public boolean isIgnoreService() {
        SharedPreferences sharedPreferences = PreferenceManager
                 .getDefaultSharedPreferences(mContext);
       return sharedPreferences.getBoolean(KEY_IGNORE_SERVICE_AND_FRONT_APP, false);
    }

    /**
     * Writes the same key isIgnoreService reads, committed synchronously.
     */
    public void setIgnoreService(boolean ignore) {
    	SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putBoolean(KEY_IGNORE_SERVICE_AND_FRONT_APP, ignore);
       editor.commit();
    }
}
