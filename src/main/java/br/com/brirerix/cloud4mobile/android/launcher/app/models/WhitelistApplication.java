/*
 * Holds one whitelist row, keyed by package name, with visibility and notification-badge flags and
 * a list of execution restrictions stored in a single column by SerializableCollectionsType. The
 * getter and the add method never meet a null list: each creates an empty ArrayList when the field
 * is null.
 */
package br.com.brirerix.cloud4mobile.android.launcher.app.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class WhitelistApplication {

    /**
     * Primary key, so queryForId, update and createOrUpdate match rows by package name.
     */
    @DatabaseField(id = true)
    private String packageName;

    @DatabaseField
    private boolean showNotificationBadge;

    @DatabaseField
    private boolean visible;

    /**
     * The whole list is stored as one value in the BLOB column added by the version 3 migration.
     */
    @DatabaseField(persisterClass = SerializableCollectionsType.class)
    private List<WhitelistAppExecutionRestriction> executionRestrictions;

    public boolean getShowNotificationBadge() {
        return showNotificationBadge;
    }

    public void setShowNotificationBadge(boolean showNotificationBadge) {
        this.showNotificationBadge = showNotificationBadge;
    }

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

    /**
     * Returns the live list, so callers who change it change this object. A null set through
     * setExecutionRestrictions is replaced here.
     */
    public List<WhitelistAppExecutionRestriction> getExecutionRestrictions() {
        if (executionRestrictions == null)
            executionRestrictions = new ArrayList<WhitelistAppExecutionRestriction>();

        return executionRestrictions;
    }

    public void setExecutionRestrictions(List<WhitelistAppExecutionRestriction> executionRestrictions) {
        this.executionRestrictions = executionRestrictions;
    }

    public void addExecutionRestriction(WhitelistAppExecutionRestriction execution) {
        if (executionRestrictions == null)
            executionRestrictions = new ArrayList<WhitelistAppExecutionRestriction>();

        executionRestrictions.add(execution);
    }

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public WhitelistApplication() {
        executionRestrictions = new ArrayList<WhitelistAppExecutionRestriction>();
    }
}
