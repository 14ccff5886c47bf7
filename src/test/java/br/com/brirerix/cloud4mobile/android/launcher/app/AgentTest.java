/*
 * Tests how LauncherManagerService handles the agent's intents: applying a configuration,
 * disabling the launcher, device info exchange, remote assistance and malformed requests. Each
 * test sends intents through sendToLauncher, then checks the stored preferences, the whitelist
 * table, started or stopped services, broadcasts and, where home is open, the screen itself. The
 * base class gives each test a fresh database. prefs reads the shared preferences the service
 * writes.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import static br.com.brirerix.cloud4mobile.android.common.remoteassistance.RemoteAssistanceRequestHandler.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import br.com.brirerix.cloud4mobile.android.common.model.*;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.*;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.*;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.*;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import javax.imageio.ImageIO;

public class AgentTest extends LauncherTestBase {

    private static final String MAIL = "com.example.mail";
    private final LauncherSharedPref_ prefs = new LauncherSharedPref_(context);

    @Test
    public void applyStoresTheConfigurationStartsTheServicesAndUpdatesTheOpenHomeScreen() throws Exception {
        install(MAIL, "Mail", 1);
        // Home opens before the configuration arrives, so the test checks that an already open
        // screen picks up the new title, apps and background.
        C4MBaseMainActivity home = startHome().get();
        // Drains the services started by opening home, so the later startedServices call sees only
        // those started by the apply.
        startedServices();
        File png = new File(context.getCacheDir(), "vertical.png");
        // A 4 by 8 PNG in the cache dir gives Glide a real local file to decode as the vertical
        // background.
        ImageIO.write(new BufferedImage(4, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        BackgroundImage vertical = new BackgroundImage();
        vertical.setImageUrl(Uri.fromFile(png).toString());
        // Allows Mail on Mondays from minute 480 to 1020, that is 08:00 to 17:00.
        LauncherConfigurationCommon configuration = configuration("Kiosk", app(MAIL, restriction(Calendar.MONDAY, 480, 1020)));
        configuration.setPasswordType(0);
        configuration.setPassword("s3cret");
        configuration.setToForceBlockStatusBar(true);
        configuration.setToBlockStatusBar(true);
        configuration.setVerticalBackgroundImage(vertical);

        sendToLauncher(apply(configuration));

        assertEquals(0, (int) prefs.passwordType().get());
        // The expected value is the SHA-1 of the password as 40 lowercase hex digits; %040x keeps
        // leading zeros that BigInteger would otherwise drop.
        assertEquals(String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest("s3cret".getBytes()))),
                prefs.password().get());
        assertTrue(prefs.forceBlockStatusBar().get() && prefs.blockStatusBar().get());
        assertEquals("Kiosk", prefs.title().get());
        assertEquals(vertical.getImageUrl(), prefs.verticalImageUrl().get());
        List<WhitelistApplication> table = WhitelistApplicationRepository_.getInstance_(context).getAll();
        assertEquals(1, table.size());
        assertEquals(MAIL, table.get(0).getPackageName());
        WhitelistAppExecutionRestriction r = table.get(0).getExecutionRestrictions().get(0);
        // The restriction's offsets are copied unchanged into startTime and stopTime, with the
        // Calendar day number kept as is.
        assertEquals(Arrays.asList(Calendar.MONDAY, 480, 1020), Arrays.asList(r.getDayOfWeek(), r.getStartTime(), r.getStopTime()));
        assertTrue(startedServices().containsAll(Arrays.asList(StatusBarService.class.getName(),
                DefaultLauncherMonitorService.class.getName())));
        assertEquals("Kiosk", home.getTitle().toString());
        assertEquals(Arrays.asList("Mail"), gridLabels(home));
        // The background loads asynchronously, hence the polling helper.
        assertTrue(showsABitmapSoon(home.imageViewBackgroundImage));
    }

    @Test
    public void disableClearsTheStorageAndTheOpenHomeScreenUnlocksAndFinishes() throws Exception {
        install(MAIL, "Mail", 1);
        sendToLauncher(apply(configuration("Kiosk", app(MAIL))));
        C4MBaseMainActivity home = startHome().get();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        // Making MainActivity_ the preferred home lets the test check that disabling clears this
        // package's preferred activities.
        context.getPackageManager().addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null,
                new ComponentName(context, MainActivity_.class));

        sendToLauncher(new Intent(LAUNCHER + "ACTION_FILTER_DISABLE_LAUNCHER"));

        assertEquals(0, WhitelistApplicationRepository_.getInstance_(context).count());
        assertTrue(prefs.getSharedPreferences().getAll().isEmpty());
        List<IntentFilter> filters = new ArrayList<>();
        context.getPackageManager().getPreferredActivities(filters, new ArrayList<>(), context.getPackageName());
        assertTrue(filters.isEmpty());
        Set<String> stopped = new HashSet<>();
        // Three stop requests are read into a set, so their order does not matter; if fewer were
        // stopped, the null from getNextStoppedService would throw.
        for (int i = 0; i < 3; i++) {
            stopped.add(shadowOf(context).getNextStoppedService().getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(StatusBarService.class.getName(),
                ApplicationsBlockMonitorService.class.getName(), DefaultLauncherMonitorService.class.getName())), stopped);
        // The unlock is announced by a broadcast, and the open home screen finishes itself.
        assertTrue(broadcastActions().contains(LAUNCHER + "UNLOCK_DEVICE"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void deviceInfoIsRequestedAndTheAnswerIsStoredAndAnnounced() {
        List<String> announced = new ArrayList<>();
        // The local receiver records only DEVICE_INFO_AVAILABLE, so the final list shows that it
        // was announced exactly once.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                announced.add(intent.getAction());
            }
        }, new IntentFilter(LAUNCHER + "DEVICE_INFO_AVAILABLE"));
        DeviceInfo info = new DeviceInfo();
        info.setId(42);
        info.setAlias("Front desk");
        info.setEnvironmentId(7);

        // The launcher's request goes out as a broadcast; the intent sent to the service next
        // plays the agent's answer, carrying the DeviceInfo extra.
        BroadcastHandler.sendRequestDeviceInfo(context);
        sendToLauncher(new Intent(LAUNCHER + "REQUEST_DEVICE_INFO").putExtra(LAUNCHER + "REQUEST_DEVICE_INFO_EXTRAS", info));

        assertTrue(broadcastActions().contains(LAUNCHER + "REQUEST_DEVICE_INFO"));
        // Id, alias and environment id each land in their own preference.
        assertEquals(Arrays.asList(42, "Front desk", 7),
                Arrays.asList(prefs.deviceId().get(), prefs.deviceAlias().get(), prefs.environmentId().get()));
        assertEquals(Arrays.asList(LAUNCHER + "DEVICE_INFO_AVAILABLE"), announced);
    }

    @Test
    public void remoteAssistanceHandsTheDatabaseFileAndThePreferencesToTheAgent() throws Exception {
        // The apply first writes rows and preferences, so the response has content to compare.
        sendToLauncher(apply(configuration("Kiosk", app(MAIL))));

        sendToLauncher(new Intent("br.com.brirerix.c4m.android.library.ra.ACTION_REMOTE_ASSISTANCE_REQUEST"));

        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Only the most recent broadcast is taken as the response.
        Intent response = sent.get(sent.size() - 1);
        assertEquals(ACTION_REMOTE_ASSISTANCE_RESPONSE, response.getAction());
        assertEquals(AGENT, response.getPackage());
        assertEquals("launcher", response.getStringExtra(EXTRA_APP_NAME));
        // The database file travels whole, byte for byte.
        assertArrayEquals(Files.readAllBytes(context.getDatabasePath("c4m.launcher.db").toPath()),
                response.getByteArrayExtra(EXTRA_DATABASE));
        // Preferences are sent as a map keyed by preferences file name; the launcher_sharedprefs
        // entry must equal what prefs holds.
        assertEquals(prefs.getSharedPreferences().getAll(),
                ((Map<?, ?>) response.getSerializableExtra(EXTRA_SHARED_PREFERENCES)).get("launcher_sharedprefs"));
    }

    @Test
    public void invalidRequestsChangeNeitherThePreferencesNorTheTable() throws Exception {
        sendToLauncher(apply(configuration("Kiosk", app(MAIL))));
        // Snapshot taken after one valid apply, compared again at the end.
        Map<String, ?> before = prefs.getSharedPreferences().getAll();

        // An intent with no action at all.
        LauncherManagerService service = sendToLauncher(new Intent());
        service.onStartCommand(null, 0, 2); // as after a restart; ServiceController never passes null
        // The null intent is queued on the service's worker looper, so that looper is drained here
        // the way sendToLauncher does.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        // APPLY without a configuration extra and REQUEST_DEVICE_INFO without a DeviceInfo extra
        // must both be ignored.
        sendToLauncher(new Intent(LAUNCHER + "APPLY"));
        sendToLauncher(new Intent(LAUNCHER + "REQUEST_DEVICE_INFO"));

        assertEquals(before, prefs.getSharedPreferences().getAll());
        // The single row from the valid apply survives.
        assertEquals(1, WhitelistApplicationRepository_.getInstance_(context).count());
    }
}
