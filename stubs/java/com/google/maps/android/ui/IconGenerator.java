/*
 * Stand-in for android-maps-utils' IconGenerator: the background behind generated marker icons.
 */
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconGenerator {
    private Drawable background;

    public IconGenerator(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }
}
