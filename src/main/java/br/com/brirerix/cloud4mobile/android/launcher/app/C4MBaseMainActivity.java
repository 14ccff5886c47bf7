/*
 * Base home-screen activity that shows the whitelisted app grid over a background image and starts
 * the status-bar, app-block and default-launcher monitor services. onCreate restores the title and
 * both orientation images from shared preferences, registers an in-process receiver that refreshes
 * the grid, title or background or unlocks the device, and asks for runtime and overlay
 * permissions. Subclasses supply the grid adapter and must call init once the injected gridview
 * exists; until then grid refreshes do nothing. unlockDevice is where the activity finishes: it
 * clears this app's preferred-activity defaults, stops the services and broadcasts the unlock.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.cloud4mobile.android.common.launcher.LauncherPasswordType;
import br.com.brirerix.cloud4mobile.android.common.model.BackgroundImage;
import br.com.brirerix.cloud4mobile.android.common.model.BackgroundImageScaleType;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.ApplicationsBlockMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.DefaultLauncherMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.StatusBarService;
import br.com.brirerix.framework.android.PackageManagerUtils;
import br.com.brirerix.framework.android.PermissionUtils;
import br.com.brirerix.framework.android.StringUtils;
import br.com.brirerix.framework.android.hardware.HardwareInfo2;
import br.com.brirerix.framework.android.logging.ILog;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

public abstract class C4MBaseMainActivity extends AppCompatActivity implements UnblockDialog.UnblockDialogListener {

    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult reacts only to
     * this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_ALL = 1;
    /**
     * Request code used when opening the overlay-permission settings screen;
     * onRequestToDrawOverWindowsResult reopens that screen while the permission is still missing.
     */
    protected static final int DRAW_OVER_WINDOWS_REQUEST = 2;

    @ViewById
    protected GridView gridview;

    @ViewById
    protected ImageView imageViewBackgroundImage;

    /**
     * Assigned outside this class; onResume checks it for null, but onCreateOptionsMenu expects it
     * set before it runs.
     */
    protected MenuItem downloadAgentMenuItem;

    @Pref
    protected LauncherSharedPref_ launcherSharedPref;

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach it.
     */
    protected BroadcastReceiver updateUIReceiver;

    /**
     * One image per orientation; null means the background view is cleared rather than loaded.
     */
    private BackgroundImage horizontalBackgroundImage;
    private BackgroundImage verticalBackgroundImage;

    private ILog log;

    private PackageManagerUtils packageManagerUtils;

    /**
     * Registered dynamically in onCreate, so it gets boot events only while the activity is alive,
     * and acts only when the forceBlockStatusBar preference is on.
     */
    protected BroadcastReceiver bootBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, Intent startIntent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(startIntent.getAction())) {
                if (launcherSharedPref.forceBlockStatusBar().get()) {
                    StatusBarService.startService(context);
                    ApplicationsBlockMonitorService.startService(context);
                }
            }
        }
    };

    /**
     * Sets image to view using Glide. If it verifies that the activity context is destroyed or is finishing, then only logs a warning.
     */
    private static void setImageWithGlide(final C4MBaseMainActivity activity, String imageUrl, ImageView imageView, ILog log) {
        // Operator precedence makes this (API 17+ and destroyed) or finishing, so isFinishing is
        // checked on every version and isDestroyed only where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed() || activity.isFinishing()) {
            log.w("Activity context was destroyed or is finishing, so, cant update the image now.");
        } else {
            Glide.with(activity)
                    .load(imageUrl)
                    .into(imageView);
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {
        log = new Log4jWrapper(this, C4MBaseMainActivity.class);

        super.onCreate(bundle);

        // Restores the title saved in preferences; UPDATE_UI broadcasts later replace it with the
        // title extra.
        setTitle(launcherSharedPref.title().get());
        packageManagerUtils = new PackageManagerUtils();
        // Rebuilds each orientation's image from preferences; an empty stored URL gives null, so
        // no image is shown.
        horizontalBackgroundImage = getStoredBackgroundImage(launcherSharedPref.horizontalImageUrl().get(), launcherSharedPref.horizontalScaleType().get());
        verticalBackgroundImage = getStoredBackgroundImage(launcherSharedPref.verticalImageUrl().get(), launcherSharedPref.verticalScaleType().get());

        updateUIReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent or empty action is ignored before the switch.
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();

                if (StringUtils.isEmpty(action)) {
                    return;
                }

                switch (action) {
                    case "br.com.brirerix.cloud4mobile.android.launcher.UPDATE_UI":
                        log.d("Something changed in the configuration, refreshing the launcher view.");
                        refreshApplicationsGridView();
                        // The title extra is put there by ApplicationListChangedReceiver from the
                        // same preferences.
                        setTitle(intent.getStringExtra("title"));

                        break;
                    // This action uses a different package prefix from the others and must match
                    // the string added to the filter in registerReceiverToMonitorLauncherChanges
                    // exactly.
                    case "br.com.mobilec.cloud4mobile.android.launcher.BACKGROUND_IMAGE":
                        log.d("Something changed in the configuration, refreshing background view.");
                        horizontalBackgroundImage = (BackgroundImage) intent.getSerializableExtra("HORIZONTAL_IMAGE");
                        verticalBackgroundImage = (BackgroundImage) intent.getSerializableExtra("VERTICAL_IMAGE");

                        // Persists both images so the next onCreate restores them; a null image is
                        // stored as an empty URL and scale type 0, which getStoredBackgroundImage
                        // turns back into null.
                        launcherSharedPref.horizontalImageUrl().put(getBackgroundImageUrl(horizontalBackgroundImage));
                        launcherSharedPref.verticalImageUrl().put(getBackgroundImageUrl(verticalBackgroundImage));
                        launcherSharedPref.horizontalScaleType().put(getBackgroundImageScaleType(horizontalBackgroundImage));
                        launcherSharedPref.verticalScaleType().put(getBackgroundImageScaleType(verticalBackgroundImage));

                        refreshBackgroundImage();
                        break;
                    // The same unlock path that the unblock dialog and password-less unlock use.
                    case "br.com.brirerix.cloud4mobile.android.launcher.DISABLE_LAUNCHER":
                        unlockDevice();
                        break;
                }
            }
        };

        // Paired with the unregister calls in onDestroy; registering here and not in onStart keeps
        // updates flowing while the activity is stopped.
        registerReceiverToMonitorLauncherChanges();

        registerReceiver(bootBroadcastReceiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));

        // The profile request is pointless without the agent, so it is sent only when that package
        // is installed.
        if (packageManagerUtils.packageExists("br.com.brirerix.c4m.android.agent", this)) {
            BroadcastHandler.sendRequestLauncherProfile(this);
        }

        if (isMissingPermissions()) {
            // Manifest here is android.Manifest, not the launcher's class of the same name.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, MY_PERMISSIONS_REQUEST_ALL);
        }

        // The return value is ignored here; showInformation uses it to stop before showing its own
        // dialog.
        askForPermissionToDrawOverWindowsIfNeeded();

        // Both services are started on every create; unlockDevice is what stops them.
        ApplicationsBlockMonitorService.startService(this);
        DefaultLauncherMonitorService.start(this);
    }

    @Override
    protected void onStart() {
        log.d("onStart");
        // Restarted on every onStart, so the status-bar service comes back each time the launcher
        // is shown again.
        StatusBarService.startService(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered here to match their registration in onCreate.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateUIReceiver);
        unregisterReceiver(bootBroadcastReceiver);
    }

    /**
     * Sets the adapter, then loads the apps; before this runs gridview has no adapter and
     * refreshApplicationsGridView skips the grid.
     */
    protected void init() {
        this.gridview.setAdapter(getApplicationsGridAdapter(this));
        this.refreshApplicationsGridView();
    }

    private void registerReceiverToMonitorLauncherChanges() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.brirerix.cloud4mobile.android.launcher.UPDATE_UI");
        intentFilter.addAction("br.com.brirerix.cloud4mobile.android.launcher.UPDATE_NOTIFICATION_BADGE");
        intentFilter.addAction("br.com.mobilec.cloud4mobile.android.launcher.BACKGROUND_IMAGE");
        intentFilter.addAction("br.com.brirerix.cloud4mobile.android.launcher.DISABLE_LAUNCHER");

        // Uses the local manager, so these actions from other apps never reach updateUIReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateUIReceiver, intentFilter);
    }

    /**
     * True only on the runtime-permission scheme when at least one of the two permissions is not
     * granted; older schemes grant at install time.
     */
    private boolean isMissingPermissions() {
        final PermissionUtils permissionUtils = new PermissionUtils(this);
        return permissionUtils.hasNewPermissionScheme() &&
                !permissionUtils.hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Chooses the image by current orientation; any failure while applying it is logged as a
     * warning and not rethrown.
     */
    private void refreshBackgroundImage() {
        final Resources resources = getResources();
        final int orientation = resources.getConfiguration().orientation;

        try {
            if (Helper.isVerticalOrientation(orientation)) {
                setBackgroundImage(verticalBackgroundImage);
            } else {
                setBackgroundImage(horizontalBackgroundImage);
            }
        } catch (Exception e) {
            log.w(getString(R.string.error_setup_background_image), e);
        }
    }

    private void setBackgroundImage(BackgroundImage backgroundImage) {
        if (backgroundImage != null) {
            // The stored int scale type is converted to an ImageView scale type before Glide loads
            // the URL.
            imageViewBackgroundImage.setScaleType(BackgroundImageScaleType.getAndroidScaleType(backgroundImage.getScaleType()));
            setImageWithGlide(this, backgroundImage.getImageUrl(), imageViewBackgroundImage, log);
        } else {
            // Clearing the bitmap removes an image left over from a previous configuration.
            imageViewBackgroundImage.setImageBitmap(null);
        }
    }

    private String getBackgroundImageUrl(BackgroundImage image) {
        return image != null ? image.getImageUrl() : "";
    }

    private int getBackgroundImageScaleType(BackgroundImage image) {
        return image != null ? image.getScaleType() : 0;
    }

    /**
     * Rebuilds the image that the preferences keep, so a new screen shows it; null where none is.
     */
    private BackgroundImage getStoredBackgroundImage(String imageUrl, int scaleType) {
        // The scale type is ignored when the URL is empty.
        if (StringUtils.isEmpty(imageUrl)) {
            return null;
        }
        final BackgroundImage image = new BackgroundImage();
        image.setImageUrl(imageUrl);
        image.setScaleType(scaleType);
        return image;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Hides the download option once the agent package is installed; onResume repeats this
        // check after the user returns.
        downloadAgentMenuItem.setVisible(!packageManagerUtils.packageExists("br.com.brirerix.c4m.android.agent", this));
        return true;
    }

    protected void downloadAgent() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater layoutInflater = getLayoutInflater();

        builder.setTitle(R.string.c4m_dialog_title);
        // Not cancelable, so only the Cancel button closes the dialog.
        builder.setCancelable(false);

        final View dialogView = layoutInflater.inflate(R.layout.custom_dialogbox_c4m_download, null);
        builder.setView(dialogView)
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Shows at most one dialog per call, in priority order: the phone-state permission dialog,
     * then the overlay-permission dialog, and only if neither is needed, device information.
     */
    protected void showInformation() {
        PermissionUtils permissionUtils = new PermissionUtils(this);

        if (permissionUtils.hasNewPermissionScheme()
                && !permissionUtils.hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE)) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.permission_dialog_title);

            // Rationale is true when the user denied before without choosing not to be asked
            // again, so a fresh request is offered; otherwise the system would not prompt, and the
            // user is only told.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {

                builder.setMessage(R.string.permission_dialog_user_has_denied_permissions);

                builder.setPositiveButton(R.string.ok_label_caps, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(C4MBaseMainActivity.this, new String[]{
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, MY_PERMISSIONS_REQUEST_ALL);
                    }
                });

            } else {
                builder.setMessage(R.string.permission_dialog_user_marked_deny_checkbox);
                builder.setPositiveButton(R.string.ok_label_caps, null);
            }

            builder.show();

            return;
        }

        boolean isRequestedToDrawOverWindowsActivityStarted = askForPermissionToDrawOverWindowsIfNeeded();
        if (isRequestedToDrawOverWindowsActivityStarted) {
            return;
        }

        final HardwareInfo2 info = new HardwareInfo2();

        final AlertDialog.Builder builderInfo = new AlertDialog.Builder(this);
        builderInfo.setTitle(R.string.information);

        // Shows the hardware id and today's date, which is formatted as dd/MM/yyyy in UTC; at
        // 23:30 local time in UTC-3, for example, this already shows the next day.
        String deviceId = getString(R.string.info_identification) + ": " + info.getHardwareId(this) + "\n";

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        builderInfo.setMessage(deviceId + getString(R.string.info_date) + ": " + sdf.format(Calendar.getInstance().getTime()) + " (UTC)");

        builderInfo.setPositiveButton(R.string.ok_label_caps, null);
        builderInfo.show();
    }

    protected void showUnlockDevice() {
        // With password type NONE the device unlocks at once; otherwise the dialog is shown, and
        // its listener callback onFinishUnblockDialog performs the unlock.
        if (launcherSharedPref.passwordType().get() == LauncherPasswordType.NONE.getValue()) {
            unlockDevice();
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            final UnblockDialog unblockDialog = new UnblockDialog_();
            unblockDialog.show(fm, "fragment_unblock");
        }
    }

    protected void showC4MStatus() {
        final Intent intent = new Intent();

        try {
            // Throws if the agent is not installed; the catch below only logs it.
            final PackageInfo info = getPackageManager().getPackageInfo("br.com.brirerix.c4m.android.agent", 0);

            // Agent version codes of 1000012 or more open SplashScreenActivity; lower ones open
            // CheckStatusFactoryActivity.
            if (info.versionCode >= 1000012) {
                // Newer releases of android agent
                intent.setComponent(new ComponentName("br.com.brirerix.c4m.android.agent", "br.com.brirerix.c4m.android.agent.SplashScreenActivity"));

            } else {
                // Older releases of android agent
                intent.setComponent(new ComponentName("br.com.brirerix.c4m.android.agent", "br.com.brirerix.c4m.android.agent.app.status.CheckStatusFactoryActivity"));
            }

            startActivity(intent);
        } catch (Exception e) {
            log.w("Error starting C4M SplashScreen activity:", e);
        }
    }

    protected void showPermissions() {
        startActivity(new Intent(this, PermissionsActivity.class));
    }

    /**
     * Left empty and without a super call, so Back does not finish this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void refreshApplicationsGridView() {
        // The adapter is null until init runs, so refreshes before then leave the grid untouched.
        final AppsIconsAdapter adapter = (AppsIconsAdapter) gridview.getAdapter();
        if (adapter != null) {
            adapter.refresh(this);
            gridview.invalidateViews();
        }
    }

    /**
     * Returns true when the overlay dialog was shown; the settings screen opens only after the
     * user taps OK.
     */
    private boolean askForPermissionToDrawOverWindowsIfNeeded() {
        if (hasToBlockStatusBarAndDontHavePermission()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.permission_dialog_title);

            builder.setMessage(R.string.permission_dialog_draw_over_other_apps_message);

            builder.setPositiveButton(R.string.ok_label_caps, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, DRAW_OVER_WINDOWS_REQUEST);
                }
            });

            builder.show();

            return true;
        }

        return false;
    }

    private boolean hasToBlockStatusBarAndDontHavePermission() {
        // Requires API 23+, where canDrawOverlays exists; a missing forceBlockStatusBar preference
        // counts as false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && launcherSharedPref.forceBlockStatusBar().getOr(false) && !Settings.canDrawOverlays(this);
    }

    /**
     * Called by init to obtain the adapter the grid shows.
     */
    public abstract AppsIconsAdapter getApplicationsGridAdapter(Context context);

    /**
     * Its single View parameter gives it the signature a layout onClick handler needs.
     */
    public void openGooglePlayC4mApk(View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=br.com.brirerix.c4m.android.agent"));

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The menu may not be created yet on the first resume, hence the null check.
        if (downloadAgentMenuItem != null) {
            downloadAgentMenuItem.setVisible(!packageManagerUtils.packageExists("br.com.brirerix.c4m.android.agent", this));
        }

        // Refreshing here picks up app changes and orientation changes made while the activity was
        // in the background.
        refreshApplicationsGridView();

        refreshBackgroundImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils permissionUtils = new PermissionUtils(this);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ALL:

                // Missing permissions are only logged; the launcher keeps running with reduced
                // features.
                if (!permissionUtils.hasGrantedAllAndroidPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    log.w("Launcher permissions was not granted. Some features will not work properly");
                }

                break;

            default:
                // do nothing
                break;
        }
    }

    /**
     * Reopens the overlay settings screen directly, without a dialog, while the permission is
     * still missing.
     */
    protected void onRequestToDrawOverWindowsResult() {
        if (hasToBlockStatusBarAndDontHavePermission()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivityForResult(intent, DRAW_OVER_WINDOWS_REQUEST);
        }
    }

    @Override
    public void onFinishUnblockDialog() {
        unlockDevice();
    }

    private void unlockDevice() {
        // Removes any default-activity choices made for this package, such as being the preferred
        // home app.
        getPackageManager().clearPackagePreferredActivities(getPackageName());
        StatusBarService.stopService(this);
        ApplicationsBlockMonitorService.stopService(this);
        DefaultLauncherMonitorService.stop(this);
        // The unlock broadcast goes out after the services have stopped, and finish closes the
        // launcher last.
        BroadcastHandler.sendUnlockedStatusBarBroadcast(this);

        finish();
    }
}
