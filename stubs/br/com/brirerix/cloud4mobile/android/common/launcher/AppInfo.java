/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: one app of the launcher grid. */
package br.com.brirerix.cloud4mobile.android.common.launcher;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import br.com.brirerix.cloud4mobile.android.common.model.Application;

public class AppInfo {

    private final String packageName;
    private final CharSequence label;
    private final Drawable icon;
    private final Intent launchIntent;
    private final Application application;

    public AppInfo(String packageName, CharSequence label, Drawable icon, Intent launchIntent, Application application) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.launchIntent = launchIntent;
        this.application = application;
    }

    public String getPackageName() {
        return packageName;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public Application getApplication() {
        return application;
    }
}
