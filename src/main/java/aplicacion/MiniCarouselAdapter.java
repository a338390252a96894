/*
 * Shows hourly forecasts as a strip of rows, each with a temperature, an icon and a time.
 * onCreateViewHolder inflates a row and its holder caches the child views, then onBindViewHolder
 * fills them from the HourForecast at that position.
 */
package aplicacion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import config.UnitFormatter;
import forecast.HourForecast;
import utiles.DateTimeUtils;

import java.util.ArrayList;

/**
 * Adapter del minicarrusel;
 */
public class MiniCarouselAdapter extends RecyclerView.Adapter<MiniCarouselAdapter.ForecastViewHolder> {

    /**
     * Typed as Object, so any entry that is not an HourForecast fails with a ClassCastException in
     * getItem.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private UnitFormatter units;
    private Context context;
    private int textColor;

    public MiniCarouselAdapter(ArrayList<Object> forecastHours, int textColor, Context context) {
        this.context = context;
        this.items.addAll(forecastHours);
        this.textColor = textColor;
        units = UnitFormatter.getInstance(context);
    }

    private HourForecast getItem(int position) {
        return (HourForecast) this.items.get(position);
    }

    /**
     * Replaces the contents and the colour without notifying the RecyclerView; rows already
     * created keep the old colour, since it is applied only in the holder constructor.
     */
    public void updateItems(ArrayList<HourForecast> items, int textColor) {
        this.items.clear();
        this.items.addAll(items);
        this.textColor = textColor;
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /* Cojo el inflater */
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        /* Elemento view */
        View nuevaView = layoutInflater.inflate(R.layout.elemento_mini_carrusel, parent, false);
        /* Crear holder y retornarlo */
        return new ForecastViewHolder(nuevaView);
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        /* Obtener la hora */
        HourForecast hora = getItem(position);
        /* Setear datos */
        holder.temperatureText.setText(this.units.formatTemperatureGusts(hora.getTemperature()));
        /* Obtener el resource */
        Resources resources = context.getResources();
        // Builds the vector icon from the hour's resource id, with no theme.
        Drawable resource = VectorDrawableCompat.create(resources, hora.getLinearIcon(), null);
        /* Setear como source del imageView */
        holder.symbolImage.setImageDrawable(resource);
        /* Setear el horario */
        DateTimeUtils dtUtils = DateTimeUtils.getInstance();
        // Strips the dots from the formatted time: "10 a. m." becomes "10 am." after the first
        // replace and "10 am" after the second.
        String horario = hora.formatTime(dtUtils.getHourMinuteFormatter(context)).replace(". ", "").replace(".", "");
        holder.hourText.setText(horario);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /* ViewHolder de los items */
    public class ForecastViewHolder extends RecyclerView.ViewHolder {
        final TextView temperatureText;
        final TextView hourText;
        final ImageView symbolImage;

        /**
         * Looks up the three child views once per inflated row, so binding only sets their
         * contents.
         */
        public ForecastViewHolder(View itemView) {
            super(itemView);
            this.temperatureText = (TextView) itemView.findViewById(R.id.temperatura);
            this.hourText = (TextView) itemView.findViewById(R.id.hora);
            this.symbolImage = (ImageView) itemView.findViewById(R.id.simbolo);
            /* Styling */
            this.temperatureText.setTextColor(textColor);
            this.hourText.setTextColor(textColor);
        }
    }
}
