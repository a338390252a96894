/*
 * Encodes a string as a PDF417 symbol and scales it into a BitMatrix with a margin on every side.
 * encode checks the format and applies the hint settings to a PDF417 encoder. encodeToMatrix then
 * runs the encoder and picks an orientation and a whole-number scale for the requested width and
 * height. toBitMatrix copies the chosen byte rows into a padded matrix, and rotateArray turns the
 * symbol when its long side must follow the long side of the requested area.
 */
package com.google.zxing.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.util.Map;

public final class PDF417Writer implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format != BarcodeFormat.PDF_417) {
            throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
        }
        PDF417 encoder = new PDF417();
        // By default the margin is 30 modules on each side and the error correction level is 2.
        // Only a MARGIN or an ERROR_CORRECTION hint replaces them.
        int margin = 30;
        int errorCorrectionLevel = 2;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
                // Hint values are read through toString, so both a Boolean true and the string
                // "true" enable compact mode, and any other text gives false.
                encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()).booleanValue());
            }
            if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
                // Compaction.valueOf needs an exact constant name and throws
                // IllegalArgumentException for anything else. parseInt and Charset.forName below
                // likewise throw on text they cannot read.
                encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
            }
            if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
                Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
                encoder.setDimensions(dimensions.a(), dimensions.c(), dimensions.b(), dimensions.d());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
            }
        }
        return encodeToMatrix(encoder, contents, errorCorrectionLevel, width, height, margin);
    }

    private static BitMatrix encodeToMatrix(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
        byte[][] originalScale = encoder.a().a(1, 4);
        boolean rotated = false;
        // Rotate when the symbol's orientation does not match the requested area
        if ((height > width) ^ (originalScale[0].length < originalScale.length)) {
            originalScale = rotateArray(originalScale);
            rotated = true;
        }
        // After any rotation, the scale is the smaller of the two whole-number ratios. For a
        // symbol 100 wide and 30 tall and a 400 by 200 area, no rotation happens, scale is 4 and
        // scaleY is 6, so 4 is kept.
        int scale = width / originalScale[0].length;
        int scaleY = height / originalScale.length;
        if (scale >= scaleY) {
            scale = scaleY;
        }
        // The encoder is asked again at the chosen scale, with a second argument four times the
        // first as in the (1, 4) call. That new array is rotated separately, because the earlier
        // rotation applied only to the scale-1 copy. A scale of 0 or 1, as when the area is
        // smaller than the symbol, keeps the unscaled array.
        if (scale > 1) {
            byte[][] scaledMatrix = encoder.a().a(scale, scale << 2);
            return toBitMatrix(rotated ? rotateArray(scaledMatrix) : scaledMatrix, margin);
        }
        return toBitMatrix(originalScale, margin);
    }

    private static BitMatrix toBitMatrix(byte[][] input, int margin) {
        BitMatrix matrix = new BitMatrix(input[0].length + (margin * 2), input.length + (margin * 2));
        matrix.c();
        // y starts at matrix.i() minus margin minus one and drops by one per input row, so input
        // rows are written in reverse order of y.
        int y = (matrix.i() - margin) - 1;
        for (int y2 = 0; y2 < input.length; y2++) {
            for (int x = 0; x < input[0].length; x++) {
                if (input[y2][x] == 1) {
                    matrix.b(x + margin, y);
                }
            }
            y--;
        }
        return matrix;
    }

    private static byte[][] rotateArray(byte[][] bitarray) {
        // Element [ii][jj] moves to [jj][n-1-ii], where n is the row count, which turns the array
        // a quarter turn clockwise. A 2 by 3 input becomes 3 by 2, and its bottom-left element
        // ends top-left. The input must be non-empty and rectangular, because every row is assumed
        // to be as long as row 0.
        byte[][] temp = (byte[][]) Array.newInstance(byte.class, bitarray[0].length, bitarray.length);
        for (int ii = 0; ii < bitarray.length; ii++) {
            int inverseii = (bitarray.length - ii) - 1;
            for (int jj = 0; jj < bitarray[0].length; jj++) {
                temp[jj][inverseii] = bitarray[ii][jj];
            }
        }
        return temp;
    }
}
