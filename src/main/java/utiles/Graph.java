/*
 * Draws a 24-slot line, dot and bar chart with a grid, y-axis labels and a two-per-row legend. The
 * setters and addSeries only store state; dispatchDraw reads all of it on every draw. It first
 * lays out the x grid and fills xPositions, then, only when y bounds are set, draws y lines and
 * labels, plots each ChartData at positions taken from xPositions, and finally draws the legend
 * below the chart. The series plotting and the legend share linePaint and textPaint, so their
 * style, color and path effect are set again before each use.
 */
package utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class Graph extends FrameLayout
{
    /**
     * ChartData entries in insertion order; their order decides plot order and legend pairing.
     */
    private final ArrayList<ChartData> series;
    /**
     * Reused for every legend sample line and reset before each one.
     */
    private Path path;
    private Paint legendPaint;
    private Paint linePaint;

    /**
     * Y bounds: index 0 is the lower value and index 1 the upper; null skips the whole y part, the
     * series and the legend.
     */
    private ArrayList<Double> yValues;
    /**
     * X labels; one per even slot, so 13 entries are read (indices 0 to 12).
     */
    private ArrayList<Integer> xValues;
    private String exeText;
    private Paint textPaint;
    /**
     * Y labels are divided by this only when it is above 1.0.
     */
    private double multiplier;

    /**
     * The 25 slot x coordinates, rebuilt on each draw; series points index into it.
     */
    private ArrayList<Float> xPositions;
    private int yColor;
    /**
     * Y grid step in data units; the bounds are rounded to multiples of it.
     */
    private double interval;

    private final float legendTextSize;
    private final float labelTextSize;
    private final float legendIconGap;
    private final float legendItemGap;

    private final float legendSymbolWidth;

    private final int leftOffset;
    private final int chartHeight;
    /**
     * Slot index where a series' first value is placed; defaults to 1.
     */
    private int horaInicio;

    /**
     * All three constructors set the same defaults and dpToPx-based sizes; yColor is left at 0.
     */
    public Graph(Context context)
    {
        super(context);
        interval = 1.0;
        exeText = "";
        series = new ArrayList<>();
        path = new Path();
        legendPaint = new Paint();
        linePaint = new Paint();
        textPaint = new Paint();

        horaInicio = 1;
        multiplier = 1.0;

        chartHeight = (int) AppUtils.dpToPx(200, getContext());
        leftOffset = (int) AppUtils.dpToPx(AppUtils.isTabletScreen(getContext()) ? 38 : 28, getContext());
        labelTextSize = AppUtils.dpToPx(11, getContext());
        legendTextSize = AppUtils.dpToPx(14, getContext());
        xPositions = new ArrayList<>();

        legendIconGap = AppUtils.dpToPx(20, getContext());
        legendItemGap = AppUtils.dpToPx(35, getContext());
        legendSymbolWidth = AppUtils.dpToPx(15, getContext());
    }

    /**
     * True for finite whole numbers such as 3.0; false for 3.5, infinities and NaN, since NaN
     * never equals its floor.
     */
    private boolean isWhole(double d)
    {
        return d == Math.floor(d) && !Double.isInfinite(d);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first, so the chart appears on top of them.
        super.dispatchDraw(canvas);
        // A dash effect left from the previous draw's legend would otherwise apply to the grid.
        linePaint.setPathEffect(null);

        // Example: width 400 and leftOffset 28 give 400 - 42 = 358 px for the 24 slots.
        int contentWidth = (int) (getWidth() - (float) leftOffset * 1.5);
        // Starts half a slot (contentWidth / 48) left of leftOffset so labels centre on slot
        // lines.
        float xLabelStart = leftOffset - contentWidth / 48f; //label inicial

        // Equals xLabelStart + contentWidth, the x of slot 24.
        float xLineEnd = (int) (xLabelStart + 24 * (contentWidth / 24f));//linea en valores x

        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#b4b4b4"));
        textPaint.setTextSize(labelTextSize);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        legendPaint.setTextSize(legendTextSize);
        legendPaint.setAntiAlias(true);
        legendPaint.setDither(true);

        linePaint.setStrokeWidth(AppUtils.dpToPx(0, getContext()));

        float yIntervalHeight = AppUtils.dpToPx(4, getContext());

        //horizontal
        float yAxisY = chartHeight - AppUtils.dpToPx(24, getContext());
        canvas.drawLine(xLabelStart, yAxisY, xLineEnd, yAxisY, linePaint);

        xPositions.clear();
        // Runs 25 times, one position per slot boundary from 0 to 24.
        for (int i = 0; i <= 24; i++)
        {
            float x = xLabelStart + i * (contentWidth / 24f);
            xPositions.add(x);
            //vertical
            if(i % 2 == 0) {
                canvas.drawLine(x, yIntervalHeight, x, chartHeight - legendSymbolWidth, linePaint);
            } else {
                canvas.drawLine(x, yAxisY, x, chartHeight - legendSymbolWidth, linePaint);
            }
            if(i % 2 == 0){
                // Slot i uses xValues[i / 2], so slots 0, 2, ..., 24 read entries 0 to 12.
                String mText = String.valueOf(xValues.get(i / 2));
                // Half the text width, to centre the label on the line.
                float xTextOffset = (int) (textPaint.measureText(mText) / 2);
                canvas.drawText(mText, x - xTextOffset, chartHeight - AppUtils.dpToPx(5, getContext()), textPaint);
            }
        }

        int minY, maxY;
        int hlines;
        float yStep;
        if(yValues != null) {
            // round the lower bound down to a multiple of the interval
            minY = (int) (double) yValues.get(0);
            while(true){
                // Example with interval 5 and lower value 12.7: the cast gives 12, then 11, 10
                // stops.
                if(minY % interval == 0) {
                    break;
                }
                minY -= 1;
            }

            // round the upper bound up to a multiple of the interval
            maxY = (int) Math.round(yValues.get(1) + 1);
            // With interval 1 or less the rounded upper value is kept as is; otherwise it counts
            // up, e.g. 34 becomes 35 for interval 5.
            if(interval > 1) {
                int i = maxY;
                boolean isFound = false;
                while(!isFound){
                    if(i % interval == 0) {
                        isFound = true;
                        maxY = i;
                    }
                    i++;
                }
            }

            // Example: (35 - 10) / 5 gives 5 lines, each yStep pixels apart from the top down.
            hlines = (int) ((maxY - minY) / interval);
            yStep = (yAxisY - yIntervalHeight) / hlines;
            textPaint.setColor(yColor);

            // The bottom value sits on the axis and is labelled only when there are few lines.
            if(hlines < 6) {
                canvas.drawText(String.valueOf(minY), 0, yAxisY, textPaint);
            }

            //horizontal lines
            for (int i = 0; i < hlines; i++) {
                float y = yIntervalHeight + i * yStep;

                // with many lines only every other one gets a label
                if(hlines <= 5 || i % 2 != 1) {
                    // Example: maxY 35, interval 5 gives 35, 30, 25, 20, 15; with multiplier 10
                    // these read 3.5, 3.0 and so on.
                    double yReadingValue = maxY - i * interval;
                    if(multiplier > 1.0) {
                        yReadingValue /= multiplier;
                    }

                    // Rounding to 4 places first lets values like 2.9999999 print as 3.
                    BigDecimal bdY = new BigDecimal(yReadingValue).setScale(4, RoundingMode.HALF_UP);
                    if(isWhole(bdY.doubleValue())){
                        canvas.drawText(String.valueOf(bdY.intValue()), 0, y + textPaint.getTextSize() / 2f, textPaint);
                    } else {
                        canvas.drawText(String.valueOf(bdY.doubleValue()), 0, y + textPaint.getTextSize() / 2f, textPaint);
                    }
                }
                canvas.drawLine(xLabelStart, y, xLineEnd, y, linePaint);
            }

            // Drawn at twice yIntervalHeight in size below the axis, then the label size is
            // restored for later text.
            if(!exeText.isEmpty()) {
                textPaint.setTextSize(yIntervalHeight * 2);
                canvas.drawText(exeText, 0, yAxisY + yIntervalHeight * 3, textPaint);
                textPaint.setTextSize(labelTextSize);
            }

            //scale
            float availableHeight;
            // A quarter of the plot height, used to place the 100, 75, 50, 25 percent labels.
            float segmentHeight = (yAxisY - yIntervalHeight) / 4f;
            availableHeight = yAxisY - yIntervalHeight;

            // Pixels per data unit. Example: 250 px over 35 - 10 gives 10, so a value of 20 lands
            // 150 px below the top line.
            double scale = availableHeight / (double) (maxY - minY);
            int MAX_PROBABILIDAD = 100;

            // Slots per data point, by integer division over the first series. Example: 12 values
            // give 2 and 24 give 1; more than 24 gives 0, putting every point on one slot. With no
            // series it is unused and set to 0; an empty first series throws.
            int future_data = series.isEmpty() ? 0 : 24 / series.get(0).getValues().size();
            // Series lines are round-joined strokes half as thick as yIntervalHeight.
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(yIntervalHeight / 2f);
            linePaint.setStrokeJoin(Paint.Join.ROUND);
            linePaint.setStrokeCap(Paint.Cap.ROUND);

            // Top of the legend area, below the chart.
            int axisYoffset = (int) AppUtils.dpToPx(220, getContext());

            for (int i = 0; i < series.size(); i++)
            {
                ChartData serie = series.get(i);
                ArrayList<Double> values = serie.getValues();
                Path mPath = new Path();

                // getEndIndex picks the drawing style: 0 plain line, 1 dashed line, 2 line with
                // dots, 3 bars; other values draw nothing.
                if (serie.getEndIndex() == 2 || serie.getEndIndex() == 1 || serie.getEndIndex() == 0)
                {
                    if(serie.getEndIndex() == 1){
                        linePaint.setPathEffect(new DashPathEffect(new float[]{2, 10}, 0));
                    }else{
                        linePaint.setPathEffect(null);
                    }

                    // When isVisible is true the series uses a fixed 0 to 100 scale instead of the
                    // y bounds.
                    boolean fixedScale = serie.isVisible();
                    // fixed percentage scale drawn on the right side
                    if(fixedScale){
                        // Labels 100, 75, 50, 25 at 0, 1, 2 and 3 segments below the top; 0 is
                        // left out.
                        for (int j = MAX_PROBABILIDAD; j > 0; j -= 25) {
                            canvas.drawText(String.valueOf(j), xLineEnd + yIntervalHeight / 2f, yIntervalHeight + segmentHeight * (MAX_PROBABILIDAD / 25 - j / 25) + textPaint.getTextSize() / 2f, textPaint);
                        }
                        canvas.drawText("%", xLineEnd + AppUtils.dpToPx(6, getContext()), yAxisY, textPaint);

                        // On the fixed scale 0 maps to the axis and 100 to the top line.
                        mPath.moveTo(xPositions.get(horaInicio), (float) (availableHeight - values.get(0) * availableHeight / 100.0) + yIntervalHeight);
                    } else {
                        mPath.moveTo(xPositions.get(horaInicio), (float) ((maxY - values.get(0)) * scale) + yIntervalHeight);
                    }

                    int x1;
                    for (int j = 1; j < values.size(); j++)
                    {
                        // Example: 12 values, future_data 2, horaInicio 1 place points on slots 1,
                        // 3, ..., 23; points past slot 24 are skipped.
                        x1 = j * future_data + horaInicio;
                        if(x1 < xPositions.size())
                        {
                            float y;
                            if(fixedScale){
                                y = (float) (availableHeight - values.get(j) * availableHeight / 100.0) + yIntervalHeight;
                            } else {
                                y = (float) ((maxY - values.get(j)) * scale) + yIntervalHeight;
                            }
                            mPath.lineTo(xPositions.get(x1), y);
                            ArrayList<String> names = serie.getNames();
                            // Every fourth point gets a name from names, indexed by the same j as
                            // values, drawn just below it in the series color.
                            if(names != null && !names.isEmpty() && j % 4 == 0){
                                textPaint.setColor(serie.getStartIndex());
                                String text = names.get(j);
                                float p = textPaint.measureText(text) / 2f;
                                canvas.drawText(text, xPositions.get(x1) - p, y + labelTextSize, textPaint);
                            }
                        }
                    }
                    // The stroke is drawn once the full path is built, in the series color from
                    // getStartIndex.
                    linePaint.setColor(serie.getStartIndex());
                    canvas.drawPath(mPath, linePaint);

                    // Dots use the same slots and y as the line, skipping point 0; FILL is
                    // switched back to STROKE afterwards so the next series strokes.
                    if(serie.getEndIndex() == 2){
                        linePaint.setStyle(Paint.Style.FILL);
                        for (int j = 1; j < values.size(); j++)
                        {
                            x1 = j * future_data;
                            if(horaInicio + x1 < xPositions.size()){
                                float y;
                                if(fixedScale){
                                    y = (float) (availableHeight - values.get(j) * availableHeight / 100.0) + yIntervalHeight;
                                } else {
                                    y = (float) ((maxY - values.get(j)) * scale) + yIntervalHeight;
                                }
                                linePaint.setColor(Color.parseColor("#c3721b"));
                                canvas.drawCircle(xPositions.get(x1 + horaInicio), y, yIntervalHeight/2, linePaint);
                            }
                        }
                        linePaint.setStyle(Paint.Style.STROKE);
                    }
                } else if (serie.getEndIndex() == 3)
                {
                    linePaint.setColor(serie.getStartIndex());
                    linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    // Half-width of each bar in pixels.
                    int s = 8;
                    for (int j = 0; j < values.size(); j++) {
                        int x = j * future_data + horaInicio;
                        // Zero values get no bar; bars run from the value down to the axis and
                        // always use the y-bound scale.
                        if(values.get(j) != 0.0 && x < xPositions.size()){
                            float y = (float) ((maxY - values.get(j)) * scale + yIntervalHeight);
                            canvas.drawRect(xPositions.get(x) - s, y, xPositions.get(x) + s, yAxisY, linePaint);
                        }
                    }
                    linePaint.setStyle(Paint.Style.STROKE);
                }

                //reset
                linePaint.setColor(serie.getStartIndex());
                // Name labels changed textPaint's color, so it is reset for the next series.
                textPaint.setColor(Color.parseColor("#444444"));
            }

            legendPaint.setColor(Color.parseColor("#444444"));
            // Each legend row holds series i and i + 1.
            for (int i = 0; i < series.size(); i += 2)
            {
                ChartData firstSerie = series.get(i);
                String firstLabel = firstSerie.getTitle();
                String secondLabel = (series.size() > (i + 1)) ? series.get(i + 1).getTitle() : "";

                // Moves the second legend row, which starts at i == 2, below the first.
                if (i == 2) axisYoffset += legendIconGap;

                float firstLabelWidth = legendPaint.measureText(firstLabel);
                int totalWidth = !secondLabel.isEmpty() ? (int) (firstLabelWidth + legendSymbolWidth + legendPaint.measureText(secondLabel)) : (int) firstLabelWidth;
                // Centres the row inside contentWidth.
                int leftPadding = (contentWidth - totalWidth) / 2;

                if(firstSerie.getEndIndex() == 1){
                    linePaint.setPathEffect(new DashPathEffect(new float[]{2, 10}, 0));
                }else{
                    linePaint.setPathEffect(null);
                }

                path.reset();
                path.moveTo(leftPadding, axisYoffset - yIntervalHeight / 2f);
                // Sample line legendSymbolWidth long, dashed for style 1 like the plotted series.
                path.lineTo(leftPadding + legendSymbolWidth, axisYoffset - yIntervalHeight / 2f);

                linePaint.setColor(firstSerie.getStartIndex());
                canvas.drawPath(path, linePaint);

                // Style 2 gets the same dot as in the plot, centred on the sample line.
                if(firstSerie.getEndIndex() == 2){
                    linePaint.setColor(Color.parseColor("#c3721b"));
                    linePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(leftPadding + legendSymbolWidth / 2F, axisYoffset - yIntervalHeight / 2f, yIntervalHeight/2, linePaint);
                    linePaint.setStyle(Paint.Style.STROKE);
                }

                canvas.drawText(firstLabel, leftPadding + legendIconGap, axisYoffset + (int) yIntervalHeight, legendPaint);

                if (!secondLabel.isEmpty()) {
                    path.reset();
                    // The second sample starts legendItemGap after the first label's start, plus
                    // that label's width.
                    float secondStart = leftPadding + legendItemGap + firstLabelWidth;
                    path.moveTo(secondStart, axisYoffset);
                    path.lineTo(secondStart + legendSymbolWidth, axisYoffset);

                    if (series.size() > (i + 1)) {
                        ChartData secondSerie = series.get(i + 1);
                        if(secondSerie.getEndIndex() == 1){
                            linePaint.setPathEffect(new DashPathEffect(new float[]{2, 10}, 0)); // Vamos a empezar con 2 de largo de la rayita,
                        }else{
                            linePaint.setPathEffect(null);
                        }
                        linePaint.setColor(secondSerie.getStartIndex());
                    }
                    canvas.drawPath(path, linePaint);
                    canvas.drawText(secondLabel, secondStart + legendIconGap, (int) yIntervalHeight + axisYoffset, legendPaint);
                }
            }
        }
    }

    public void setElementosExeX(ArrayList<Integer> values){
        xValues = values;
    }

    public void setElementosExeY(ArrayList<Double> values){
        yValues = values;
    }

    public void setExeText(String exeValue){
        exeText = exeValue;
    }

    public void setExeYColor(int color){
        yColor = color;
    }

    public void setHoraInicio(int hora){
        horaInicio = hora;
    }

    public void setIntervalo(double value){
        interval = value;
    }

    public void setMultiplier(double value){
        multiplier = value;
    }

    public void addSeries(ChartData p)
    {
        series.add(p);
    }

    public void clearSeries()
    {
        series.clear();
    }

    public Graph(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        interval = 1.0;
        exeText = "";

        horaInicio = 1;
        multiplier = 1.0;

        series = new ArrayList<>();
        path = new Path();
        legendPaint = new Paint();
        linePaint = new Paint();
        textPaint = new Paint();

        chartHeight = (int) AppUtils.dpToPx(200, getContext());
        leftOffset = (int) AppUtils.dpToPx(AppUtils.isTabletScreen(getContext()) ? 38 : 28, getContext());
        labelTextSize = AppUtils.dpToPx(11, getContext());
        legendTextSize = AppUtils.dpToPx(14, getContext());
        xPositions = new ArrayList<>();

        legendIconGap = AppUtils.dpToPx(20, getContext());
        legendItemGap = AppUtils.dpToPx(35, getContext());
        legendSymbolWidth = AppUtils.dpToPx(15, getContext());
    }

    public Graph(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        interval = 1.0;
        exeText = "";

        horaInicio = 1;
        multiplier = 1.0;

        series = new ArrayList<>();
        path = new Path();
        legendPaint = new Paint();
        linePaint = new Paint();
        textPaint = new Paint();

        chartHeight = (int) AppUtils.dpToPx(200, getContext());
        leftOffset = (int) AppUtils.dpToPx(AppUtils.isTabletScreen(getContext()) ? 38 : 28, getContext());
        labelTextSize = AppUtils.dpToPx(11, getContext());
        legendTextSize = AppUtils.dpToPx(14, getContext());
        xPositions = new ArrayList<>();

        legendIconGap = AppUtils.dpToPx(20, getContext());
        legendItemGap = AppUtils.dpToPx(35, getContext());
        legendSymbolWidth = AppUtils.dpToPx(15, getContext());
    }
}
