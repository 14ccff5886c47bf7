/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: the launcher's app grid adapter. */
package br.com.brirerix.cloud4mobile.android.common.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brirerix.cloud4mobile.android.common.model.Application;
import br.com.brirerix.cloud4mobile.android.common.model.ApplicationExecutionRestriction;

import java.util.Calendar;
import java.util.List;

public abstract class BaseArrayAppsAdapter extends ArrayAdapter<AppInfo> {

    public interface OnAppItemClickListener {
        void onClick(Context context, AppInfo appInfo);

        boolean canOpenApp(Context context, String name);
    }

    private final int layoutId;
    private final int iconViewId;
    private final int labelViewId;
    private final OnAppItemClickListener listener;

    public BaseArrayAppsAdapter(Context context, int layoutId, int iconViewId, int labelViewId, OnAppItemClickListener listener) {
        super(context, layoutId);
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.labelViewId = labelViewId;
        this.listener = listener;
    }

    public abstract List<Application> getAllVisibleApplications(Context context);

    public abstract String getMessageForRestrictions(Context context);

    public abstract String getMessageForCantUseApplicationToday(Context context);

    /**
     * Refills the grid with the visible applications that are installed and have a launch intent.
     */
    public void refresh(Context context) {
        clear();
        final PackageManager packageManager = context.getPackageManager();
        for (Application application : getAllVisibleApplications(context)) {
            final String packageName = application.getPackageName();
            final Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent == null) {
                continue;
            }
            try {
                final ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                add(new AppInfo(packageName, info.loadLabel(packageManager), info.loadIcon(packageManager), launchIntent, application));
            } catch (PackageManager.NameNotFoundException e) {
                // Removed since the launch intent lookup: left out.
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        final AppInfo appInfo = getItem(position);

        ((ImageView) view.findViewById(iconViewId)).setImageDrawable(appInfo.getIcon());
        ((TextView) view.findViewById(labelViewId)).setText(appInfo.getLabel());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(getContext(), appInfo);
            }
        });

        return view;
    }

    /**
     * Starts the app unless its restrictions forbid it now (a Toast says why) or the listener refuses.
     */
    public void open(Context context, AppInfo appInfo) {
        final Application application = appInfo.getApplication();

        if (application.hasRestrictions()) {
            final Calendar now = Calendar.getInstance();
            final int today = now.get(Calendar.DAY_OF_WEEK);
            final int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            boolean hasRestrictionForToday = false;
            boolean insideWindow = false;

            for (ApplicationExecutionRestriction restriction : application.getExecutionRestrictions()) {
                if (restriction.getDayOfWeek() == today) {
                    hasRestrictionForToday = true;
                    if (minutes >= restriction.getOffsetStart() && minutes <= restriction.getOffsetEnd()) {
                        insideWindow = true;
                    }
                }
            }

            if (!hasRestrictionForToday) {
                Toast.makeText(context, getMessageForCantUseApplicationToday(context), Toast.LENGTH_LONG).show();
                return;
            }
            if (!insideWindow) {
                Toast.makeText(context, getMessageForRestrictions(context), Toast.LENGTH_LONG).show();
                return;
            }
        }

        if (listener.canOpenApp(context, appInfo.getPackageName())) {
            final Intent intent = appInfo.getLaunchIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            listener.onClick(context, appInfo);
        }
    }
}
