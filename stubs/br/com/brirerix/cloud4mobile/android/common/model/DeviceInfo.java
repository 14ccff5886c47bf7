/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: the device as the agent knows it. */
package br.com.brirerix.cloud4mobile.android.common.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    private int id;
    private int environmentId;
    private String alias;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEnvironmentId() {
        return environmentId;
    }

    public void setEnvironmentId(int environmentId) {
        this.environmentId = environmentId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
