/*
 * Handles intents one at a time on the IntentService worker thread, dispatching on the action
 * string. Applying a configuration writes password, status bar and title settings to preferences,
 * starts the status bar and default launcher services, rewrites the whitelist repository, then
 * sends local broadcasts for the UI and background image. Disabling empties the repository and
 * preferences before a local broadcast. Device info responses are saved to preferences and then
 * announced. Remote assistance requests go to RemoteAssistanceRequestHandler with the database
 * file and preferences. onCreate prepares every field the handlers use before any intent arrives.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.cloud4mobile.android.common.launcher.CommonLauncherUtils;
import br.com.brirerix.cloud4mobile.android.common.model.Application;
import br.com.brirerix.cloud4mobile.android.common.model.ApplicationExecutionRestriction;
import br.com.brirerix.cloud4mobile.android.common.model.DeviceInfo;
import br.com.brirerix.cloud4mobile.android.common.model.LauncherConfigurationCommon;
import br.com.brirerix.cloud4mobile.android.common.remoteassistance.RemoteAssistanceRequestHandler;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.database.DatabaseHelper;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistAppExecutionRestriction;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistApplication;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.BaseRepository;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.WhitelistApplicationRepository_;
import br.com.brirerix.framework.android.StringUtils;
import br.com.brirerix.framework.android.collections.ListUtils;
import br.com.brirerix.framework.android.logging.ILog;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LauncherManagerService extends IntentService {

    private static final int SERVICE_ID = 3333335;
    /**
     * Algorithm name passed to MessageDigest.getInstance; hash depends on the digest created from
     * it.
     */
    private static final String HASH_METHOD = "SHA1";

    private ILog log;
    private BaseRepository<WhitelistApplication, String> repository;
    /**
     * One digest reused across calls; intents are handled one at a time, so hash is never called
     * concurrently.
     */
    private MessageDigest mMessageDigest;
    private LauncherSharedPref_ launcherSharedPref;

    public LauncherManagerService() {
        // The name is used for the IntentService worker thread.
        super(LauncherManagerService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        repository = WhitelistApplicationRepository_.getInstance_(this);
        log = new Log4jWrapper(this, LauncherManagerService.class);
        launcherSharedPref = new LauncherSharedPref_(this);
        try {
            mMessageDigest = MessageDigest.getInstance(HASH_METHOD);
        } catch (NoSuchAlgorithmException e) {
            log.w("No such algorithm was found (" + HASH_METHOD + ").", e);
        }
        // Called after the fields are set, so they are ready before the base class begins
        // delivering intents.
        super.onCreate();
        ForegroundServiceHandler.INSTANCE.startAsForegroundServiceIfNeeded(this, SERVICE_ID, getString(R.string.notification_launcher_manager_service));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        log.d("Received a request, analysing the intent...");

        // A null intent or an empty action is logged and dropped.
        if (intent == null) {
            log.w("Received an invalid intent, ignoring it.");
            return;
        }

        String action = intent.getAction();

        if (StringUtils.isEmpty(action)) {
            log.w("Received an invalid action, ignoring it (" + action + ").");
            return;
        }

        // Unknown actions match no case and are ignored without logging.
        switch (action) {
            case "br.com.brirerix.cloud4mobile.android.launcher.APPLY":
                handleApplyConfiguration(intent);
                break;
            case "br.com.brirerix.c4m.android.library.ra.ACTION_REMOTE_ASSISTANCE_REQUEST":
                handleRemoteAssistance(intent);
                break;
            case "br.com.brirerix.cloud4mobile.android.launcher.ACTION_FILTER_DISABLE_LAUNCHER":
                handleDisableLauncher();
                break;
            case "br.com.brirerix.cloud4mobile.android.launcher.REQUEST_DEVICE_INFO":
                handleRequestDeviceInfoResponse(intent);
        }
    }

    private void handleRequestDeviceInfoResponse(Intent intent) {
        log.d("Received the response to the device info request...");

        // The extra must be a DeviceInfo, or the cast throws; a missing extra yields null and is
        // handled below.
        DeviceInfo deviceInfo = (DeviceInfo)intent.
                getSerializableExtra("br.com.brirerix.cloud4mobile.android.launcher.REQUEST_DEVICE_INFO_EXTRAS");

        if (deviceInfo == null) {
            log.w("Nothing returned, an error must have occurred. Nothing to do now.");
            return;
        }

        // Stored before the broadcast, so receivers can read the new values from preferences.
        launcherSharedPref.deviceId().put(deviceInfo.getId());
        launcherSharedPref.deviceAlias().put(deviceInfo.getAlias());
        launcherSharedPref.environmentId().put(deviceInfo.getEnvironmentId());

        Intent deviceInfoAvailableIntent = new Intent("br.com.brirerix.cloud4mobile.android.launcher.DEVICE_INFO_AVAILABLE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(deviceInfoAvailableIntent);
    }

    private void handleDisableLauncher() {
        log.d("Disabling launcher.");
        try {
            // If deleteAll throws, the preference clear is skipped, but the disable broadcast is
            // still sent.
            repository.deleteAll();
            launcherSharedPref.clear();
        } catch (SQLException e) {
            log.w("Error in whitelist applications deletion.", e);
        }
        Intent intent = new Intent("br.com.brirerix.cloud4mobile.android.launcher.DISABLE_LAUNCHER");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void handleRemoteAssistance(Intent intent) {
        final SharedPreferences sharedPreferences = launcherSharedPref.getSharedPreferences();
        final File c4mLauncherDb = getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // Anonymous HashMap subclass filled in its initializer, mapping the key
        // "launcher_sharedprefs" to the launcher preferences.
        final Map<String, SharedPreferences> sharedPrefs = new HashMap<String, SharedPreferences>() {{ put("launcher_sharedprefs", sharedPreferences); }};
        RemoteAssistanceRequestHandler.handleRemoteAssistanceRequest(this, "launcher", intent, log, c4mLauncherDb, sharedPrefs);
    }

    private void handleApplyConfiguration(Intent intent) {
        log.d("Applying launcher configurations.");

        LauncherConfigurationCommon configurations = (LauncherConfigurationCommon) intent.
                getSerializableExtra("LAUNCHER_CONFIGURATIONS");

        // A missing configuration extra is ignored silently, and nothing is changed.
        if (configurations == null)
            return;

        log.d("Configurations received from Agent: " + configurations);

        final ArrayList<Application> whiteList = configurations.getWhiteList();
        int passwordType = configurations.getPasswordType();
        launcherSharedPref.passwordType().put(passwordType);
        // The password is stored, hashed, only when passwordType is 0; other types keep whatever
        // password was stored before.
        if (passwordType == 0)
            launcherSharedPref.password().put(hash(configurations.getPassword()));
        launcherSharedPref.forceBlockStatusBar().put(configurations.isToForceBlockStatusBar());
        launcherSharedPref.blockStatusBar().put(configurations.isToBlockStatusBar());

        // Both services are started after the preference writes above.
        StatusBarService.startService(this);
        DefaultLauncherMonitorService.start(this);

        try {
            // The whitelist is replaced rather than merged. An SQLException stops the loop,
            // leaving only the applications inserted before it.
            repository.deleteAll();
            for (Application application : whiteList) {
                final WhitelistApplication whitelistApplication = new WhitelistApplication();
                whitelistApplication.setPackageName(application.getPackageName());
                whitelistApplication.setShowNotificationBadge(application.isShowNotificationBadge());
                whitelistApplication.setVisible(application.isVisible());
                if (application.hasRestrictions()) {
                    // Copies each restriction: offsetStart becomes the start time, offsetEnd the
                    // stop time, and the day of week is kept.
                    ListUtils.forEach(application.getExecutionRestrictions(), new ListUtils.Action<ApplicationExecutionRestriction>() {
                        @Override
                        public void doAction(ApplicationExecutionRestriction restriction) {
                            final WhitelistAppExecutionRestriction whitelistRestriction = new WhitelistAppExecutionRestriction();
                            whitelistRestriction.setDayOfWeek(restriction.getDayOfWeek());
                            whitelistRestriction.setStopTime(restriction.getOffsetEnd());
                            whitelistRestriction.setStartTime(restriction.getOffsetStart());
                            whitelistApplication.addExecutionRestriction(whitelistRestriction);
                        }
                    });
                }
                repository.create(whitelistApplication);
            }
        } catch (SQLException e) {
            log.w("Error processing the whitelist applications.", e);
        }

        // The title goes both into the broadcast extra and into preferences, so it is available
        // after the broadcast too.
        Intent intentToSend = new Intent("br.com.brirerix.cloud4mobile.android.launcher.UPDATE_UI");
        intentToSend.putExtra("title", configurations.getTitleText());
        launcherSharedPref.title().put(configurations.getTitleText());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentToSend);

        // Sent after the whitelist update, using the same configuration object.
        CommonLauncherUtils.broadcastBackgroundImageChange(this, configurations, log);
    }

    private String hash(String value) {
        // Digests the string's bytes in the platform default charset and hex-encodes the result;
        // digest() resets the shared instance for the next call.
        return StringUtils.bytesToHex(mMessageDigest.digest(value.getBytes()));
    }
}
