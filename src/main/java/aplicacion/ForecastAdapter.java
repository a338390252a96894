/*
 * Turns one saved location's forecast into the rows of a scrolling weather screen. The rows are a
 * current-conditions card, one row per forecast day, an ad row between the days when there are ten
 * or more, an alerts-and-promotions row, a news-and-map row, an optional sun and moon module and a
 * footer. buildList flattens the forecast into the mixed items list, getItemViewType maps each
 * entry to a view type, onCreateViewHolder inflates a holder per type and onBindViewHolder fills
 * the types it rebinds. Several holders start loads at creation and get results back through
 * listener classes that receive the adapter or the holder. The shared fields items, forecast, data
 * and location are set by buildList before any holder reads them, and refresh rebuilds them.
 */
package aplicacion;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import com.android.volley.toolbox.ImageRequest;
import com.google.android.material.button.MaterialButton;

import config.AppSettings;
import config.PaisesControlador;
import config.RatingData;
import config.RatingRepository;
import config.UnitFormatter;
import config.ValoracionTipo;

import java.util.ArrayList;
import java.util.Locale;

import mapas.MapCache;
import mapas.MapCallback;
import mapas.MapImage;
import mapas.MapTileLoader;
import mapas.MapasManager;
import mapas.TipoMapa;
import mapas.Timeline;

import notificaciones.NoticeHIT;
import notificaciones.WeatherNotifier;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.WeekFields;

import requests.RequestManager;
import requests.RequestTag;

import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeColorSet;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.Lienzo;
import utiles.SymbolResources;

import welraRen.NewsItem;
import welraRen.NewsRepository;

import localidad.SavedLocation;

import alertas.AlertNotification;
import alertas.AlertTask;

import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;

import ads.AdManager;

import app.radar.RadarData;
import app.radar.RadarManager;
import app.radar.TimestampFrame;

import analytics.AnalyticsTracker;

/**
 * RecyclerView adapter whose item list holds three kinds of entry: the current HourForecast, each
 * DayForecast, and Integer markers that carry their own view type code.
 */
public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder> {

    /**
     * View type codes. getItemViewType returns an Integer marker as its own view type, so these
     * values double as markers. CURRENT (0) and DAY (1) are also read as list positions, since
     * buildList puts the current hour at 0 and the first day at 1.
     */
    private final static int DAY = 1;
    private final static int CURRENT = 0;
    private final static int DAY_PIE = 6;
    private final static int PROMOCIONES = 3;
    private final static int NOTICIAS = 4;
    private final static int DIVISOR = 2;
    private final static int SOL_LUNA = 5;

    /**
     * Country capabilities read once in the constructor; they gate the alert query and the radar
     * promotion card.
     */
    private boolean countryHasAlerts;
    private boolean countryHasRadar;
    /**
     * Accessibility labels for the footer share icons, matched to icons by index, so it needs an
     * entry for every icon that gets wired.
     */
    final ArrayList<String> descripciones;
    /**
     * Mixed row list rebuilt by buildList; an index into it is an adapter position.
     */
    ArrayList<Object> items;
    final TiempoActivity activity;
    SavedLocation location;
    final private ThemeManager themes;
    private final FrameLayout rootView;
    final AppSettings settings;
    final AdManager adManager;
    /**
     * Today's news item; bindNewsSection hides the news block while it is null.
     */
    NewsItem news;
    boolean countryHasNews;
    private final ArrayList<Drawable> icons;
    private final DateTimeUtils formatter;
    private final LayoutInflater inflater;
    /**
     * Short day-and-month date pattern from resources, used for each day row's date.
     */
    private final String DD_MMM;
    private final boolean tabletConfig;
    /**
     * Side length in pixels for the current-weather symbol on screens that are not tall, converted
     * from 60 dp.
     */
    private final int IMAGE_SIZE;
    final Resources rs;
    private UnitFormatter format;
    /**
     * The location's forecast and its list of days; buildList reassigns both each time it runs.
     */
    private Forecast forecast;
    /**
     * Notification helper; it supplies the short notice text, the next-hours summary, the timed
     * notice and the map type.
     */
    private final WeatherNotifier helper;
    private ArrayList<DayForecast> data;
    AnalyticsTracker analytics;

    /**
     * Order matters here: settings must be assigned before buildList, because buildList reads the
     * sun-module setting.
     */
    ForecastAdapter(SavedLocation location, TiempoActivity activity, ArrayList<String> descripciones, ArrayList<Drawable> icons, FrameLayout rootView) {
        this.activity = activity;
        this.location = location;
        themes = ThemeManager.getInstance(activity);
        this.rootView = rootView;

        format = UnitFormatter.getInstance(activity);
        settings = AppSettings.getInstance(activity);
        adManager = AdManager.getInstance(activity);

        // Builds items from the location now, so getItemCount is correct before the first layout.
        buildList();

        PaisesControlador configuration = PaisesControlador.getInstance(activity);
        countryHasAlerts = configuration.getSelectedCountry().hasAlerts();
        countryHasNews = configuration.getSelectedCountry().hasNews();
        countryHasRadar = configuration.getSelectedCountry().hasRadar();

        formatter = DateTimeUtils.getInstance();
        inflater = LayoutInflater.from(activity);
        rs = activity.getResources();
        DD_MMM = rs.getString(R.string.fecha_reducida_mmm);
        tabletConfig = AppUtils.isTabletScreen(activity);
        this.descripciones = descripciones;
        this.icons = icons;

        IMAGE_SIZE = (int) AppUtils.dpToPx(60, rs);
        helper = new WeatherNotifier(activity);
        this.analytics = AnalyticsTracker.getInstance(activity);

    }

    /**
     * Fills items only when the location has forecast data and a current hour; otherwise the list
     * stays empty and no rows show. For 10 days the result is: current at 0, days at 1 to 5, the
     * ad marker at 6, days at 7 to 11, then promotions, news, the optional sun and moon module and
     * the footer divider.
     */
    private void buildList() {
        items = new ArrayList<>();

        forecast = location.getForecastData();
        if (forecast != null) {
            data = forecast.getDays();
            HourForecast current = forecast.getCurrentHour();
            if (current != null) {
                items.add(current);

                items.addAll(data);

                // The ad marker goes at data.size()/2+1. With 10 or 11 days that is 6, so the ad
                // lands between the fifth and sixth day. It is inserted before the trailing
                // markers are appended, so the index counts only the current row and the days.
                if (data.size() >= 10) {
                    items.add(data.size() / 2 + 1, DAY_PIE);
                }

                items.add(PROMOCIONES);
                items.add(NOTICIAS);
                // The sun and moon module needs positive first-light and last-light times for
                // today and the setting switched on; the DIVISOR marker added next is the last
                // entry.
                if ((current.getDay().getFirstLight() > 0) && (current.getDay().getLastLight() > 0) && settings.isShowSunModule()) {
                    items.add(SOL_LUNA);
                }
                items.add(DIVISOR);
            }
        }

    }

    /**
     * Returns a new PrimaryTabClickListener on each call; the next-hours button and the
     * text-notice alert cell both use one.
     */
    private View.OnClickListener createMoreClickListener() {
        return new PrimaryTabClickListener(this);
    }

    /**
     * Rebuilds items from the location's current forecast and redraws every row. Sun/moon and
     * footer holders fill their views only in their constructors, and the alert and news loads
     * start when a holder is created, so rebinding existing holders after refresh does not renew
     * that content.
     */
    public void refresh() {
        buildList();
        notifyDataSetChanged();
    }

    /**
     * Creates one holder per view type. Alert and news holders start their loads here rather than
     * in onBindViewHolder, so each load runs once per created holder.
     */
    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == CURRENT) {
            View v = inflater.inflate(R.layout.prediccion_actual, parent, false);
            return new CurrentWeatherHolder(v);
        } else if (viewType == DAY) {
            View v = inflater.inflate(R.layout.prediccion_dia, parent, false);
            return new DayHolder(v);
        } else if (viewType == SOL_LUNA) {
            View v = inflater.inflate(R.layout.contenedor_sol_luna, parent, false);
            return new SunMoonHolder(v);
        } else if (viewType == DAY_PIE) {
            View v = adManager.createDaysNativeAd(activity, parent);
            return new ForecastViewHolder(v);
        } else if (viewType == PROMOCIONES) {
            View v = inflater.inflate(R.layout.celda_combo_1, parent, false);
            AlertHolder holder = new AlertHolder(v);
            loadAlerts(holder);
            return holder;
        } else if (viewType == NOTICIAS) {
            View v = inflater.inflate(R.layout.celda_combo_2, parent, false);
            NewsHolder holder = new NewsHolder(v);
            // With the news module off, the whole news block is hidden and no news load is
            // requested.
            if (settings.isShowNewsModule()) {
                NewsRepository.getInstance(activity).loadToday(new NewsResultHandler(this, holder));
            } else {
                holder.includeView.setVisibility(View.GONE);
            }
            return holder;
        } else {
            View v = inflater.inflate(R.layout.footer, parent, false);
            return new FooterHolder(v);
        }

    }

    /**
     * Fills the first alert cell from an alert result with a count above zero, or else from a
     * short notice text. With neither, nothing changes, so the cell keeps the visibility that
     * loadAlerts gave it. For example, a count of 1 uses the singular string, and a count of 3
     * fills the plural template with 3.
     */
    void bindAlerts(AlertHolder holder, AlertNotification result, String shortText) {

        if (result != null && result.getCount() > 0) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.alertCell.setVisibility(View.VISIBLE);

            String number = (result.getCount() == 1) ? holder.resources.getString(R.string.alerta_ahora) : String.format(holder.resources.getString(R.string.alertas_ahora), result.getCount());
            holder.countText.setText(number);

            holder.provinceText.setText(location.getAlertZone().getProvince());
            holder.provinceText.setVisibility(View.VISIBLE);

            // The risk level picks the label and the icon colour: 1 and 2 each have their own, and
            // every other value falls to the third level.
            if (result.getRisk() == 1) {
                holder.riskText.setText(R.string.riesgo1);
                holder.iconView.setBackgroundColor(Color.parseColor("#facb00"));
            } else if (result.getRisk() == 2) {
                holder.riskText.setText(R.string.riesgo2);
                holder.iconView.setBackgroundColor(Color.parseColor("#FF8900"));
            } else {
                holder.riskText.setText(R.string.riesgo3);
                holder.iconView.setBackgroundColor(Color.parseColor("#f66c68"));
            }

            // Tapping a counted alert cell opens the alerts through GAlertasOpenListener with this
            // result.
            holder.itemView.setOnClickListener(new GAlertasOpenListener(this, result));
        } else {
            // Notificación
            if (shortText != null) {
                // A text-only notice reuses the level-1 label and colour, hides the count and
                // province, and opens the primary tab when tapped.
                holder.alertCell.setVisibility(View.VISIBLE);
                holder.riskText.setText(R.string.riesgo1);
                holder.iconView.setBackgroundColor(Color.parseColor("#facb00"));

                holder.countText.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(shortText);
                holder.provinceText.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(createMoreClickListener());
            }
        }
    }

    /**
     * The caller must make sure news is not null. Title, category and age are set at once; the
     * image arrives later through a Volley ImageRequest whose success handler receives the holder.
     */
    private void bindNews(NewsHolder holder) {
        holder.titleText.setText(news.getTitle());
        holder.categoryText.setText(news.getCategory().getLabel());
        holder.timeText.setText(news.getTimeAgo(activity.getResources()));
        // A maximum width and height of 0 tell Volley not to scale the decoded bitmap; the request
        // is added under the NEWS_IMG tag.
        RequestManager.getInstance(activity)
                .add(new ImageRequest(
                        news.getImageUrl(),
                        new GImageLoadListener(this, holder),
                        0,
                        0,
                        ImageView.ScaleType.CENTER_CROP,
                        Bitmap.Config.ARGB_8888,
                        new GErrorListener(this)), RequestTag.NEWS_IMG);
        // The video badge is set both ways because holders are reused.
        if (news.hasVideo()) {
            holder.itemView.findViewById(R.id.video).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.video).setVisibility(View.GONE);
        }
    }

    /**
     * Only day, current, alert and news holders are rebound; the ad, sun/moon and footer rows keep
     * what they got when they were created.
     */
    @Override
    public void onBindViewHolder(ForecastViewHolder holder, final int position) {

        if (holder instanceof DayHolder) {
            bindDay((DayHolder) holder, position);
        } else if (holder instanceof CurrentWeatherHolder) {
            bindCurrent((CurrentWeatherHolder) holder);
        } else if (holder instanceof AlertHolder) {
            bindPromos((AlertHolder) holder);
        } else if (holder instanceof NewsHolder) {
            bindNewsSection((NewsHolder) holder);
        }

    }

    /**
     * Data entries map to CURRENT and DAY. Every other entry is an Integer marker and serves as
     * its own view type.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof HourForecast) {
            return CURRENT;
        }
        if (items.get(position) instanceof DayForecast) {
            return DAY;
        }
        // Any entry that is not a forecast must be an Integer for this cast to succeed.
        return (Integer) items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Hides the first cell, then either queries the alerts for the location's single alert zone or
     * falls back to a short notice text. The alert query runs asynchronously, and
     * GAlertasLoadedListener is given the holder for the later bind.
     */
    private void loadAlerts(AlertHolder holder) {

        holder.alertCell.setVisibility(View.GONE);

        // A query is made only when both the country and the location have alerts.
        if (countryHasAlerts && location.hasAlerts()) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(location.getAlertZone().getAlertId());

            new AlertTask(activity, list, new GAlertasLoadedListener(this, holder)).execute();
        } else {
            // A null result sends bindAlerts to its notice-text branch.
            AlertNotification result = null;
            String shortText = helper.getShortText(location);
            if (shortText != null) {
                bindAlerts(holder, result, shortText);
                holder.alertCell.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the current-conditions card from items 0 and 1 and also recolours the screen's root
     * frame and its title. The info area under the temperature shows rain, UV, the moon or wind,
     * chosen by the checks below in that order.
     */
    private void bindCurrent(final CurrentWeatherHolder holder) {

        // Relies on buildList placing the current hour at 0 and today's DayForecast at 1; the view
        // type constants double as these positions.
        DayForecast today = (DayForecast) items.get(DAY);
        HourForecast current = (HourForecast) items.get(CURRENT);

        if (current != null) {

            // -2000 marks the dark part of the day. It selects the theme for that case and later
            // switches the info area from UV to the moon.
            int temperature;
            if (today.isInDarkPeriod(current.getTime())) {
                temperature = -2000;
            } else {
                temperature = (int) Math.round(current.getTemperature());
            }

            // The clock uses the forecast day's time zone rather than the device's.
            ZonedDateTime z = ZonedDateTime.now(ZoneId.of(today.getTimeZone()));
            // The theme colour set depends on the rounded temperature. Its colour is used for text
            // and tints, its text colour for the root background and its gradient for the card.
            ThemeColorSet colorSet = themes.getCurrentTheme().getThemeForTemperature(temperature);
            int idRecurso = colorSet.getColor();
            rootView.setBackgroundColor(colorSet.getTextColor());
            ((TextView) rootView.findViewById(R.id.localidad_marco)).setTextColor(idRecurso);
            String clock = z.format(formatter.getTimeFormatter(activity));
            // Dots are removed from the time text. For example, "10:30 p. m." loses ". " and then
            // the last "." to become "10:30 pm".
            holder.clockText.setText(clock.replace(". ", "").replace(".", ""));
            holder.itemView.setBackgroundResource(colorSet.getGradientRes());
            holder.temperatureText.setText(format.formatTemperatureGusts(current.getTemperature()));
            int resource = current.getLinearIconForNow();
            int animacion = current.getAnimatedIcon();
            setAnimatedIcon(holder.symbolIcon, resource, animacion);

            // On screens that are not tall, the symbol is resized to IMAGE_SIZE on both sides; on
            // tall screens the layout's size is kept.
            if (!AppUtils.isTallScreen(activity)) {
                holder.symbolIcon.getLayoutParams().height = IMAGE_SIZE;
                holder.symbolIcon.getLayoutParams().width = IMAGE_SIZE;
            }
            if (AppUtils.isLargeWidth(activity)) {
                holder.descriptionText.setText(current.getLongDescription(rs));
            } else {
                holder.descriptionText.setText(current.getDescription(rs));
            }
            holder.feelsLikeText.setText(format.formatFeelsLikeHtml(current.getFeelsLike()));
            holder.temperatureText.setTextColor(idRecurso);
            holder.descriptionText.setTextColor(idRecurso);
            holder.feelsLikeText.setTextColor(idRecurso);
            holder.clockText.setTextColor(idRecurso);
            holder.info1Text.setTextColor(idRecurso);
            holder.nextHoursButton.setTextColor(idRecurso);
            holder.info2Text.setTextColor(idRecurso);

            // The heart shows as selected for fixed locations; the state list set up in the holder
            // constructor picks the drawable.
            holder.favoriteIcon.setSelected(location.isFixed());
            holder.arrowIcon.setColorFilter(idRecurso);
            ((ImageView) holder.itemView.findViewById(R.id.inf)).setColorFilter(idRecurso);

            // API 23 and above get the arrow as an animated vector that is started; older versions
            // get the same resource as a static vector.
            if (Build.VERSION.SDK_INT > 22) {
                AnimatedVectorDrawableCompat animatedArrow = AnimatedVectorDrawableCompat.create(activity, R.drawable.ultimate_flecha);
                holder.arrowIcon.setImageDrawable(animatedArrow);
                if (animatedArrow != null) {
                    animatedArrow.start();
                }
            } else {
                VectorDrawableCompat staticArrow = VectorDrawableCompat.create(rs, R.drawable.ultimate_flecha, null);
                holder.arrowIcon.setImageDrawable(staticArrow);
            }


            // Reset because bindCurrentCondition may have rotated this icon during an earlier bind
            // of the reused holder.
            holder.uvIcon.setRotation(0f);
            // Rain takes precedence: any precipitation shows the amount and the probability,
            // whatever the UV or the time of day.
            if (current.getPrecipitation() > 0) {
                holder.info2Text.setText(format.formatRain(current.getPrecipitation()));
                setAnimatedIcon(holder.uvIcon, R.drawable.lluvia_tiny_blanco, R.drawable.lluvia_tiny_blanco);
                holder.uvIcon.setPadding(5, 5, 5, 5);
                holder.info1Text.setText(format.formatPercentage(current.getPrecipitationProbability()));
            } else {

                // Daylight path: UV advice or wind. limit is the forecast's notification
                // probability, and the cloud thresholds come from it; with limit 60 they are 20
                // (limit/3), 30 (limit/2) and 40.0 (limit/1.5). limit/3 and limit/2 are integer
                // divisions, while limit/1.5 is not.
                if (temperature != -2000) {
                    long index = Math.round(current.getUvIndex());
                    int cloud = current.getCloudCover();
                    int limit = forecast.getNotifications().getProbability();

                    // UV stays only if the index is above 2 and the cloud cover is low enough for
                    // its band. From 3 to 5 the cloud must be at most limit/3; at 6 or 7 it must
                    // be below limit/2; from 8 any cloud passes this check. With limit 60, index 7
                    // and cloud 35 fail, so wind is shown.
                    if (!(index > 2 && (index >= 6 || cloud <= (limit / 3)) && (index >= 8 || cloud < (limit / 2)))) {
                        bindCurrentCondition(current, holder);
                    } else {

                        // Below index 11, cloud at or above limit/1.5 still falls back to wind;
                        // with limit 60, index 9 and cloud 45 do so.
                        if (!(index < 11 && (cloud >= (limit / 1.5)))) {

                            // At index 11 or more, only cloud at or above the full limit falls
                            // back to wind.
                            if (!(index >= 11 && cloud >= limit)) {

                                String uv;
                                // Indexes above 11 show as "11+"; exactly 11 shows as "11".
                                if (index > 11) {
                                    uv = "11+";
                                } else {
                                    uv = String.valueOf(index);
                                }
                                holder.uvIcon.setImageResource(R.drawable.icono_uv_blanco);

                                String uvTemplate = rs.getString(R.string.uv_plant);
                                String protectionTemplate = rs.getString(R.string.fotoproteccion_plant);

                                // The bands are under 6, 6 to 7, 8 to 10, and 11 or more; each
                                // gets a protection-factor range and a level label. With limit 60,
                                // index 4 and cloud 15 pass every check and show "6-10" with the
                                // medium label.
                                if (index < 6) {
                                    holder.info2Text.setText(Html.fromHtml(String.format(protectionTemplate, "6-10")));
                                    holder.info1Text.setText(Html.fromHtml(String.format(uvTemplate, uv + " " + rs.getString(R.string.fps_medio))));
                                } else if (index < 8) {
                                    holder.info2Text.setText(Html.fromHtml(String.format(protectionTemplate, "15-25")));
                                    holder.info1Text.setText(Html.fromHtml(String.format(uvTemplate, uv + " " + rs.getString(R.string.fps_alto))));
                                } else if (index < 11) {
                                    holder.info2Text.setText(Html.fromHtml(String.format(protectionTemplate, "25-50")));
                                    holder.info1Text.setText(Html.fromHtml(String.format(uvTemplate, uv + " " + rs.getString(R.string.fps_muy_alto))));
                                } else {
                                    holder.info2Text.setText(Html.fromHtml(String.format(protectionTemplate, "50+")));
                                    holder.info1Text.setText(Html.fromHtml(String.format(uvTemplate, uv + " " + rs.getString(R.string.fps_extremo))));
                                }

                            } else {
                                bindCurrentCondition(current, holder);
                            }

                        } else {
                            bindCurrentCondition(current, holder);
                        }

                    }

                } else {
                    // Dark path: heavy cloud, at or above limit/1.5, shows wind; otherwise the
                    // moon phase icon, its illumination and the phase name are shown.
                    int cloudCover = current.getCloudCover();
                    int limit = forecast.getNotifications().getProbability();

                    if (cloudCover >= (limit / 1.5)) {
                        bindCurrentCondition(current, holder);
                    } else {
                        int phase = today.getMoonIcon();
                        VectorDrawableCompat moonDrawable = VectorDrawableCompat.create(rs, SymbolResources.getInstance().getWhiteMoonFrame(phase), null);
                        if (moonDrawable != null) {
                            holder.uvIcon.setImageDrawable(moonDrawable);
                        }
                        holder.info2Text.setText(Html.fromHtml(String.format(rs.getString(R.string.iluminacion_plant), format.formatPercentage(today.getMoonIllumination()))));
                        // The phase name depends on the latitude as well as the phase.
                        int resId = AppUtils.getMoonPhaseResId(location.getLatitude(), phase);
                        holder.info1Text.setText(resId);
                    }
                }
            }


            // The carousel adapter is created empty in the holder constructor; here it receives
            // today's hours and the text colour.
            MiniCarouselAdapter adapter = (MiniCarouselAdapter) holder.miniCarousel.getAdapter();
            if (adapter != null) {
                adapter.updateItems(today.getHours(), idRecurso);
                adapter.notifyDataSetChanged();

                // Scrolls to one past the current hour's index, clamped to the last item. With 24
                // hours and a current index of 23, the target 24 is clamped to 23.
                int index = current.getIndex() + 1;
                if (index >= adapter.getItemCount()) {
                    index = adapter.getItemCount() - 1;
                }
                holder.miniCarousel.scrollToPosition(index);
            }

            if (helper != null) {
                // The next-hours button shows the notifier's summary for this location.
                String mensaje = helper.getSummaryText(location);
                holder.nextHoursButton.setText(mensaje);
            }

            // The chart button is shown and wired only on tablets in landscape; elsewhere this
            // code leaves its visibility as it was.
            if (tabletConfig && rs.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.chartButton.setTextColor(idRecurso);
                holder.chartButton.setVisibility(View.VISIBLE);
                holder.chartButton.setOnClickListener(new GMainActivityListener(this));
            }

        }

    }

    /**
     * Fills the info area with wind: a direction icon rotated by its frame, a white tint, a
     * direction label from the same frame index, and a speed-to-gust range.
     */
    private void bindCurrentCondition(HourForecast current, CurrentWeatherHolder holder) {
        int wind = current.getWindIconResource();
        int posicion = SymbolResources.getInstance().toFrameIndex(wind);

        VectorDrawableCompat windDrawable = VectorDrawableCompat.create(rs, SymbolResources.getInstance().getWindFrame(current.getWindIconResource()), null);
        if (windDrawable != null) {
            holder.uvIcon.setImageDrawable(windDrawable);
            if (posicion != 0) {
                // Each frame step turns the icon 45 degrees; for example, position 3 gives 135.
                // Position 0 leaves the icon upright.
                holder.uvIcon.setRotation((float) (posicion * 45));
            }
        }


        holder.uvIcon.setColorFilter(Color.WHITE);
        holder.info1Text.setText(format.getWindDirection(posicion));
        holder.info2Text.setText(format.formatWindRange(current.getWindSpeed(), current.getWindGusts()));

    }

    /**
     * Shows an animated vector and starts it, unless the device is on API 23 or later and in
     * power-save mode, in which case the static vector recurso is shown. If the animated drawable
     * cannot be created, the static one is used.
     */
    private void setAnimatedIcon(ImageView icon, int recurso, int animado) {

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 23 && powerManager != null && powerManager.isPowerSaveMode()) {
            VectorDrawableCompat staticIcon = VectorDrawableCompat.create(rs, recurso, null);
            icon.setImageDrawable(staticIcon);
        } else {
            AnimatedVectorDrawableCompat animatedIcon = AnimatedVectorDrawableCompat.create(activity, animado);
            if (animatedIcon != null) {
                icon.setImageDrawable(animatedIcon);
                if (!animatedIcon.isRunning()) {
                    animatedIcon.start();
                }
            } else {
                VectorDrawableCompat staticIcon = VectorDrawableCompat.create(rs, recurso, null);
                icon.setImageDrawable(staticIcon);
            }
        }
    }

    /**
     * Binds one day row; the DayForecast is taken straight from items at this position.
     */
    private void bindDay(DayHolder holder, int position) {

        DayForecast today = (DayForecast) items.get(position);
        // The tag is the day's index in data, not the row position, because the ad row shifts the
        // later days; DayHolder.onClick passes it to the activity. With the ad at 6, the row at 7
        // holds the sixth day and gets tag 5.
        holder.itemView.setTag(data.indexOf(today));

        // The maximum shows in red and the minimum in blue, separated by a grey slash, using Html
        // font colours.
        holder.temperatureText.setText(Html.fromHtml("<font color=\"#CB2C2A\">" + format.formatTemperatureGusts(today.getMaxTemp()) +
                "</font><font color=\"#888888\"> / </font><font color=\"#2A65CB\">" + format.formatTemperatureGusts(today.getMinTemp()) + "</font>"));

        // The rain probability becomes INVISIBLE so it keeps its space, while the total becomes
        // GONE.
        if (today.getPrecipitation() != 0) {
            holder.rainTotalText.setVisibility(View.VISIBLE);
            holder.rainChanceText.setVisibility(View.VISIBLE);
            holder.rainChanceText.setText(format.formatPercentage(today.getPrecipitationProbability()));
            holder.rainTotalText.setText(format.formatRain(today.getPrecipitation()));
        } else {
            holder.rainChanceText.setVisibility(View.INVISIBLE);
            holder.rainTotalText.setVisibility(View.GONE);
        }

        holder.symbolIcon.setImageResource(today.getIconResource());

        String day;
        // Positions 1 and 2 hold the first two days and get the today and tomorrow labels; later
        // rows use the day's own name, with a flag that is true on phones.
        if (position == 1) {
            day = rs.getString(R.string.hoy);
        } else if (position == 2) {
            day = rs.getString(R.string.manana);
        } else {
            day = today.getDayName(tabletConfig == false);
        }
        holder.dayText.setText(AppUtils.capitalize(day));
        String date = today.formatWithPattern(DD_MMM);
        holder.dateText.setText(date);

        // The wind icon and its rotation use the same 45-degree frame steps as the current card;
        // the rotation is reset first because rows are reused.
        int index = today.getWindIcon();
        int position2 = SymbolResources.getInstance().toFrameIndex(index);
        holder.windIcon.setImageResource(SymbolResources.getInstance().getWindFrame(index));
        holder.windIcon.setRotation(0f);
        if (position2 != 0) {
            holder.windIcon.setRotation((float) (position2 * 45));
        }
        holder.windDirectionText.setText(format.formatRangeLines(today.getWindSpeed(), today.getWindGusts()));

        // Some layouts have no description view, so it is null-checked; it is hidden when
        // isConfiguracion600 returns true.
        if (holder.descriptionText != null) {
            if (AppUtils.isConfiguracion600(activity)) {
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setText(today.getSymbolDescription(activity));
            }
        }

    }

    /**
     * Fills the second cell of the alert row. The notifier's notice is shown only from 16:00 to
     * 23:59 of today's date in the forecast's zone; at other times the cell offers an update
     * prompt or a feature card.
     */
    private void bindPromos(AlertHolder holder) {

        NoticeHIT info = helper.findHitFor(location);


        ZoneId zoneId = ZoneId.of(forecast.getZone());
        LocalTime time = LocalTime.of(23, 59);
        Instant instant = LocalDateTime.of(LocalDate.now(), time).atZone(zoneId).toInstant();
        LocalTime time2 = LocalTime.of(16, 0);
        Instant instant2 = LocalDateTime.of(LocalDate.now(), time2).atZone(zoneId).toInstant();
        Instant instant3 = LocalDateTime.now(zoneId).atZone(zoneId).toInstant();

        // Made visible first because the feature branch below may have hidden it during an earlier
        // bind of this reused holder.
        holder.secondCell.setVisibility(View.VISIBLE);

        // The current instant is compared in epoch millis with 16:00 and 23:59 of today, both
        // inclusive. At 15:30 the notice is skipped; at 20:00 it is shown if one was found.
        if (info == null || !(instant3.toEpochMilli() >= instant2.toEpochMilli())
                || !(instant3.toEpochMilli() <= instant.toEpochMilli())) {

            // The update prompt takes precedence whenever the stored production version is above
            // 288.
            if (settings.getVersionProduccion() > 288) {
                holder.secondCountText.setVisibility(View.GONE);
                holder.secondMessageText.setVisibility(View.VISIBLE);
                holder.secondRiskText.setText(R.string.nueva_version);

                String promo = activity.getResources().getString(R.string.tenemos_version) + " " + activity.getResources().getString(R.string.a_que_esperas);
                holder.secondMessageText.setText(promo);

                holder.secondTitleText.setText(activity.getResources().getString(R.string.actualizar));
                holder.secondIconView.setBackgroundColor(Color.parseColor("#444444"));
                holder.secondIconView.setImageResource(R.drawable.icon_gplay);
                holder.secondProvinceText.setVisibility(View.GONE);
                holder.secondCell.setOnClickListener(new UpdateClickListener(this));

            } else {

                // getConoces selects which feature card to show.
                int cases = settings.getConoces();

                holder.secondProvinceText.setVisibility(View.GONE);

                // Case 1 shows radar only when the country has radar; otherwise it falls
                // through to themes. Case 3 shows satellites. Any other value hides the cell.
                if (cases == 1 && countryHasRadar) {
                    holder.secondCountText.setVisibility(View.GONE);
                    holder.secondMessageText.setVisibility(View.VISIBLE);
                    holder.secondRiskText.setText(R.string.radares);
                    holder.secondMessageText.setText(rs.getString(R.string.hint_radares));
                    holder.secondIconView.setBackgroundColor(Color.parseColor("#3bbac7"));
                    holder.secondIconView.setImageResource(R.drawable.radar_blanco);
                    holder.secondCell.setOnClickListener(new RadarClickListener(this));
                } else if (cases == 2 || cases == 1) {
                    holder.secondCountText.setVisibility(View.GONE);
                    holder.secondMessageText.setVisibility(View.VISIBLE);
                    holder.secondRiskText.setText(R.string.temas);
                    holder.secondMessageText.setText(rs.getString(R.string.hint_temas));
                    holder.secondIconView.setBackgroundColor(Color.parseColor("#86d8b2"));
                    holder.secondIconView.setImageResource(R.drawable.temas_icon_blanco);
                    holder.secondCell.setOnClickListener(new ThemesClickListener(this));
                } else if (cases == 3) {
                    holder.secondCountText.setVisibility(View.GONE);
                    holder.secondMessageText.setVisibility(View.VISIBLE);
                    holder.secondRiskText.setText(R.string.satelites);
                    holder.secondMessageText.setText(rs.getString(R.string.hint_satelites));
                    holder.secondIconView.setBackgroundColor(Color.parseColor("#c45757"));
                    holder.secondIconView.setImageResource(R.drawable.satelite_blanco);
                    holder.secondCell.setOnClickListener(new SateliteClickListener(this));
                } else {
                    holder.secondCell.setVisibility(View.GONE);
                }

            }

        } else {
            // Notice branch: the icon, colour, type text and temperature text all come from the
            // notice.
            holder.secondIconView.setImageResource(info.getIcon());
            holder.secondIconView.setBackgroundColor(info.getColor());
            holder.secondCountText.setVisibility(View.VISIBLE);
            holder.secondMessageText.setVisibility(View.GONE);
            holder.secondCountText.setText(info.getTypeText(activity));
            holder.secondProvinceText.setText(info.getTempText(activity));
            holder.secondRiskText.setText(R.string.asistente);

            // The notice's time and type are kept on the holder for use after binding.
            holder.noticeTemp = info.getTemp().getValue();
            holder.noticeType = info.getType().getValue();
        }

    }

    /**
     * The news block shows only once news has been set; until then it is hidden.
     */
    void bindNewsSection(NewsHolder holder) {
        if (news != null) {
            bindNews(holder);
        } else {
            holder.includeView.setVisibility(View.GONE);
        }
    }

    /**
     * Sun and moon module, built entirely in its constructor from today's DayForecast; the adapter
     * does not rebind it.
     */
    class SunMoonHolder extends ForecastViewHolder {

        final TextView toggleText;
        final TextView labelText;
        final TextView noonText;
        final TextView sunsetText;
        final TextView sunriseText;
        final TextView dayLengthText;
        final TextView firstLightText;
        final TextView lastLightText;
        final TextView remainingLightText;

        /**
         * Records which pane is visible; showMoonPhase and showSunPhase set it.
         */
        boolean showingSun = true;

        SunMoonHolder(View v) {
            super(v);

            sunriseText = v.findViewById(R.id.amanecer);
            sunsetText = v.findViewById(R.id.atardecer);
            dayLengthText = v.findViewById(R.id.duracion_dia);
            remainingLightText = v.findViewById(R.id.luz_restante);
            toggleText = v.findViewById(R.id.alternador);
            labelText = v.findViewById(R.id.label);
            noonText = v.findViewById(R.id.mediodia);
            firstLightText = v.findViewById(R.id.primera_luz);
            lastLightText = v.findViewById(R.id.ultima_luz);
            toggleText.setTextColor(rs.getColor(R.color.azul));

            Lienzo lienzo = v.findViewById(R.id.lienzo);

            // Today's DayForecast, read from position 1 as in bindCurrent.
            DayForecast current = (DayForecast) items.get(DAY);

            long luzInicial = current.getFirstLight();
            long luzFinal = current.getLastLight();
            long rise = current.getSunrise();
            long set = current.getSunset();
            long now = System.currentTimeMillis();
            // The day-length and remaining-time lines are filled only when sunrise and sunset are
            // both non-zero.
            if (rise != 0 && set != 0) {
                // Day length in hours and whole minutes: 48,600,000 ms is 13.5 hours, which gives
                // 13 and 30.
                long day = set - rise;
                double diaHours = (double) day / 3600000; // milisegundos en una hora
                int hours = (int) diaHours;
                int minutos = (int) ((diaHours - hours) * 60);

                // One grey span covers the value that follows each label.
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#444444"));

                String temp = rs.getString(R.string.duracion_dia);
                String text = temp + " " + rs.getQuantityString(R.plurals.hora_single_plural, hours, hours) + " " + minutos + "'";
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(span, temp.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                dayLengthText.setText(spannableString);

                // The time until last light is shown while it is non-negative and shorter than the
                // sunrise-to-sunset span. Before sunrise, the time until sunrise is shown instead;
                // otherwise the line is hidden. With last light at 20:30 and now at 18:00, it
                // reads 2 h 30'.
                long lucddesSub = luzFinal - now;
                if ((lucddesSub >= 0) && (lucddesSub < day)) {
                    hours = (int) ((double) lucddesSub / 3600000);
                    minutos = (int) ((((double) lucddesSub / 3600000) - hours) * 60); // milisegundos en una hora

                    String temp2 = rs.getString(R.string.luz_restante);
                    String text2 = "";

                    // Under an hour, only the minutes are shown.
                    if (hours == 0) {
                        text2 = temp2 + "  " + minutos + "'";
                    } else {
                        text2 = temp2 + "  " + rs.getQuantityString(R.plurals.hora_single_plural, hours, hours) + " " + minutos + "'";
                    }

                    SpannableString spannableString2 = new SpannableString(text2);
                    spannableString2.setSpan(span, temp2.length(), text2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    remainingLightText.setText(spannableString2);

                } else if (now < rise) {
                    lucddesSub = rise - now;
                    hours = (int) ((double) lucddesSub / 3600000);
                    minutos = (int) ((((double) lucddesSub / 3600000) - hours) * 60); // milisegundos en una hora

                    String temp2 = rs.getString(R.string.tiempo_amanecer);
                    String text2 = "";
                    if (hours == 0) {
                        text2 = temp2 + "  " + minutos + "'";
                    } else {
                        text2 = temp2 + " " + rs.getQuantityString(R.plurals.hora_single_plural, hours, hours) + " " + minutos + "'";
                    }
                    SpannableString spannableString2 = new SpannableString(text2);
                    spannableString2.setSpan(span, temp2.length(), text2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    remainingLightText.setText(spannableString2);
                } else {
                    remainingLightText.setVisibility(View.GONE);
                }

            }
            // The drawing receives now, sunrise, sunset, the day's start and end, and first and
            // last light, even when sunrise or sunset is zero.
            lienzo.setTimeline(now, current.getSunrise(), current.getSunset(), current.getStartTime(), current.getEndTime(), luzInicial, luzFinal);

            ZoneId zoneId = ZoneId.of(current.getTimeZone());
            Locale locale;
            // Before API 24 the configuration's single locale is used; from 24 on, the first entry
            // of the locale list is used.
            if (Build.VERSION.SDK_INT < 24) {
                locale = rs.getConfiguration().locale;
            } else {
                locale = rs.getConfiguration().getLocales().get(0);
            }
            // The locale's first weekday orders the calendar header and decides how days map to
            // columns below.
            WeekFields weekFields = WeekFields.of(locale);
            DayOfWeek firstDayOfWeek = weekFields.getFirstDayOfWeek();

            // DayOfWeek values run from 1 for Monday to 7 for Sunday.
            int value = firstDayOfWeek.getValue();
            DateTimeFormatter formatter2 = formatter.getTimeFormatter(activity);
            sunsetText.setText(ZonedDateTime.ofInstant(Instant.ofEpochMilli(set), zoneId).format(formatter2).replace(". ", "").replace(".", ""));
            sunriseText.setText(ZonedDateTime.ofInstant(Instant.ofEpochMilli(rise), zoneId).format(formatter2).replace(". ", "").replace(".", ""));

            lastLightText.setText(ZonedDateTime.ofInstant(Instant.ofEpochMilli(luzFinal), zoneId).format(formatter2).replace(". ", "").replace(".", ""));
            firstLightText.setText(ZonedDateTime.ofInstant(Instant.ofEpochMilli(luzInicial), zoneId).format(formatter2).replace(". ", "").replace(".", ""));

            noonText.setText(ZonedDateTime.ofInstant(Instant.ofEpochMilli(current.getSolarNoon()), zoneId).format(formatter2).replace(". ", "").replace(".", ""));


            // Moon calendar grid sizes in pixels; the text offsets are multiplied by the user's
            // font scale.
            ConstraintLayout layout = (ConstraintLayout) itemView.findViewById(R.id.fase_lunar);
            float fontScale = rs.getConfiguration().fontScale;

            int defaultImage = (int) AppUtils.dpToPx(70, activity);
            int defaultText = (int) (AppUtils.dpToPx(36, activity) * fontScale);
            int defaultDate = (int) (AppUtils.dpToPx(10, activity) * fontScale);
            int defaultSize = (int) AppUtils.dpToPx(34, activity);

            // Current row of the calendar; it advances after the day that ends each week.
            int index = 0;
            // Header columns dia0 to dia6 get short weekday names starting at the locale's first
            // day; plus wraps around past Sunday.
            for (int cont = 0; cont < 7; cont++) {
                int resId = (rs.getIdentifier("dia" + cont, "id", activity.getPackageName()));
                String weekday = firstDayOfWeek.plus(cont).getDisplayName(TextStyle.SHORT, locale);
                TextView textView = (TextView) itemView.findViewById(resId);
                textView.setText(AppUtils.capitalize(weekday));
            }

            int color = Color.parseColor("#5f41a9");

            // Adds a moon image and a day-of-month label for every DayForecast in items, under the
            // header column that matches its weekday. The image's top margin is 70 dp per row plus
            // the scaled 36 dp; the date's is 70 dp per row plus the scaled 10 dp.
            for (int cont = 0; cont < items.size(); cont++) {
                if (items.get(cont) instanceof DayForecast) {
                    DayForecast dayForecast = (DayForecast) items.get(cont);


                    AppCompatImageView image = new AppCompatImageView(activity);
                    TextView text = new TextView(activity);
                    text.setTextColor(color);

                    ConstraintLayout.LayoutParams layoutImage = new ConstraintLayout.LayoutParams(defaultSize, defaultSize);
                    ConstraintLayout.LayoutParams layoutDia = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    // The margins use the row as it stands before the increment below, so the
                    // week's last day stays on this row and the next day starts a new one.
                    layoutImage.topMargin = defaultImage * index + defaultText;
                    layoutDia.topMargin = defaultImage * index + defaultDate;

                    int dia = dayForecast.getDayOfWeek();
                    int id = 0;
                    // getDayOfWeek is read with 0 as Sunday, as the other branch treats it. For
                    // weeks starting on Sunday the value is the column, and the row advances after
                    // Saturday (6). Otherwise Monday takes column 0 and Sunday column 6, and the
                    // row advances after Sunday; for example, Wednesday (3) goes to dia2.
                    if (value == 7) {
                        id = (rs.getIdentifier("dia" + dia, "id", activity.getPackageName()));
                        if (dia == 6) {
                            index++;
                        }
                    } else {
                        if (dia == 0) {
                            dia = 6; // domingo pasa a ser el número 6
                            index++;
                        } else {
                            dia -= 1;
                        }
                        id = (rs.getIdentifier("dia" + dia, "id", activity.getPackageName()));
                    }


                    // Both views are centred under their header by matching its left and right
                    // edges and sitting just below it.
                    layoutImage.leftToLeft = id;
                    layoutImage.rightToRight = id;
                    layoutImage.topToBottom = id;
                    layoutDia.leftToLeft = id;
                    layoutDia.rightToRight = id;
                    layoutDia.topToBottom = id;

                    int img = dayForecast.getMoonIcon();

                    VectorDrawableCompat moonDrawable = VectorDrawableCompat.create(rs, SymbolResources.getInstance().getMoonFrame(img), null);

                    if (moonDrawable != null) {
                        image.setImageDrawable(moonDrawable);
                    }
                    image.setLayoutParams(layoutImage);

                    int dia2 = dayForecast.getDayOfMonth();
                    text.setText(String.valueOf(dia2));
                    text.setLayoutParams(layoutDia);
                    text.setGravity(Gravity.CENTER);
                    layout.addView(image);
                    layout.addView(text);

                }
            }

            // The toggle listener receives both the holder and the adapter. On tablets neither
            // show method runs here, so the panes keep the visibility their layout gives them.
            toggleText.setOnClickListener(new SunMoonToggleListener(this, ForecastAdapter.this));

            // On phones, the moon pane is chosen when the current hour is flagged night and is
            // past the day's sunset; otherwise the sun pane is shown.
            if (!tabletConfig) {
                HourForecast currentHour = forecast.getCurrentHour();
                if (currentHour != null && currentHour.isNight() && currentHour.getTime() > currentHour.getDaySunset()) {
                    showMoonPhase();
                } else {
                    showSunPhase();
                }
            }
        }

        /**
         * Shows the lunar calendar pane, turns the fake tab and the label purple, and sets the
         * toggle text to the sun.
         */
        public void showMoonPhase() {

            itemView.findViewById(R.id.fase_solar).setVisibility(View.GONE);
            itemView.findViewById(R.id.fase_lunar).setVisibility(View.VISIBLE);

            int color = Color.parseColor("#6b54a7");

            itemView.findViewById(R.id.falso_tab).setBackgroundColor(color);
            toggleText.setText(R.string.sol);
            labelText.setText(R.string.calendario_lunar);

            labelText.setTextColor(color);

            showingSun = false;

        }

        /**
         * Reverses showMoonPhase: shows the solar pane, colours the fake tab yellow and sets the
         * toggle text to the moon.
         */
        public void showSunPhase() {
            itemView.findViewById(R.id.fase_lunar).setVisibility(View.GONE);
            itemView.findViewById(R.id.fase_solar).setVisibility(View.VISIBLE);

            itemView.findViewById(R.id.falso_tab).setBackgroundColor(Color.parseColor("#fdcb1f"));
            toggleText.setText(R.string.luna);
            labelText.setText(R.string.salida_puesta_sol);
            labelText.setTextColor(Color.parseColor("#4a4a4a"));

            showingSun = true;

        }

    }

    /**
     * News and map block. The constructor wires the news clicks and picks a map source. As a
     * MapCallback it gets onMapReady when a loader has data and onMapLoaded with the rendered
     * bitmap, which it shows and caches for this location.
     */
    public class NewsHolder extends ForecastViewHolder implements View.OnClickListener, MapCallback {

        final TextView titleText;
        final TextView categoryText;
        final TextView timeText;
        final ImageView imageView;
        final ImageView shareButton;
        private final TextView mapDateText;
        private final TextView mapTitleText;
        private final ImageView mapImage;
        final View includeView;
        ImageView mapShareButton;
        private final Resources resources;
        final View includeView2;
        /**
         * Map type to show, taken from the notifier or from a fixed fallback value.
         */
        TipoMapa mapType;
        /**
         * Frame lists for model and radar maps. fillModelFrames and fillRadarFrames fill them, and
         * they are read when choosing the tile id and the stored frame time.
         */
        private Timeline modelFrames;
        private MapasManager modelLoader;
        private RadarManager radarLoader;
        private MapCache modelData;
        private Timeline radarFrames;
        private RadarData radarData;

        /**
         * Chooses the map in three cases. If the chosen type differs from the type last stored for
         * the location, fresh data is loaded. Otherwise a cached bitmap that is not outdated is
         * shown. Otherwise the map is rendered from loader data already held, or that data is
         * requested; offline, the bundled placeholder is shown instead of loading.
         */
        NewsHolder(View v) {
            super(v);

            // Resources come from the context that applyLocale returns, so the strings here follow
            // that locale.
            resources = DateTimeUtils.applyLocale(v.getContext()).getResources();


            imageView = v.findViewById(R.id.imagen1);
            titleText = v.findViewById(R.id.noticia_titular);
            categoryText = v.findViewById(R.id.categoria);
            timeText = v.findViewById(R.id.tiempo_publicado);
            shareButton = v.findViewById(R.id.share_noticia);

            includeView = v.findViewById(R.id.include);
            TextView noticiasTexto = includeView.findViewById(R.id.txtVerMas);
            noticiasTexto.setTextColor(resources.getColor(themes.getCurrentTheme().getThemeForTemperature(0).getToolbarRes()));
            v.setOnClickListener(new NewsOpenClickListener(this, ForecastAdapter.this));
            imageView.setOnClickListener(new ArticleOpenListener(this, ForecastAdapter.this));
            shareButton.setOnClickListener(new ShareNewsListener(this, ForecastAdapter.this));


            includeView2 = v.findViewById(R.id.include2);
            TextView mapMoreText = includeView2.findViewById(R.id.txtVerMas);
            mapMoreText.setTextColor(resources.getColor(themes.getCurrentTheme().getThemeForTemperature(0).getToolbarRes()));
            includeView2.setOnClickListener(this);

            mapImage = v.findViewById(R.id.mapa_imagen);
            mapDateText = v.findViewById(R.id.txtFecha);
            mapTitleText = v.findViewById(R.id.txtMapa);
            mapShareButton = v.findViewById(R.id.share_mapa);
            mapShareButton.setOnClickListener(new ShareMapListener(this, ForecastAdapter.this));

            if (helper != null) {
                mapType = helper.getMapType(location);
            } else {
                mapType = TipoMapa.fromValue(4);
            }
            // The labels start empty; showMap fills them once a map is shown.
            clearMapLabels();
            modelLoader = MapasManager.getInstance(activity);
            modelFrames = Timeline.getInstance();
            radarLoader = RadarManager.getInstance(activity);
            radarFrames = Timeline.getInstance();

            // A stored type of null skips this branch, so the first run goes on to the cache
            // check.
            if (mapType != null && location.getMapType() != null && mapType != location.getMapType()) {
                if (AppUtils.isNetworkConnected(activity)) {
                    itemView.findViewById(R.id.progress_map).setVisibility(View.VISIBLE);
                    if (mapType == TipoMapa.RADAR) {
                        radarLoader.loadTimestamps(this);
                    } else {
                        modelLoader.loadTiles(this);
                    }
                } else {
                    // Offline with a changed type, the bundled placeholder is shown and nothing is
                    // loaded.
                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.mapa_pega);
                    if (bitmap != null) {
                        showPlaceholderMap(bitmap);
                    }
                }
            } else if (MapImage.existsInCache(activity, location.getId()) && !isMapOutdated()) {
                // The cached bitmap for this location is reused only while isMapOutdated reports
                // it as current.
                Bitmap bitmap = MapImage.loadBitmap(activity, location.getId());
                if (bitmap != null) {
                    showMap(bitmap);
                }
            } else {
                if (AppUtils.isNetworkConnected(activity)) {

                    itemView.findViewById(R.id.progress_map).setVisibility(View.VISIBLE);

                    // Model maps use the MapCache already held when it has type data, and look up
                    // the entry for the current type there.
                    if (mapType != TipoMapa.RADAR) {
                        modelData = modelLoader.getMapCache();
                        if (modelData != null && modelData.getTypeData().size() > 0) {
                            MapCache.TypeData typeData = modelData.getTypeData().get(mapType.getValue());
                            if (typeData != null) {
                                fillModelFrames(typeData.getImages());
                                // The model tile id and type string go to a new MapTileLoader,
                                // which reports back to this holder.
                                String id = getModelFrameId();
                                String tipo = mapType.getType();

                                MapTileLoader tileLoader = new MapTileLoader(activity, this, id, tipo);
                                // The zoom is one level below the cache's zoom; the satellite flag
                                // comes from settings.
                                tileLoader.updateView(location.getLatitude(), location.getLongitude(), modelData.getZoom() - 1, settings.isVistaSatelite());
                            }
                        } else {
                            // With no usable cache yet, tiles and scales are loaded with this
                            // holder as the callback.
                            modelLoader.loadTilesAndScales(this);
                        }

                    } else {
                        radarData = radarLoader.getRadarData();
                        // Held radar timestamps are reused only while the stored map time is
                        // within ten minutes; otherwise the timestamps are loaded again.
                        if (radarData != null && radarData.getTimestamps().size() > 0 && !isMapOutdated()) {
                            fillRadarFrames(radarData.getTimestamps());
                            String id = getRadarFrameId();
                            String radarType = mapType.getType();
                            MapTileLoader radarTileLoader = new MapTileLoader(activity, this, id, radarType);
                            radarTileLoader.updateView(location.getLatitude(), location.getLongitude(), radarData.getLocalityZoom(), settings.getRadarSat() == 1);
                        } else {
                            radarLoader.loadTimestamps(this);
                        }
                    }

                } else {

                    Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.mapa_pega);
                    if (bitmap != null) {
                        showPlaceholderMap(bitmap);
                    }

                }
            }

        }

        /**
         * A model map is outdated once its stored frame time has passed. A radar map is current
         * within 10 minutes (600,000 ms) of its stored time, in either direction: one stored at
         * 12:00 is current at 12:08 and outdated at 12:11. Without today's forecast or its time
         * zone, the map counts as outdated.
         */
        private boolean isMapOutdated() {

            DayForecast day = null;
            if (forecast != null && forecast.hasDays()) {
                day = forecast.getToday();
            }
            String zone = null;
            if (day != null && day.getTimeZone() != null) {
                zone = day.getTimeZone();
            }
            if (zone != null) {

                ZoneId zoneId = ZoneId.of(zone);

                // Converting through the zone and back gives the same epoch millis as the stored
                // time.
                long cacheDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(location.getMapCacheTime()), zoneId).toInstant().toEpochMilli();

                if (mapType != TipoMapa.RADAR) {
                    if (System.currentTimeMillis() >= cacheDate) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (Math.abs(System.currentTimeMillis() - cacheDate) < 10 * 60 * 1000) {
                        return false;
                    } else {
                        return true;
                    }
                }

            }

            return true;

        }

        /**
         * Builds the label under the map. Radar shows the current-situation text with the frame
         * time. Model maps show the forecast-today text when the day of the month matches today,
         * and the weekday name otherwise. Times use the forecast's zone, or the device zone when
         * there is no forecast.
         */
        private String getMapDateText() {

            Instant modelInstant = Instant.ofEpochMilli(location.getMapCacheTime());
            Forecast locationForecast = location.getForecastData();

            ZoneId zoneId;
            if (locationForecast != null) {
                zoneId = ZoneId.of(locationForecast.getZone());
            } else {
                zoneId = ZoneId.systemDefault();
            }
            ZonedDateTime target = ZonedDateTime.ofInstant(modelInstant, zoneId);
            ZonedDateTime now = ZonedDateTime.now(zoneId);

            String hour = target.format(formatter.getHourMinuteFormatter(activity));

            if (mapType == TipoMapa.RADAR) {
                return resources.getString(R.string.situacion_actual) + " " + hour;
            } else {
                if (target.getDayOfMonth() == now.getDayOfMonth()) {
                    return resources.getString(R.string.previsto_hoy) + " " + hour;
                } else {
                    final DateTimeFormatter DIA_FORMATTER = DateTimeFormatter.ofPattern("EEEE");
                    String day = target.format(DIA_FORMATTER);
                    day = AppUtils.capitalize(day);

                    return resources.getString(R.string.previsto) + " " + day + " - " + hour;
                }
            }

        }

        /**
         * The model tile id is the first kept frame, the earliest that has not yet passed; a fixed
         * fallback id is used when there is none.
         */
        private String getModelFrameId() {
            MapImage firstFrame = modelFrames.get(0);
            if (firstFrame != null) {
                String id = firstFrame.getImageName();
                return id;
            } else {
                return "003";
            }
        }

        /**
         * Radar uses the last frame's name, then the first frame's, then an empty id.
         */
        private String getRadarFrameId() {
            MapImage lastFrame = radarFrames.get(radarFrames.size() - 1);
            if (lastFrame != null) {
                String id = lastFrame.getImageName();
                return id;
            } else {
                MapImage firstFrame = radarFrames.get(0);
                if (firstFrame != null) {
                    String id = firstFrame.getImageName();
                    return id;
                } else {
                    return "";
                }
            }
        }

        /**
         * Stores the time of the displayed frame for isMapOutdated and getMapDateText: the first
         * frame for models and the last for radar, matching the ids chosen above.
         */
        private void setCurrentFrame() {
            if (mapType != TipoMapa.RADAR) {
                if (!modelFrames.isEmpty()) {
                    MapImage frame = modelFrames.get(0);
                    if (frame != null) {
                        location.setMapCacheTime(activity, frame.getUtime());
                    }
                }
            } else {
                if (!radarFrames.isEmpty()) {
                    MapImage frame = radarFrames.get(radarFrames.size() - 1);
                    if (frame != null) {
                        location.setMapCacheTime(activity, frame.getUtime());
                    }
                }
            }
        }

        /**
         * Records the shown type on the location; the constructor compares against it the next
         * time.
         */
        private void setMapType() {
            if (mapType != null) {
                location.setMapType(activity, mapType);
            }
        }

        /**
         * The date label is shown only once a frame time has been stored.
         */
        private void showMapDate() {
            if (location.getMapCacheTime() != 0) {
                mapDateText.setVisibility(View.VISIBLE);
                String mapTimeText = getMapDateText();
                mapDateText.setText(mapTimeText);
            }
        }

        private void showMapTitle() {
            if (location.getMapType() != null) {
                mapTitleText.setText(resources.getString(location.getMapType().getName()));
            }
        }

        private void clearMapLabels() {
            mapTitleText.setText("");
            mapDateText.setText("");
        }

        /**
         * Hides the progress indicator, then sets the title and date from the location's stored
         * type and time.
         */
        private void showMap(Bitmap bitmap) {
            itemView.findViewById(R.id.progress_map).setVisibility(View.GONE);
            mapImage.setImageBitmap(bitmap);
            showMapTitle();
            showMapDate();

        }

        /**
         * Opens the full map screen for this location, the radar or the model screen depending on
         * the type, with a separate request code for each, and asks AdManager to load an
         * interstitial.
         */
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("meteo_id", location.getId());

            if (mapType != TipoMapa.RADAR) {
                Intent intent = new Intent(activity, MapaImagenActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 13);
            } else {
                Intent intent = new Intent(activity, RadarActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 14);
            }
            adManager.loadInterstitial(activity);
        }

        /**
         * Keeps only frames at or after now and clears their overlay. At 10:30, frames for 09:00,
         * 12:00 and 15:00 leave 12:00 and 15:00.
         */
        private void fillModelFrames(ArrayList<MapImage> frames) {
            modelFrames.clear();
            for (MapImage frame : frames) {
                if (frame.getUtime() >= System.currentTimeMillis()) {
                    frame.setOverlay(null);
                    modelFrames.add(frame);
                }
            }
        }

        /**
         * Radar timestamps are in seconds; each becomes a frame at seconds × 1000 ms, named by the
         * seconds value, so 600 gives 600000 and "600".
         */
        private void fillRadarFrames(ArrayList<Integer> frames) {
            radarFrames.clear();
            for (Integer frame : frames) {
                MapImage radarFrame = new TimestampFrame((long) frame * 1000, String.valueOf(frame));
                radarFrame.setOverlay(null);
                radarFrames.add(radarFrame);
            }
        }

        /**
         * Offline fallback: the labels are cleared and the date is hidden while keeping its space.
         */
        private void showPlaceholderMap(Bitmap bitmap) {
            clearMapLabels();
            mapImage.setImageBitmap(bitmap);
            mapDateText.setVisibility(View.INVISIBLE);
        }

        /**
         * Order matters: onMapFrameChanged stores the type and frame time first, so the title and
         * date in showMap read the new values; the bitmap is then cached under the location id. A
         * null bitmap is ignored.
         */
        @Override
        public void onMapLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                onMapFrameChanged(0);
                showMap(bitmap);
                MapImage.saveToCache(activity, location.getId(), bitmap);
            }
        }

        /**
         * When cacheExist is false nothing happens. Otherwise it builds frames for the current
         * type and starts a tile loader, as the constructor does when loader data is already held.
         */
        @Override
        public void onMapReady(boolean cacheExist) {

            if (cacheExist) {
                if (mapType != TipoMapa.RADAR) {
                    modelData = modelLoader.getMapCache();
                    if (modelData != null && modelData.getTypeData().size() > 0) {
                        MapCache.TypeData typeData = modelData.getTypeData().get(mapType.getValue());
                        if (typeData != null) {
                            fillModelFrames(typeData.getImages());
                            String id = getModelFrameId();
                            String tipo = mapType.getType();

                            MapTileLoader tileLoader = new MapTileLoader(activity, this, id, tipo);
                            tileLoader.updateView(location.getLatitude(), location.getLongitude(), modelData.getZoom() - 1, settings.isVistaSatelite());
                        }
                    }
                } else {
                    radarData = radarLoader.getRadarData();
                    if (radarData != null && radarData.getTimestamps().size() > 0) {
                        fillRadarFrames(radarData.getTimestamps());
                        String id = getRadarFrameId();
                        String radarType = mapType.getType();
                        MapTileLoader radarTileLoader = new MapTileLoader(activity, this, id, radarType);
                        radarTileLoader.updateView(location.getLatitude(), location.getLongitude(), radarData.getLocalityZoom(), settings.getRadarSat() == 1);
                    }
                }
            }

        }

        @Override
        public void onMapFrameChanged(int index) {
            setMapType();
            setCurrentFrame();
        }

        /**
         * Nothing needs doing when the map is cleared.
         */
        @Override
        public void onMapCleared() {
        }
    }

    /**
     * Common base type that lets one adapter return every holder; the ad row uses it directly.
     */
    public class ForecastViewHolder extends RecyclerView.ViewHolder {
        public ForecastViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Footer with the data-source credit, the share icons and two action buttons, all set up once
     * in the constructor.
     */
    class FooterHolder extends ForecastViewHolder {
        final TextView sourceText;
        final MaterialButton primaryButton;
        final MaterialButton secondaryButton;
        final Context context;

        FooterHolder(View view) {
            super(view);
            context = DateTimeUtils.applyLocale(view.getContext());
            sourceText = (TextView) view.findViewById(R.id.fuente);
            primaryButton = (MaterialButton) view.findViewById(R.id.boton1);
            secondaryButton = (MaterialButton) view.findViewById(R.id.boton2);

            // The credit template is filled with the current year.
            ZonedDateTime z = ZonedDateTime.now();
            String source = rs.getString(R.string.ecmwf);
            sourceText.setText(Html.fromHtml(String.format(source, z.getYear())));


            // With the share module off, every child except the credit is hidden and the
            // constructor returns early, so the rating buttons are never set up.
            if (!settings.isShowShareModule()) {
                ViewGroup root = (ViewGroup) view;
                for (int cont = 0; cont < root.getChildCount(); cont++) {
                    View child = root.getChildAt(cont);
                    if (!child.equals(sourceText)) {
                        child.setVisibility(View.GONE);
                    }
                }
                return;
            } else {
                Group group = view.findViewById(R.id.group2);
                int[] referenceIds = group.getReferencedIds();
                // The icons are wired only if there are enough of them for every referenced view.
                // Each icon's index is stored as its tag for the share listener and also picks its
                // description.
                if (icons.size() >= referenceIds.length) {
                    int itemCount = referenceIds.length;
                    for (int cont = 0; cont < icons.size() && cont < itemCount; cont++) {
                        AppCompatImageView iconView = view.findViewById(referenceIds[cont]);
                        iconView.setTag(cont);
                        iconView.setContentDescription(descripciones.get(cont));
                        iconView.setImageDrawable(icons.get(cont));
                        iconView.setOnClickListener(new ShareFooterClickListener(this, ForecastAdapter.this));
                    }
                }

                ImageView shareIcon = view.findViewById(R.id.imagen5);
                shareIcon.setImageResource(R.drawable.share);
                shareIcon.setOnClickListener(new ShareFooterMoreClickListener(this, ForecastAdapter.this));
            }

            RatingRepository repository = RatingRepository.getInstance(context);
            RatingData ratingData = repository.getRating();

            // Users with a rating date who either rated or declined see the pro-version and rate
            // buttons; everyone else sees FAQ and feedback.
            if (ratingData.getFecha() > 0 && ((ratingData.getTipo() == ValoracionTipo.VALORADA || ratingData.getTipo() == ValoracionTipo.NO_GRACIAS))) {
                primaryButton.setText(R.string.version_pro);
                primaryButton.setIconResource(R.drawable.google_play);
                primaryButton.setOnClickListener(new VersionProClickListener(this, ForecastAdapter.this));
                secondaryButton.setText(R.string.valoranos);
                secondaryButton.setIconResource(R.drawable.five_stars);
                secondaryButton.setOnClickListener(new RateClickListener(this, ForecastAdapter.this, repository));
            } else {
                primaryButton.setIconResource(R.drawable.faq);
                secondaryButton.setIconResource(R.drawable.email_config_negro);
                primaryButton.setOnClickListener(new FaqFooterClickListener(this, ForecastAdapter.this));
                secondaryButton.setOnClickListener(new FeedbackClickListener(this, ForecastAdapter.this));
            }

        }
    }

    /**
     * Holds two cells that share child ids, so each view is looked up inside its own cell.
     */
    class AlertHolder extends ForecastViewHolder {
        final TextView countText;
        final View alertCell;
        final ImageView iconView;
        final TextView messageText;
        final TextView provinceText;
        final TextView riskText;
        final TextView titleText;
        final Context context;
        final Resources resources;
        final View secondCell;
        final ImageView secondIconView;
        final TextView secondCountText;
        final TextView secondMessageText;
        final TextView secondRiskText;
        final TextView secondProvinceText;
        final TextView secondTitleText;

        /**
         * The notice's time and type values, copied from the notice by bindPromos.
         */
        int noticeTemp;
        int noticeType;

        AlertHolder(View view) {
            super(view);
            context = DateTimeUtils.applyLocale(view.getContext());
            resources = context.getResources();
            alertCell = view.findViewById(R.id.celda_1);
            iconView = (ImageView) alertCell.findViewById(R.id.icono);
            countText = (TextView) alertCell.findViewById(R.id.num_alertas);
            messageText = (TextView) alertCell.findViewById(R.id.mensaje);
            provinceText = (TextView) alertCell.findViewById(R.id.provincia);
            riskText = (TextView) alertCell.findViewById(R.id.riesgo);
            titleText = (TextView) alertCell.findViewById(R.id.robotoTextView3);
            titleText.setTextColor(resources.getColor(themes.getCurrentTheme().getThemeForTemperature(0).getToolbarRes()));


            secondCell = view.findViewById(R.id.celda_2);
            secondIconView = (ImageView) secondCell.findViewById(R.id.icono);
            secondCountText = (TextView) secondCell.findViewById(R.id.num_alertas);
            secondMessageText = (TextView) secondCell.findViewById(R.id.mensaje);
            secondProvinceText = (TextView) secondCell.findViewById(R.id.provincia);
            secondRiskText = (TextView) secondCell.findViewById(R.id.riesgo);
            secondTitleText = (TextView) secondCell.findViewById(R.id.robotoTextView3);
            secondTitleText.setTextColor(resources.getColor(themes.getCurrentTheme().getThemeForTemperature(0).getToolbarRes()));

            // Default click handler for the second cell; the promotion branches of bindPromos
            // replace it.
            secondCell.setOnClickListener(new NoticeTempClickListener(this, ForecastAdapter.this));


        }
    }

    /**
     * A day row; a tap opens the hourly view at the day index that bindDay stored in the tag.
     */
    private class DayHolder extends ForecastViewHolder implements View.OnClickListener {
        final TextView temperatureText;
        final TextView dayText;
        final TextView dateText;
        final TextView descriptionText;
        final TextView rainTotalText;
        final TextView rainChanceText;
        final ImageView symbolIcon;
        final ImageView windIcon;
        final TextView windDirectionText;

        DayHolder(View view) {
            super(view);
            dayText = (TextView) view.findViewById(R.id.dia);
            dateText = (TextView) view.findViewById(R.id.fecha);
            symbolIcon = (ImageView) view.findViewById(R.id.simbolo);
            windIcon = (ImageView) view.findViewById(R.id.viento_simbolo);
            temperatureText = (TextView) view.findViewById(R.id.temperatura);
            descriptionText = (TextView) view.findViewById(R.id.descripcion);
            windDirectionText = (TextView) view.findViewById(R.id.direccionviento);
            rainTotalText = (TextView) view.findViewById(R.id.lluvia_total);
            rainChanceText = (TextView) view.findViewById(R.id.probabilidad_lluvia);
            ImageView triangle = (ImageView) view.findViewById(R.id.triangulo);

            // The pointer triangle is tinted with the theme's toolbar colour for temperature 0.
            int id = (themes.getCurrentTheme().getThemeForTemperature(0).getToolbarRes());
            int color = (rs.getColor(id));
            triangle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            view.setOnClickListener(this);
        }

        /**
         * The tag must already be the Integer set by bindDay when a tap arrives.
         */
        @Override
        public void onClick(View view) {
            final int tag = (Integer) view.getTag();
            activity.abrirHorasPosicion(tag);
        }
    }

    /**
     * Current-conditions card; bindCurrent fills it, and its own listener handles the favourite
     * heart.
     */
    class CurrentWeatherHolder extends ForecastViewHolder implements View.OnClickListener {
        final ImageView symbolIcon;
        final ImageView uvIcon;
        final TextView descriptionText;
        final TextView clockText;
        final TextView temperatureText;
        final TextView feelsLikeText;
        final TextView info1Text;
        final TextView info2Text;
        final Button nextHoursButton;
        final Button chartButton;
        final ImageView shareIcon;
        final ImageView notifyIcon;
        final ImageView favoriteIcon;
        final ImageView arrowIcon;
        final RecyclerView miniCarousel;

        CurrentWeatherHolder(View v) {
            super(v);
            symbolIcon = (ImageView) v.findViewById(R.id.simbolo);
            shareIcon = (ImageView) v.findViewById(R.id.image_compartir);
            favoriteIcon = (ImageView) v.findViewById(R.id.image_favorito);
            chartButton = (Button) v.findViewById(R.id.linear_grafica);
            descriptionText = (TextView) v.findViewById(R.id.simbolo_descripcion);
            temperatureText = (TextView) v.findViewById(R.id.temperatura);
            feelsLikeText = (TextView) v.findViewById(R.id.sensacion_termica);
            info1Text = (TextView) v.findViewById(R.id.info1);
            info2Text = (TextView) v.findViewById(R.id.info2);
            nextHoursButton = (Button) v.findViewById(R.id.proximasHoras);
            nextHoursButton.setOnClickListener(createMoreClickListener());


            uvIcon = (ImageView) v.findViewById(R.id.uv_lluvia_icon);
            notifyIcon = (ImageView) v.findViewById(R.id.image_notificar);
            arrowIcon = (ImageView) v.findViewById(R.id.flecha);
            miniCarousel = (RecyclerView) v.findViewById(R.id.mini_carrusel);

            clockText = (TextView) v.findViewById(R.id.reloj_digital);

            LinearLayoutManager manager = new LinearLayoutManager(v.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            miniCarousel.setLayoutManager(manager);
            // Starts with an empty carousel adapter and colour 0; bindCurrent fills it in.
            miniCarousel.setAdapter(new MiniCarouselAdapter(new ArrayList<>(), 0, v.getContext()));


            // The unselected state shows the favourite background drawable and the selected state
            // the favourite drawable; bindCurrent sets the selection from location.isFixed().
            VectorDrawableCompat favoriteBackground = VectorDrawableCompat.create(rs, R.drawable.m_icon_favorite_bg, null);
            VectorDrawableCompat favoriteSelected = VectorDrawableCompat.create(rs, R.drawable.m_icon_favorite, null);
            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(new int[]{-android.R.attr.state_selected}, favoriteBackground);
            listDrawable.addState(new int[]{android.R.attr.state_selected}, favoriteSelected);
            favoriteIcon.setImageDrawable(listDrawable);

            favoriteIcon.setOnClickListener(this);
            shareIcon.setOnClickListener(new ShareClickListener(this, ForecastAdapter.this));
            notifyIcon.setOnClickListener(new RatingClickListener(this, ForecastAdapter.this));

        }

        /**
         * Raises the report achievement to progress 1 only while it is still 0, so repeated calls
         * change nothing.
         */
        final void unlockReportAchievement() {
            AchievementRepository repository = AchievementRepository.getInstance(activity);
            if (repository.getAchievement(EnumLogro.REPORT).getProgress() == 0) {
                repository.updateProgress(activity, EnumLogro.REPORT, 1);
            }
        }

        /**
         * On a favourite tap: plays the heartbeat animation with the new state handed to its
         * listener, saves that state for the location through the activity, and logs FAVORITO_on
         * or FAVORITO_off.
         */
        @Override
        public void onClick(View view) {
            if (view.equals(favoriteIcon)) {

                boolean value = !(favoriteIcon.isSelected());
                AnimatorSet favoriteHeartAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.animacion_latido);
                favoriteHeartAnimation.setTarget(view);
                favoriteHeartAnimation.addListener(new SelectedAnimatorListener(this, value));
                favoriteHeartAnimation.start();

                activity.guardarLocalidad(location.getId(), value);

                String event = "FAVORITO_" + (value ? "on" : "off");
                analytics.logEvent("prediccion_actual", event);

            }
        }
    }

}
