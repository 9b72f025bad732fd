/*
 * Wraps a running package's display data for a task list. The constructor looks the given name up
 * in a static table of launcher activities, which is built once from the package manager on first
 * use, and takes the icon, label and application flags from the match. Without a match the task
 * has no icon, its title is the given name and isApplication is false. Callers fill in pid, id,
 * importance and the checked flag through setters. Equality and hashing use the package name only,
 * so hashed sets of tasks merge entries with the same name.
 */
package com.task.killer.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class TaskInfo {

    /**
     * Launcher activities keyed by their process name. The table is filled once and never
     * refreshed, so apps installed after the first lookup stay unmatched. A later activity with
     * the same process name overwrites an earlier one.
     */
    private static HashMap<String, ResolveInfo> APPS_TABLE = null;

    private int id;
    private Drawable icon;
    private CharSequence title;
    private int pid;
    private String packageName;
    /**
     * New tasks start checked.
     */
    private boolean isCheck = true;
    private boolean isApplication = true;
    private int importance;
    private ApplicationInfo applicationInfo;
    private final ResolveInfo resolveInfo;

    public TaskInfo(Context context, String packageName) {
        loadApps(context);
        // The table is keyed by process name, so a match needs the activity's process name to
        // equal the given string; otherwise resolveInfo stays null.
        resolveInfo = APPS_TABLE.get(packageName);
        if (resolveInfo != null && resolveInfo.activityInfo != null
                && resolveInfo.activityInfo.applicationInfo != null) {
            applicationInfo = resolveInfo.activityInfo.applicationInfo;
            isApplication = true;
        } else {
            isApplication = false;
        }
        PackageManager mPackageManager = context.getPackageManager();
        if (applicationInfo != null) {
            icon = applicationInfo.loadIcon(mPackageManager);
            title = applicationInfo.loadLabel(mPackageManager);
        } else {
            icon=null;
            // Falls back to the raw name so the row still has a title.
            title =packageName;
        }
        this.packageName = packageName;

    }

    /**
     * True only with application info whose FLAG_SYSTEM bit is set; unmatched tasks count as
     * non-system.
     */
    public boolean isSystemTask() {
        return applicationInfo != null
                && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Equality rests only on package name, and so does hashCode. The other task's package name
     * must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof TaskInfo) {
            TaskInfo mTaskInfo = (TaskInfo) o;
            return mTaskInfo.getPackageName().equals(this.getPackageName());
        } else {
            return false;
        }
    }

    /**
     * A null package name hashes to 0.
     */
    @Override
    public int hashCode() {
        return getPackageName() == null ? 0 : getPackageName().hashCode();
    }

    /**
     * Follows the current applicationInfo, so setApplicationInfo(null) makes this false even after
     * a constructor match.
     */
    public boolean isGoodProcess() {
        return applicationInfo != null;
    }

    private static void loadApps(Context context) {
        if (APPS_TABLE == null) {
            APPS_TABLE = new HashMap<String, ResolveInfo>();
            final PackageManager packageManager = context.getPackageManager();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final List<ResolveInfo> apps = packageManager.queryIntentActivities(
                    mainIntent, 0);
            final int size = apps.size();
            String processName;
            for (int i = 0; i < size; i++) {
                ResolveInfo mResolveInfo = apps.get(i);
                // Skips entries without activity info or a package name; the others are stored
                // under their process name.
                if (mResolveInfo == null || mResolveInfo.activityInfo == null
                        || TextUtils.isEmpty(mResolveInfo.activityInfo.packageName)) {
                    continue;
                }
                processName = mResolveInfo.activityInfo.processName;
                APPS_TABLE.put(processName, mResolveInfo);
            }
        }
    }

    /**
     * Persistent when the package's own application info has FLAG_PERSISTENT, or else when any
     * listed activity's application info has it; null input or no such flag gives false.
     */
    public static boolean isPersistentApp(final PackageInfo packageInfo) {
        if (packageInfo == null) {
            return false;
        }
        if (packageInfo != null && packageInfo.applicationInfo != null
                && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT) {
            return true;
        }

        if (packageInfo.activities != null) {
            for (ActivityInfo mActivityInfo : packageInfo.activities) {
                if (mActivityInfo != null
                        && mActivityInfo.applicationInfo != null
                        && (mActivityInfo.applicationInfo.flags & ApplicationInfo.FLAG_PERSISTENT) == ApplicationInfo.FLAG_PERSISTENT) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isApplication() {
        return isApplication;
    }

    public void setApplication(boolean isApplication) {
        this.isApplication = isApplication;
    }

    public int getImportance() {
        return importance;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

	public ResolveInfo getResolveInfo() {
		return resolveInfo;
	}
}
