/*
 * Pairs a theme choice's title resource and ThemeColor with the EnumLogro kind that ThemeManager
 * assigns to it; the values are fixed after construction.
 */
package temas;

public class ThemeOption {
    private int titleRes;
    private ThemeColor themeColor;
    private EnumLogro achievement;

    public ThemeOption(int title, EnumLogro achievement, ThemeColor themeColor) {
        this.titleRes = title;
        this.themeColor = themeColor;
        this.achievement = achievement;
    }

    public EnumLogro getAchievement() {
        return this.achievement;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public ThemeColor getThemeColor() {
        return themeColor;
    }

}
