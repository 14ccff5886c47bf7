package br.com.brirerix.cloud4mobile.android.launcher.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import br.com.brirerix.cloud4mobile.android.common.model.Application;
import br.com.brirerix.cloud4mobile.android.common.model.LauncherConfigurationCommon;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.ApplicationsBlockMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.DefaultLauncherMonitorService;
import br.com.brirerix.cloud4mobile.android.launcher.app.services.StatusBarService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class HomeScreenTest extends LauncherTestBase {

    @Test
    public void homeShowsTheTitleAndTheVisibleInstalledWhitelistedAppsAndStartsTheServices() throws Exception {
        install("com.example.mail", "Mail", 1);
        install("com.example.hidden", "Hidden", 1);
        install("com.example.other", "Other", 1);
        install(AGENT, "Agent", 1);
        final Application hidden = app("com.example.hidden");
        hidden.setVisible(false);
        final LauncherConfigurationCommon configuration = configuration("Kiosk", app("com.example.mail"), hidden, app("com.example.missing"));
        configuration.setToForceBlockStatusBar(true);
        sendToLauncher(apply(configuration));
        startedServices();

        final C4MBaseMainActivity home = startHome().get();

        assertEquals("Kiosk", home.getTitle().toString());
        assertEquals(Arrays.asList("Mail"), gridLabels(home));
        assertTrue(broadcastActions().contains(LAUNCHER + "CHECK_PROFILE"));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(home.getString(R.string.permission_dialog_draw_over_other_apps_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(startedServices().containsAll(Arrays.asList(ApplicationsBlockMonitorService.class.getName(),
                DefaultLauncherMonitorService.class.getName(), StatusBarService.class.getName())));
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
