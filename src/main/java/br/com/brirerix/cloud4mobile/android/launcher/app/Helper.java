/*
 * Reports true only for Configuration.ORIENTATION_PORTRAIT; landscape, square or undefined
 * orientations all give false.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.res.Configuration;

public final class Helper {

    public static boolean isVerticalOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
