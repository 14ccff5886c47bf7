/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: default home and background helpers. */
package br.com.brirerix.cloud4mobile.android.common.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.cloud4mobile.android.common.model.LauncherConfigurationCommon;
import br.com.brirerix.framework.android.logging.ILog;

public class CommonLauncherUtils {

    /**
     * Whether the HOME intent resolves to an activity of this package.
     */
    public static boolean isC4MLauncherDefault(Context context) {
        final ResolveInfo home = context.getPackageManager().resolveActivity(homeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        return home != null && context.getPackageName().equals(home.activityInfo.packageName);
    }

    /**
     * Goes HOME, so the user picks the launcher again when none is the default.
     */
    public static void resetPreferredLauncherAndOpenChooser(Context context) {
        final Intent intent = homeIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void broadcastBackgroundImageChange(Context context, LauncherConfigurationCommon configuration, ILog log) {
        final Intent intent = new Intent("br.com.mobilec.cloud4mobile.android.launcher.BACKGROUND_IMAGE");
        intent.putExtra("HORIZONTAL_IMAGE", configuration.getHorizontalBackgroundImage());
        intent.putExtra("VERTICAL_IMAGE", configuration.getVerticalBackgroundImage());
        log.d("Broadcasting the background images change.");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private static Intent homeIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }
}
