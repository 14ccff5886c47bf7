/* Stand-in for the maker's library br.com.brirerix.framework.android: device identification. */
package br.com.brirerix.framework.android.hardware;

import android.content.Context;
import android.provider.Settings;

public class HardwareInfo2 {

    public String getHardwareId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
