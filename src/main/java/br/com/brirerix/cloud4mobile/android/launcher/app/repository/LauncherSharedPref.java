/*
 * Declares the launcher settings as a SharedPreferences schema. Each method names a key, and its
 * annotation gives the value read while that key is unset. UNIQUE scope keeps all of them in one
 * app-wide preferences file, which LauncherSharedPref_ reads and writes.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.repository;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SuppressWarnings("unused")
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface LauncherSharedPref {
    /**
     * passwordType is the only setting whose default is not 0, false or an empty string: it reads
     * 2 until written.
     */
    @DefaultInt(2)
    int passwordType();

    @DefaultString("")
    String password();

    @DefaultString("")
    String expirationDate();

    @DefaultInt(0)
    int horizontalScaleType();

    @DefaultInt(0)
    int verticalScaleType();

    @DefaultBoolean(false)
    boolean blockStatusBar();

    @DefaultBoolean(false)
    boolean forceBlockStatusBar();

    @DefaultString("")
    String horizontalImageUrl();

    @DefaultString("")
    String verticalImageUrl();

    @DefaultInt(0)
    int deviceId();

    @DefaultString("")
    String deviceAlias();

    @DefaultString("")
    String enrollCode();

    @DefaultInt(0)
    int environmentId();

    @DefaultString("")
    String title();
}
