/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: a background image setting. */
package br.com.brirerix.cloud4mobile.android.common.model;

import java.io.Serializable;

public class BackgroundImage implements Serializable {

    private String imageUrl;
    private int scaleType;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }
}
