/*
 * Draws one cell of a multi-series line graph: each series joins its current value with the values
 * in the neighbouring cells and prints a label near the current point. Callers set the value
 * lists, colours, labels and centre x through the setters and then request a redraw. The setters
 * only store references and never invalidate. Values are used directly as canvas y pixels. Series
 * 0 gets the max text plus an optional coloured extra text, and every other series gets the min
 * text.
 */
package utiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class TiempoGraph extends View {
	
	/**
	 * These are parallel lists indexed by series. A non-empty previous or next list must be at
	 * least as long as points, and a null entry marks a missing neighbour.
	 */
	private ArrayList<Integer> points, previousPoints, nextPoints;
	private ArrayList<Integer> colors;
	/**
	 * centroX is the cell's horizontal centre, and the cell is taken to span from 0 to 2 ×
	 * centroX.
	 */
	private int centroX, extraLabelColor;
	private Paint linePaint, textPaint;
	private String minLabel, maxLabel, extraLabel;
	private Path path;
	private PathMeasure pathMeasure;
	/**
	 * The path, measure, position array and point are allocated once and reused on each draw, so
	 * onDraw allocates none of them.
	 */
	private float[] position = new float[2];
	private Point point;
    /**
     * Kept so onDraw can convert dp to pixels.
     */
    private Context context;
	
	public TiempoGraph(Context context) {
		super(context);
		initPaints(context);
	}

	public TiempoGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public TiempoGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context);
    }
	
	private void initPaints(Context context) {
		linePaint = new Paint();
		textPaint = new Paint();
		
		float density  = context.getResources().getDisplayMetrics().density;
		
		linePaint.setStrokeWidth(2 * density);
		linePaint.setDither(true);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStyle(Paint.Style.STROKE);
		
		this.context = context;
		textPaint.setTextSize(AppUtils.dpToPx(16, this.context));
		textPaint.setColor(Color.BLACK);
		textPaint.setTypeface(Typeface.create("RobotoMedium", Typeface.NORMAL));
		textPaint.setDither(true);
		textPaint.setAntiAlias(true);

		pathMeasure = new PathMeasure();
		path = new Path();
		point = new Point();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while points is null or empty.
        if ((null != points) && (!points.isEmpty())) {
            for (int i = 0; i < points.size(); i++) {
                // With colors null, linePaint keeps its last colour; an index past the end of
                // colors falls back to grey.
                if (null != colors) {
                    if (i < colors.size()) {
                        linePaint.setColor(colors.get(i));
                    } else {
                        linePaint.setColor(Color.parseColor("#666666"));
                    }
                }

                // The label sits 6 dp above its point, and the extra text sits four times that, 24
                // dp, below it.
                int dp6 = (int) AppUtils.dpToPx(6 , context);
                // With both neighbours present, a quadratic curve runs from the midpoint with the
                // previous value at x = 0 to the midpoint with the next value at x = 2 × centroX,
                // pulled toward the current value at the centre.
                if ((null != previousPoints) && (!previousPoints.isEmpty()) &&
                        (null != previousPoints.get(i)) &&
                        (null != nextPoints) && (!nextPoints.isEmpty()) && (null != nextPoints.get(i))) {

                    path.reset();

                    // Current 40, previous 60, next 20 and centroX 50 give start (0, 50), control
                    // (50, 40) and end (100, 30). These points are collinear, so the curve is
                    // straight and its half-length point is (50, 40).
                    float previousAverage = ((float) points.get(i) + (float) previousPoints.get(i)) / 2;
                    float nextAverage = ((float) points.get(i) + (float) nextPoints.get(i)) / 2;

                    path.moveTo(0, previousAverage);
                    path.quadTo(centroX, points.get(i), centroX * 2, nextAverage);

                    canvas.drawPath(path, linePaint);

                    // The label anchors at the curve's half-length point, because a quadratic
                    // curve passes the control point only when the three points are collinear.
                    pathMeasure.setPath(path, false);
                    pathMeasure.getPosTan(pathMeasure.getLength() / 2, position, null);

                    point.set((int) position[0], (int) position[1]);

                    if (i == 0) {
                        int widthText = (int) (textPaint.measureText(maxLabel) / 2);
                        canvas.drawText(maxLabel, point.x - widthText, point.y - dp6, textPaint);

                        // The extra text uses its own colour, and the paint is set back to black
                        // for the next label.
                        if (null != extraLabel) {
                            int widthLabel = (int) (textPaint.measureText(extraLabel) / 2);
                            textPaint.setColor(extraLabelColor);
                            canvas.drawText(extraLabel, centroX - widthLabel, point.y + (dp6 * 4), textPaint);
                            textPaint.setColor(Color.BLACK);
                        }
                    } else {
                        int width = (int) (textPaint.measureText(minLabel) / 2);
                        canvas.drawText(minLabel, point.x - width, point.y - dp6, textPaint);
                    }
                } else if ((null != previousPoints) && (!previousPoints.isEmpty()) &&
                        (null != previousPoints.get(i))) {

                    // With only the previous neighbour, the line runs from (−centroX, previous) to
                    // (centroX, current), so only its half from x = 0 lies in the cell. The label
                    // is placed at the current value.
                    canvas.drawLine(-centroX, previousPoints.get(i), centroX, points.get(i), linePaint);
                    if (i == 0) {
                        int widthText = (int) (textPaint.measureText(maxLabel) / 2);
                        canvas.drawText(maxLabel, centroX - widthText, points.get(i) - dp6, textPaint);

                        if (null != extraLabel) {
                            int widthLabel = (int) (textPaint.measureText(extraLabel) / 2);
                            textPaint.setColor(extraLabelColor);
                            canvas.drawText(extraLabel, centroX - widthLabel, points.get(i) + (dp6 * 4), textPaint);
                            textPaint.setColor(Color.BLACK);
                        }
                    } else {
                        int width = (int) (textPaint.measureText(minLabel) / 2);
                        canvas.drawText(minLabel, centroX - width, points.get(i) - dp6, textPaint);
                    }
                } else if ((null != nextPoints) && (!nextPoints.isEmpty()) &&
                        (null != nextPoints.get(i))) {

                    // With only the next neighbour, the line runs from (centroX, current) to (3 ×
                    // centroX, next) and leaves the cell at 2 × centroX. A series with neither
                    // neighbour draws nothing.
                    canvas.drawLine(centroX, points.get(i), centroX * 3, nextPoints.get(i), linePaint);
                    if (i == 0) {
                        int widthText = (int) (textPaint.measureText(maxLabel) / 2);
                        canvas.drawText(maxLabel, centroX - widthText, points.get(i) - dp6, textPaint);
                        if (null != extraLabel) {
                            int widthLabel = (int) (textPaint.measureText(extraLabel) / 2);
                            textPaint.setColor(extraLabelColor);
                            canvas.drawText(extraLabel, centroX - widthLabel, points.get(i) + (dp6 * 4), textPaint);
                            textPaint.setColor(Color.BLACK);
                        }
                    } else {
                        int width = (int) (textPaint.measureText(minLabel) / 2);
                        canvas.drawText(minLabel, centroX - width, points.get(i) - dp6, textPaint);
                    }
                }
            }
        }
	}
	
	/**
	 * Stores the list itself rather than a copy, so later changes to it appear on the next draw.
	 */
	public void setPuntos(ArrayList<Integer> puntos) {
		points = puntos;
	}
	public void setPuntosAnterior(ArrayList<Integer> puntos) {
		previousPoints = puntos;
	}
	public void setPuntosSiguiente(ArrayList<Integer> puntos) {
		nextPoints = puntos;
	}
	public void setColors(ArrayList<Integer> c) {
        colors = c;
	}
	public void setMin(String min) {
		minLabel = min;
	}
	public void setMax(String max) {
		maxLabel = max;
	}
	public void setCentroX(int x) {
		centroX = x;
	}
	public void setExtra(String e) {
		extraLabel = e;
	}
	public void setColorExtra(int color) {
		extraLabelColor = color;
	}
}
