/*
 * Builds a horizontally scrolling strip of time labels inside the RelativeLayout that is the
 * scroll view's first child, and scrolls it with a single looping ValueAnimator. setData lays out
 * fixed 75dp cells with hour labels, alternating day background bands and a marker on the last
 * item, then hooks ScrollAnimatorListener and RepeatListener. renderTimeline is a second layout:
 * its cell width is fitted to the busiest day, day bands close on hour drops, a marker sits on the
 * first future image, and it hooks ScrollUpdateListener. animateTo moves the animator to an item
 * position, and getDayLabel reads the day lists that setData built.
 */
package utiles;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import aplicacion.tiempo.R;

import java.util.ArrayList;
import java.util.HashMap;

import mapas.MapImage;
import mapas.Timeline;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;

public class HorizontalTimeline
{
    private Context context;
    CustomHorizontalScrollView scrollView;
    private RelativeLayout container;
    private ValueAnimator animator;
    /**
     * Item count of the last renderTimeline or setData call; animateTo derives both duration and
     * position from it.
     */
    private int itemCount = 0;
    /**
     * Read by RepeatListener on each animator restart.
     */
    boolean autoRepeat = true;
    public int cellWidth;
    /**
     * Item position that RepeatListener returns to on each restart; set by setData.
     */
    int initialOffset;
    /**
     * Maps a day label to its hour strings and is filled only by setData; it stays null until
     * then, which isDataMissing reports.
     */
    private HashMap<String, ArrayList<String>> dayHours;
    /**
     * Day labels in first-seen order, used as keys into dayHours and by getDayLabel.
     */
    private ArrayList<String> dayNames;

    public HorizontalTimeline(Context context, CustomHorizontalScrollView scroll)
    {
        this.context = context;
        this.scrollView = scroll;
        // The scroll view's first child must be a RelativeLayout; every label, band and marker is
        // added to it.
        container = (RelativeLayout) scrollView.getChildAt(0);
        this.animator = new ValueAnimator();
        this.animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        // Loops forever until cancelAnimation; each restart fires onAnimationRepeat, which
        // RepeatListener handles.
        animator.setRepeatCount(ValueAnimator.INFINITE);
    }

    public void renderTimeline(Timeline pimages, int offset)
    {
        ArrayList<String> texto = new ArrayList<>();
        itemCount = pimages.size();
        ZoneId zone = ZoneId.systemDefault();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        container.removeAllViews();
        int delta = 100;
        // The strip spans the screen width plus 100 px when there are more than six images, and a
        // third of that otherwise.
        int containerWidth = pimages.size() > 6 ? (metrics.widthPixels + delta) : (metrics.widthPixels + delta) / 3;
        int margin = (int) (metrics.widthPixels - AppUtils.dpToPx(48, context)) / 2;
        int c = 1;
        int ancho = 0;
        int x = 0;
        int[] color = {Color.parseColor("#90000000"), Color.parseColor("#80000000")};
        // First pass: texto collects distinct day labels in order, and ancho becomes the largest
        // run of consecutive images on one day; e.g. 5 images on one day then 3 on the next give
        // ancho = 5.
        for (int i = 0; i < pimages.size(); i++)
        {
            MapImage img = pimages.get(i);
            if (img != null)
            {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(img.getUtime()), zone);
                String diaS = AppUtils.capitalize(dateTime.format(DateTimeFormatter.ofPattern("EEEE d")));
                if (!texto.contains(diaS))
                {
                    c = 1;
                    texto.add(diaS);
                }
                else
                {
                    c++;
                }
                if (c > ancho)
                {
                    ancho = c;
                }
            }
        }
        if (ancho != 0)
            cellWidth = containerWidth / ancho;
        int padding = (int) AppUtils.dpToPx(5, context);
        // x shifts the first cell so its center sits at half the screen minus 48dp, with a further
        // 300dp in tablet landscape; e.g. 1080 px at density 3 gives 540 - 144 - 118 = 278.
        if (AppUtils.isTabletScreen(context) && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            x = (int) ((metrics.widthPixels / 2) - AppUtils.dpToPx(48, context) - AppUtils.dpToPx(300, context)) - (cellWidth / 2);
        else
            x = (int) (metrics.widthPixels / 2 - AppUtils.dpToPx(48, context)) - (cellWidth / 2);
        // anteriorW is the left edge of the day band still open; the first band starts at the
        // container's left edge.
        int anteriorW = 0;
        int lastHour = -1;
        int z = 0;
        for (int i = 0; i < pimages.size(); i++)
        {
            MapImage img = pimages.get(i);
            if (img != null)
            {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(img.getUtime()), zone);
                String dateS = dateTime.format(DateTimeUtils.getInstance().getHourMinuteFormatter(context));
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    cellWidth,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
                param.bottomMargin = padding;
                param.leftMargin = (cellWidth * i) + x;
                AppCompatTextView t = new AppCompatTextView(context);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                t.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                t.setText(dateS.replace(". ", "").replace(".", "").toUpperCase());
                t.setTextColor(Color.WHITE);
                t.setTag(i);
                t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                container.addView(t, param);
                // The hour went back, so a new day starts: close the band of the previous day
                if (lastHour != -1 && lastHour > dateTime.getHour())
                {
                    FrameLayout frame = new FrameLayout(context);
                    TextView textView = new TextView(context);
                    textView.setTextColor(Color.WHITE);
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                    textParams.topMargin = padding;
                    textView.setGravity(Gravity.CENTER);
                    // z indexes texto, so the bands rely on each hour drop matching a new day
                    // label in the same order.
                    textView.setText(texto.get(z));
                    textView.setMaxLines(1);
                    frame.addView(textView, textParams);
                    // The band spans from the open edge to this cell's left; e.g. anteriorW 0 and
                    // leftMargin 1222 give a 1222 px band, and the next band starts at 1222.
                    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(param.leftMargin - anteriorW, RelativeLayout.LayoutParams.MATCH_PARENT);
                    frameParams.leftMargin = anteriorW;
                    anteriorW = param.leftMargin;
                    // Alternating between the two translucent blacks keeps neighboring days apart.
                    frame.setBackgroundColor(color[z % 2]);
                    // Index 0 puts the band below the labels already added.
                    container.addView(frame, 0, frameParams);
                    z++;
                }
                if (i == pimages.size() - 1)
                {
                    FrameLayout frame = new FrameLayout(context);
                    TextView textView = new TextView(context);
                    textView.setTextColor(Color.WHITE);
                    FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                    textParams.topMargin = padding;
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(texto.get(z));
                    textView.setMaxLines(1);
                    frame.addView(textView, textParams);
                    // The last band runs to the end of the last cell and then margin further,
                    // which is half of the screen less 48dp.
                    int diferencia = (cellWidth * (i + 1)) + x - anteriorW + margin;
                    RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(diferencia, RelativeLayout.LayoutParams.MATCH_PARENT);
                    frameParams.leftMargin = anteriorW;
                    frame.setBackgroundColor(color[z % 2]);
                    container.addView(frame, 0, frameParams);
                    z++;
                }
                // The marker goes on the first image that is not in the past
                int index = 0;
                for (int j = 0; j < pimages.size(); j++)
                {
                    MapImage img2 = pimages.get(j);
                    if (img2 != null)
                    {
                        // index ends as the number of non-null images older than now; e.g. 3 past
                        // images put the marker on position 3, and when all images are past no
                        // position matches.
                        if (img2.getUtime() < System.currentTimeMillis())
                        {
                            index++;
                        }
                    }
                }
                if (i == index)
                {
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.marker_radar);
                    container.addView(imageView, 0, param);
                }
                lastHour = dateTime.getHour();
            }
        }
        // The scroll runs from offset to the full strip width, cellWidth per image; only the
        // update listeners are replaced here.
        this.animator.setIntValues(offset, cellWidth * pimages.size());
        this.animator.removeAllUpdateListeners();
        this.animator.addUpdateListener(new ScrollUpdateListener(this));
    }

    public boolean isDataMissing()
    {
        return dayHours == null;
    }

    public void cancelAnimation()
    {
        // Cancels only a started animator; otherwise does nothing.
        if (animator != null)
            if (animator.isStarted())
                animator.cancel();
    }

    /**
     * Has to run before getDayLabel, which reads the dayNames and dayHours built here.
     */
    public void setData(Timeline initial, final int initialOffset)
    {
        int maxHours = 0;
        dayNames = new ArrayList<>();
        dayHours = new HashMap<String, ArrayList<String>>();
        itemCount = initial.size();
        ZoneId zone = ZoneId.systemDefault();
        for (int i = 0; i < initial.size(); i++)
        {
            MapImage img = initial.get(i);
            if (img != null)
            {
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(img.getUtime()), zone);
                String diaS = AppUtils.capitalize(dateTime.format(DateTimeFormatter.ofPattern("EEEE d")));
                // dayNames records each day once, in order of first appearance, and dayHours gets
                // an empty list for it.
                if (!dayHours.containsKey(diaS))
                {
                    dayNames.add(diaS);
                    dayHours.put(diaS, new ArrayList<String>());
                }
                // Pattern H gives the hour of day from 0 to 23 without padding; only the count of
                // these strings per day is used below.
                String dateS = dateTime.format(new DateTimeFormatterBuilder().appendPattern("H").toFormatter());
                ArrayList<String> lista = dayHours.get(diaS);
                if (lista != null)
                {
                    lista.add(dateS);
                    if (lista.size() > maxHours)
                        maxHours = lista.size();
                }
            }
        }
        container.removeAllViews();
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels - AppUtils.dpToPx(48, context));
        width = width / 2;
        int[] color = {Color.parseColor("#90000000"), Color.parseColor("#80000000")};
        // Cells are a fixed 75dp here, e.g. 225 px at density 3, unlike the fitted width in
        // renderTimeline.
        cellWidth = (int) (metrics.density * 75f);
        int anchoC = 0;
        // anchoC is the leading space that centers the first cell, as x does in renderTimeline.
        if (AppUtils.isTabletScreen(this.context) && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            anchoC = (int) (metrics.widthPixels / 2f - AppUtils.dpToPx(48, context) - AppUtils.dpToPx(300, context)) - (cellWidth / 2);
        else
            anchoC = (int) (metrics.widthPixels / 2f - AppUtils.dpToPx(48, context)) - (cellWidth / 2);
        if (dayHours.size() > 1)
        {
            // anchoH is the trailing space after the last day: half the usable width plus half a
            // cell, less the scroll view's x; e.g. 1080 px at density 3 gives 468 + 112.5 = 580.5
            // before that subtraction.
            float anchoH = width + (cellWidth / 2f);
            anchoH -= this.scrollView.getX();
            container.setBackgroundColor(Color.TRANSPARENT);
            container.setPadding(0, 0, 0, 0);
            int acum = 0;
            boolean isLandscape = AppUtils.isTabletScreen(this.context) && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            for (int i = 0; i < dayHours.size(); i++)
            {
                View view = new View(context);
                view.setBackgroundColor(color[i % 2]);
                ArrayList<String> h = dayHours.get(dayNames.get(i));
                if (h != null)
                {
                    // Each band is its day's hour count times cellWidth, e.g. 4 hours give 900 px;
                    // the last band adds anchoH (and 300dp in tablet landscape), the first adds
                    // anchoC, and acum places the bands end to end.
                    int anchoF = h.size() * cellWidth;
                    if (i == dayHours.size() - 1)
                    {
                        anchoF = (int) ((anchoF + anchoH));
                        anchoF = isLandscape ? (int) (anchoF + AppUtils.dpToPx(300, context)) : anchoF;
                    }
                    else if (i == 0)
                        anchoF += anchoC;
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(anchoF, RelativeLayout.LayoutParams.MATCH_PARENT);
                    param.leftMargin = acum;
                    container.addView(view, param);
                    acum += anchoF;
                }
            }
        }
        else
        {
            // With one day no bands are drawn; the container itself is colored, and its right
            // padding extends the scrollable width past the last cell.
            container.setBackgroundColor(color[0]);
            boolean isLandscape = AppUtils.isTabletScreen(this.context) && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int padding = cellWidth + anchoC;
            padding = isLandscape ? (int) (anchoC + AppUtils.dpToPx(300, context) + (cellWidth / 2)) : padding;
            container.setPadding(0, 0, padding, 0);
        }
        int padding = (int) AppUtils.dpToPx(10, context);
        for (int i = 0; i < initial.size(); i++)
        {
            MapImage img = initial.get(i);
            if (img != null)
            {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    cellWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                // Labels share the bands' leading space, so label i starts at cellWidth * i +
                // anchoC.
                param.leftMargin = cellWidth * i + anchoC;
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER_HORIZONTAL);
                ZonedDateTime dateTime = ZonedDateTime.ofInstant(Instant.ofEpochMilli(img.getUtime()), zone);
                String dateS = dateTime.format(DateTimeUtils.getInstance().getTimeFormatter(context));
                t.setText(dateS.replace(". ", "").replace(".", "").toUpperCase());
                t.setTextColor(Color.WHITE);
                t.setTag(i);
                t.setMaxLines(1);
                t.setPadding(0, padding, 0, 0);
                // The marker goes on the last item and is added before its label, so the label
                // draws over it.
                if (i == initial.size() - 1)
                {
                    RelativeLayout.LayoutParams paramZ = new RelativeLayout.LayoutParams(
                        cellWidth,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                    paramZ.addRule(RelativeLayout.CENTER_VERTICAL);
                    paramZ.leftMargin = cellWidth * i + anchoC;
                    ImageView imageView = new ImageView(context);
                    imageView.setImageResource(R.drawable.marker_radar);
                    container.addView(imageView, paramZ);
                }
                container.addView(t, param);
            }
        }
        // Stored for RepeatListener, which jumps back to this position on each restart.
        this.initialOffset = initialOffset;
        this.animator.setIntValues(0, cellWidth * initial.size());
        this.animator.removeAllUpdateListeners();
        // All previous listeners are removed first, so only one ScrollAnimatorListener and one
        // RepeatListener stay attached.
        this.animator.removeAllListeners();
        this.animator.addUpdateListener(new ScrollAnimatorListener(this));
        this.animator.addListener(new RepeatListener(this));
    }

    /**
     * utime is used as an item position: the duration is one second per item and the play time
     * lands at utime seconds; e.g. 10 items give 10000 ms, and animateTo(3) sets 3000 ms, 30%
     * through the scroll range.
     */
    public void animateTo(int utime)
    {
        long d;
        d = (long) (itemCount * 1000);
        float relativity = utime * 1.0f / itemCount;
        // Only an animator that has not been started gets the new duration and is started; a
        // running one is only repositioned.
        if (!animator.isStarted())
        {
            animator.setDuration(d);
            animator.start();
        }
        animator.setCurrentPlayTime((long) (d * relativity));
    }

    /**
     * Returns the second day when the first day has fewer than items hours, otherwise the first;
     * e.g. a first day with 3 hours and items = 5 gives the second name. Only the first two days
     * are ever returned, and setData must have run.
     */
    public String getDayLabel(int items)
    {
        if (dayHours.size() > 1)
        {
            String day = dayNames.get(0);
            ArrayList<String> lista = dayHours.get(day);
            return (lista != null && lista.size() < items) ? dayNames.get(1) : dayNames.get(0);
        }
        return dayNames.get(0);
    }

    public boolean isAnimating()
    {
        return animator.isRunning();
    }

    public void setAutoRepeat(boolean repeat)
    {
        this.autoRepeat = repeat;
    }
}
