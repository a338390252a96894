/*
 * Binds one hourly forecast to each row of a RecyclerView, with each row inflated from
 * elemento_grafica_hora. The constructor copies the forecasts and keeps the caller's lists of
 * graph points and rain offsets. onBindViewHolder reads those lists at the same position as the
 * forecast, so all three must stay index-aligned. Each row's graph gets its own point, the points
 * of the rows before and after it where they exist, and a shared centre X. Rows also show the
 * time, the wind range and direction, a UV label from 5 upward, and the rain amount when there is
 * precipitation.
 */
package aplicacion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import aplicacion.tiempo.R;

import config.UnitFormatter;

import forecast.HourForecast;

import utiles.DateTimeUtils;
import utiles.SymbolResources;
import utiles.TiempoGraph;

import java.util.ArrayList;

public class TiempoHourlyAdapter extends RecyclerView.Adapter<TiempoHourlyAdapter.HourViewHolder> {
    private Context context;
    private final ArrayList<HourForecast> items;
    private DateTimeUtils themeUtils;
    private Resources resources;
    /**
     * Passed unchanged to every row's graph as its centre X.
     */
    private int centerX;
    /**
     * Graph value for each position, indexed like items; it is held by reference, not copied.
     */
    private ArrayList<Integer> points;
    /**
     * Top margin of the rain frame for each position, read only for rows whose precipitation is
     * above zero.
     */
    private ArrayList<Integer> offsets;
    private UnitFormatter preferences;

    /**
     * Holds the views of one row, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    static class HourViewHolder extends RecyclerView.ViewHolder {
        final TextView hour;
        final ImageView icon;
        final TiempoGraph graph;
        final View rainFrame;
        final TextView rainPercent;
        final TextView rain;
        final View separator;
        final TextView speed;
        final ImageView windIcon;

        public HourViewHolder(View view) {
            super(view);
            this.graph = (TiempoGraph) view.findViewById(R.id.grafica_elemento);
            this.hour = (TextView) view.findViewById(R.id.hora);
            this.speed = (TextView) view.findViewById(R.id.velocidad);
            this.rain = (TextView) view.findViewById(R.id.lluvia);
            this.windIcon = (ImageView) view.findViewById(R.id.viento_simbolo);
            this.icon = (ImageView) view.findViewById(R.id.simbolo);
            this.rainPercent = (TextView) view.findViewById(R.id.lluvia_porcentaje);
            this.separator = view.findViewById(R.id.separador);
            this.rainFrame = view.findViewById(R.id.frame_lluvia);
        }
    }

    public TiempoHourlyAdapter(ArrayList<HourForecast> arrayList, ArrayList<Integer> arrayList2, ArrayList<Integer> arrayList3, int i, Context context) {
        this.context = context;
        // The forecasts are copied into a new list, so later changes to the caller's list do not
        // reach the adapter, unlike points and offsets.
        this.items = new ArrayList<>();
        this.items.addAll(arrayList);
        this.points = arrayList2;
        this.offsets = arrayList3;
        this.themeUtils = DateTimeUtils.getInstance();
        this.resources = this.context.getResources();
        this.centerX = i;
        this.preferences = UnitFormatter.getInstance(context);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(HourViewHolder hourViewHolder, int i) {
        HourViewHolder hourViewHolder2 = hourViewHolder;
        HourForecast hourForecast = this.items.get(i);
        // Recycled rows keep the previous row's state, so the separator is set in both branches:
        // visible only when the forecast's getIndex() is 0.
        if (hourForecast.getIndex() == 0) {
            hourViewHolder2.separator.setVisibility(View.VISIBLE);
        } else {
            hourViewHolder2.separator.setVisibility(View.GONE);
        }
        // The row tag holds a day label: the today string for day index 0, the tomorrow string for
        // 1, and otherwise the day formatted with a pattern of EEEE followed by the fecha_reducida
        // string.
        if (hourForecast.getDay().getIndex() == 0) {
            hourViewHolder2.itemView.setTag(this.resources.getString(R.string.hoy));
        } else if (hourForecast.getDay().getIndex() == 1) {
            hourViewHolder2.itemView.setTag(this.resources.getString(R.string.manana));
        } else {
            String str = "EEEE " + this.resources.getString(R.string.fecha_reducida);
            hourViewHolder2.itemView.setTag(hourForecast.getDay().formatWithPattern(str));
        }
        // Dots are removed from the formatted time, so a value such as "a.m." shows as "am".
        hourViewHolder2.hour.setText(hourForecast.formatTime(this.themeUtils.getHourMinuteFormatter(this.context)).replace(".", ""));
        hourViewHolder2.speed.setText(this.preferences.formatWindRange(hourForecast.getWindSpeed(), hourForecast.getWindGusts()));
        hourViewHolder2.icon.setImageResource(hourForecast.getIcon());
        hourViewHolder2.graph.setMax(this.preferences.formatTemperatureGusts(hourForecast.getTemperature()));
        // Math.rint rounds halves to the even integer, so 6.5 becomes 6 and 7.5 becomes 8.
        int uvIndex = (int) Math.rint(hourForecast.getUvIndex());
        // Only values of 5.0 or more get a label. A rounded 5 is blue, 6 to 7 amber, 8 to 10 red
        // and 11 or more purple, so 7.5 (rounded to 8) is red. Lower values clear the label.
        if (hourForecast.getUvIndex() >= 5.0d) {
            hourViewHolder2.graph.setExtra("UV " + uvIndex);
            if (uvIndex == 5) {
                hourViewHolder2.graph.setColorExtra(Color.parseColor("#4674a9"));
            } else if (uvIndex > 5 && uvIndex < 8) {
                hourViewHolder2.graph.setColorExtra(Color.parseColor("#eea000"));
            } else if (uvIndex < 8 || uvIndex >= 11) {
                hourViewHolder2.graph.setColorExtra(Color.parseColor("#c578a9"));
            } else {
                hourViewHolder2.graph.setColorExtra(Color.parseColor("#df0024"));
            }
        } else {
            hourViewHolder2.graph.setExtra(null);
        }
        // The wind symbol's frame index turns the arrow in 45-degree steps, so index 2 rotates it
        // 90 degrees. Rotation is set on both paths because recycled views keep their last
        // rotation.
        int frameIndex = SymbolResources.getInstance().toFrameIndex(hourForecast.getWindIconResource());
        hourViewHolder2.windIcon.setImageResource(SymbolResources.getInstance().getWindFrame(hourForecast.getWindIconResource()));
        if (frameIndex != 0) {
            hourViewHolder2.windIcon.setRotation(frameIndex * 45);
        } else {
            hourViewHolder2.windIcon.setRotation(0);
        }
        // Each graph gets lists of one element: its own point, the previous row's point except on
        // the first row, and the next row's point except on the last row. The points list
        // therefore needs an entry for every item.
        ArrayList<Integer> arrayList = new ArrayList<>();
        ArrayList<Integer> arrayList2 = new ArrayList<>();
        ArrayList<Integer> arrayList3 = new ArrayList<>();
        arrayList2.add(this.points.get(i));
        hourViewHolder2.graph.setPuntos(arrayList2);
        if (i != 0) {
            arrayList.add(this.points.get(i - 1));
        }
        hourViewHolder2.graph.setPuntosAnterior(arrayList);
        if (i != getItemCount() - 1) {
            arrayList3.add(this.points.get(i + 1));
        }
        hourViewHolder2.graph.setPuntosSiguiente(arrayList3);
        hourViewHolder2.graph.setCentroX(this.centerX);
        // Every row's graph line uses the same fixed colour.
        ArrayList<Integer> arrayList4 = new ArrayList<>();
        arrayList4.add(Integer.valueOf(Color.parseColor("#f16561")));
        hourViewHolder2.graph.setColors(arrayList4);
        // Converted amounts below 10 keep their decimals, so 2.5 shows as "2.5", while 12.7 is cut
        // to "12".
        if (hourForecast.getPrecipitation() > 0.0d) {
            double rainAmount = this.preferences.convertRain(hourForecast.getPrecipitation());
            if (rainAmount < 10.0d) {
                hourViewHolder2.rain.setText(String.valueOf(rainAmount));
            } else {
                hourViewHolder2.rain.setText(String.valueOf((int) rainAmount));
            }
            // The rain frame is pushed down through its ConstraintLayout top margin by the offset
            // at this position, then shown.
            hourViewHolder2.rain.setVisibility(View.VISIBLE);
            hourViewHolder2.rainPercent.setVisibility(View.VISIBLE);
            hourViewHolder2.rainPercent.setText(this.preferences.formatPercentage(hourForecast.getPrecipitationProbability()));
            ((ConstraintLayout.LayoutParams) hourViewHolder2.rainFrame.getLayoutParams()).topMargin = this.offsets.get(i).intValue();
            hourViewHolder2.rainFrame.setVisibility(View.VISIBLE);
            return;
        }
        // Without rain the two texts become INVISIBLE and keep their space, while the frame is
        // GONE and takes none.
        hourViewHolder2.rain.setVisibility(View.INVISIBLE);
        hourViewHolder2.rainPercent.setVisibility(View.INVISIBLE);
        hourViewHolder2.rainFrame.setVisibility(View.GONE);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public HourViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated with attachToRoot false because RecyclerView attaches rows itself.
        return new HourViewHolder(LayoutInflater.from(this.context).inflate(R.layout.elemento_grafica_hora, viewGroup, false));
    }
}
