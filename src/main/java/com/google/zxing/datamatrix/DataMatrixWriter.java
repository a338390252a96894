/*
 * Turns a string into a Data Matrix symbol as a BitMatrix. encode checks its arguments, reads
 * shape and size limits from the hints, then passes the text through HighLevelEncoder,
 * SymbolInfo.lookup and ErrorCorrection in that order, each step taking the previous step's
 * output. DefaultPlacement fills a data grid from the codewords. placeMatrix copies that grid into
 * a larger ByteMatrix, inserting extra rows and columns around each region, and convertToBitMatrix
 * copies the result into the returned BitMatrix.
 */
package com.google.zxing.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        Dimension maxSize;
        // Empty text is checked first, so an empty string with a wrong format reports the empty
        // contents rather than the format.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }
        // FORCE_NONE and null sizes are the defaults whenever hints is null or a key is missing.
        // The casts below throw ClassCastException if a hint holds another type.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        if (hints != null) {
            SymbolShapeHint requestedShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
            Dimension requestedMinSize = (Dimension) hints.get(EncodeHintType.MIN_SIZE);
            if (requestedMinSize != null) {
                minSize = requestedMinSize;
            }
            Dimension requestedMaxSize = (Dimension) hints.get(EncodeHintType.MAX_SIZE);
            maxSize = requestedMaxSize != null ? requestedMaxSize : null;
        } else {
            maxSize = null;
        }
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
        // The lookup is keyed on the length of the high-level encoded string, not of contents. It
        // receives the same shape and size limits as the encoder.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, minSize, maxSize, true);
        String codewords = ErrorCorrection.encodeECC200(encoded, symbolInfo);
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.e(), symbolInfo.d());
        // This call comes before placeMatrix, which reads the placement only through getBit.
        placement.a();
        return placeMatrix(placement, symbolInfo);
    }

    // Lays the data regions out with their finder and timing patterns
    private static BitMatrix placeMatrix(DefaultPlacement placement, SymbolInfo symbolInfo) {
        int matrixWidth = symbolInfo.e();
        int matrixHeight = symbolInfo.d();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.g(), symbolInfo.f());
        // matrixY counts output rows. It grows faster than row because pattern rows are inserted
        // above and below each band of data rows.
        int matrixY = 0;
        for (int row = 0; row < matrixHeight; row++) {
            // At the start of each band an alternating row is written first, true at even x and
            // false at odd x.
            if (row % symbolInfo.g == 0) {
                int matrixX = 0;
                for (int x = 0; x < symbolInfo.g(); x++) {
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    matrixX++;
                }
                matrixY++;
            }
            int matrixX = 0;
            for (int column = 0; column < matrixWidth; column++) {
                // A solid module is written before the first column of each region, so output
                // columns run ahead of data columns.
                if (column % symbolInfo.f == 0) {
                    matrix.set(matrixX, matrixY, true);
                    matrixX++;
                }
                matrix.set(matrixX, matrixY, placement.getBit(column, row));
                matrixX++;
                int regionWidth = symbolInfo.f;
                // After a region's last column an alternating module follows, true on even rows.
                // With regionWidth 2, data columns 0 and 1 give the output sequence solid, bit,
                // bit, alternating, so every two data columns take four output columns.
                if (column % regionWidth == regionWidth - 1) {
                    matrix.set(matrixX, matrixY, row % 2 == 0);
                    matrixX++;
                }
            }
            matrixY++;
            int regionHeight = symbolInfo.g;
            // Closing a band writes an all-true row below it, so each band of data rows sits
            // between an alternating row above and a solid row below.
            if (row % regionHeight == regionHeight - 1) {
                int bottomX = 0;
                for (int x = 0; x < symbolInfo.g(); x++) {
                    matrix.set(bottomX, matrixY, true);
                    bottomX++;
                }
                matrixY++;
            }
        }
        return convertToBitMatrix(matrix);
    }

    /**
     * Only cells equal to 1 lead to an output.b call; every other cell value is skipped.
     */
    private static BitMatrix convertToBitMatrix(ByteMatrix matrix) {
        int width = matrix.c();
        int height = matrix.b();
        BitMatrix output = new BitMatrix(width, height);
        output.c();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix.get(x, y) == 1) {
                    output.b(x, y);
                }
            }
        }
        return output;
    }
}
