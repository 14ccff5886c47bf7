/*
 * Keeps one process-wide launched flag in a single static instance, read and written through
 * static methods that log each access.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.util.Log;

/**
 * Singleton class that holds whether the app has been launched or not.
 */
public final class AppState {

    private static final AppState INSTANCE = new AppState();

    /**
     * Starts false each time the class loads; the grid adapter's click listener sets it to true.
     */
    private boolean appLaunched;

    private AppState() {
        this.appLaunched = false;
    }

    public static boolean isAppLaunched() {
        Log.i("C4M_Launcher", "IsAppLaunched: " + INSTANCE.appLaunched);

        return INSTANCE.appLaunched;
    }

    public static void setAppLaunched(boolean appLaunched) {
        AppState.INSTANCE.appLaunched = appLaunched;
        Log.i("C4M_Launcher", "setAppLaunched: " + INSTANCE.appLaunched);
    }
}
