/*
 * RecyclerView adapter for a tablet forecast list that mixes day header rows and hourly rows in
 * one list of plain objects. getItemViewType maps HourForecast items to type 0 and everything else
 * to type 1. onCreateViewHolder inflates prediccion_hora or cabecera_horas for those types, and
 * onBindViewHolder dispatches on the item's class to bindHourForecast or bindDayForecast. Unit
 * text comes from one shared UnitFormatter, times from DateTimeUtils, and day colours from the
 * current theme, chosen by the day's maximum temperature. The MeteoID given at construction serves
 * only to look up the saved location's latitude for the moon phase.
 */
package aplicacion;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import config.UnitFormatter;

import forecast.DayForecast;
import forecast.HourForecast;

import java.util.ArrayList;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import temas.ThemeColorSet;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SymbolResources;

public class TabletHourlyForecastAdapter extends RecyclerView.Adapter<TabletHourlyForecastAdapter.BaseViewHolder> {

    /**
     * Holds the views of one hourly row (R.layout.prediccion_hora), looked up once when the holder
     * is created, so bindHourForecast only sets text and images.
     */
    class HourViewHolder extends BaseViewHolder {
        final View root;
        final TextView hour;
        final ImageView icon;
        final ImageView windIcon;
        final TextView wind;
        final TextView dewPoint;
        final TextView temperature;
        final TextView snowLine;
        final TextView pressure;
        final TextView humidity;
        final TextView feelsLike;
        final TextView precipitation;
        final TextView uvIndex;
        final TextView precipProbability;
        final TextView cloudiness;


        public HourViewHolder(View view) {
            super(view);
            hour = (TextView) view.findViewById(R.id.hora);
            icon = (ImageView) view.findViewById(R.id.simbolo);
            windIcon = (ImageView) view.findViewById(R.id.viento_simbolo);
            temperature = (TextView) view.findViewById(R.id.temperatura);
            wind = (TextView) view.findViewById(R.id.viento);
            dewPoint = (TextView) view.findViewById(R.id.rocio);
            precipitation = (TextView) view.findViewById(R.id.precipitacion);
            pressure = (TextView) view.findViewById(R.id.presion);
            humidity = (TextView) view.findViewById(R.id.humedad);
            feelsLike = (TextView) view.findViewById(R.id.sensacion);
            snowLine = (TextView) view.findViewById(R.id.cota_nieve);
            uvIndex = (TextView) view.findViewById(R.id.uv_despejado);
            precipProbability = (TextView) view.findViewById(R.id.probabilidad);
            cloudiness = (TextView) view.findViewById(R.id.nubosidad);
            root = view;
        }
    }

    /**
     * Holds the views of a day header row (R.layout.cabecera_horas); label20 and label2 are only
     * recoloured by bindDayForecast and never get text.
     */
    public static class DayViewHolder extends BaseViewHolder {
        final TextView dayOfWeek;
        final TextView date;
        final TextView description;
        final TextView minTemp;
        final TextView maxTemp;
        final TextView sunrise;
        final TextView sunset;
        final TextView wind;
        final TextView moonrise;
        final ImageView windIcon;
        final TextView moonIllumination;
        final TextView moonset;
        final View root;
        final ImageView icon;
        final ImageView moonIcon;
        final TextView precipitation;
        final TextView precipProbability;
        final TextView moonPhase;
        final TextView windDirection;
        final TextView label20;
        final TextView label2;


        public DayViewHolder(View view) {
            super(view);
            dayOfWeek = (TextView) view.findViewById(R.id.dia_semana);
            date = (TextView) view.findViewById(R.id.fecha);
            description = (TextView) view.findViewById(R.id.descripcion);
            minTemp = (TextView) view.findViewById(R.id.minima);
            maxTemp = (TextView) view.findViewById(R.id.maxima);
            sunrise = (TextView) view.findViewById(R.id.hora_salida);
            sunset = (TextView) view.findViewById(R.id.hora_puesta);
            wind = (TextView) view.findViewById(R.id.viento);
            windIcon = (ImageView) view.findViewById(R.id.simbolo_viento);
            moonIllumination = (TextView) view.findViewById(R.id.iluminacion);
            moonset = (TextView) view.findViewById(R.id.puesta_luna);
            moonrise = (TextView) view.findViewById(R.id.salida_luna);
            icon = (ImageView) view.findViewById(R.id.simbolo);
            moonIcon = (ImageView) view.findViewById(R.id.luna);
            label20 = (TextView) view.findViewById(R.id.textView20);
            precipitation = (TextView) view.findViewById(R.id.precipitacion);
            precipProbability = (TextView) view.findViewById(R.id.probabilidad);
            label2 = (TextView) view.findViewById(R.id.textView2);
            moonPhase = (TextView) view.findViewById(R.id.fase);
            windDirection = (TextView) view.findViewById(R.id.direccionviento);
            root = view;
        }
    }

    /**
     * Common base so one adapter type can return either holder; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The caller's own list, not a copy, mixing HourForecast and DayForecast objects; the item
     * count and each bound item are read from it at bind time.
     */
    private ArrayList<Object> items;
    private final Context context;
    private UnitFormatter formatter;
    /**
     * Templates that take the formatted time as their argument; they are loaded once here rather
     * than on every bind.
     */
    private final String sunsetTemplate;
    private final String sunriseTemplate;
    private final DateTimeUtils timeFormatProvider;
    /**
     * Pattern from R.string.fecha_reducida, handed to DayForecast.formatWithPattern for the header
     * date.
     */
    private String dateFormat;
    /**
     * Used only in bindDayForecast to fetch the saved location's latitude for the moon phase text.
     */
    private MeteoID location;

    /**
     * Caches resource strings and singletons so binding does not fetch them again; nothing is
     * bound until the RecyclerView asks.
     */
    public TabletHourlyForecastAdapter(Context context, ArrayList<Object> items, MeteoID location) {
        final Resources resources = context.getResources();
        formatter = UnitFormatter.getInstance(context);
        this.location = location;
        dateFormat = context.getResources().getString(R.string.fecha_reducida);
        this.items = items;
        this.context = context;
        this.sunsetTemplate = resources.getString(R.string.anochecer_plantilla);
        this.sunriseTemplate = resources.getString(R.string.amanecer_plantilla);
        this.timeFormatProvider = DateTimeUtils.getInstance();
        formatter = UnitFormatter.getInstance(context);

    }

    /**
     * Plain index into items; an out-of-range position makes the list throw
     * IndexOutOfBoundsException.
     */
    private Object getItem(int position) {
        return items.get(position);
    }


    /**
     * Picks the binder by the item's class, matching getItemViewType: HourForecast goes to
     * bindHourForecast, DayForecast to bindDayForecast. An item of any other class gets a
     * DayViewHolder but stays unbound, so it shows whatever that holder last displayed.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        if (getItem(position) instanceof HourForecast) {
            bindHourForecast((HourViewHolder) baseViewHolder, position);
        } else if (getItem(position) instanceof DayForecast) {
            final DayForecast forecast = (DayForecast) getItem(position);
            bindDayForecast(((DayViewHolder) baseViewHolder), forecast);
        }
    }

    /**
     * viewType 0 inflates the hourly layout; any other value, in practice the 1 from
     * getItemViewType, inflates the day header. Views get the parent's layout params but are not
     * attached, as RecyclerView requires.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prediccion_hora, parent, false);
            return new HourViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cabecera_horas, parent, false);
            return new DayViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fills a day header from one DayForecast. The relative label uses the forecast's own index,
     * not the adapter position: index 0 shows R.string.hoy, 1 shows R.string.manana, and higher
     * ones the capitalized day name. Times are converted from epoch milliseconds into the
     * forecast's own time zone before formatting, and a value of 0 prints --:-- instead.
     */
    public void bindDayForecast(DayViewHolder container, DayForecast forecast) {
        int position = forecast.getIndex();
        final DateTimeUtils date = DateTimeUtils.getInstance();

        switch (position) {
            case 0:
                container.dayOfWeek.setText(context.getResources().getString(R.string.hoy));
                break;
            case 1:
                container.dayOfWeek.setText(context.getResources().getString(R.string.manana));
                break;
            default:
                container.dayOfWeek.setText(AppUtils.capitalize(forecast.getDayName(false)));
                break;
        }

        // The colour set follows the rounded maximum temperature, so 24.6 picks the set for 25 and
        // 24.4 the set for 24; its colour tints most texts, and its gradient becomes the row
        // background at the end.
        ThemeColorSet colorSet = ThemeManager.getInstance(context).getCurrentTheme().getThemeForTemperature((int) Math.round(forecast.getMaxTemp()));
        int color = colorSet.getColor();
        container.dayOfWeek.setTextColor(color);
        // Fecha
        container.date.setText(forecast.formatWithPattern(dateFormat));
        container.date.setTextColor(color);

        container.icon.setImageResource(forecast.getLinearIconResource());

        container.precipitation.setText(formatter.formatRain(forecast.getPrecipitation()));
        container.precipitation.setTextColor(color);
        container.precipProbability.setTextColor(color);
        container.precipProbability.setText(formatter.formatPercentage(forecast.getPrecipitationProbability()));

        // ZoneId.of throws for an id it cannot parse, so the forecast's time zone must be a valid
        // region or offset id.
        ZoneId timeZone = ZoneId.of(forecast.getTimeZone());

        if (forecast.getLastLight() != 0) {
            // The bold span covers exactly the time inside the filled template: indexOf finds
            // where it starts, so a time of 20:15 found at index 7 bolds characters 7 up to 12.
            String sunset = ZonedDateTime.ofInstant(Instant.ofEpochMilli(forecast.getLastLight()), timeZone).format(date.getTimeFormatter(context));
            final String sunsetTime = String.format(this.sunsetTemplate, sunset);
            final Spannable sunsetSpan = new SpannableString(sunsetTime);
            final int pos = sunsetTime.indexOf(sunset);
            sunsetSpan.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + sunset.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            container.sunset.setText(sunsetSpan);
        } else {
            container.sunset.setText("--:--");
        }
        if (forecast.getFirstLight() != 0) {
            String sunrise = ZonedDateTime.ofInstant(Instant.ofEpochMilli(forecast.getFirstLight()), timeZone).format(date.getTimeFormatter(context));
            String sunriseTime = String.format(this.sunriseTemplate, sunrise);
            final Spannable sunriseSpan = new SpannableString(sunriseTime);
            final int pos = sunriseTime.indexOf(sunrise);
            sunriseSpan.setSpan(new StyleSpan(Typeface.BOLD), pos, pos + sunrise.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            container.sunrise.setText(sunriseSpan);
        } else {
            container.sunrise.setText("--:--");
        }


        container.sunrise.setTextColor(color);
        container.sunset.setTextColor(color);
        container.maxTemp.setText(formatter.formatTemperature(forecast.getMaxTemp()));
        container.maxTemp.setTextColor(color);
        container.minTemp.setText(formatter.formatTemperature(forecast.getMinTemp()));
        container.minTemp.setTextColor(color);
        container.description.setText(forecast.getSymbolDescription(context));
        container.description.setTextColor(color);
        container.wind.setText(formatter.formatWindRange(forecast.getWindSpeed(), forecast.getWindGusts()));
        container.wind.setTextColor(color);
        // One arrow frame per 45 degrees of wind direction
        final int direccion = SymbolResources.getInstance().toFrameIndex(forecast.getWindIcon());
        container.windDirection.setText(formatter.getWindDirection(direccion));
        container.windDirection.setTextColor(color);
        container.windIcon.setImageResource(SymbolResources.getInstance().getWindFrame(forecast.getWindIcon()));
        // The frame index gives the rotation in 45-degree steps, so index 3 turns the arrow 135
        // degrees; index 0 sets rotation 0, so a recycled view does not keep an earlier angle.
        if (direccion != 0) {
            container.windIcon.setRotation(direccion * 45);
        } else {
            container.windIcon.setRotation(0);
        }

        // Moonrise and moonset follow the same 0 rule, but they are shown as bare times, with no
        // template or bold span.
        if (forecast.getMoonrise() != 0) {
            String moonrise = ZonedDateTime.ofInstant(Instant.ofEpochMilli(forecast.getMoonrise()), timeZone).format(date.getTimeFormatter(context));
            container.moonrise.setText(moonrise);
        } else {
            container.moonrise.setText("--:--");
        }

        if (forecast.getMoonset() != 0) {
            String moonset = ZonedDateTime.ofInstant(Instant.ofEpochMilli(forecast.getMoonset()), timeZone).format(date.getTimeFormatter(context));
            container.moonset.setText(moonset);
        } else {
            container.moonset.setText("--:--");
        }
        container.moonIllumination.setText(formatter.formatPercentage(forecast.getMoonIllumination()));
        final int moonSymbol = forecast.getMoonIcon();
        // The moon symbol picks a white moon frame, loaded through VectorDrawableCompat; unlike
        // the texts, this icon is not tinted with the theme colour.
        Drawable moonIcon = VectorDrawableCompat.create(context.getResources(), SymbolResources.getInstance().getWhiteMoonFrame(moonSymbol), null);
        container.moonIcon.setImageDrawable(moonIcon);

        // The latitude is read without a null check, so a saved location must exist for this
        // adapter's MeteoID; the phase text is chosen from it together with the moon symbol.
        final SavedLocation localidad = LocationManager.getInstance(context).getLocation(location);
        container.moonPhase.setText(AppUtils.getMoonPhaseResId(localidad.getLatitude(), moonSymbol));

        container.moonrise.setTextColor(color);
        container.moonset.setTextColor(color);
        container.moonIllumination.setTextColor(color);
        container.label20.setTextColor(color);
        container.label2.setTextColor(color);
        container.moonPhase.setTextColor(color);
        // The background comes from the same colour set as the texts, so both follow the day's
        // maximum temperature.
        container.root.setBackgroundResource(colorSet.getGradientRes());
    }

    /**
     * Only HourForecast items are type 0; everything else, DayForecast included, is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof HourForecast) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Fills an hourly row from the HourForecast at this position; unlike the day header it sets no
     * colours, so the row keeps its layout's colours.
     */
    private void bindHourForecast(HourViewHolder holder, int position) {
        final HourForecast hourForecast = (HourForecast) getItem(position);
        // Uses the same DateTimeUtils time formatter that the day header uses for sunrise and
        // sunset.
        String time = hourForecast.formatTime(timeFormatProvider.getTimeFormatter(context));
        holder.hour.setText(time);
        holder.icon.setImageResource(hourForecast.getIcon());
        holder.temperature.setText(formatter.formatTemperature(hourForecast.getTemperature()));
        holder.feelsLike.setText(formatter.formatFeelsLikeSymbolHtml(hourForecast.getFeelsLike()));
        // One arrow frame per 45 degrees of wind direction
        final int direccion = SymbolResources.getInstance().toFrameIndex(hourForecast.getWindIconResource());
        holder.windIcon.setImageResource(SymbolResources.getInstance().getWindFrame(hourForecast.getWindIconResource()));
        if (direccion != 0) {
            holder.windIcon.setRotation(direccion * 45);
        } else {
            holder.windIcon.setRotation(0);
        }
        // Direction name and speed range go on two lines of one TextView.
        String windText =
                formatter.getWindDirection(direccion)
                        + "\n"
                        + formatter.formatWindRange(hourForecast.getWindSpeed(), hourForecast.getWindGusts());
        holder.wind.setText(windText);
        holder.dewPoint.setText(formatter.formatTemperature(hourForecast.getDewPoint()));
        // UV is rounded to the nearest whole number and capped in the text: 10.4 shows 10, while
        // 10.6 rounds to 11 and shows 11+, as does anything higher.
        final long uv = Math.round(hourForecast.getUvIndex());
        if (uv < 11) {
            holder.uvIndex.setText(String.valueOf(uv));
        } else {
            holder.uvIndex.setText("11+");
        }
        holder.precipitation.setText(formatter.formatRain(hourForecast.getPrecipitation()));
        holder.pressure.setText(formatter.formatPressure(hourForecast.getPressure()));
        holder.humidity.setText(formatter.formatPercentage(hourForecast.getHumidity()));
        holder.snowLine.setText(formatter.formatLength(hourForecast.getSnowLevel()));
        holder.cloudiness.setText(formatter.formatPercentage(hourForecast.getCloudCover()));
        holder.precipProbability.setText(formatter.formatPercentage(hourForecast.getPrecipitationProbability()));
    }
}
