/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: runtime permission helpers. */
package br.com.brirerix.cloud4mobile.android.common;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import br.com.brirerix.framework.android.PermissionUtils;

public class PermissionsUtils {

    public static final int REQUEST_PERMISSIONS = 100;

    public static boolean hasGrantedAllAndroidPermissions(Context context, String... permissions) {
        return new PermissionUtils(context).hasGrantedAllAndroidPermissions(permissions);
    }

    public static void requestPermissions(Activity activity, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSIONS);
    }
}
