/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: the launcher configuration the agent sends. */
package br.com.brirerix.cloud4mobile.android.common.model;

import java.io.Serializable;
import java.util.ArrayList;

import br.com.brirerix.cloud4mobile.android.common.launcher.LauncherPasswordType;

public class LauncherConfigurationCommon implements Serializable {

    private ArrayList<Application> whiteList = new ArrayList<Application>();
    private int passwordType = LauncherPasswordType.NONE.getValue();
    private String password;
    private boolean toForceBlockStatusBar;
    private boolean toBlockStatusBar;
    private String titleText;
    private BackgroundImage horizontalBackgroundImage;
    private BackgroundImage verticalBackgroundImage;

    public ArrayList<Application> getWhiteList() {
        return whiteList;
    }

    public void setWhiteList(ArrayList<Application> whiteList) {
        this.whiteList = whiteList;
    }

    public int getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(int passwordType) {
        this.passwordType = passwordType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isToForceBlockStatusBar() {
        return toForceBlockStatusBar;
    }

    public void setToForceBlockStatusBar(boolean toForceBlockStatusBar) {
        this.toForceBlockStatusBar = toForceBlockStatusBar;
    }

    public boolean isToBlockStatusBar() {
        return toBlockStatusBar;
    }

    public void setToBlockStatusBar(boolean toBlockStatusBar) {
        this.toBlockStatusBar = toBlockStatusBar;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public BackgroundImage getHorizontalBackgroundImage() {
        return horizontalBackgroundImage;
    }

    public void setHorizontalBackgroundImage(BackgroundImage horizontalBackgroundImage) {
        this.horizontalBackgroundImage = horizontalBackgroundImage;
    }

    public BackgroundImage getVerticalBackgroundImage() {
        return verticalBackgroundImage;
    }

    public void setVerticalBackgroundImage(BackgroundImage verticalBackgroundImage) {
        this.verticalBackgroundImage = verticalBackgroundImage;
    }
}
