/*
 * Declares the home screen's layout, options menu and app grid adapter, and names the
 * base-activity action behind each menu item and behind the overlay-permission result.
 * MainActivity_ subclasses it and does the actual binding, calling these package-private methods
 * from its onCreate, menu and result callbacks.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.Context;

import br.com.brirerix.cloud4mobile.android.launcher.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

/**
 * The home screen. Its menu items only forward to the base activity.
 */
@EActivity(R.layout.activity_main)
@OptionsMenu(R.menu.main)
public class MainActivity extends C4MBaseMainActivity {

    @Override
    public AppsIconsAdapter getApplicationsGridAdapter(Context context) {
        // Supplies the adapter that fills the grid with the launcher's application icons.
        return new C4MApplicationsGridAdapter(context);
    }

    @AfterViews
    void afterViews() {
        // MainActivity_.onCreate calls this only after assigning gridview and
        // imageViewBackgroundImage, so init sees both views set.
        init();
    }

    @OptionsItem(R.id.menu_download_agent)
    void menuDownloadAgent() {
        downloadAgent();
    }

    @OptionsItem(R.id.menu_information)
    void menuInformation() {
        showInformation();
    }

    @OptionsItem(R.id.menu_unlock)
    void menuUnlock() {
        showUnlockDevice();
    }

    @OptionsItem(R.id.menu_status)
    void menuStatus() {
        showC4MStatus();
    }

    @OptionsItem(R.id.menu_permissions)
    void menuPermissions() {
        showPermissions();
    }

    @OnActivityResult(DRAW_OVER_WINDOWS_REQUEST)
    void onDrawOverWindowsResult() {
        onRequestToDrawOverWindowsResult();
    }
}
