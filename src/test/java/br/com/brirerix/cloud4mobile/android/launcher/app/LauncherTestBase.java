/*
 * Shared Robolectric fixture for the launcher tests. A test first installs packages and sends
 * configuration intents, then opens home with startHome and inspects it with gridLabels,
 * broadcastActions, startedServices and showsABitmapSoon. The helpers that trigger work drain the
 * main looper with idle, so posted callbacks have run before assertions. The database singleton is
 * reset before each test.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brirerix.cloud4mobile.android.common.model.Application;
import br.com.brirerix.cloud4mobile.android.common.model.ApplicationExecutionRestriction;
import br.com.brirerix.cloud4mobile.android.common.model.LauncherConfigurationCommon;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.database.DatabaseHelper;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.LauncherManagerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the device and the agent for the tests and the start: installs apps, sends the agent's
 * intents to LauncherManagerService and starts the home activity through the HOME intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestBase {

    /**
     * Package of the agent app: installed by some tests, and the target package of remote
     * assistance responses.
     */
    static final String AGENT = "br.com.brirerix.c4m.android.agent";
    /**
     * Prefix of the launcher's actions and extras; it ends in a dot, so names are appended
     * directly.
     */
    static final String LAUNCHER = "br.com.brirerix.cloud4mobile.android.launcher.";

    protected final android.app.Application context = RuntimeEnvironment.getApplication();

    /**
     * The helper is a process-wide singleton; each test gets a new database.
     */
    @Before
    public void newDatabase() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "singleton", null);
    }

    /**
     * Registers a package with a label and a MAIN/LAUNCHER activity named after it plus ".Main",
     * so it shows up in launcher queries; the status test calls it again for the agent to change
     * its versionCode.
     */
    static void install(String packageName, String label, int versionCode) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel is the text the grid shows for the app.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        final ComponentName main = new ComponentName(packageName, packageName + ".Main");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Every app starts visible; restrictions are added in the order given.
     */
    static Application app(String packageName, ApplicationExecutionRestriction... restrictions) {
        final Application application = new Application();
        application.setPackageName(packageName);
        application.setVisible(true);
        for (ApplicationExecutionRestriction restriction : restrictions) {
            application.addRestriction(restriction);
        }
        return application;
    }

    /**
     * start and end are minutes from midnight, for example 480 for 08:00.
     */
    static ApplicationExecutionRestriction restriction(int dayOfWeek, int start, int end) {
        final ApplicationExecutionRestriction restriction = new ApplicationExecutionRestriction();
        restriction.setDayOfWeek(dayOfWeek);
        restriction.setOffsetStart(start);
        restriction.setOffsetEnd(end);
        return restriction;
    }

    static LauncherConfigurationCommon configuration(String title, Application... apps) {
        final LauncherConfigurationCommon configuration = new LauncherConfigurationCommon();
        configuration.setTitleText(title);
        configuration.setWhiteList(new ArrayList<>(Arrays.asList(apps)));
        return configuration;
    }

    static Intent apply(LauncherConfigurationCommon configuration) {
        return new Intent(LAUNCHER + "APPLY").putExtra("LAUNCHER_CONFIGURATIONS", configuration);
    }

    /**
     * Delivers an intent to LauncherManagerService as startService would, and waits for its
     * worker and for the local broadcasts it sends.
     */
    static LauncherManagerService sendToLauncher(Intent intent) {
        // Each call creates a new service instance and starts it once, with flags 0 and start id
        // 1.
        final LauncherManagerService service = Robolectric.buildService(LauncherManagerService.class, intent)
                .create().startCommand(0, 1).get();
        // The service hands the intent to its own worker looper, read here by reflection, which
        // must drain before results exist; the main looper then runs the local broadcasts it sent.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        idle();
        return service;
    }

    static ActivityController<? extends C4MBaseMainActivity> startHome() throws ClassNotFoundException {
        final Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolves HOME the way the system would, so tests use whichever activity the manifest
        // declares; asSubclass throws if it is not a C4MBaseMainActivity.
        final String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0).activityInfo.name;
        final ActivityController<? extends C4MBaseMainActivity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(C4MBaseMainActivity.class), home).setup();
        idle();
        // Forgets activities started during startup, so later getNextStartedActivity checks see
        // only what a test triggers.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return controller;
    }

    static List<String> gridLabels(C4MBaseMainActivity activity) {
        final List<String> labels = new ArrayList<>();
        // Each label comes from a new view made without a convertView, in the adapter's order.
        for (int i = 0; i < activity.gridview.getAdapter().getCount(); i++) {
            labels.add(((TextView) activity.gridview.getAdapter().getView(i, null, activity.gridview)
                    .findViewById(R.id.application_icon_label)).getText().toString());
        }
        return labels;
    }

    static List<String> broadcastActions() {
        final List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    static List<String> startedServices() {
        final List<String> services = new ArrayList<>();
        Intent intent;
        // Consumes the queue: a later call returns only services started since this one, which is
        // why tests call it once to discard earlier starts.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            services.add(intent.getComponent().getClassName());
        }
        return services;
    }

    /**
     * Waits up to 5 s for Glide, which decodes on its own threads. A view without image holds an
     * empty BitmapDrawable.
     */
    static boolean showsABitmapSoon(ImageView view) throws InterruptedException {
        // 200 rounds of 25 ms make the 5 s; each round also runs the main looper so Glide's result
        // can reach the view.
        for (int i = 0; i < 200; i++, Thread.sleep(25), idle()) {
            // The bitmap is checked, not only the drawable's type, because an empty BitmapDrawable
            // means no image.
            if (view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null) {
                return true;
            }
        }
        return false;
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so broadcasts, fragment transactions and
        // posted UI work finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
