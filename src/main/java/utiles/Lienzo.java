/*
 * Custom View that draws a horizontal line at y = height / 1.5 and a symmetric arc that runs from
 * the bottom-left corner up to 18 dp below the top and back down to the bottom-right corner, then
 * shades regions under the arc from a set of timestamps. setTimeline stores those timestamps with
 * derived durations and calls invalidate. onDraw then rebuilds every path, samples the arc into
 * about 60 points, finds where it first reaches the line, and picks one of three phases by
 * comparing currentTime with firstTime and secondTime. drawFilledArea draws the fill that the two
 * later phases share.
 */
package utiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import java.util.ArrayList;

public class Lienzo extends View {
    private Paint paint;
    private Path basePath;
    private Path curvePath;
    private Path fillPath;
    private Path progressPath;
    private Path remainderPath;
    private Path gradientPath;
    private Path trailPath;
    private long startTime;
    private long currentTime;
    private long firstTime;
    private long secondTime;
    private long thirdTime;
    private long fourthTime;
    private long endTime;
    private long span;
    /**
     * Stays -1 until setTimeline runs; while it is -1 the two later phases skip the fill along the
     * visible arc.
     */
    private long totalDuration = -1L;
    private long elapsed = -1L;
    /**
     * Out-array for PathMeasure.getPosTan; after the crossing search in onDraw it holds the first
     * point of the arc on or above the line, which drawFilledArea and the later phases start from.
     */
    private float[] position = new float[2];
    private float[] endPosition = new float[2];
    private Point origin = new Point();
    private Point corner = new Point();
    /**
     * Samples whose y is on or above the line (y <= baseline), in the same order as in points.
     */
    private ArrayList<Point> visiblePoints = new ArrayList<>();
    private ArrayList<Point> points = new ArrayList<>();
    private Paint guidePaint = new Paint();
    private PathMeasure measure = new PathMeasure();
    private DashPathEffect dashEffect = new DashPathEffect(new float[]{7.0F, 3.0F}, 0.0F);

    /**
     * Shared by all three constructors; the stroke width is 1 dp converted with the display
     * density, e.g. 3 px at density 3.0.
     */
    private void init(Context context) {
        this.paint = new Paint();
        this.paint.setColor(Color.BLACK);
        this.paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.0F);
        this.paint.setStyle(Paint.Style.STROKE);
        this.basePath = new Path();
        this.curvePath = new Path();
        this.fillPath = new Path();
        this.progressPath = new Path();
        this.remainderPath = new Path();
        this.gradientPath = new Path();
        this.trailPath = new Path();
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = this.getMeasuredHeight();
        int width = this.getMeasuredWidth();
        // Paths, points and lists are fields reused on every frame, so they are cleared first;
        // without this each draw would append to the previous frame's shapes.
        this.basePath.reset();
        this.curvePath.reset();
        this.fillPath.reset();
        this.progressPath.reset();
        this.remainderPath.reset();
        this.gradientPath.reset();
        this.trailPath.reset();
        this.visiblePoints.clear();
        this.points.clear();
        this.origin.x = 0;
        this.origin.y = height;
        this.corner.x = width;
        this.corner.y = this.origin.y;
        // Screen y of the line: e.g. height 300 gives 200, one third of the way up from the
        // bottom.
        int baseline = (int)((double)height / 1.5D);
        float baseY = (float)baseline;
        this.basePath.moveTo(0.0F, baseY);
        this.basePath.lineTo((float)width, baseY);
        this.curvePath.moveTo((float)this.origin.x, (float)this.origin.y);
        // The two cubic segments mirror each other about width / 2 and meet at the peak at y = 18
        // dp; the last phase relies on this mirror to find the falling crossing from the rising
        // one.
        float controlX = (float)width / 3.5F;
        int top = (int)AppUtils.dpToPx(18, this.getContext());
        this.curvePath.cubicTo(controlX, (float)this.origin.y, controlX, (float)top, (float)width / 2.0F, (float)top);
        this.curvePath.cubicTo((float)width - controlX, (float)top, (float)width - controlX, (float)this.origin.y, (float)this.corner.x, (float)this.corner.y);
        this.measure.setPath(this.curvePath, false);
        float length = this.measure.getLength();
        // Stepping by length / 60 gives about 60 samples, e.g. a 900 px arc is sampled every 15
        // px.
        float step = length / 60.0F;

        // Sample the arc and remember the index of the first sample above the horizon line
        int firstVisible = -1;
        for (float distance = 0.0F; distance < length; distance += step) {
            this.measure.getPosTan(distance, this.position, null);
            Point point = new Point((int)this.position[0], (int)this.position[1]);
            // Screen y grows downward, so <= baseY means on or above the line; firstVisible stores
            // an index into points, not into visiblePoints.
            if (this.position[1] <= baseY) {
                if (firstVisible == -1) {
                    firstVisible = this.points.size();
                }
                this.visiblePoints.add(point);
            }
            this.points.add(point);
        }

        // Leave position at the first pixel of the arc that reaches the horizon line
        boolean found = false;
        int offset = 0;
        while (!found) {
            // Steps one pixel of arc length at a time, finer than the 60 samples; offset is bumped
            // after the test, but position already holds the matching point when the loop ends.
            this.measure.getPosTan((float)offset, this.position, null);
            if (this.position[1] <= baseY) {
                found = true;
            }
            offset++;
        }

        // The arc ends at the bottom-right corner, so endPosition x is width.
        this.measure.getPosTan(length, this.endPosition, null);
        // Both are 0 until setTimeline supplies them, so a fresh view draws only an empty canvas.
        if (this.firstTime != 0L && this.secondTime != 0L) {
            this.guidePaint.setColor(Color.parseColor("#cccccc"));
            this.guidePaint.setPathEffect(this.dashEffect);
            this.guidePaint.setStrokeWidth(AppUtils.dpToPx(1, this.getContext()));
            // When the visible samples form one run, riseIndex is four samples before the first
            // visible one and setIndex is the last visible one; e.g. firstVisible 20 with 21
            // visible samples gives riseIndex 16, setIndex 40 and setEnd 44. The dashed guides run
            // from the line to the bottom edge at riseIndex and setEnd.
            int riseIndex = firstVisible - 4;
            int setIndex = this.visiblePoints.size() + firstVisible - 1;
            float bottom = (float)height;
            canvas.drawLine(this.points.get(riseIndex).x, baseY, this.points.get(riseIndex).x, bottom, this.guidePaint);
            int setEnd = setIndex + 4;
            canvas.drawLine(this.points.get(setEnd).x, baseY, this.points.get(setEnd).x, bottom, this.guidePaint);

            // Phase before firstTime, split at thirdTime: before thirdTime the fill grows sample
            // by sample from the start of the arc; after it a gradient band grows over the four
            // samples from riseIndex.
            if (this.currentTime < this.firstTime) {
                if (this.currentTime < this.thirdTime) {
                    // span is divided by riseIndex as a long before the cast, so the time per
                    // sample is truncated; e.g. span 16000 with riseIndex 16 gives 1000, and 5000
                    // past startTime gives index 5.
                    double perPoint = (double)(this.span / riseIndex);
                    int index = (int)((double)(this.currentTime - this.startTime) / perPoint);
                    this.paint.setColor(Color.parseColor("#385062"));
                    this.paint.setStyle(Paint.Style.FILL);
                    this.fillPath.moveTo((float)this.origin.x, (float)this.origin.y);

                    for (int pointIndex = 0; pointIndex <= index; ++pointIndex) {
                        Point point = this.points.get(pointIndex);
                        this.fillPath.lineTo((float)point.x, (float)point.y);
                    }

                    // The region is closed and painted only while index lies in 0..riseIndex.
                    if (index >= 0 && index <= riseIndex) {
                        this.fillPath.lineTo(this.points.get(index).x, baseY);
                        this.fillPath.lineTo(0.0F, baseY);
                        this.fillPath.close();
                        canvas.drawPath(this.fillPath, this.paint);
                    }
                } else {
                    // Four samples cover thirdTime to firstTime; e.g. 4000 gives 1000 per sample,
                    // so 2500 past thirdTime gives index riseIndex + 2.
                    double perPoint = (double)((this.firstTime - this.thirdTime) / 4);
                    int index = (int)((double)(this.currentTime - this.thirdTime) / perPoint) + riseIndex;
                    this.paint.setColor(Color.parseColor("#385062"));
                    this.paint.setStyle(Paint.Style.FILL);
                    this.fillPath.moveTo((float)this.origin.x, (float)this.origin.y);

                    // The part up to riseIndex is drawn solid, as when the first subphase has
                    // finished.
                    for (int pointIndex = 0; pointIndex <= riseIndex; ++pointIndex) {
                        Point point = this.points.get(pointIndex);
                        this.fillPath.lineTo((float)point.x, (float)point.y);
                    }

                    this.fillPath.lineTo(this.points.get(riseIndex).x, baseY);
                    this.fillPath.lineTo(0.0F, baseY);
                    this.fillPath.close();
                    canvas.drawPath(this.fillPath, this.paint);
                    // The horizontal gradient spans from the x of riseIndex to four samples later,
                    // the same band the index walks through, going from the fill colour to the
                    // second colour.
                    LinearGradient gradient = new LinearGradient(this.points.get(riseIndex).x, 0.0F, this.points.get(riseIndex + 4).x, 0.0F, Color.parseColor("#385062"), Color.parseColor("#ffdd99"), Shader.TileMode.REPEAT);
                    this.paint.setShader(gradient);
                    this.gradientPath.moveTo(this.points.get(riseIndex).x, this.points.get(riseIndex).y);

                    for (int pointIndex = riseIndex; pointIndex <= index; ++pointIndex) {
                        Point point = this.points.get(pointIndex);
                        this.gradientPath.lineTo((float)point.x, (float)point.y);
                    }

                    this.gradientPath.lineTo(this.points.get(index).x, baseY);
                    this.gradientPath.lineTo(this.points.get(riseIndex).x, baseY);
                    this.gradientPath.close();
                    canvas.drawPath(this.gradientPath, this.paint);
                    // Clearing the shader keeps it from tinting the later strokes and fills drawn
                    // with the same paint.
                    this.paint.setShader(null);
                }

                // The line and arc are stroked last so they stay visible on top of the fills.
                this.paint.setColor(Color.parseColor("#cccccc"));
                this.paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(this.basePath, this.paint);
                canvas.drawPath(this.curvePath, this.paint);
            } else if (this.currentTime < this.secondTime) {
                this.drawFilledArea(canvas, baseline, this.points, firstVisible);
                if (this.totalDuration != -1L && this.visiblePoints.size() > 0) {
                    // totalDuration is spread evenly over the visible samples; e.g. 40000 over 20
                    // samples is 2000 each, so elapsed 9000 gives 4 - 1 = 3. A result of -1, when
                    // elapsed is below one step, is raised to 0.
                    int perPoint = (int)(this.totalDuration / this.visiblePoints.size());
                    int sunIndex = (int)(this.elapsed / perPoint) - 1;
                    if (sunIndex == -1) {
                        sunIndex = 0;
                    }

                    this.progressPath.moveTo(this.position[0], this.position[1]);
                    boolean passed = false;
                    int pointIndex = 0;
                    // Walks the visible samples from the first one and adds each until it meets
                    // one to the right of the sunIndex sample, tracing the arc up to that sample.
                    while (!passed) {
                        Point point = this.visiblePoints.get(pointIndex);
                        if (point.x > this.visiblePoints.get(sunIndex).x) {
                            passed = true;
                        } else {
                            this.progressPath.lineTo((float)point.x, (float)point.y);
                        }
                        pointIndex++;
                    }

                    // Dropping to the line under the moving sample and returning to the crossing
                    // closes the shape along the line.
                    this.progressPath.lineTo(this.visiblePoints.get(sunIndex).x, baseY);
                    this.progressPath.lineTo(this.position[0], this.position[1]);
                    this.paint.setColor(Color.parseColor("#ffdd99"));
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.progressPath, this.paint);
                    this.paint.setColor(Color.parseColor("#cccccc"));
                    this.paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(this.basePath, this.paint);
                    canvas.drawPath(this.curvePath, this.paint);
                    // Built from the vector resource on every draw; when creation yields null, the
                    // bitmap is not drawn.
                    VectorDrawableCompat sunDrawable = VectorDrawableCompat.create(this.getResources(), R.drawable.sol_fase, null);
                    if (sunDrawable != null) {
                        Bitmap bitmap = AppUtils.drawableToBitmapDp(sunDrawable, 30, 30, this.getContext().getResources());
                        // Shifting by half the bitmap height on both axes centres the bitmap on
                        // the sample, since the requested size is 30 by 30.
                        int half = bitmap.getHeight() / 2;
                        canvas.drawBitmap(bitmap, (float)(this.visiblePoints.get(sunIndex).x - half), (float)(this.visiblePoints.get(sunIndex).y - half), this.paint);
                    }
                }
            } else {
                // Phase from secondTime on: the full fill under the visible arc, then a gradient
                // band after the last visible sample, and after fourthTime a fill that grows along
                // the rest of the arc.
                this.drawFilledArea(canvas, baseline, this.points, firstVisible);
                if (this.totalDuration != -1L && this.visiblePoints.size() > 0) {
                    this.progressPath.moveTo(this.position[0], this.position[1]);

                    for (int pointIndex = 0; pointIndex < this.visiblePoints.size(); ++pointIndex) {
                        Point point = this.visiblePoints.get(pointIndex);
                        this.progressPath.lineTo((float)point.x, (float)point.y);
                    }

                    // endPosition x is width and the arc mirrors about width / 2, so width minus
                    // the rising crossing's x is where the arc falls back to the line.
                    this.progressPath.lineTo(this.endPosition[0] - this.position[0], baseY);
                    this.progressPath.lineTo(this.position[0], this.position[1]);
                    this.paint.setColor(Color.parseColor("#ffdd99"));
                    this.paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(this.progressPath, this.paint);
                }

                // Samples from setIndex to the end of the list; e.g. 61 samples with setIndex 40
                // leave 21.
                int remaining = this.points.size() - setIndex;
                long sinceSet = this.currentTime - this.secondTime;
                if (this.currentTime < this.fourthTime) {
                    // Four samples cover secondTime to fourthTime, and here the index is rounded,
                    // not truncated; e.g. 1000 per sample with 1600 since secondTime gives
                    // setIndex + 2.
                    double perPoint = (double)((this.fourthTime - this.secondTime) / 4);
                    int index = (int)Math.round((double)sinceSet / perPoint) + setIndex;
                    // This gradient runs opposite to the rising band, from the second colour back
                    // to the fill colour, between the x of setIndex and setEnd.
                    LinearGradient gradient = new LinearGradient(this.points.get(setIndex).x, 0.0F, this.points.get(setEnd).x, 0.0F, Color.parseColor("#ffdd99"), Color.parseColor("#385062"), Shader.TileMode.REPEAT);
                    this.paint.setShader(gradient);
                    this.trailPath.moveTo(this.points.get(setIndex).x, this.points.get(setIndex).y);

                    for (int pointIndex = setIndex; pointIndex <= index; ++pointIndex) {
                        Point point = this.points.get(pointIndex);
                        this.trailPath.lineTo((float)point.x, (float)point.y);
                    }

                    this.trailPath.lineTo(this.points.get(index).x, baseY);
                    // close() joins the point on the line back to the setIndex sample.
                    this.trailPath.close();
                    canvas.drawPath(this.trailPath, this.paint);
                    this.paint.setShader(null);
                } else {
                    // After fourthTime the band is drawn at its full four-sample width.
                    LinearGradient gradient = new LinearGradient(this.points.get(setIndex).x, 0.0F, this.points.get(setEnd).x, 0.0F, Color.parseColor("#ffdd99"), Color.parseColor("#385062"), Shader.TileMode.REPEAT);
                    this.paint.setShader(gradient);
                    this.trailPath.moveTo(this.points.get(setIndex + 1).x, baseY);

                    for (int pointIndex = setIndex; pointIndex <= setEnd; ++pointIndex) {
                        Point point = this.points.get(pointIndex);
                        this.trailPath.lineTo((float)point.x, (float)point.y);
                    }

                    this.trailPath.lineTo(this.points.get(setEnd).x, baseY);
                    this.trailPath.close();
                    canvas.drawPath(this.trailPath, this.paint);
                    this.paint.setShader(null);
                    this.paint.setColor(Color.parseColor("#385062"));
                    this.paint.setStyle(Paint.Style.FILL);
                    // The time from secondTime to endTime is spread over the remaining samples,
                    // with the per-sample step cast to int; e.g. 20000 over 20 is 1000, so 7000
                    // since secondTime advances 7 samples past setEnd.
                    int advance = (int)(sinceSet / (int)((this.endTime - this.secondTime) / remaining));
                    this.remainderPath.moveTo(this.points.get(setEnd).x, baseY);

                    int pointIndex;
                    // The size check stops the walk at the last sample once advance would run past
                    // the end of the arc.
                    for (pointIndex = setEnd; pointIndex <= setEnd + advance && pointIndex < this.points.size(); ++pointIndex) {
                        Point point = this.points.get(pointIndex);
                        this.remainderPath.lineTo((float)point.x, (float)point.y);
                    }

                    // The loop leaves pointIndex one past the last sample it added, so pointIndex
                    // - 1 is that sample.
                    this.remainderPath.lineTo(this.points.get(pointIndex - 1).x, baseY);
                    this.remainderPath.close();
                    canvas.drawPath(this.remainderPath, this.paint);
                }

                this.paint.setColor(Color.parseColor("#cccccc"));
                this.paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(this.basePath, this.paint);
                canvas.drawPath(this.curvePath, this.paint);
            }
        }
    }

    /**
     * Fills from the bottom-left corner along the samples before the first visible one to the
     * exact crossing in position, then along the line back to x = 0, and overlays a gradient band
     * over the four samples before the crossing. onDraw must have set position and firstVisible
     * first.
     */
    private void drawFilledArea(Canvas canvas, int baseline, ArrayList<Point> curve, int firstVisible) {
        this.paint.setColor(Color.parseColor("#385062"));
        this.paint.setStyle(Paint.Style.FILL);
        this.fillPath.moveTo((float)this.origin.x, (float)this.origin.y);

        for (int index = 0; index < firstVisible; ++index) {
            Point point = curve.get(index);
            this.fillPath.lineTo((float)point.x, (float)point.y);
        }

        this.fillPath.lineTo(this.position[0], this.position[1]);
        float baseY = (float)baseline;
        this.fillPath.lineTo(0.0F, baseY);
        this.fillPath.close();
        canvas.drawPath(this.fillPath, this.paint);
        // start equals riseIndex in onDraw, so the band shares its left edge with the dashed
        // guide.
        int start = firstVisible - 4;
        this.gradientPath.moveTo(curve.get(start).x, curve.get(start).y);

        for (int index = start; index <= firstVisible; ++index) {
            Point point = curve.get(index);
            this.gradientPath.lineTo((float)point.x, (float)point.y);
        }

        LinearGradient gradient = new LinearGradient(curve.get(start).x, 0.0F, curve.get(start + 4).x, 0.0F, Color.parseColor("#385062"), Color.parseColor("#ffdd99"), Shader.TileMode.REPEAT);
        this.paint.setShader(gradient);
        this.gradientPath.lineTo(curve.get(firstVisible).x, baseY);
        this.gradientPath.lineTo(curve.get(start).x, baseY);
        this.gradientPath.close();
        canvas.drawPath(this.gradientPath, this.paint);
        this.paint.setShader(null);
    }

    public Lienzo(Context context) {
        super(context);
        this.init(context);
    }

    public Lienzo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public Lienzo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    /**
     * Stores the timestamps, derives totalDuration and elapsed from firstTime and span from
     * startTime to thirdTime, and then calls invalidate so onDraw redraws from these fields. E.g.
     * firstTime 1000, secondTime 41000 and currentTime 10000 give totalDuration 40000 and elapsed
     * 9000.
     */
    public void setTimeline(long currentTime, long firstTime, long secondTime, long startTime, long endTime, long thirdTime, long fourthTime) {
        this.totalDuration = secondTime - firstTime;
        this.elapsed = currentTime - firstTime;
        this.startTime = startTime;
        this.span = thirdTime - startTime;
        this.currentTime = currentTime;
        this.firstTime = firstTime;
        this.secondTime = secondTime;
        this.endTime = endTime;
        this.thirdTime = thirdTime;
        this.fourthTime = fourthTime;
        this.invalidate();
    }
}
