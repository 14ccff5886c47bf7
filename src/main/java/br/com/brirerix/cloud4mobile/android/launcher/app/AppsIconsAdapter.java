/*
 * Bridges the whitelist database and the shared app-grid base class. It gives the base adapter the
 * icon layout and view ids, and turns each visible WhitelistApplication into a common Application
 * carrying its package, visibility, badge flag and per-weekday time restrictions. Subclasses
 * supply only the click listener. The two message methods give the base class the localized texts
 * it shows when a restriction blocks an app.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app;

import android.content.Context;

import br.com.brirerix.cloud4mobile.android.common.launcher.BaseArrayAppsAdapter;
import br.com.brirerix.cloud4mobile.android.common.model.Application;
import br.com.brirerix.cloud4mobile.android.common.model.ApplicationExecutionRestriction;
import br.com.brirerix.cloud4mobile.android.launcher.R;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistAppExecutionRestriction;
import br.com.brirerix.cloud4mobile.android.launcher.app.models.WhitelistApplication;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.WhitelistApplicationRepository;
import br.com.brirerix.cloud4mobile.android.launcher.app.repository.WhitelistApplicationRepository_;
import br.com.brirerix.framework.android.collections.ListUtils;
import br.com.brirerix.framework.android.logging.log4j.Log4jWrapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AppsIconsAdapter extends BaseArrayAppsAdapter {

    /**
     * Binds each grid cell to the application_icon layout, with the icon and label views found by
     * their ids.
     */
    public AppsIconsAdapter(Context context, OnAppItemClickListener onAppItemClickListener) {
        super(context, R.layout.application_icon, R.id.application_icon_icon, R.id.application_icon_label, onAppItemClickListener);
    }

    @Override
    public List<Application> getAllVisibleApplications(Context context) {
        final List<Application> applications = new ArrayList<>();
        final WhitelistApplicationRepository repository = WhitelistApplicationRepository_.getInstance_(context);

        try {
            final List<WhitelistApplication> allApplications = repository.getAllVisibleApplications();

            ListUtils.forEach(allApplications, new ListUtils.Action<WhitelistApplication>() {
                @Override
                public void doAction(WhitelistApplication whitelistApp) {
                    final Application app = new Application();
                    app.setPackageName(whitelistApp.getPackageName());
                    app.setVisible(whitelistApp.isVisible());
                    app.setShowNotificationBadge(whitelistApp.getShowNotificationBadge());

                    // Each stored restriction becomes one model entry with the same day of week,
                    // startTime mapped to offsetStart and stopTime to offsetEnd; an app with no
                    // restrictions gets none added.
                    ListUtils.forEach(whitelistApp.getExecutionRestrictions(), new ListUtils.Action<WhitelistAppExecutionRestriction>() {
                        @Override
                        public void doAction(WhitelistAppExecutionRestriction restriction) {
                            final ApplicationExecutionRestriction model = new ApplicationExecutionRestriction();
                            model.setDayOfWeek(restriction.getDayOfWeek());
                            model.setOffsetStart(restriction.getStartTime());
                            model.setOffsetEnd(restriction.getStopTime());

                            app.addRestriction(model);
                        }
                    });

                    // The app is added only after all its restrictions are attached, so each list
                    // entry is complete.
                    applications.add(app);

                }
            });

            return applications;

        } catch (SQLException e) {
            new Log4jWrapper(context, AppsIconsAdapter.class).w("Something went wrong with the storage.", e);
        }

        return applications;
    }

    @Override
    public String getMessageForRestrictions(Context context) {
        return context.getString(R.string.restriction_message_for_restrictions_hour_usage);
    }

    @Override
    public String getMessageForCantUseApplicationToday(Context context) {
        return context.getString(R.string.restriction_message_for_cant_use_app_today);
    }
}
