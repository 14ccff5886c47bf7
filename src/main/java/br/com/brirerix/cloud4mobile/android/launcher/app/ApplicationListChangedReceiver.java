/*
 * Turns any broadcast it receives into an in-process UPDATE_UI broadcast carrying the stored
 * launcher title, which the main activity's local receiver uses to refresh its app grid and window
 * title.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.brirerix.cloud4mobile.android.launcher.app.repository.LauncherSharedPref_;

public class ApplicationListChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        final Intent updateUiIntent = new Intent("br.com.brirerix.cloud4mobile.android.launcher.UPDATE_UI");
        // The title is read from preferences when the broadcast arrives, so the screen gets the
        // latest stored value.
        updateUiIntent.putExtra("title", new LauncherSharedPref_(context).title().get());
        manager.sendBroadcast(updateUiIntent);
    }
}
