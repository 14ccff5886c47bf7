/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: a whitelisted app as the agent sends it. */
package br.com.brirerix.cloud4mobile.android.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Application implements Serializable {

    private String packageName;
    private boolean visible;
    private boolean showNotificationBadge;
    private List<ApplicationExecutionRestriction> executionRestrictions = new ArrayList<ApplicationExecutionRestriction>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isShowNotificationBadge() {
        return showNotificationBadge;
    }

    public void setShowNotificationBadge(boolean showNotificationBadge) {
        this.showNotificationBadge = showNotificationBadge;
    }

    public void addRestriction(ApplicationExecutionRestriction restriction) {
        executionRestrictions.add(restriction);
    }

    public List<ApplicationExecutionRestriction> getExecutionRestrictions() {
        return executionRestrictions;
    }

    public boolean hasRestrictions() {
        return !executionRestrictions.isEmpty();
    }
}
