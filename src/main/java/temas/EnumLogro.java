/*
 * Names the six achievement kinds; each value equals its ordinal, so fromIndex and getValue map
 * between list positions and kinds.
 */
package temas;

public enum EnumLogro {
    KNOWME (0),
    SHARE (1),
    MEET (2),
    EXPERT (3),
    TRUSTUS (4),
    REPORT (5);

    private int value;

    EnumLogro(int v) {
        this.value = v;
    }

    public static EnumLogro fromIndex(int i) {
        return EnumLogro.values()[i];
    }

    public int getValue() {
        return this.value;
    }
}
