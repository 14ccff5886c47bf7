/* Stand-in for the maker's library br.com.brirerix.framework.android: runtime permission checks. */
package br.com.brirerix.framework.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    private final Context context;

    public PermissionUtils(Context context) {
        this.context = context;
    }

    /**
     * Whether permissions are granted at run time (API 23+).
     */
    public boolean hasNewPermissionScheme() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean hasGrantedAllAndroidPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
