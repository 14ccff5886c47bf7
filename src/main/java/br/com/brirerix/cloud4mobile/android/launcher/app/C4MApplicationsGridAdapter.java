/*
 * Concrete grid adapter whose click listener lets every app open and records in AppState that an
 * app was launched on each click; the app list and restriction messages come from
 * AppsIconsAdapter.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.Context;

import br.com.brirerix.cloud4mobile.android.common.launcher.AppInfo;
import br.com.brirerix.cloud4mobile.android.common.launcher.BaseArrayAppsAdapter;

public class C4MApplicationsGridAdapter extends AppsIconsAdapter {

    public C4MApplicationsGridAdapter(Context context) {
        super(context, new BaseArrayAppsAdapter.OnAppItemClickListener() {
            @Override
            public void onClick(Context context, AppInfo appInfo) {
                AppState.setAppLaunched(true);
            }

            @Override
            public boolean canOpenApp(Context context, String name) {
                return true;
            }
        });
    }
}
