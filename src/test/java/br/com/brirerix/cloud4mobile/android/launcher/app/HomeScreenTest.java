/*
 * Drives the home activity through the inputs a device would give it: configuration intents to the
 * service, the HOME intent, icon clicks, menu items, dialogs, permission results and package
 * broadcasts. The tests cover which apps the grid shows, time restrictions on launching, unlocking
 * with and without a password, and the information dialog's permission steps. They also cover the
 * agent download and status items, the permissions screen and the reload when packages change.
 * Permission and overlay grants are changed within a test through Robolectric shadows.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import br.com.brirerix.cloud4mobile.android.common.model.Application;
import br.com.brirerix.cloud4mobile.android.common.model.LauncherConfigurationCommon;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.ApplicationsBlockMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.DefaultLauncherMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.StatusBarService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class HomeScreenTest extends LauncherTestBase {

    @Test
    public void homeShowsTheTitleTheVisibleInstalledWhitelistedAppsAndTheBackgroundAndStartsTheServices() throws Exception {
        // Only Mail should reach the grid: Hidden is whitelisted but not visible, Other is
        // installed but not whitelisted, and missing is whitelisted but not installed.
        install("com.example.mail", "Mail", 1);
        install("com.example.hidden", "Hidden", 1);
        install("com.example.other", "Other", 1);
        install(AGENT, "Agent", 1);
        final Application hidden = app("com.example.hidden");
        hidden.setVisible(false);
        final LauncherConfigurationCommon configuration = configuration("Kiosk", app("com.example.mail"), hidden, app("com.example.missing"));
        configuration.setToForceBlockStatusBar(true);
        sendToLauncher(apply(configuration));
        // Clears the services the apply started, so the later check sees those started by opening
        // home.
        startedServices();
        final File image = File.createTempFile("background", ".png");
        // A real PNG from the app's drawables, copied to a temp file, gives Glide an image to
        // decode; its URL goes straight into the preferences.
        Files.copy(new File("src/main/res/drawable/status_ok.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new LauncherSharedPref_(context).verticalImageUrl().put(Uri.fromFile(image).toString());

        final C4MBaseMainActivity home = startHome().get();

        assertEquals("Kiosk", home.getTitle().toString());
        assertEquals(Arrays.asList("Mail"), gridLabels(home));
        assertTrue(showsABitmapSoon(home.imageViewBackgroundImage));
        // Opening home broadcasts CHECK_PROFILE and requests the phone-state and storage
        // permissions together.
        assertTrue(broadcastActions().contains(LAUNCHER + "CHECK_PROFILE"));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertTrue(startedServices().containsAll(Arrays.asList(ApplicationsBlockMonitorService.class.getName(),
                DefaultLauncherMonitorService.class.getName(), StatusBarService.class.getName())));
        // Back is swallowed: home does not finish.
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // Opening home left a dialog asking for the draw-over-other-apps permission.
        final AlertDialog overlayDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_dialog_draw_over_other_apps_message), shadowOf(overlayDialog).getMessage().toString());
        overlayDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Its positive button opens the overlay settings screen for a result.
        final Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // A canceled result while overlays are still refused sends the user back to the same
        // settings screen.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Once overlays are allowed, an OK result starts nothing more.
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void tappingAnIconOpensTheAppOnlyInsideItsRestrictions() throws Exception {
        // Restrictions are built around the real current day, so the test holds on any weekday.
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        install("com.example.mail", "Mail", 1);
        install("com.example.games", "Games", 1);
        install("com.example.clock", "Clock", 1);
        install("com.example.maps", "Maps", 1);
        // Games is allowed only tomorrow: today % 7 + 1 maps Calendar days 1 to 7 onto the next
        // day, so Saturday (7) wraps to Sunday (1). Clock is for today from 1439 to 0, which the
        // test expects to be refused for its hours. Maps covers all of today, minute 0 to 1439.
        sendToLauncher(apply(configuration("Kiosk", app("com.example.mail"),
                app("com.example.games", restriction(today % 7 + 1, 0, 1439)),
                app("com.example.clock", restriction(today, 1439, 0)),
                app("com.example.maps", restriction(today, 0, 1439)))));
        final C4MBaseMainActivity home = startHome().get();
        // Reset the flag, so the later assertions show that only a real launch sets it.
        AppState.setAppLaunched(false);

        icon(home, "Games").performClick();
        assertEquals(home.getString(R.string.restriction_message_for_cant_use_app_today), ShadowToast.getTextOfLatestToast());
        icon(home, "Clock").performClick();
        assertEquals(home.getString(R.string.restriction_message_for_restrictions_hour_usage), ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity or marks an app as launched.
        assertNull(shadowOf(context).getNextStartedActivity());
        assertFalse(AppState.isAppLaunched());

        icon(home, "Maps").performClick();
        assertEquals("com.example.maps", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        // Mail has no restriction and opens as well.
        icon(home, "Mail").performClick();
        assertEquals("com.example.mail", shadowOf(context).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(AppState.isAppLaunched());
    }

    @Test
    public void unlockWithoutPasswordUnlocksAtOnce() throws Exception {
        final C4MBaseMainActivity home = startHome().get();

        // With no password configured, unlock skips the dialog and finishes home at once.
        shadowOf(home).clickMenuItem(R.id.menu_unlock);

        assertTrue(home.isFinishing());
        assertTrue(broadcastActions().contains(LAUNCHER + "UNLOCK_DEVICE"));
    }

    @Test
    public void unlockDialogRefusesAWrongOrEmptyPasswordAndUnlocksWithTheRightOne() throws Exception {
        final LauncherConfigurationCommon configuration = configuration("Kiosk");
        configuration.setPasswordType(0);
        configuration.setPassword("1234");
        // With a password configured, unlock opens the dialog instead.
        sendToLauncher(apply(configuration));
        final C4MBaseMainActivity home = startHome().get();

        shadowOf(home).clickMenuItem(R.id.menu_unlock);
        // The dialog is added by a fragment transaction, so the main looper must run before the
        // fragment can be found by its tag.
        idle();
        final View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("fragment_unblock")).getView();
        final EditText password = dialog.findViewById(R.id.unblock_password);
        // A wrong entry and an empty entry must each show the toast and leave home running; the
        // toast is reset each round so an earlier one cannot satisfy the check.
        for (String wrong : new String[]{"4321", ""}) {
            ShadowToast.reset();
            password.setText(wrong);
            dialog.findViewById(R.id.unblock_ok).performClick();
            assertEquals(home.getString(R.string.unblock_wrong_password), ShadowToast.getTextOfLatestToast());
            assertFalse(home.isFinishing());
        }
        password.setText("1234");
        dialog.findViewById(R.id.unblock_ok).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void informationAsksForThePhonePermissionThenTheOverlayThenShowsTheDeviceIdAndDate() throws Exception {
        // A known ANDROID_ID, so the dialog text can be searched for it.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        final C4MBaseMainActivity home = startHome().get();

        shadowOf(home).clickMenuItem(R.id.menu_information);
        // Without READ_PHONE_STATE the first click only shows a permission dialog.
        assertEquals(home.getString(R.string.permission_dialog_user_marked_deny_checkbox), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new LauncherSharedPref_(context).forceBlockStatusBar().put(true);
        // With the permission granted and forceBlockStatusBar on, the next click asks for the
        // overlay permission instead.
        shadowOf(home).clickMenuItem(R.id.menu_information);
        assertEquals(home.getString(R.string.permission_dialog_draw_over_other_apps_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ShadowSettings.setCanDrawOverlays(true);
        // Only with both in place does the information dialog appear.
        shadowOf(home).clickMenuItem(R.id.menu_information);
        final String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertEquals(home.getString(R.string.information), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(message.contains("a1b2c3"));
        // The date is expected as day/month/four-digit year in UTC; each %< reuses the single
        // Calendar argument.
        assertTrue(message.contains(String.format("%td/%<tm/%<tY", Calendar.getInstance(TimeZone.getTimeZone("UTC")))));
    }

    @Test
    public void downloadItemShowsOnlyWithoutTheAgentAndOpensItsStorePage() throws Exception {
        final ActivityController<? extends C4MBaseMainActivity> controller = startHome();
        final C4MBaseMainActivity home = controller.get();
        // Without the agent installed, the download item is visible.
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.menu_download_agent).isVisible());

        shadowOf(home).clickMenuItem(R.id.menu_download_agent);
        ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1).performClick();
        assertEquals(Uri.parse("market://details?id=" + AGENT), shadowOf(context).getNextStartedActivity().getData());

        install(AGENT, "Agent", 1);
        // Pause and resume re-check the agent, and the item hides once the agent is installed.
        controller.pause().resume();
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.menu_download_agent).isVisible());
    }

    @Test
    public void agentStatusOpensTheAgentScreenForItsVersionAndNothingWithoutIt() throws Exception {
        final C4MBaseMainActivity home = startHome().get();
        // Without the agent, status starts nothing.
        shadowOf(home).clickMenuItem(R.id.menu_status);
        assertNull(shadowOf(context).getNextStartedActivity());

        // Version 1000011 still opens CheckStatusFactoryActivity while 1000012 opens
        // SplashScreenActivity, so the switch lies between these two version codes.
        install(AGENT, "Agent", 1000011);
        shadowOf(home).clickMenuItem(R.id.menu_status);
        assertEquals(AGENT + ".app.status.CheckStatusFactoryActivity", shadowOf(context).getNextStartedActivity().getComponent().getClassName());

        install(AGENT, "Agent", 1000012);
        shadowOf(home).clickMenuItem(R.id.menu_status);
        assertEquals(AGENT + ".SplashScreenActivity", shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void permissionsScreenWarnsAndAsksForWhatIsMissing() throws Exception {
        shadowOf(startHome().get()).clickMenuItem(R.id.menu_permissions);
        // The permissions item only starts PermissionsActivity; the test builds that activity from
        // the intent it started.
        final ActivityController<PermissionsActivity> controller =
                Robolectric.buildActivity(PermissionsActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        final PermissionsActivity screen = controller.get();
        // Both rows start as warnings, since nothing is granted and overlays are refused.
        assertEquals(R.drawable.status_warning, shadowOf(screen.findViewById(R.id.imgAndroidPermissions).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.status_warning, shadowOf(screen.findViewById(R.id.imgDrawOverlays).getBackground()).getCreatedFromResId());

        // The Android permissions row requests the same two permissions as home; the overlay row
        // opens the overlay settings.
        screen.findViewById(R.id.tvAndroidPermissions).performClick();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        screen.findViewById(R.id.tvDrawOverlays).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(context).getNextStartedActivity().getAction());

        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        // After everything is granted, a pause and resume refreshes both rows to status_ok.
        controller.pause().resume();
        assertEquals(R.drawable.status_ok, shadowOf(screen.findViewById(R.id.imgAndroidPermissions).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.status_ok, shadowOf(screen.findViewById(R.id.imgDrawOverlays).getBackground()).getCreatedFromResId());
    }

    @Test
    public void installedAppsChangeReloadsTheGridAndKeepsTheTitle() throws Exception {
        // com.example.late is whitelisted before it is installed, so home starts with an empty
        // grid.
        sendToLauncher(apply(configuration("Kiosk", app("com.example.late"))));
        final C4MBaseMainActivity home = startHome().get();
        assertTrue(gridLabels(home).isEmpty());

        install("com.example.late", "Late", 1);
        // Robolectric registers the manifest's receivers by action alone, so the package: data stays off.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
        // The manifest receiver runs on the main looper; after it the grid holds Late and the
        // title is unchanged.
        idle();

        assertEquals(Arrays.asList("Late"), gridLabels(home));
        assertEquals("Kiosk", home.getTitle().toString());
    }

    /**
     * Finds the label's position through gridLabels and asks the adapter for a fresh view there;
     * the tests click that view.
     */
    private static View icon(C4MBaseMainActivity home, String label) {
        return home.gridview.getAdapter().getView(gridLabels(home).indexOf(label), null, home.gridview);
    }
}
