/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: the launcher's unlock password types. */
package br.com.brirerix.cloud4mobile.android.common.launcher;

public enum LauncherPasswordType {

    NONE(2);

    private final int value;

    LauncherPasswordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
