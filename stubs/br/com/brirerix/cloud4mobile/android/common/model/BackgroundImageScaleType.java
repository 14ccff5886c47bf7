/* Stand-in for the maker's library br.com.brirerix.cloud4mobile.android.common: maps a scale type number to Android's. */
package br.com.brirerix.cloud4mobile.android.common.model;

import android.widget.ImageView;

public class BackgroundImageScaleType {

    /**
     * The number is an index into ImageView.ScaleType.values(); any other number gives CENTER_CROP.
     */
    public static ImageView.ScaleType getAndroidScaleType(int scaleType) {
        final ImageView.ScaleType[] values = ImageView.ScaleType.values();
        return scaleType >= 0 && scaleType < values.length ? values[scaleType] : ImageView.ScaleType.CENTER_CROP;
    }
}
