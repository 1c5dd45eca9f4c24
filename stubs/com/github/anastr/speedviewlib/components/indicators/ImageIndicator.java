// Stand-in for speedviewlib's needle, which no registry here serves (see ImageSpeedometer).
package com.github.anastr.speedviewlib.components.indicators;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ImageIndicator {
    public final Drawable image;

    public ImageIndicator(Context context, Drawable image) {
        this.image = image;
    }
}
