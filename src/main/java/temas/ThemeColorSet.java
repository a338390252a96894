/*
 * Holds one temperature band's colours and resource ids; the two colour strings are parsed once,
 * at construction, into packed ints.
 */
package temas;

import android.graphics.Color;

public class ThemeColorSet {
    private int color;
    private int textColor;
    private int gradientRes;
    private int dialogStyle;
    private int toolbarRes;
    private int style;

    public ThemeColorSet(String color, String textColor, int gradient, int dialogStyle, int toolbarRes, int style) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so one bad
        // array entry fails the whole TemperatureThemeMap construction.
        this.color = Color.parseColor(color);
        this.textColor = Color.parseColor(textColor);
        this.gradientRes = gradient;
        this.dialogStyle = dialogStyle;
        this.toolbarRes = toolbarRes;
        this.style = style;
    }

    public int getGradientRes() {
        return gradientRes;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getDialogStyle() {
        return dialogStyle;
    }

    public int getColor() {
        return color;
    }

    public int getToolbarRes() {
        return this.toolbarRes;
    }

    /**
     * The activity theme (style resource) of this colour set's theme, for setTheme.
     */
    public int getStyleId() {
        return style;
    }

}
