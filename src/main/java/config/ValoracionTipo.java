package config;

/**
 * What the user did with the rating prompt. The value is stored in column "valoracion" of table
 * valoracion; the row the database creates holds 2, the same MAS_TARDE a missing row defaults to.
 */
public enum ValoracionTipo {

    VALORADA(0), NO_GRACIAS(1), MAS_TARDE(2), FEEDBACK(3);

    private final int value;

    ValoracionTipo(int value) {
        this.value = value;
    }

    /**
     * A value no constant holds reads as MAS_TARDE, so the prompt can come back.
     */
    public static ValoracionTipo fromValue(int value) {
        for (ValoracionTipo tipo : values()) {
            if (tipo.value == value) {
                return tipo;
            }
        }
        return MAS_TARDE;
    }

    public int getValue() {
        return value;
    }
}
