/*
 * Draws a translucent color legend. With a ScaleList, equal-width color cells fill the lower half,
 * the values of important entries are written just inside its top edge, and an optional caption
 * goes at the top left. With a plain list of hex colors, full-height cells cover the whole view.
 * Both can be set at once, and the hex list is painted last, on top. Setters only store data,
 * which shows on the next onDraw.
 */
package utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.FrameLayout;

import java.util.ArrayList;

import mapas.MapCache;

public class ColorBarView extends FrameLayout
{
    private Paint barPaint;
    private TextPaint textPaint;
    private MapCache.ScaleList scale;
    private ArrayList<String> labels;
    private String caption;
    public ColorBarView(Context context)
    {
        super(context);
        initPaints();
    }

    private void initPaints()
    {
        // A background, even a transparent one, lets this FrameLayout receive onDraw calls.
        setBackgroundColor(Color.TRANSPARENT);
        barPaint = new Paint();
        barPaint.setAlpha(100);
        barPaint.setAntiAlias(true);
        textPaint = new TextPaint();
        textPaint.setTextSize(AppUtils.dpToPx(14, getContext()));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (scale != null)
        {
            ArrayList<MapCache.ScaleEntry> colors = scale.getEntries();
            if (colors != null)
            {
                textPaint.setShadowLayer(2, 1, 1, Color.BLACK);
                int height = getMeasuredHeight();
                // Each entry gets width/size pixels; e.g. 600 px and 5 entries give ww = 120, so
                // entry 2 covers 240 to 360, and raw = 60 is the offset of a cell's center.
                float ww = 1f * getMeasuredWidth() / colors.size();
                int raw = (int) ww / 2;
                for (int i = 0; i < colors.size(); i++)
                {
                    MapCache.ScaleEntry entry = colors.get(i);
                    // Entry colors are hex digits without the leading #; Color.parseColor throws
                    // IllegalArgumentException on a malformed one.
                    barPaint.setColor(Color.parseColor("#" + entry.getColor()));
                    // Paint.setColor also sets alpha from the color, so alpha 100 of 255 has to be
                    // reapplied after it.
                    barPaint.setAlpha(100);
                    canvas.drawRect(i * ww, height / 2, (i + 1) * ww, height, barPaint);
                }
                float yZ = AppUtils.dpToPx(16, getContext());
                int height2 = (int) (height / 2 + yZ);
                for (int i = 0; i < colors.size(); i++)
                {
                    MapCache.ScaleEntry val = colors.get(i);
                    // Centers the value text on its cell by subtracting half its measured width
                    // from the cell center.
                    float posX = (i * ww) + raw - (textPaint.measureText(String.valueOf(val.getValue())) / 2);
                    if (val.isImportant())
                        canvas.drawText(String.valueOf(val.getValue()), posX, height2, textPaint);
                }
                if (caption != null)
                {
                    textPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                    canvas.drawText(caption, 0, yZ, textPaint);
                }
            }
        }
        if (labels != null)
        {
            int height = getMeasuredHeight();
            float ww = 1f * getMeasuredWidth() / labels.size();
            for (int i = 0; i < labels.size(); i++)
            {
                String cad = labels.get(i);
                barPaint.setColor(Color.parseColor("#" + cad));
                barPaint.setAlpha(100);
                canvas.drawRect(i * ww, 0, (i + 1) * ww, height, barPaint);
            }
        }
    }

    public void setEscala(MapCache.ScaleList escala)
    {
        this.scale = escala;
    }

    public void setLabel(String label)
    {
        this.caption = label;
    }

    public void setEscala(ArrayList<String> labels)
    {
        this.labels = labels;
    }
}
