/*
 * Draws a text span on a filled rounded rectangle in its own background and text colors. getSize
 * reports the text width, so the layout reserves the same room as plain text, and draw fills the
 * rectangle from line top to bottom before drawing the text over it.
 */
package utiles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundedBackgroundSpan extends ReplacementSpan
{
    private int cornerRadius = 8;
    private int backgroundColor = 0;
    private int textColor = 0;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int radius)
    {
        super();
        this.backgroundColor = backgroundColor;
        this.cornerRadius = radius;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm)
    {
        // fm is not touched, so the span does not change line height.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint)
    {

        float width = measureWidth(paint, text, start, end);
        RectF rect = new RectF(x, top, x + width, bottom);
        // The passed paint is recolored for the background, then recolored again for the text.
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, (float) cornerRadius, (float) cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x, y, paint);
    }

    private float measureWidth(Paint paint, CharSequence text, int start, int end)
    {
        return paint.measureText(text, start, end);
    }
}
