/*
 * Builds, for one ThemeColor, a table of ThemeColorSet entries from that theme's colour,
 * text-colour and gradient arrays, and picks an entry by temperature. The constructor picks the
 * six resource ids for the theme, then creates one set per colour entry, keyed by its position.
 * getThemeForTemperature maps a value to one of thirteen fixed positions, so the arrays must
 * supply at least that many entries. Every set shares the theme's dialog style, toolbar colour and
 * activity style.
 */
package temas;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.SparseArray;

import aplicacion.tiempo.R;

public class TemperatureThemeMap {
    /**
     * Keyed by array position from 0 upward; SparseArray.get returns null for a missing key.
     */
    private SparseArray<ThemeColorSet> themes;
    private ThemeColor themeColor;

    public TemperatureThemeMap(Context c, ThemeColor theme) {
        this.themeColor = theme;
        this.themes = new SparseArray<>();

        int colorArrayRes, textColorArrayRes, gradientArrayRes, dialogStyleRes, toolbarRes, styleRes;

        // Any value not listed, ORIGINAL included, falls to the default branch and uses the
        // original arrays and the base AppTheme style.
        switch (theme) {
            case DARK:
                colorArrayRes = R.array.theme_dark_color;
                textColorArrayRes = R.array.theme_dark_text;
                gradientArrayRes = R.array.theme_dark_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Dark;
                toolbarRes = R.color.theme_dark_toolbar;
                styleRes = R.style.AppTheme_Dark;
                break;
            case COLD:
                colorArrayRes = R.array.theme_cold_color;
                textColorArrayRes = R.array.theme_cold_text;
                gradientArrayRes = R.array.theme_cold_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Cold;
                toolbarRes = R.color.theme_cold_toolbar;
                styleRes = R.style.AppTheme_Cold;
                break;
            case WARM:
                colorArrayRes = R.array.theme_warm_color;
                textColorArrayRes = R.array.theme_warm_text;
                gradientArrayRes = R.array.theme_warm_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Warm;
                toolbarRes = R.color.theme_warm_toolbar;
                styleRes = R.style.AppTheme_Warm;
                break;
            case NATURE:
                colorArrayRes = R.array.theme_nature_color;
                textColorArrayRes = R.array.theme_nature_text;
                gradientArrayRes = R.array.theme_nature_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Nature;
                toolbarRes = R.color.theme_nature_toolbar;
                styleRes = R.style.AppTheme_Nature;
                break;
            case STORM:
                colorArrayRes = R.array.theme_storm_color;
                textColorArrayRes = R.array.theme_storm_text;
                gradientArrayRes = R.array.theme_storm_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Storm;
                toolbarRes = R.color.theme_storm_toolbar;
                styleRes = R.style.AppTheme_Storm;
                break;
            case SUNSET:
                colorArrayRes = R.array.theme_sunset_color;
                textColorArrayRes = R.array.theme_sunset_text;
                gradientArrayRes = R.array.theme_sunset_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Sunset;
                toolbarRes = R.color.theme_sunset_toolbar;
                styleRes = R.style.AppTheme_Sunset;
                break;
            default:
                colorArrayRes = R.array.theme_original_color;
                textColorArrayRes = R.array.theme_original_text;
                gradientArrayRes = R.array.theme_original_gradient;
                dialogStyleRes = R.style.AppTheme_Dialog_Alert_Blue;
                toolbarRes = R.color.theme_original_toolbar;
                styleRes = R.style.AppTheme;
                break;
        }

        Resources r = c.getResources();

        String[] colorArray = r.getStringArray(colorArrayRes);
        String[] textColorArray = r.getStringArray(textColorArrayRes);

        TypedArray gradientArray = r.obtainTypedArray(gradientArrayRes);

        // The colour array sets the count; the text array must be at least as long or indexing
        // throws, and a missing gradient entry gives resource 0.
        for (int i = 0; i < colorArray.length; i++) {
            ThemeColorSet tcs = new ThemeColorSet(colorArray[i], textColorArray[i], gradientArray.getResourceId(i, 0), dialogStyleRes, toolbarRes, styleRes);

            themes.append(i, tcs);
        }

        // Recycled once every gradient id has been read, as TypedArray requires.
        gradientArray.recycle();
    }

    private ThemeColorSet getThemeByIndex(int index) {
        // Returns null when the arrays held fewer entries than the index.
        return themes.get(index);
    }

    /**
     * Each band is closed at its upper bound: 17 passes 14 and stops at 19, giving position 6; 0
     * gives 2, and 40 or more gives 11.
     */
    public ThemeColorSet getThemeForTemperature(int objetivo) {

        // Values at or below -2000 take position 12, outside the ordered bands 0 to 11.
        if (objetivo <= -2000) {
            return this.getThemeByIndex(12);
        } else if (objetivo <= -10) {
            return this.getThemeByIndex(0);
        } else if (objetivo <= -5) {
            return this.getThemeByIndex(1);
        } else if (objetivo <= 0) {
            return this.getThemeByIndex(2);
        } else if (objetivo <= 4) {
            return this.getThemeByIndex(3);
        } else if (objetivo <= 9) {
            return this.getThemeByIndex(4);
        } else if (objetivo <= 14) {
            return this.getThemeByIndex(5);
        } else if (objetivo <= 19) {
            return this.getThemeByIndex(6);
        } else if (objetivo <= 24) {
            return this.getThemeByIndex(7);
        } else if (objetivo <= 29) {
            return this.getThemeByIndex(8);
        } else if (objetivo <= 34) {
            return this.getThemeByIndex(9);
        } else if (objetivo <= 39) {
            return this.getThemeByIndex(10);
        } else {
            return this.getThemeByIndex(11);
        }
    }

    public ThemeColor getThemeColor() {
        return this.themeColor;
    }
}
