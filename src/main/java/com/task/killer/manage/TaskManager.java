/*
 * Lists the running app processes and filters them into TaskInfo entries according to a security
 * level, the user's ignore and uncheck lists from DataManager, and the ignore-service and
 * front-app options. It also kills apps through ActivityManager, kills its own process, reads
 * available memory and adds persistent system apps to the ignore list. Shared static state ties
 * the calls together: mCanGetUid, set at class load, decides whether getAppUid reads the real uid
 * or falls back to the pid. mSystemUid is rebuilt by each getRunningTasks call and read by
 * isSystemApp. The instance must be created with init before getInstance returns anything but
 * null.
 */
package com.task.killer.manage;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;

import com.task.killer.database.DataManager;
import com.task.killer.model.TaskInfo;
import com.task.killer.utils.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide single instance that keeps the Context passed to init and uses it for every
 * system-service and package lookup.
 */
public class TaskManager {
    private final String TAG = TaskManager.class.getSimpleName();
    
    private final Context mContext;

    /**
     * Id that clearNotification cancels in the NotificationManager.
     */
    private static final int NOTIFICATION_ID = 0x32bc;
    
    /**
     * Stays null until init is first called.
     */
    private static TaskManager sInstance;
    
    /**
     * Cleared by the static block when the uid field cannot be looked up; getAppUid then returns
     * pids instead of uids.
     */
    private static boolean mCanGetUid = true;
    /**
     * Uids of the processes matched by isSystemProcessName in the latest getRunningTasks snapshot.
     * It is empty until that method first runs, so isSystemApp returns false before then.
     */
    public static List<Integer> mSystemUid = new ArrayList<Integer>();

    static {
        // Probes once, at class load, whether RunningAppProcessInfo declares a field named uid;
        // either failure turns the reflective read off for good.
        try {
            RunningAppProcessInfo.class.getDeclaredField("uid");
        } catch (SecurityException ex) {
            mCanGetUid = false;
        } catch (NoSuchFieldException ex) {
            mCanGetUid = false;
        }
    }
    
    private TaskManager(Context context) {
        mContext = context;
    }
    
    /**
     * Only the first call creates the instance; later calls ignore their context argument and
     * return that same object.
     */
    public static TaskManager init(Context context) {
        if (sInstance == null) {
            sInstance = new TaskManager(context);
        }
        return sInstance;
    }
    /**
     * Returns null if init has not been called yet.
     */
    public static TaskManager getInstance() {
        return sInstance;
    }
    
    /**
     * Checks by uid whether the process belongs to one of the front apps.
     * @param frontAppList  uids of the front apps
     * @param runningAppProcessInfo  the checking process
     * @return true if the process uid is in the front app list
     */
    public static boolean isFrontApp(List<Integer> frontAppList, ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        // Uses the same getAppUid as getFrontAppUid, so both sides hold uids, or both hold pids
        // when reflection is off.
        int uid = TaskManager.getAppUid(runningAppProcessInfo);

        return frontAppList.contains(uid);
    }
    
    public List<TaskInfo> getRunningTasks(int securityLevel) {
        // Delegates with ignoreFrontApp false.
        return getRunningTasks(securityLevel, false);
    }
    
    public List<TaskInfo> getRunningTasks(int securityLevel, boolean ignoreFrontApp) {
        // Integer.MIN_VALUE as the importance floor means the test importance < floor is never
        // true, so no process is dropped for its importance.
        return getRunningTasks(securityLevel, Integer.MIN_VALUE, ignoreFrontApp);
    }

    /**
     * Takes one process snapshot and runs it through the branch for the given level; a level
     * matching none of the three constants returns an empty list. Android importance numbers fall
     * as importance rises, so a floor of IMPORTANCE_SERVICE (300) drops foreground (100) and
     * visible (200) processes.
     */
    public List<TaskInfo> getRunningTasks(int securityLevel, int importance, boolean ignoreFrontApp) {
        Log.d(TAG, "securityLevel=" + securityLevel);
        List<TaskInfo> taskInfos = new ArrayList<TaskInfo>();

        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();

        TaskInfo taskInfo;
        
        DataManager dataManager = DataManager.getInstance();
        // A package on the uncheck list is still listed but with its check flag false, while a
        // package on the ignore list is left out of the result.
        List<String> uncheckList = dataManager.getUncheckList();
        List<String> ignoreList = dataManager.getIgnoreList();
        ConfigureManager configureManager = new ConfigureManager(mContext);
        boolean ignoreService = configureManager.isIgnoreService();

        // Stays empty unless front apps are to be skipped, since only then is it read.
        List<Integer> frontAppList = new ArrayList<Integer>();
        if (ignoreFrontApp) {
            frontAppList = getFrontAppUid(runningAppProcessInfos);
        }
        // Must run before the loops below, because isSystemApp reads this static list. Each call
        // replaces it with one built from the same snapshot.
        mSystemUid = getSystemAppUid(runningAppProcessInfos);
        // High level skips the most process names and keeps only single-package main processes
        // that pass TaskInfo's application and process tests.
        if (securityLevel == ConfigureManager.SECURITY_LEVEL_HIGH) {
            int size = runningAppProcessInfos.size();
            for (int i = 0; i < size; i++) {
                RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfos.get(i);
                // Null entries and processes without a name are skipped at every level.
                if (runningAppProcessInfo != null && !TextUtils.isEmpty(runningAppProcessInfo.processName)) {
                    // ignore for user
                    if (
                            runningAppProcessInfo.processName.startsWith("com.android.inputmethod") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("system") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("com.android.phone") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("android.process.acore") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("com.htc.android.mail") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("com.motorola.android.vvm") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("com.android.alarmclock") ||
                            runningAppProcessInfo.importance < importance) {
                        continue;
                    }
                    
                    String processName = runningAppProcessInfo.processName;
                    // only in api 8 and up can use this
                    if (isFroyoOrLater() && ignoreService) {
                        // processes at service importance or above are skipped, except this app itself
                        if (runningAppProcessInfo.importance <= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            // The exemption compares the process name, not a package, against this
                            // app's package name.
                            String currentPackage = mContext.getPackageName();
                            if (!processName.equals(currentPackage)) {
                                continue;
                            }
                        }
                    }
                    
                    if (ignoreFrontApp) {
                        if(isFrontApp(frontAppList, runningAppProcessInfo)) {
                            continue;
                        }
                    }

                    String[] pkgList = runningAppProcessInfo.pkgList;
                    // A process that hosts several packages, for example apps sharing one uid, has
                    // no single owner and is skipped.
                    if (pkgList == null || pkgList.length != 1) {
                        continue;
                    }

                    String packageName = pkgList[0];
                    // Only a package's main process is listed; a process named like pkg:remote
                    // fails this test and is dropped.
                    if (processName.equals(packageName)) {
                        taskInfo = new TaskInfo(mContext, packageName);
                        taskInfo.setImportance(runningAppProcessInfo.importance);
                        
                        taskInfo.setCheck(!uncheckList.contains(taskInfo.getPackageName()));
                        taskInfo.setPid(runningAppProcessInfo.pid);
                        if (taskInfo.isApplication() && 
                                !isSystemApp(runningAppProcessInfo)) {
                            if (taskInfo.isGoodProcess()) {
                                if (!ignoreList.contains(taskInfo.getPackageName())) {
                                    taskInfos.add(taskInfo);                            
                                }
                            }
                        }
                    }
                }            
            }
        } else if (securityLevel == ConfigureManager.SECURITY_LEVEL_MEDIUM) {
            int size = runningAppProcessInfos.size();
            for (int i = 0; i < size; i++) {
                RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfos.get(i);
                if (runningAppProcessInfo != null && !TextUtils.isEmpty(runningAppProcessInfo.processName)) {
                    // ignore for user
                    if (
                            runningAppProcessInfo.processName.startsWith("com.android.inputmethod") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("system") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("com.android.phone") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("android.process.acore") ||
                            runningAppProcessInfo.importance < importance) {
                        continue;
                    }
                    
                    String processName = runningAppProcessInfo.processName;
                    // only in api 8 and up can use this
                    if (isFroyoOrLater() && ignoreService) {
                        // processes at service importance or above are skipped, except this app itself
                        if (runningAppProcessInfo.importance <= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            String currentPackage = mContext.getPackageName();
                            if (!processName.equals(currentPackage)) {
                                continue;
                            }
                        }
                    }

                    if (ignoreFrontApp) {
                        if(isFrontApp(frontAppList, runningAppProcessInfo)) {
                            continue;
                        }
                    }

                    String[] pkgList = runningAppProcessInfo.pkgList;
                    if (pkgList == null || pkgList.length != 1) {
                        continue;
                    }

                    String packageName = pkgList[0];
                    if (processName.equals(packageName)) {
                        taskInfo = new TaskInfo(mContext, packageName);
                        taskInfo.setPid(runningAppProcessInfo.pid);
                        taskInfo.setImportance(runningAppProcessInfo.importance);
                        
                        taskInfo.setCheck(!uncheckList.contains(taskInfo.getPackageName()));
                        if (taskInfo.isApplication() && !isSystemApp(runningAppProcessInfo)) {
                            if (taskInfo.isGoodProcess()) {
                                if (!ignoreList.contains(taskInfo.getPackageName())) {
                                    taskInfos.add(taskInfo);                            
                                }
                            }
                        }
                    }
                }            
            }
        } else if (securityLevel == ConfigureManager.SECURITY_LEVEL_LOW) {
            int size = runningAppProcessInfos.size();
            for (int i = 0; i < size; i++) {
                RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfos.get(i);
                if (runningAppProcessInfo != null && !TextUtils.isEmpty(runningAppProcessInfo.processName)) {
                    // ignore for user
                    if (
                            runningAppProcessInfo.processName.equalsIgnoreCase("system") ||                            
                            runningAppProcessInfo.processName.equalsIgnoreCase("com.android.phone") ||
                            runningAppProcessInfo.processName.equalsIgnoreCase("android.process.acore") ||
                            runningAppProcessInfo.importance < importance) {
                        continue;
                    }
                    // only in api 8 and up can use this
                    String processName = runningAppProcessInfo.processName;
                    if (isFroyoOrLater() && ignoreService) {
                        // processes at service importance or above are skipped, except this app itself
                        if (runningAppProcessInfo.importance <= RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                            String currentPackage = mContext.getPackageName();
                            if (!processName.equals(currentPackage)) {
                                continue;
                            }
                        }
                    }
                    if (ignoreFrontApp) {
                        if(isFrontApp(frontAppList, runningAppProcessInfo)) {
                            continue;
                        }
                    }
                    // System status comes from the uids gathered at the start of this call.
                    if (isSystemApp(runningAppProcessInfo)) {
                        continue;                        
                    }
                    
                    String[] pkgList = runningAppProcessInfo.pkgList;
                    // Unlike the other levels, a process with several packages passes and is
                    // listed under its first package.
                    if (pkgList == null || pkgList.length < 1) {
                        continue;
                    }
                    String packageName = pkgList[0];
                    // Nothing stops a second process whose first package is the same from adding
                    // another entry for that package.
                    taskInfo = new TaskInfo(mContext, packageName);
                    taskInfo.setPid(runningAppProcessInfo.pid);
                    taskInfo.setImportance(runningAppProcessInfo.importance);
                    taskInfo.setCheck(!uncheckList.contains(taskInfo.getPackageName()));
                    if (!ignoreList.contains(taskInfo.getPackageName())) {
                        taskInfos.add(taskInfo);                            
                    }
                }         
            }
        }

        return taskInfos;
    }
    
    /**
     * Gathers the uid of each process whose name is on the fixed system list. Any other process
     * sharing one of those uids, for example one running under the system uid, is then treated as
     * system by isSystemApp.
     */
    public static List<Integer> getSystemAppUid(List<RunningAppProcessInfo> runningAppProcessInfos) {
        List<Integer> systemAppUids = new ArrayList<Integer>();
        int size = runningAppProcessInfos.size();
        for (int i = 0; i < size; i++) {
            RunningAppProcessInfo runningAppProcessInfo = runningAppProcessInfos.get(i);
            if (isSystemProcessName(runningAppProcessInfo.processName)) {
                Integer appUid = getAppUid(runningAppProcessInfo);
                systemAppUids.add(appUid);
            }
        }
        return systemAppUids;
    }
    
    /**
     * The answer depends on the last getRunningTasks snapshot, not on the process passed in alone.
     */
    public static boolean isSystemApp(RunningAppProcessInfo runningAppProcessInfo) {
        int uid = getAppUid(runningAppProcessInfo);
        return mSystemUid.contains(uid);
    }
    
    /**
     * Only importance exactly IMPORTANCE_FOREGROUND counts; a visible process (200) is not a front
     * app here.
     */
    public static List<Integer> getFrontAppUid(List<RunningAppProcessInfo> runningAppList) {
        List<Integer> uidList = new ArrayList<Integer>();
        for (int i = 0; i < runningAppList.size(); i++) {
            RunningAppProcessInfo processInfo = runningAppList.get(i);
            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                uidList.add(getAppUid(processInfo));
            }
        }
        return uidList;
    }
    
    /**
     * Returns MemoryInfo.availMem, the free memory in bytes as the system reports it.
     */
    public long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo memoryInfo = new MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        
        return memoryInfo.availMem;
    }
    
    public void showNotification() {
    }

    /**
     * The three version checks share SDK_INT, filled on the first call to any of them; FROYO is
     * API level 8.
     */
    public static boolean isFroyoOrLater() {
        boolean isFroyo = false;
        if (SDK_INT == null) {
            SDK_INT = VERSION.SDK_INT;
        }
        if (SDK_INT >= VERSION_CODES.FROYO) {
            isFroyo = true;
        }
        
        return isFroyo;
    }

    /**
     * GINGERBREAD is API level 9.
     */
    public static boolean isGingerbreadOrLater() {
        boolean isGingerbread = false;
        if (SDK_INT == null) {
            SDK_INT = VERSION.SDK_INT;
        }
        if (SDK_INT >= VERSION_CODES.GINGERBREAD) {
            isGingerbread = true;
        }
        
        return isGingerbread;    
    }
    
    /**
     * HONEYCOMB is API level 11.
     */
    public static boolean isHoneyOrLater() {
        boolean isHoney = false;
        if (SDK_INT == null) {
            SDK_INT = VERSION.SDK_INT;
        }
        if (SDK_INT >= VERSION_CODES.HONEYCOMB) {
            isHoney = true;
        }
        
        return isHoney;    
    }

    // read lazily by the version checks
    private static Integer SDK_INT = null;

    /**
     * Matching ignores case for each name except android.process.acore, which must match exactly.
     * A null name matches nothing, so the result is false.
     */
    public static boolean isSystemProcessName(String processName) {
        boolean isSystemProcess = false;
        if ("system".equalsIgnoreCase(processName)
                || "com.android.phone".equalsIgnoreCase(processName)
                || "android.process.acore".equals(processName)
                || "android.process.media".equalsIgnoreCase(processName)
                || "com.android.bluetooth".equalsIgnoreCase(processName)) {
            isSystemProcess = true;
        }
        return isSystemProcess;
    }

    /**
     * When reflection is off or fails, the pid is returned instead. Values built this way then
     * match only within the same process, not across a whole app's uid.
     */
    public static int getAppUid(RunningAppProcessInfo runningAppProcessInfo) {

        int uid;
        if (!mCanGetUid) {
            uid = runningAppProcessInfo.pid;
        } else {
            try {
                Field uidField = RunningAppProcessInfo.class.getDeclaredField("uid");
                // Lets the field be read even when it is not public.
                uidField.setAccessible(true);
                uid = uidField.getInt(runningAppProcessInfo);
            } catch (NoSuchFieldException ex) {
                return runningAppProcessInfo.pid;
            } catch (IllegalAccessException ex) {
                return runningAppProcessInfo.pid;
            }
        }
        
        return uid;
    }
    
    public void clearNotification() {
        // Removes only this app's notification with NOTIFICATION_ID; other notifications stay.
        NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Scans every installed package, uninstalled ones included by the flags, and adds the process
     * name of each persistent system app outside the fixed system list to the ignore list.
     * getRunningTasks looks up package names in that list, so an entry matches only when the
     * process and package names are the same.
     */
    public void ignoreSystemApp() {
        List<PackageInfo> packageInfos = mContext.getPackageManager().getInstalledPackages(
                PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_PERMISSIONS
                        | PackageManager.GET_GIDS | PackageManager.GET_SIGNATURES);
        DataManager dataManager = DataManager.getInstance();
        int size = packageInfos.size();
        for (int i = 0; i < size; i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            
            // just for system app
            if (packageInfo.applicationInfo == null ||
                    (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            
            // just ignore system but persistent app
            if (TaskInfo.isPersistentApp(packageInfo) && !isSystemProcessName(packageInfo.applicationInfo.processName)) {
                String processName = packageInfo.applicationInfo.processName;
                // The check avoids adding the same name twice when this runs more than once.
                if (!dataManager.isPackageIgnored(processName)) {
                    dataManager.addIgnorePackage(processName);
                }
            }
        }
    }

    /**
     * Looks up the ActivityManager and passes it to the overload below.
     */
    public void killATK() {
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        killATK(activityManager);
    }

    /**
     * Cancels the notification first, since the process is ended right after. From Froyo on it
     * sends kill -9 to its own pid through a shell command; on older versions it calls
     * restartPackage on its own package. If exec throws, the stack trace is printed and the
     * process keeps running.
     */
    public void killATK(ActivityManager activityManager) {
        clearNotification();
        
        if (isFroyoOrLater()) {
            try {  
                Runtime.getRuntime().exec("kill -9 " + android.os.Process.myPid());
            } catch (IOException e) {  
                e.printStackTrace();  
            }
        } else {
            String packageName = mContext.getPackageName();
            activityManager.restartPackage(packageName);
        }
        
    }
    
    public void killApp(TaskInfo taskInfo, ActivityManager activityManager) {
        // Ends the target through restartPackage, using only the package name from the TaskInfo;
        // its pid is not used.
        activityManager.restartPackage(taskInfo.getPackageName());
    }
    
    public void killApp(TaskInfo taskInfo) {
        // Looks up the ActivityManager for callers that do not hold one.
        ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        killApp(taskInfo, activityManager);
    }
}
