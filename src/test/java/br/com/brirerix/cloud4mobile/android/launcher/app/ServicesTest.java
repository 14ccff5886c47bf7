/*
 * Runs the launcher's services under Robolectric and checks what each one does from the
 * preferences and device state set before it starts. The start helper creates a service and
 * delivers one start command. The stop helper destroys it and waits for any static worker thread
 * it declares to end. awaitHome polls the activities started on the shadow context for a HOME
 * intent, and handled drains a service's handler looper so that posted work has run before the
 * asserts. Preferences are written through prefs before a service starts, and some tests swap
 * Build.VERSION.SDK_INT through reflection to pick a code path.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.ApplicationsBlockMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.DefaultLauncherMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.LauncherManagerService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.StatusBarService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class ServicesTest extends LauncherTestBase {

    /**
     * Shared preferences over the base class's context; the values written here are the ones a
     * service reads when it starts or receives a command.
     */
    private final LauncherSharedPref_ prefs = new LauncherSharedPref_(context);

    /**
     * Runs onCreate, then onStartCommand with flags 0 and start id 1; tests that send a second
     * command pass start id 2 themselves.
     */
    static <T extends Service> ServiceController<T> start(Class<T> type) {
        return Robolectric.buildService(type).create().startCommand(0, 1);
    }

    /**
     * Destroys the service, then reads its static field named worker, if the class declares one,
     * and joins that thread for up to 2 seconds. A thread still alive after that fails the test. A
     * declared field that holds null passes.
     */
    static void stop(ServiceController<?> controller) throws InterruptedException {
        controller.destroy();
        Class<?> type = controller.get().getClass();
        Thread worker = ReflectionHelpers.hasField(type, "worker") ? ReflectionHelpers.getStaticField(type, "worker") : null;
        if (worker != null) worker.join(2000);
        assertFalse(worker != null && worker.isAlive());
    }

    /**
     * Checks at once, then every 50 ms until the deadline, draining every activity started so far;
     * intents without the HOME category are consumed and dropped. For 1000 ms that is about 20
     * passes, and it returns null if no HOME intent shows up in time.
     */
    Intent awaitHome(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Intent i; (i = shadowOf(context).getNextStartedActivity()) != null; ) {
                if (i.hasCategory(Intent.CATEGORY_HOME)) return i;
            }
        }
        return null;
    }

    /**
     * Runs every message queued on the looper of the service's serviceHandler field, so work that
     * onStartCommand posted is done before the caller asserts.
     */
    static StatusBarService handled(ServiceController<? extends StatusBarService> controller) {
        shadowOf(ReflectionHelpers.<Handler>getField(controller.get(), "serviceHandler").getLooper()).idle();
        return controller.get();
    }

    @Test
    public void statusBarNotForcedAsksTheAgentToLockOrUnlock() throws Exception {
        // Blocking without forcing makes the service broadcast LOCK_DEVICE; the second command,
        // sent after the flag is cleared, must add UNLOCK_DEVICE, and the final assert expects the
        // list to hold both actions.
        prefs.blockStatusBar().put(true);
        var controller = start(StatusBarService.class);
        assertEquals(Arrays.asList(LAUNCHER + "LOCK_DEVICE"), broadcastActions());
        prefs.blockStatusBar().put(false);
        controller.startCommand(0, 2);
        stop(controller);
        assertEquals(Arrays.asList(LAUNCHER + "LOCK_DEVICE", LAUNCHER + "UNLOCK_DEVICE"), broadcastActions());
    }

    @Test
    public void statusBarForcedAddsTheOverlayUntilDestroyedOrStopsItselfWhenNotBlocked() throws Exception {
        // The window manager shadow lists the views that the service added, so the overlay can be
        // counted.
        var windows = (ShadowWindowManagerImpl) shadowOf(context.getSystemService(WindowManager.class));
        prefs.forceBlockStatusBar().put(true);
        prefs.blockStatusBar().put(true);
        var controller = start(StatusBarService.class);
        handled(controller);
        // A forced block adds exactly one overlay view, a LinearLayout, and destroying the service
        // must remove it.
        assertEquals(1, windows.getViews().size());
        assertTrue(windows.getViews().get(0) instanceof LinearLayout);
        stop(controller);
        assertTrue(windows.getViews().isEmpty());

        // Forced but not blocked: the service is expected to stop itself and leave no view behind.
        prefs.blockStatusBar().put(false);
        controller = start(StatusBarService.class);
        assertTrue(shadowOf(handled(controller)).isStoppedBySelf());
        stop(controller);
        assertTrue(windows.getViews().isEmpty());

        prefs.blockStatusBar().put(true);
        // A 1280x800 dp screen and API 14, together with TopBarTablet's resources, take the tablet
        // path, which also starts the static collapseStatusBarThread.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 14);
        var tablet = handled(start(TopBarTablet.class));
        Thread worker = ReflectionHelpers.getStaticField(StatusBarService.class, "collapseStatusBarThread");
        assertEquals(1, windows.getViews().size());
        // onDestroy is called directly on the instance, and the collapse thread must then end
        // within 2 seconds.
        tablet.onDestroy();
        worker.join(2000);
        assertFalse(worker.isAlive());
        assertTrue(windows.getViews().isEmpty());
    }

    /**
     * StatusBarService whose resources answer true for every boolean id, so any boolean the
     * service reads from resources is true. The wrapper keeps the real assets, metrics and
     * configuration.
     */
    public static class TopBarTablet extends StatusBarService {
        @Override
        public Resources getResources() {
            var res = super.getResources();
            return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    return true;
                }
            };
        }
    }

    /** Runs the block monitor on API 19, where it reads the processes from ActivityManager. */
    Intent homeWhileInForeground(String app, long millis) throws Exception {
        // The only process the shadow ActivityManager reports, named after the package, listing
        // only it and marked foreground.
        var process = new RunningAppProcessInfo(app, 1234, new String[]{app});
        process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(context.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(process));
        // The previous SDK level is saved so that the finally block puts it back even when
        // starting or waiting throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            var controller = start(ApplicationsBlockMonitorService.class);
            Intent home = awaitHome(millis);
            stop(controller);
            return home;
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void blockMonitorSendsHomeOnlyWhenANotWhitelistedAppIsInTheForeground() throws Exception {
        // Mail is whitelisted and Games is not; the configuration forces the block and reaches the
        // launcher through the base class's apply and sendToLauncher.
        install("com.example.mail", "Mail", 1);
        install("com.example.games", "Games", 1);
        var configuration = configuration("Kiosk", app("com.example.mail"));
        configuration.setToForceBlockStatusBar(true);
        sendToLauncher(apply(configuration));

        // A whitelisted app in front gives no HOME intent within 1 s, while a non-whitelisted one
        // must send HOME (ACTION_MAIN) within 3 s.
        assertNull(homeWhileInForeground("com.example.mail", 1000));
        assertEquals(Intent.ACTION_MAIN, homeWhileInForeground("com.example.games", 3000).getAction());
    }

    @Test
    public void blockMonitorStopsItselfWhereLockTaskModeIsPermitted() throws Exception {
        prefs.forceBlockStatusBar().put(true);
        var policies = context.getSystemService(DevicePolicyManager.class);
        var admin = new ComponentName(context, "Admin");
        // Making the app device owner and adding its package to the lock task packages lets it use
        // lock task mode.
        shadowOf(policies).setDeviceOwner(admin);
        policies.setLockTaskPackages(admin, new String[]{context.getPackageName()});
        // Clears any thread that an earlier start left in the static field, so the null read after
        // start shows that this start made none.
        ReflectionHelpers.setStaticField(ApplicationsBlockMonitorService.class, "worker", null);

        var controller = start(ApplicationsBlockMonitorService.class);
        // The service is expected to stop itself during start, before any worker is created.
        Intent stopped = shadowOf(context).getNextStoppedService();
        Thread worker = ReflectionHelpers.getStaticField(ApplicationsBlockMonitorService.class, "worker");
        stop(controller);

        assertEquals(ApplicationsBlockMonitorService.class.getName(), stopped.getComponent().getClassName());
        assertNull(worker);
    }

    @Test
    public void defaultLauncherMonitorOpensTheHomeChooserOnlyWhenAnotherHomeIsPreferred() throws Exception {
        // While this launcher is the only home, no HOME intent may appear within 1.3 s.
        var controller = start(DefaultLauncherMonitorService.class);
        Intent whileDefault = awaitHome(1300);
        stop(controller);
        assertNull(whileDefault);

        install("com.example.home", "Home", 1);
        var other = new ComponentName("com.example.home", "com.example.home.Main");
        var home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers another home activity and makes it the preferred HOME match, so this launcher
        // is no longer the default.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(other, home);
        context.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, other);

        controller = start(DefaultLauncherMonitorService.class);
        Intent chooser = awaitHome(3000);
        stop(controller);
        // The HOME intent is started from a service, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootCompletedRestartsTheStatusBarAndBlockServicesOnlyWhenForceBlocked() throws Exception {
        prefs.forceBlockStatusBar().put(true);
        startHome();
        // Drains the services that startHome started, so the next assert sees only those started
        // by the boot broadcast; the empty result at the end relies on the same draining.
        startedServices();
        // With forcing on, a boot broadcast must start the status bar service and then the block
        // monitor, in that order.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(Arrays.asList(StatusBarService.class.getName(), ApplicationsBlockMonitorService.class.getName()),
                startedServices());

        prefs.forceBlockStatusBar().put(false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertTrue(startedServices().isEmpty());
    }

    /**
     * Gives null when the service posted no foreground notification. A notification without
     * EXTRA_TEXT gives the string "null", because String.valueOf is applied to a null
     * CharSequence.
     */
    String notificationText(Class<? extends Service> type) throws InterruptedException {
        var controller = start(type);
        var notification = shadowOf(controller.get()).getLastForegroundNotification();
        stop(controller);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT));
    }

    @Test
    public void servicesRunInTheForegroundWithTheirNotification() throws Exception {
        // Each service must show its own notification string, not a shared one.
        assertEquals(context.getString(R.string.notification_launcher_manager_service), notificationText(LauncherManagerService.class));
        assertEquals(context.getString(R.string.notification_default_launcher_monitor), notificationText(DefaultLauncherMonitorService.class));
        assertEquals(context.getString(R.string.notification_app_block_monitor), notificationText(ApplicationsBlockMonitorService.class));
    }
}
