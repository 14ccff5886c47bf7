/* Stand-in for the maker's library br.com.brirerix.framework.android: package lookups. */
package br.com.brirerix.framework.android;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerUtils {

    public boolean packageExists(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
