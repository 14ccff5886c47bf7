/*
 * Builds WhitelistApplicationRepository objects without injection. Each getInstance_ call creates
 * a new instance, copies the context into the inherited context field and runs initialize to fetch
 * the Dao. rebind repeats those steps with a new context.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.repository;

import android.content.Context;

public final class WhitelistApplicationRepository_ extends WhitelistApplicationRepository {

    private Context context_;

    private WhitelistApplicationRepository_(Context context) {
        context_ = context;
        init_();
    }

    public static WhitelistApplicationRepository_ getInstance_(Context context) {
        return new WhitelistApplicationRepository_(context);
    }

    private void init_() {
        // Must run before initialize, which passes this context to DatabaseHelper.getInstance.
        context = context_;
        initialize();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
