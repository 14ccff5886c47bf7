/*
 * Runs a worker thread that once a second checks whether this launcher is the default home app
 * and, if not, resets the preferred launcher and opens the chooser. The static start and stop
 * helpers control the service. Each onStartCommand interrupts the previous worker before starting
 * a new one, and onDestroy interrupts it. The worker and log fields are static, so they are shared
 * across service instances.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import br.com.brirerix.cloud4mobile.android.common.launcher.CommonLauncherUtils;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.framework.android.logging.ILog;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

public class DefaultLauncherMonitorService extends Service implements Runnable {

    /**
     * Notification id for ForegroundServiceHandler, distinct from the other services' ids.
     */
    private static final int SERVICE_ID = 3333336;
    private static ILog log;

    private static Thread worker;

    /**
     * Sets the interrupt flag only; the thread ends when its sleep throws or at its next flag
     * check.
     */
    private static void interruptWorker() {
        if (worker != null) {
            log.d("Interrupting worker thread...");
            if (!worker.isInterrupted())
                worker.interrupt();
        }
    }

    public static void start(Context context) {
        Intent serviceIntent = new Intent(context, DefaultLauncherMonitorService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, DefaultLauncherMonitorService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        log = new Log4jWrapper(this, DefaultLauncherMonitorService.class);
        interruptWorker();
        log.d("Service created.");
        ForegroundServiceHandler.INSTANCE.startAsForegroundServiceIfNeeded(this, SERVICE_ID, getString(R.string.notification_default_launcher_monitor));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Replaces any running worker, so repeated start commands keep exactly one checker.
        interruptWorker();
        worker = new Thread(this);
        worker.setName("DEFAULT_LAUNCHER_CHECKER");
        worker.start();
        return START_STICKY;
    }

    @Override
    public void run() {
        try {
            // A RuntimeException from doWork is logged and the loop continues; only an
            // interruption ends it.
            while (true) {
                if (Thread.currentThread().isInterrupted())
                    break;
                try {
                    doWork();
                } catch (RuntimeException e) {
                    log.w("Error in default launcher monitor.", e);
                }
                // Throws InterruptedException if the thread is interrupted while sleeping, which
                // jumps to the outer catch and restores the flag.
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            log.i("Thread was interrupted, finishing job.");
            Thread.currentThread().interrupt();
        }
    }

    private void doWork() {
        Context context = getApplicationContext();
        // The chooser is opened only when the check reports this launcher is not the default, so
        // on a correctly set device each pass does nothing.
        if (!CommonLauncherUtils.isC4MLauncherDefault(context))
            CommonLauncherUtils.resetPreferredLauncherAndOpenChooser(context);
    }

    @Override
    public void onDestroy() {
        log.d("onDestroy called, finishing all work...");
        interruptWorker();
    }
}
