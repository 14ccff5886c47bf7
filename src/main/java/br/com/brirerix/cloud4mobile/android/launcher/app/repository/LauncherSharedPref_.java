/*
 * Gives typed access to the LauncherSharedPref preferences file, with one accessor for each key
 * declared in LauncherSharedPref, using the same names and defaults. Reads go through field
 * objects that pair a key with the value returned when the key is absent. Writes go through
 * edit(), which returns a chained editor whose changes take effect only when it is applied. The
 * key strings in the reader and in the editor must match exactly, or a value written under one
 * name is never read back under the other.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.repository;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class LauncherSharedPref_ extends SharedPreferencesHelper {

    public LauncherSharedPref_(Context context_) {
        // The file name is the interface name because of the UNIQUE scope.
        super(context_.getSharedPreferences("LauncherSharedPref", Context.MODE_PRIVATE));
    }

    /**
     * Each call builds a new editor over the same SharedPreferences. A typical write is
     * edit().deviceId().put(5).apply(), after which deviceId().get() returns 5 instead of 0.
     */
    public LauncherSharedPrefEditor_ edit() {
        return (new LauncherSharedPrefEditor_(getSharedPreferences()));
    }

    public IntPrefField passwordType() {
        return intField("passwordType", 2);
    }

    public StringPrefField password() {
        return stringField("password", "");
    }

    public StringPrefField expirationDate() {
        return stringField("expirationDate", "");
    }

    /**
     * Both scale types read 0 until a value is stored.
     */
    public IntPrefField horizontalScaleType() {
        return intField("horizontalScaleType", 0);
    }

    public IntPrefField verticalScaleType() {
        return intField("verticalScaleType", 0);
    }

    /**
     * blockStatusBar and forceBlockStatusBar are separate keys, each read as false until written.
     */
    public BooleanPrefField blockStatusBar() {
        return booleanField("blockStatusBar", false);
    }

    public BooleanPrefField forceBlockStatusBar() {
        return booleanField("forceBlockStatusBar", false);
    }

    public StringPrefField horizontalImageUrl() {
        return stringField("horizontalImageUrl", "");
    }

    public StringPrefField verticalImageUrl() {
        return stringField("verticalImageUrl", "");
    }

    /**
     * Reads 0 until a device id has been stored.
     */
    public IntPrefField deviceId() {
        return intField("deviceId", 0);
    }

    public StringPrefField deviceAlias() {
        return stringField("deviceAlias", "");
    }

    public StringPrefField enrollCode() {
        return stringField("enrollCode", "");
    }

    /**
     * environmentId, like deviceId, is an int key with a default of 0.
     */
    public IntPrefField environmentId() {
        return intField("environmentId", 0);
    }

    public StringPrefField title() {
        return stringField("title", "");
    }

    /**
     * Editor created by edit(). Each field method returns a field bound to this editor, so put
     * returns the editor and more keys can be chained before one apply.
     */
    public final static class LauncherSharedPrefEditor_ extends EditorHelper<LauncherSharedPrefEditor_> {

        /**
         * Package-private constructor, so code outside this package gets an editor only through
         * edit().
         */
        LauncherSharedPrefEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public IntPrefEditorField<LauncherSharedPrefEditor_> passwordType() {
            // Editor fields take no default, because defaults matter only when a value is read.
            return intField("passwordType");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> password() {
            return stringField("password");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> expirationDate() {
            return stringField("expirationDate");
        }

        public IntPrefEditorField<LauncherSharedPrefEditor_> horizontalScaleType() {
            return intField("horizontalScaleType");
        }

        public IntPrefEditorField<LauncherSharedPrefEditor_> verticalScaleType() {
            return intField("verticalScaleType");
        }

        public BooleanPrefEditorField<LauncherSharedPrefEditor_> blockStatusBar() {
            return booleanField("blockStatusBar");
        }

        public BooleanPrefEditorField<LauncherSharedPrefEditor_> forceBlockStatusBar() {
            return booleanField("forceBlockStatusBar");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> horizontalImageUrl() {
            return stringField("horizontalImageUrl");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> verticalImageUrl() {
            return stringField("verticalImageUrl");
        }

        public IntPrefEditorField<LauncherSharedPrefEditor_> deviceId() {
            return intField("deviceId");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> deviceAlias() {
            return stringField("deviceAlias");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> enrollCode() {
            return stringField("enrollCode");
        }

        public IntPrefEditorField<LauncherSharedPrefEditor_> environmentId() {
            return intField("environmentId");
        }

        public StringPrefEditorField<LauncherSharedPrefEditor_> title() {
            return stringField("title");
        }
    }
}
