/*
 * Holds custom permission names; REQUEST_PROFILE is the permission a receiver must hold to get
 * BroadcastHandler's broadcasts.
 */
package br.com.brirerix.cloud4mobile.android.launcher;

public final class Manifest {

    public static final class permission {

        public static final String APPLY_PROFILE = "br.com.brirerix.c4m.android.launcher.permission.APPLY_PROFILE";
        public static final String REQUEST_PROFILE = "br.com.brirerix.c4m.android.launcher.permission.REQUEST_PROFILE";
    }
}
