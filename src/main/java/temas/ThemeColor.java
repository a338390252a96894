/*
 * Lists the seven selectable themes; each value equals its ordinal, which ThemeManager stores in
 * the settings and reads back through fromIndex.
 */
package temas;

public enum ThemeColor {
    ORIGINAL (0),
    DARK (1),
    COLD (2),
    NATURE (3),
    WARM (4),
    STORM (5),
    SUNSET (6);

    int value;

    private ThemeColor(int v) {
        this.value = v;
    }

    public static ThemeColor fromIndex(int i) {
        return ThemeColor.values()[i];
    }

    public int getValue() {
        return this.value;
    }
}
