/*
 * Runs once, after the RecyclerView's layout pass has given it a measured height. It turns each
 * hour's temperature and precipitation into pixel y-coordinates and appends them to the shared
 * point lists. It then builds a TiempoHourlyAdapter over allHours with those lists and scrolls to
 * the selected day. On tablets it also adds a back icon and shifts the date label to the right of
 * it.
 */
package aplicacion;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import forecast.DayForecast;
import forecast.HourForecast;

import java.util.ArrayList;

import utiles.AppUtils;

class HourlyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final HorasActivity activity;
    final RecyclerView recyclerView;
    final ArrayList days;
    final ArrayList temperaturePoints;
    final ArrayList precipitationPoints;
    final ArrayList allHours;
    final Toolbar toolbar;
    final TextView dateView;

    HourlyLayoutListener(HorasActivity horasActivity, RecyclerView recyclerView, ArrayList arrayList, ArrayList arrayList2, ArrayList arrayList3, ArrayList arrayList4, Toolbar toolbar, TextView textView) {
        this.activity = horasActivity;
        this.recyclerView = recyclerView;
        this.days = arrayList;
        this.temperaturePoints = arrayList2;
        this.precipitationPoints = arrayList3;
        this.allHours = arrayList4;
        this.toolbar = toolbar;
        this.dateView = textView;
    }

    @Override
    public void onGlobalLayout() {
        // Reading the height here is valid because this callback runs after layout.
        double measuredHeight = (double) recyclerView.getMeasuredHeight();
        double dpToPx = (double) AppUtils.dpToPx(30, activity);
        activity.graphTitle = (TextView) activity.findViewById(R.id.fecha_dia_flotante);
        activity.graphTitle.setTextColor(activity.theme.getTextColor());
        // Number of degree steps in the day range. Example: max 25 and min 10 give 25 + 1 - 10 =
        // 16.
        double maxTemperature = ((double) activity.maxTemperature) + 1.0d - ((double) activity.minTemperature);
        // The temperature band is 45% of the height minus 30dp, truncated to an int. Example:
        // height 1000 and 30dp = 90px give 360, so d2 = 360 / 16 = 22.5 px per degree.
        double d = (int) ((measuredHeight * 0.45d) - dpToPx);
        double d2 = d / maxTemperature;
        // The offset puts the maximum temperature 20dp below the top. Each y is offset - t*d2.
        // Example with 20dp = 60px: offset = 25*22.5 + 60 = 622.5, so 25 plots at y 60 and 10
        // plots at y 397.
        double maxTemperature2 = ((double) activity.maxTemperature) * d2;
        dpToPx = (double) AppUtils.dpToPx(20, activity);
        maxTemperature2 += dpToPx;
        double measuredHeight2 = (double) recyclerView.getMeasuredHeight();
        dpToPx = (double) recyclerView.getMeasuredHeight();
        // The precipitation band is half of the bottom 15% of the height. Example: height 1000
        // gives 75px, and with maxPrecipitation 10 that is 7.5px per unit, so 4 plots at 75 - 30 = 45.
        dpToPx = measuredHeight2 - (dpToPx * 0.85d);
        measuredHeight = dpToPx / 2.0d;
        double precipitationScale = measuredHeight / ((double) activity.maxPrecipitation);
        // The listener is removed before the lists are filled, so later layout passes cannot
        // append a second set of points.
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // A 32dp pixel size, computed once and handed to the adapter.
        int dpToPx2 = (int) AppUtils.dpToPx(32, activity);
        int i = 0;
        int i2 = 0;
        for (DayForecast dayForecast : (ArrayList<DayForecast>) days) {
            dayForecast.setIndex(i);
            ArrayList<HourForecast> hours = dayForecast.getHours();
            // For the day at activity.position, this records how many points came before its first
            // hour; the list is then scrolled to that position.
            if (activity.position == i) {
                i2 = temperaturePoints.size();
            }
            for (HourForecast hourForecast : hours) {
                // The value is truncated before the sign flip. Example: 10 * 22.5 - 622.5 = -397.5
                // gives -397, so the point is at 397.
                temperaturePoints.add(Integer.valueOf((((int) ((hourForecast.getTemperature() * d2) - maxTemperature2)) * -1)));
                precipitationPoints.add(Integer.valueOf((int) (measuredHeight - (hourForecast.getPrecipitation() * precipitationScale))));
            }
            i++;
        }
        TiempoHourlyAdapter presentador = new TiempoHourlyAdapter(allHours, temperaturePoints, precipitationPoints, dpToPx2, activity);
        recyclerView.setAdapter(presentador);
        recyclerView.scrollToPosition(i2);
        if (activity.tablet) {
            toolbar.setNavigationIcon(VectorDrawableCompat.create(activity.getResources(), R.drawable.atras, null));
            toolbar.setNavigationOnClickListener(new HourlyBackClickListener(this));
            if (toolbar.getNavigationIcon() != null) {
                // i2 is reused here as the label's left margin: the icon's width plus 48dp.
                i2 = toolbar.getNavigationIcon().getIntrinsicWidth() + ((int) AppUtils.dpToPx(48, activity));
                // The cast assumes the date view sits inside a ConstraintLayout.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) this.dateView.getLayoutParams();
                marginLayoutParams.leftMargin = i2;
                this.dateView.setLayoutParams(marginLayoutParams);
            }
        }
    }
}
