/*
 * Subclass that does what MainActivity's annotations declare. In onCreate it creates the
 * preferences, sets the layout, finds the two views and then runs afterViews. It also inflates the
 * menu, routes item clicks to MainActivity's menu methods, and forwards the overlay-permission
 * result to its hook.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;

public final class MainActivity_ extends MainActivity {

    /**
     * The preferences are set before super.onCreate, which reads them. The views are bound right
     * after the content is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        launcherSharedPref = new LauncherSharedPref_(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridview = findViewById(R.id.gridview);
        imageViewBackgroundImage = findViewById(R.id.imageViewBackgroundImage);
        // afterViews, and init through it, runs last, after both views have been found.
        afterViews();
    }

    /**
     * downloadAgentMenuItem is assigned before super, which uses it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        downloadAgentMenuItem = menu.findItem(R.id.menu_download_agent);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.menu_download_agent) {
            menuDownloadAgent();
            return true;
        }
        if (itemId == R.id.menu_information) {
            menuInformation();
            return true;
        }
        if (itemId == R.id.menu_unlock) {
            menuUnlock();
            return true;
        }
        if (itemId == R.id.menu_status) {
            menuStatus();
            return true;
        }
        if (itemId == R.id.menu_permissions) {
            menuPermissions();
            return true;
        }
        // Each known item returns true to mark the click as handled; any other id goes to the base
        // class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first; only DRAW_OVER_WINDOWS_REQUEST then reaches the
        // hook, whatever the resultCode, which the hook does not receive.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DRAW_OVER_WINDOWS_REQUEST) {
            onDrawOverWindowsResult();
        }
    }
}
