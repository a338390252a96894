/*
 * Maps integer positions to drawable resource ids through fixed tables held by one lazily created
 * shared instance. Callers choose a table by getter and pass a position. Each getter is a direct
 * ArrayList lookup, except getWindFrame, which first folds its argument into groups of eight. The
 * six symbol tables all have 23 entries, so any position valid for one is valid for all, and
 * getSymbolCount reports that length. The two moon tables share one 30-entry layout, and
 * toFrameIndex computes a remainder-based offset modulo 8.
 */
package utiles;

import aplicacion.tiempo.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SymbolResources {

    /**
     * Single shared instance, created on the first getInstance call; nothing here clears it.
     */
    private static SymbolResources instance;

    /**
     * The first call builds the object, whose field initializers fill every table; later calls
     * return that same object.
     */
    public static SymbolResources getInstance() {
        if (instance == null) {
            instance = new SymbolResources();
        }
        return instance;
    }


    /**
     * Twenty-three animated drawables indexed by position. Neighbouring pairs such as 0 and 1, 2
     * and 3, or 20 and 21 hold the same id, so several positions give one animation.
     */
    public final ArrayList<Integer> animatedSymbolIdsA = new ArrayList<>(
            Arrays.asList(
                    R.drawable.simbolo_1_animado,
                    R.drawable.simbolo_1_animado,
                    R.drawable.simbolo_2_animado,
                    R.drawable.simbolo_2_animado,
                    R.drawable.simbolo_4_animado,
                    R.drawable.simbolo_5_animado,
                    R.drawable.simbolo_5_animado,
                    R.drawable.simbolo_7_animado,
                    R.drawable.simbolo_8_animado,
                    R.drawable.simbolo_8_animado,
                    R.drawable.simbolo_10_animado,
                    R.drawable.simbolo_11_animado,
                    R.drawable.simbolo_11_animado,
                    R.drawable.simbolo_13_animado,
                    R.drawable.simbolo_15_animado,
                    R.drawable.simbolo_15_animado,
                    R.drawable.simbolo_16_animado,
                    R.drawable.simbolo_17_animado,
                    R.drawable.simbolo_17_animado,
                    R.drawable.simbolo_19_animado,
                    R.drawable.simbolo_33_animado,
                    R.drawable.simbolo_33_animado,
                    R.drawable.simbolo_34_animado
            )
    );
    /**
     * B counterpart with the same 23 positions and repeat pairs. Positions 4, 7, 10, 13, 16, 19
     * and 22 hold the same drawable as the A table, and the rest differ.
     */
    public final ArrayList<Integer> animatedSymbolIdsB = new ArrayList<>(
            Arrays.asList(
                    R.drawable.simbolo_20_animado,
                    R.drawable.simbolo_20_animado,
                    R.drawable.simbolo_21_animado,
                    R.drawable.simbolo_21_animado,
                    R.drawable.simbolo_4_animado,
                    R.drawable.simbolo_23_animado,
                    R.drawable.simbolo_23_animado,
                    R.drawable.simbolo_7_animado,
                    R.drawable.simbolo_25_animado,
                    R.drawable.simbolo_25_animado,
                    R.drawable.simbolo_10_animado,
                    R.drawable.simbolo_27_animado,
                    R.drawable.simbolo_27_animado,
                    R.drawable.simbolo_13_animado,
                    R.drawable.simbolo_29_animado,
                    R.drawable.simbolo_29_animado,
                    R.drawable.simbolo_16_animado,
                    R.drawable.simbolo_31_animado,
                    R.drawable.simbolo_31_animado,
                    R.drawable.simbolo_19_animado,
                    R.drawable.simbolo_36_animado,
                    R.drawable.simbolo_36_animado,
                    R.drawable.simbolo_34_animado
            )
    );
    /**
     * Static symbols in 23 positions. Unlike the animated tables, only positions 0 and 1 repeat,
     * so the other positions each get their own image.
     */
    public final ArrayList<Integer> symbolIds = new ArrayList<>(
            Arrays.asList(
                    R.drawable.simbolo_1,
                    R.drawable.simbolo_1,
                    R.drawable.simbolo_2,
                    R.drawable.simbolo_3,
                    R.drawable.simbolo_4,
                    R.drawable.simbolo_5,
                    R.drawable.simbolo_6,
                    R.drawable.simbolo_7,
                    R.drawable.simbolo_8,
                    R.drawable.simbolo_9,
                    R.drawable.simbolo_10,
                    R.drawable.simbolo_11,
                    R.drawable.simbolo_12,
                    R.drawable.simbolo_13,
                    R.drawable.simbolo_14,
                    R.drawable.simbolo_15,
                    R.drawable.simbolo_16,
                    R.drawable.simbolo_17,
                    R.drawable.simbolo_18,
                    R.drawable.simbolo_19,
                    R.drawable.simbolo_33,
                    R.drawable.simbolo_34,
                    R.drawable.simbolo_35
            )
    );
    /**
     * B static table. Positions 4, 7, 10, 13, 16, 19 and 22 match symbolIds, and within this list
     * only positions 0 and 1 repeat.
     */
    public final ArrayList<Integer> symbolIdsB = new ArrayList<>(
            Arrays.asList(
                    R.drawable.simbolo_20,
                    R.drawable.simbolo_20,
                    R.drawable.simbolo_21,
                    R.drawable.simbolo_22,
                    R.drawable.simbolo_4,
                    R.drawable.simbolo_23,
                    R.drawable.simbolo_24,
                    R.drawable.simbolo_7,
                    R.drawable.simbolo_25,
                    R.drawable.simbolo_26,
                    R.drawable.simbolo_10,
                    R.drawable.simbolo_27,
                    R.drawable.simbolo_28,
                    R.drawable.simbolo_13,
                    R.drawable.simbolo_29,
                    R.drawable.simbolo_30,
                    R.drawable.simbolo_16,
                    R.drawable.simbolo_31,
                    R.drawable.simbolo_32,
                    R.drawable.simbolo_19,
                    R.drawable.simbolo_36,
                    R.drawable.simbolo_37,
                    R.drawable.simbolo_35
            )
    );
    /**
     * Linear table in the same 23-position layout, repeating in the same pairs as the animated A
     * table: 0 and 1, 2 and 3, 5 and 6, up to 20 and 21.
     */
    public final ArrayList<Integer> linearSymbolIdsA = new ArrayList<>(
            Arrays.asList(
                    R.drawable.simbolo_lineal_1,
                    R.drawable.simbolo_lineal_1,
                    R.drawable.simbolo_lineal_2,
                    R.drawable.simbolo_lineal_2,
                    R.drawable.simbolo_lineal_4,
                    R.drawable.simbolo_lineal_5,
                    R.drawable.simbolo_lineal_5,
                    R.drawable.simbolo_lineal_7,
                    R.drawable.simbolo_lineal_8,
                    R.drawable.simbolo_lineal_8,
                    R.drawable.simbolo_lineal_10,
                    R.drawable.simbolo_lineal_11,
                    R.drawable.simbolo_lineal_11,
                    R.drawable.simbolo_lineal_13,
                    R.drawable.simbolo_lineal_14,
                    R.drawable.simbolo_lineal_14,
                    R.drawable.simbolo_lineal_16,
                    R.drawable.simbolo_lineal_17,
                    R.drawable.simbolo_lineal_17,
                    R.drawable.simbolo_lineal_19,
                    R.drawable.simbolo_lineal_33,
                    R.drawable.simbolo_lineal_33,
                    R.drawable.simbolo_lineal_35
            )
    );
    /**
     * Linear B table with the same repeat pairs as linearSymbolIdsA; positions 4, 7, 10, 13, 16,
     * 19 and 22 hold the same drawable as that table.
     */
    public final ArrayList<Integer> linearSymbolIdsB = new ArrayList<>(
            Arrays.asList(
                    R.drawable.simbolo_lineal_20,
                    R.drawable.simbolo_lineal_20,
                    R.drawable.simbolo_lineal_21,
                    R.drawable.simbolo_lineal_21,
                    R.drawable.simbolo_lineal_4,
                    R.drawable.simbolo_lineal_23,
                    R.drawable.simbolo_lineal_23,
                    R.drawable.simbolo_lineal_7,
                    R.drawable.simbolo_lineal_25,
                    R.drawable.simbolo_lineal_25,
                    R.drawable.simbolo_lineal_10,
                    R.drawable.simbolo_lineal_27,
                    R.drawable.simbolo_lineal_27,
                    R.drawable.simbolo_lineal_13,
                    R.drawable.simbolo_lineal_29,
                    R.drawable.simbolo_lineal_29,
                    R.drawable.simbolo_lineal_16,
                    R.drawable.simbolo_lineal_31,
                    R.drawable.simbolo_lineal_31,
                    R.drawable.simbolo_lineal_19,
                    R.drawable.simbolo_lineal_36,
                    R.drawable.simbolo_lineal_36,
                    R.drawable.simbolo_lineal_35
            )
    );

    /**
     * Thirteen wind drawables, private and read only through getWindFrame. Position k covers
     * getWindFrame inputs 8k+1 through 8k+8, so position 0 takes inputs 1 to 8.
     */
    private final ArrayList<Integer> windFrameIds = new ArrayList<>(
            Arrays.asList(
                    R.drawable.viento_b_1,
                    R.drawable.viento_b_1,
                    R.drawable.viento_b_9,
                    R.drawable.viento_b_17,
                    R.drawable.viento_b_25,
                    R.drawable.viento_b_33,
                    R.drawable.viento_b_41,
                    R.drawable.viento_b_49,
                    R.drawable.viento_b_57,
                    R.drawable.viento_b_65,
                    R.drawable.viento_b_73,
                    R.drawable.viento_b_81,
                    R.drawable.viento_b_89
            )
    );

    /**
     * Thirty moon frames, read through getMoonFrame, so valid positions are 0 to 29. luna_0_1
     * fills positions 0, 1 and 27 to 29, luna_14_15 fills 14 and 15, and every other position n
     * holds luna_n.
     */
    private final ArrayList<Integer> moonFrameIds = new ArrayList<>(
            Arrays.asList(
                    R.drawable.luna_0_1,
                    R.drawable.luna_0_1,
                    R.drawable.luna_2,
                    R.drawable.luna_3,
                    R.drawable.luna_4,
                    R.drawable.luna_5,
                    R.drawable.luna_6,
                    R.drawable.luna_7,
                    R.drawable.luna_8,
                    R.drawable.luna_9,
                    R.drawable.luna_10,
                    R.drawable.luna_11,
                    R.drawable.luna_12,
                    R.drawable.luna_13,
                    R.drawable.luna_14_15,
                    R.drawable.luna_14_15,
                    R.drawable.luna_16,
                    R.drawable.luna_17,
                    R.drawable.luna_18,
                    R.drawable.luna_19,
                    R.drawable.luna_20,
                    R.drawable.luna_21,
                    R.drawable.luna_22,
                    R.drawable.luna_23,
                    R.drawable.luna_24,
                    R.drawable.luna_25,
                    R.drawable.luna_26,
                    R.drawable.luna_0_1,
                    R.drawable.luna_0_1,
                    R.drawable.luna_0_1
            )
    );
    /**
     * White variant with exactly the moonFrameIds layout, so one position picks matching frames in
     * both tables.
     */
    private final ArrayList<Integer> whiteMoonFrameIds = new ArrayList<>(
            Arrays.asList(
                    R.drawable.luna_blanca_0_1,
                    R.drawable.luna_blanca_0_1,
                    R.drawable.luna_blanca_2,
                    R.drawable.luna_blanca_3,
                    R.drawable.luna_blanca_4,
                    R.drawable.luna_blanca_5,
                    R.drawable.luna_blanca_6,
                    R.drawable.luna_blanca_7,
                    R.drawable.luna_blanca_8,
                    R.drawable.luna_blanca_9,
                    R.drawable.luna_blanca_10,
                    R.drawable.luna_blanca_11,
                    R.drawable.luna_blanca_12,
                    R.drawable.luna_blanca_13,
                    R.drawable.luna_blanca_14_15,
                    R.drawable.luna_blanca_14_15,
                    R.drawable.luna_blanca_16,
                    R.drawable.luna_blanca_17,
                    R.drawable.luna_blanca_18,
                    R.drawable.luna_blanca_19,
                    R.drawable.luna_blanca_20,
                    R.drawable.luna_blanca_21,
                    R.drawable.luna_blanca_22,
                    R.drawable.luna_blanca_23,
                    R.drawable.luna_blanca_24,
                    R.drawable.luna_blanca_25,
                    R.drawable.luna_blanca_26,
                    R.drawable.luna_blanca_0_1,
                    R.drawable.luna_blanca_0_1,
                    R.drawable.luna_blanca_0_1
            )
    );

    /**
     * Returns the id at a position of the animated A table, unboxed to int. Positions outside 0 to
     * 22 make ArrayList throw IndexOutOfBoundsException.
     */
    public int getAnimatedSymbolA(int index) {
        return this.animatedSymbolIdsA.get(index);
    }

    /**
     * Same lookup on the animated B table, over the same 0 to 22 range.
     */
    public int getAnimatedSymbolB(int index) {
        return this.animatedSymbolIdsB.get(index);
    }

    /**
     * Static symbol id by position; getSymbolCount gives the exclusive bound.
     */
    public int getSymbol(int index) {
        return this.symbolIds.get(index);
    }

    /**
     * B static symbol id by position, with the same range as getSymbol.
     */
    public int getSymbolB(int index) {
        return this.symbolIdsB.get(index);
    }

    /**
     * Reads linearSymbolIdsA even though the method name has no A suffix.
     */
    public int getLinearSymbol(int index) {
        return this.linearSymbolIdsA.get(index);
    }

    /**
     * Linear B lookup over the same 23 positions.
     */
    public int getLinearSymbolB(int index) {
        return this.linearSymbolIdsB.get(index);
    }

    /**
     * Moon frame by position 0 to 29; larger values throw IndexOutOfBoundsException.
     */
    public int getMoonFrame(int index) {
        return this.moonFrameIds.get(index);
    }

    /**
     * White moon frame, using the same position scheme as getMoonFrame.
     */
    public int getWhiteMoonFrame(int index) {
        return this.whiteMoonFrameIds.get(index);
    }

    /**
     * Folds a value into groups of eight and returns that group's wind drawable; each group ends
     * on a multiple of 8 rather than starting on one.
     */
    public int getWindFrame(int index) {
        // Cada imagen de viento cubre 8 valores consecutivos
        int result;
        // Multiples of 8 step back one group: 8 gives 0 like 1 to 7, 16 gives 1 like 9 to 15, and
        // 17 gives 2. Values 1 to 104 land on positions 0 to 12. Input 0 gives -1 and 105 gives
        // 13, both outside the list, so get throws.
        if(index%8==0) result = index/8-1;
        else result = index/8;
        return this.windFrameIds.get(result);
    }

    /**
     * Length of symbolIds, 23. The other symbol tables have the same length, so this also bounds
     * their positions.
     */
    public int getSymbolCount() {
        return this.symbolIds.size();
    }

    public int toFrameIndex(int index) {
        // Examples: 1 gives 0, 7 gives 6 and 9 gives 0, while 8 and 16 give -1. A negative input
        // such as -3 gives -4, since Java's % keeps the sign.
        int result = index%8-1;
        return result;
    }
}
