/*
 * Runs a background thread that, every 300 ms, lists running processes and starts the home screen
 * whenever a disallowed app is in the foreground. An app is disallowed when it is a launchable
 * installed package missing from the whitelist repository, or when it is the quick search box's
 * search process and that package is not whitelisted. The static startService and stopService
 * helpers control the service. onCreate captures the launchable packages once and gets the
 * repository; onStartCommand starts the worker only if lock task mode is not permitted and the
 * forceBlockStatusBar preference is true. The worker is kept in a static field so each create,
 * start and destroy can interrupt the previous thread.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;

import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistApplication;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.WhitelistApplicationRepository;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.WhitelistApplicationRepository_;
import br.com.brirerix.framework.android.admin.LockTaskUtils;
import br.com.brirerix.framework.android.logging.ILog;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApplicationsBlockMonitorService extends Service implements Runnable {

    /**
     * Notification id given to ForegroundServiceHandler; it differs from the 3333336 and 3333335
     * used by the other two services here.
     */
    private static final int SERVICE_ID = 3333337;
    /**
     * Static so that a new service instance can still reach, and interrupt, a thread started by an
     * earlier instance.
     */
    private static Thread worker;
    /**
     * Assigned in onCreate before interruptWorker and getAllAppsThatCanBeLaunched use it, so
     * onCreate must set it first.
     */
    private static ILog log;

    private Set<String> launchableInstalledApps;
    private WhitelistApplicationRepository whitelistApplicationRepository;
    private ActivityManager activityManager;

    /**
     * Only sets the interrupt flag and does not wait. The old thread exits at its next flag check
     * or sleep, so it may briefly overlap a newly started one.
     */
    private static void interruptWorker() {
        if (worker != null) {
            log.d("Interrupting worker thread...");
            if (!worker.isInterrupted())
                worker.interrupt();
        }
    }

    /**
     * Collapses the repository rows into package names so that each check in run is a set lookup;
     * duplicate rows become one entry.
     */
    private static HashSet<String> createAllowedAppsHashSet(List<WhitelistApplication> allAllowedApps) {
        HashSet<String> result = new HashSet<>(allAllowedApps.size());
        for (WhitelistApplication application : allAllowedApps) {
            result.add(application.getPackageName());
        }
        return result;
    }

    /**
     * On API 26 and above startForegroundService is used, and the foreground notification is then
     * posted from onCreate through ForegroundServiceHandler.
     */
    public static void startService(Context context) {
        Intent serviceIntent = new Intent(context, ApplicationsBlockMonitorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, ApplicationsBlockMonitorService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        log = new Log4jWrapper(this, ApplicationsBlockMonitorService.class);
        log.d("onCreate");
        interruptWorker();
        activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Captured once per service instance, so apps installed later are not counted as
        // launchable until the service is created again.
        launchableInstalledApps = getAllAppsThatCanBeLaunched(getApplicationContext());
        whitelistApplicationRepository = WhitelistApplicationRepository_.getInstance_(this);
        ForegroundServiceHandler.INSTANCE.startAsForegroundServiceIfNeeded(this, SERVICE_ID, getString(R.string.notification_app_block_monitor));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        log.d("onStartCommand");
        // Stops any earlier loop first, so repeated start commands never leave two monitors
        // running.
        interruptWorker();
        // When lock task mode is permitted, the service stops itself without starting a worker.
        if (LockTaskUtils.isLockTaskModePermitted(this)) {
            stopService(this);
            return START_STICKY;
        }
        LauncherSharedPref_ launcherSharedPref = new LauncherSharedPref_(this);
        // Read on every start command, so a changed preference takes effect on the next start.
        boolean forceBlockStatusBar = launcherSharedPref.forceBlockStatusBar().get();
        // With the flag off, the old worker has already been interrupted and none replaces it, so
        // monitoring stops.
        if (!forceBlockStatusBar) {
            return START_STICKY;
        }
        worker = new Thread(this);
        worker.setName("APPS_BLOCKER");
        worker.start();
        log.d("onStartCommand - Thread worker started");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        log.d("onDestroy");
        super.onDestroy();
        interruptWorker();
    }

    /**
     * Common shape for the two process sources below: a process name and whether that process is
     * in the foreground.
     */
    private class ApplicationInfo {
        public String name;
        public Boolean foreground;
    }

    @Override
    public void run() {
        try {
            log.d("Starting applications block monitor thread...");
            while (true) {
                if (Thread.currentThread().isInterrupted())
                    break;

                // The whitelist is reloaded on every pass, so repository changes apply within one
                // cycle without a restart.
                Set<String> allAllowedApps = createAllowedAppsHashSet(whitelistApplicationRepository.getAll());
                List<ApplicationInfo> currentlyInExecutionApps = new ArrayList<>();

                // API 21 to 23 read processes through the AndroidProcesses library, and older APIs
                // use ActivityManager.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    logDebug("Getting running processes with custom library.");

                    List<AndroidAppProcess> processes = AndroidProcesses.getRunningAppProcesses();
                    for (AndroidAppProcess process : processes) {
                        ApplicationInfo applicationInfo = new ApplicationInfo();
                        applicationInfo.name = process.name;
                        applicationInfo.foreground = process.foreground;
                        currentlyInExecutionApps.add(applicationInfo);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    logDebug("Getting running processes with standard way.");

                    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
                        ApplicationInfo application = new ApplicationInfo();
                        application.name = appProcess.processName;
                        // Counts as foreground only when the importance is exactly
                        // IMPORTANCE_FOREGROUND.
                        application.foreground = appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                        currentlyInExecutionApps.add(application);
                    }
                }

                logDebug("Number of processes in execution: " + currentlyInExecutionApps.size());
                for (ApplicationInfo applicationInfo : currentlyInExecutionApps) {
                    String appName = applicationInfo.name;

                    logDebug("Application: " + appName.toUpperCase());
                    // Uses contains, not a prefix match, so a process such as
                    // "com.google.android.gms.persistent" is also skipped.
                    if (appName.contains("br.com.brirerix")
                            || appName.contains("com.google.android.gms"))
                        continue;
                    logDebug("Not Acme's app, nor Google Play Services.");

                    // Compares the full process name, so "com.example.app:remote" does not match
                    // the launchable package "com.example.app"; only a main process named exactly
                    // after its package counts as an app.
                    boolean isApp = launchableInstalledApps.contains(appName);
                    boolean isNotAllowed = !allAllowedApps.contains(appName);
                    // The search process carries a ":search" suffix and so never matches the
                    // launchable set; this separate check covers it.
                    boolean isGoogleNowThatShouldBeBlocked = shouldBlockGoogleNow(appName, allAllowedApps);
                    logDebug(appName + " it's an app? " + isApp);
                    logDebug(appName + " NOT allowed? " + isNotAllowed);
                    logDebug(appName + " it's Google Now and should be blocked? " + isGoogleNowThatShouldBeBlocked);

                    // Example: "com.example.game" is launchable and not whitelisted, so if its
                    // process is foreground the home screen is started; the same app in the
                    // background is left alone.
                    if ((isApp && isNotAllowed) || isGoogleNowThatShouldBeBlocked) {
                        logDebug(appName + " it is in 'foreground'? " + applicationInfo.foreground);

                        if (applicationInfo.foreground) {
                            log.d("Pressing home key for app " + appName);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a service context, not an activity.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            // Pauses after each home press. An interrupt here restores the flag
                            // and leaves the inner loop, and the outer sleep then throws at once,
                            // so the thread ends.
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                log.w("Thread " + Thread.currentThread().getId() + " of monitor applications to block was interrupted. Getting out of internal loop...");
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                }

                // Sets the interval between passes; an interrupt while sleeping ends the loop.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    log.w("Thread " + Thread.currentThread().getId() + " of monitor applications to block was interrupted. Finishing it...");
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } catch (Exception e) {
            log.w("Error in applications block monitor.", e);
        }
    }

    private static void logDebug(String message) {
    }

    /**
     * Case-insensitive exact match on the search process name; it is blocked only when its base
     * package is not whitelisted.
     */
    private boolean shouldBlockGoogleNow(String packageName, Set<String> allAllowedApps) {
        return packageName.equalsIgnoreCase("com.google.android.googlequicksearchbox:search") &&
                !allAllowedApps.contains("com.google.android.googlequicksearchbox");
    }

    /**
     * Collects the package of every activity that resolves MAIN with LAUNCHER. On any exception it
     * returns what was gathered so far, possibly an empty set, in which case only the search
     * process can be blocked.
     */
    private Set<String> getAllAppsThatCanBeLaunched(Context context) {
        Set<String> result = new HashSet<String>();

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(intent, 0);

            if (availableActivities != null) {
                for (ResolveInfo availableActivity : availableActivities) {
                    result.add(availableActivity.activityInfo.packageName);
                }
            }
        } catch (Exception e) {
            log.w("Error while getting apps that can be launched.", e);
        }

        return result;
    }
}
