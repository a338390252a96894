/*
 * A process-wide singleton that owns the active TemperatureThemeMap and the list of theme choices.
 * The constructor loads the stored theme index and builds its map. It then creates one ThemeOption
 * per ThemeColor, pairing each with a title and an achievement type. setTheme stores the new
 * value, rebuilds the map and refreshes every widget.
 */
package temas;

import android.content.Context;

import aplicacion.tiempo.R;

import config.AppSettings;

import java.util.ArrayList;

import widgets.WidgetUpdater;

public class ThemeManager {
    private static ThemeManager instance;

    private AppSettings settings;
    private TemperatureThemeMap currentTheme;
    private ArrayList<ThemeOption> themeOptions;

    private ThemeManager(Context c) {
        this.settings = AppSettings.getInstance(c);

        this.applyTheme(c, ThemeColor.fromIndex(this.settings.getColorTheme()));

        this.themeOptions = new ArrayList<>();

        // Seven titles in ThemeColor order; a new colour needs a title here too.
        int[] titleResourceArray = {R.string.tema_01, R.string.tema_02, R.string.tema_03,
                R.string.tema_04, R.string.tema_05, R.string.tema_06, R.string.tema_07};

        ArrayList<Achievement> achievements = AchievementRepository.getInstance(c).getAchievements();

        ThemeColor[] colors = ThemeColor.values();

        for (int index = 0; index < colors.length; index++) {
            // Positions 0 and 1 both take the first achievement, and each later position n takes
            // entry n-1: SUNSET at 6 takes the sixth, so the repository must hold at least six
            // rows.
            Achievement achievement = achievements.get(index - 1 < 0 ? 0 : index - 1);
            ThemeOption option = new ThemeOption(titleResourceArray[index], achievement.getType(), colors[index]);

            themeOptions.add(index, option);
        }
    }

    public static ThemeManager getInstance(Context c) {
        if (instance == null) instance = new ThemeManager(c);

        return instance;
    }

    private void applyTheme(Context c, ThemeColor theme) {
        this.currentTheme = new TemperatureThemeMap(c, theme);
    }

    public ArrayList<ThemeOption> getThemeOptions() {
        return themeOptions;
    }

    public TemperatureThemeMap getCurrentTheme() {
        return currentTheme;
    }

    public void setTheme(Context c, ThemeColor theme) {
        this.settings.setColorTheme(theme.getValue());

        this.applyTheme(c, theme);

        WidgetUpdater wu = new WidgetUpdater(c);
        wu.updateAllWidgets();
    }
}
