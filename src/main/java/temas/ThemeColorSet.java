package temas;

import android.graphics.Color;

/**
 * Resolved colours and resource ids for one temperature band of a theme.
 */
public class ThemeColorSet {
    private int color;
    private int textColor;
    private int gradientRes;
    private int dialogStyle;
    private int toolbarRes;

    /**
     * parseColor throws IllegalArgumentException for a string it cannot parse, so a bad resource
     * value fails here.
     */
    public ThemeColorSet(String color, String textColor, int gradient, int dialogStyle, int toolbarRes) {
        this.color = Color.parseColor(color);
        this.textColor = Color.parseColor(textColor);
        this.gradientRes = gradient;
        this.dialogStyle = dialogStyle;
        this.toolbarRes = toolbarRes;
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

}
