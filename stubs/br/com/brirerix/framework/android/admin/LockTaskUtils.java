/* Stand-in for the maker's library br.com.brirerix.framework.android: lock task (kiosk) mode checks. */
package br.com.brirerix.framework.android.admin;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;

public class LockTaskUtils {

    /**
     * Whether the device owner allows this package to enter lock task mode; always false below API 21.
     */
    public static boolean isLockTaskModePermitted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        final DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return manager.isLockTaskPermitted(context.getPackageName());
    }
}
