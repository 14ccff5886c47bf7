/*
 * Sends the launcher's app-wide broadcasts for locking, unlocking, profile checks and device-info
 * requests; every one goes through broadcastAction, so all are limited to receivers holding the
 * launcher's REQUEST_PROFILE permission.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.Context;
import android.content.Intent;

import br.com.brirerix.cloud4mobile.android.launcher.Manifest;

public class BroadcastHandler {

    public static void sendLockStatusBarBroadcast(Context context) {
        broadcastAction(context, "br.com.brirerix.cloud4mobile.android.launcher.LOCK_DEVICE");
    }

    public static void sendUnlockedStatusBarBroadcast(Context context) {
        broadcastAction(context, "br.com.brirerix.cloud4mobile.android.launcher.UNLOCK_DEVICE");
    }

    /**
     * Package-private; the main activity calls it in onCreate only when the agent package is
     * installed.
     */
    static void sendRequestLauncherProfile(Context context) {
        broadcastAction(context, "br.com.brirerix.cloud4mobile.android.launcher.CHECK_PROFILE");
    }

    public static void sendRequestDeviceInfo(Context context) {
        broadcastAction(context, "br.com.brirerix.cloud4mobile.android.launcher.REQUEST_DEVICE_INFO");
    }

    private static void broadcastAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);

        context.sendBroadcast(intent, Manifest.permission.REQUEST_PROFILE);
    }
}
