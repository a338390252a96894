/*
 * Builds and binds the rows of one day's hourly forecast for a saved location. The constructor
 * loads that location's forecast and calls loadDay, which flattens the day into the mixed items
 * list: an optional day header, an "anteriores" marker, hours with sunrise and sunset rows between
 * them, an ad spacer placed by screen type, day and hourStep, then moon info and a chart footer.
 * getItemViewType maps each item's class to a number, onCreateViewHolder turns that number into a
 * holder, and onBindViewHolder sends each holder to its own bind method. Hour rows expand and
 * collapse on click, and every holder shares expandedPosition and expandedHeight so that only one
 * row stays open and recycled views get the right height back. The footer holder redraws its Graph
 * with temperature, rain or wind series for the same day.
 */
package aplicacion;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import ads.AdManager;

import config.AppSettings;
import config.UnitFormatter;

import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;

import java.util.ArrayList;
import java.util.Iterator;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import utiles.AppUtils;
import utiles.ChartData;
import utiles.DateTimeUtils;
import utiles.Graph;
import utiles.SymbolResources;

/**
 * Adapter for one day's hourly list, whose items mix several types. These are the day header, the
 * "anteriores" marker, sun events, hours, ad spacers, moon info and the chart footer. The type
 * numbers in getItemViewType(int) and in the view-holder switch must agree.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.BaseViewHolder> {
  /**
   * Serves as the Android context for resources, formatters and inflation, and is passed to
   * AdManager when native ad rows are created.
   */
  private final HorasActivity activity;
  private final String noText;
  private final String yesText;
  final LinearLayoutManager layoutManager;
  private final double latitude;
  /**
   * Chooses where the ad spacer goes for day 1 when that day has 24 hours, on both phones and
   * tablets.
   */
  private final int hourStep;
  private final Resources resources;
  /**
   * Mixed row list built by loadDay; it stays null when there is no forecast or no such day, and
   * getItemCount then reports 0 rows.
   */
  private ArrayList<Object> items;
  /**
   * Set to 6 on tablets and 16 otherwise; bindHour compares it with an hour's hour of day, while
   * bindSunrise compares it with a list position, to decide which earlier rows to hide.
   */
  private int visibleLimit;
  private String locationName;
  private Forecast forecast;
  /**
   * Read only by the chart code, which uses its unit indexes to pick the axis unit label from
   * string arrays.
   */
  private AppSettings timeFormatter;
  /**
   * Formats every unit-dependent value shown in rows and converts the values fed into the charts.
   */
  private UnitFormatter settings;
  /**
   * Index of the shown day; getCurrentHourPosition only looks for the current hour when it is 0,
   * and the charts reload the day by this index.
   */
  private int dayIndex;
  private LayoutInflater inflater;
  /**
   * Row height in pixels when an hour row is closed, compared exactly in onClick to tell whether a
   * row is open.
   */
  private int collapsedHeight;
  /**
   * Creates the native ad views used for both spacer row types.
   */
  private AdManager symbolFactory;
  /*
   * Position of the currently expanded hour row, -1 when none is expanded
   */
  int expandedPosition = -1;
  /*
   * Measured height of an expanded row, 0 until it has been measured
   */
  private int expandedHeight = 0;

  /*
   * True when the earlier hours of today are hidden behind the "anteriores" row
   */
  boolean hasPrevious = false;

  /**
   * loadDay runs before dayIndex, resources and inflater are assigned, so it must depend only on
   * activity, forecast, latitude and hourStep, all of which are already set at that point.
   */
  public HourlyForecastAdapter(HorasActivity activity, LinearLayoutManager layoutManager, MeteoID id, int day, int hourStep) {
    this.activity = activity;
    final LocationManager locationManager = LocationManager.getInstance(activity);
    SavedLocation location = locationManager.getLocation(id);
    forecast = location.getForecastData();
    settings = UnitFormatter.getInstance(activity);
    latitude = location.getLatitude();
    locationName = location.getUrl();
    this.hourStep = hourStep;
    // The same limit serves both sides of the test: positions in bindSunrise and hour-of-day
    // values in bindHour.
    visibleLimit = AppUtils.isTabletScreen(activity) ? 6 : 16;
    loadDay(day);
    symbolFactory = AdManager.getInstance(activity);
    resources = activity.getResources();
    final DisplayMetrics metrics = resources.getDisplayMetrics();
    // Converts 64dp on tablets or 56dp on phones to pixels, e.g. density 2.0 on a phone gives 112
    // px.
    collapsedHeight = (int) (AppUtils.isTabletScreen(activity) ? 64f * metrics.density : 56f * metrics.density);
    this.dayIndex = day;
    timeFormatter = AppSettings.getInstance(activity);
    yesText = resources.getString(R.string.si);
    noText = resources.getString(R.string.no);
    this.layoutManager = layoutManager;
    this.inflater = LayoutInflater.from(activity);
  }

  /**
   * Returns early with items left unchanged when there is no forecast or the day is missing, so
   * callers must allow for a null list.
   */
  private void loadDay(int day) {
    if (forecast == null) {
      return;
    }
    DayForecast dayForecast = forecast.getDay(day);
    if (dayForecast == null) {
      return;
    }
    ArrayList<HourForecast> hours = dayForecast.getHours();
    // Sun and moon timestamps are epoch milliseconds; this zone from the day's data makes the
    // formatted times show local time at the location.
    ZoneId zoneId = ZoneId.of(dayForecast.getTimeZone());
    items = new ArrayList<>();
    // Only day 0 and day 1 start with the day header row.
    if (day < 2) {
      items.add(dayForecast);
    }
    HourForecast currentHour = forecast.getCurrentHour();
    // The marker is added for today only, when a current hour exists and it does not report hour
    // of day 1; hasPrevious then drives the hiding of earlier rows during binding.
    if (day == 0 && currentHour != null && currentHour.getHourOfDay() != 1) {
      hasPrevious = true;
      items.add("anteriores");
    }
    DateTimeUtils dateTimeUtils = DateTimeUtils.getInstance();
    // Add sunrise and sunset
    if (hours.size() > 2 && dayForecast.getDayNight() == 0) {
      boolean rises = false;
      boolean sets = false;
      ZonedDateTime date;
      HourForecast hour = null;
      for (Iterator<HourForecast> iterator = hours.iterator(); iterator.hasNext(); ) {
        hour = iterator.next();
        // A zero sunrise timestamp sets the flag at once, so no sunrise row is ever created for
        // that day.
        if (hour.getDaySunrise() == 0) {
          rises = true;
        }
        // The sunrise row goes just before the first hour whose time is later than sunrise, e.g.
        // sunrise at 07:12 with hours 07:00 and 08:00 puts the row between them, because 07:12 is
        // not earlier than 07:00 but is earlier than 08:00.
        if (!rises && hour.getDaySunrise() < hour.getTime()) {
          rises = true;
          date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(hour.getDaySunrise()), zoneId);
          items.add(new SunEvent(date.format(dateTimeUtils.getTimeFormatter(activity)), false, dayForecast.getIndex()));
        }
        if (hour.getDaySunset() == 0) {
          sets = true;
        }
        if (!sets && hour.getDaySunset() < hour.getTime()) {
          sets = true;
          date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(hour.getDaySunset()), zoneId);
          items.add(new SunEvent(date.format(dateTimeUtils.getTimeFormatter(activity)), true, dayForecast.getIndex()));
        }
        // Adding the hour after any event keeps each sun row directly above the first hour that
        // follows it.
        items.add(hour);
      }
      // If sunset falls after the last hour but before the day's end time, the sunset row is
      // appended after all hours; hour holds the last iterated element here.
      if (!sets && hour != null && hour.getDaySunset() < dayForecast.getEndTime()) {
        date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(hour.getDaySunset()), zoneId);
        items.add(new SunEvent(date.format(dateTimeUtils.getTimeFormatter(activity)), true, dayForecast.getIndex()));
      }
    } else {
      items.addAll(hours);
    }
    // A zero moonrise or moonset timestamp is shown as "--:--" instead of a formatted time.
    String moonrise = dayForecast.getMoonrise() != 0 ?
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(dayForecast.getMoonrise()), zoneId).format(dateTimeUtils.getTimeFormatter(activity)) : "--:--";
    String moonset = dayForecast.getMoonset() != 0 ?
        ZonedDateTime.ofInstant(Instant.ofEpochMilli(dayForecast.getMoonset()), zoneId).format(dateTimeUtils.getTimeFormatter(activity)) : "--:--";
    // On tablets only days 0 and 1 with exactly 24 hours get an ad spacer; other days get none.
    if(AppUtils.isTabletScreen(activity)) {
      if (day == 0 && hours.size() == 24) {
        // The middle index counts the header, marker and sun rows already in the list, not only
        // the hours.
        items.add(items.size() / 2, new SpacerItem());
      } else if(day == 1 && hours.size() == 24) {
        switch (hourStep) {
          default:
            // For day 1, steps 12 and 16 put the spacer 8 or 4 rows from the end; every other step
            // puts it in the middle.
            items.add(items.size() / 2, new SpacerItem());
            break;
          case 12:
            items.add(items.size() - 8, new SpacerItem());
            break;
          case 16:
            items.add(items.size() - 4, new SpacerItem());
            break;
        }
      }
    } else {
      if (day == 0 && hours.size() == 24) {
        // Puts the spacer six rows after the current hour, capped at four rows from the end; e.g.
        // with 28 items and the current hour at index 20, 26 exceeds 24, so it goes to index 24.
        // If the current hour is not in the list, indexOf gives -1 and the spacer lands at index
        // 5.
        if (items.indexOf(currentHour) + 6 > items.size() - 4) {
          items.add(items.size() - 4, new SpacerItem());
        } else {
          items.add(items.indexOf(currentHour) + 6, new SpacerItem());
        }
      } else if (day == 1 && hours.size() == 24) {
        // For day 1 on phones: step 12 inserts 4 rows from the end, step 16 appends a bottom ad,
        // step 6 inserts 10 rows from the end, and any other step inserts in the middle.
        switch (hourStep) {
          case 12:
            items.add(items.size() - 4, new SpacerItem());
            break;
          case 16:
            items.add(new BottomSpacerItem());
            break;
          case 6:
            items.add(items.size() - 10, new SpacerItem());
            break;
          default:
            items.add(items.size() / 2, new SpacerItem());
            break;
        }
      } else {
        // Every other day on phones ends its hours with the bottom ad spacer.
        items.add(new BottomSpacerItem());
      }
    }
    // The day's moon icon and illumination fill the first two fields, the day index fills moonAge
    // and the location latitude fills phaseAngle, which bindMoon later passes to
    // AppUtils.getMoonPhaseResId.
    items.add(new MoonInfo(dayForecast.getMoonIcon(), dayForecast.getMoonIllumination(), moonrise, moonset, dayForecast.getIndex(), latitude));
    // The footer is always the last row and becomes the chart cell of type 4.
    items.add(new FooterItem());
  }

  /**
   * Returns the current hour's index in items for today; indexOf gives -1 when that hour is not in
   * the list, and any other day or missing data gives 0.
   */
  public int getCurrentHourPosition() {
    if(items != null && dayIndex == 0 && forecast != null) {
      return items.indexOf(forecast.getCurrentHour());
    } else {
      return 0;
    }
  }

  /**
   * The type numbers come from getItemViewType; types 2 and 7 both create native ad views, and the
   * flag passed to AdManager separates the mid-list spacer (false) from the bottom spacer (true).
   */
  @Override
  public BaseViewHolder onCreateViewHolder(final ViewGroup viewGroup, int type) {
    View v;
    BaseViewHolder holder;
    switch (type) {
      case 1:
        v = inflater.inflate(R.layout.salidas_puestas, viewGroup, false);
        holder = new SunriseViewHolder(v);
        break;
      case 2:
        // Ad rows are wrapped in a PlainViewHolder because onBindViewHolder has nothing to bind
        // for them.
        v = symbolFactory.createHoursNativeAd(activity, viewGroup, locationName, false);
        holder = new PlainViewHolder(v);
        break;
      case 3:
        v = inflater.inflate(R.layout.prediccion_hora_lunar, viewGroup, false);
        holder = new MoonViewHolder(v);
        break;
      case 4:
        v = inflater.inflate(R.layout.celda_graficas_horas, viewGroup, false);
        holder = new ChartViewHolder((ViewGroup) v);
        break;
      case 5:
        v = inflater.inflate(R.layout.prediccion_hora_dia, viewGroup, false);
        holder = new DailyViewHolder(v);
        break;
      case 6:
        v = inflater.inflate(R.layout.horas_anteriores, viewGroup, false);
        holder = new PreviousHoursViewHolder(v);
        break;
      case 7:
        v = symbolFactory.createHoursNativeAd(activity, viewGroup, locationName, true);
        holder = new PlainViewHolder(v);
        break;
      default:
        // Type 0 hour rows fall through to the default case.
        v = inflater.inflate(R.layout.prediccion_hora, viewGroup, false);
        holder = new HourViewHolder(v);
        break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(final BaseViewHolder holder, final int position) {
    // Ad and chart holders are skipped here, since the chart draws itself in its constructor; the
    // marker row is only bound when hasPrevious is false, and then its height is set to 0.
    if (holder instanceof HourViewHolder) {
      bindHour((HourViewHolder) holder, position);
    } else if (holder instanceof SunriseViewHolder) {
      bindSunrise((SunriseViewHolder) holder, position);
    } else if (holder instanceof MoonViewHolder) {
      bindMoon((MoonViewHolder) holder, position);
    } else if (holder instanceof DailyViewHolder) {
      bindDaily((DailyViewHolder) holder, position);
    } else if (holder instanceof PreviousHoursViewHolder && !hasPrevious) {
      ((PreviousHoursViewHolder) holder).itemView.getLayoutParams().height = 0;
    }
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  /**
   * Fills the day header from the DayForecast at this position, which loadDay only adds as the
   * first item for days 0 and 1.
   */
  private void bindDaily(DailyViewHolder holder, int position) {
    DayForecast dayForecast = (DayForecast) items.get(position);
    holder.symbolView.setImageDrawable(VectorDrawableCompat.create(resources, dayForecast.getIconResource(), null));
    holder.dayTitle.setText(dayForecast.formatWithPattern("EEEE " + resources.getString(R.string.fecha_reducida)));
    holder.descriptionText.setText(dayForecast.getLongSymbolDescription(activity));
    holder.whenText.setText(dayForecast.getDayPeriodLabel(activity));
    // The field named for probability holds the day's symbol value, not the percentage shown in
    // probabilityText.
    holder.probabilityValue = dayForecast.getSymbol();
    holder.probabilityText.setText(settings.formatPercentage(dayForecast.getPrecipitationProbability()));
    SymbolResources symbolResources = SymbolResources.getInstance();
    // Each frame index turns the wind icon by 45 degrees, e.g. index 3 gives 135; index 0 resets
    // the rotation, because a recycled view keeps whatever rotation it had before.
    int frameIndex = symbolResources.toFrameIndex(dayForecast.getWindIcon());
    VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, symbolResources.getWindFrame(dayForecast.getWindIcon()), null);
    if(drawable != null) {
      holder.windIcon.setImageDrawable(drawable);
      if (frameIndex != 0) {
        holder.windIcon.setRotation(45 * frameIndex);
      } else {
        holder.windIcon.setRotation(0);
      }
    }
    holder.windText.setText(settings.formatWindRange(dayForecast.getWindSpeed(), dayForecast.getWindGusts()));
    // Builds the maximum and minimum temperatures as one HTML string with a colored font for each
    // part, and Html.fromHtml turns it into styled text.
    CharSequence htmlText = Html.fromHtml("<font color=\"#CB2C2A\">" + settings.formatTemperatureGusts(dayForecast.getMaxTemp()) +
        "</font><font color=\"#888888\"> / </font><font color=\"#2A65CB\">" + settings.formatTemperatureGusts(dayForecast.getMinTemp()) + "</font>");
    holder.temperatureText.setText(htmlText);
  }

  @Override
  public int getItemViewType(int position) {
    if (items.get(position) instanceof HourForecast) {
      return 0;
    } else if (items.get(position) instanceof MoonInfo) {
      return 3;
    } else if (items.get(position) instanceof SpacerItem) {
      return 2;
    } else if (items.get(position) instanceof FooterItem) {
      return 4;
    } else if (items.get(position) instanceof DayForecast) {
      return 5;
    } else if(items.get(position) instanceof String && items.get(position).equals("anteriores")) {
      return 6;
    } else if(items.get(position) instanceof BottomSpacerItem) {
      return 7;
    } else {
      return 1;
    }
  }

  private void bindSunrise(SunriseViewHolder holder, int position) {
    SunEvent sunEvent = (SunEvent) items.get(position);
    if (sunEvent.isSunset) {
      holder.iconView.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.sundown, null));
      // The two replace calls strip periods from the formatted text, e.g. "7:12 a. m." becomes
      // "7:12 am".
      holder.hourText.setText(String.format(resources.getString(R.string.plantilla_puesta_sol), sunEvent.text)
          .replace(". ", "")
          .replace(".", ""));
    } else {
      holder.iconView.setImageDrawable(VectorDrawableCompat.create(resources, R.drawable.sunrise, null));
      holder.hourText.setText(String.format(resources.getString(R.string.plantilla_salida_sol), sunEvent.text)
          .replace(". ", "")
          .replace(".", ""));
    }
    // A sun row is hidden when earlier hours are folded, it sits at or before the current hour's
    // position and its position is below visibleLimit.
    int currentPosition = getCurrentHourPosition();
    // Sun events among the hidden earlier hours are collapsed too
    if(hasPrevious) {
      if(position < currentPosition + 1 && position < visibleLimit) {
        holder.itemView.getLayoutParams().height = 0;
      } else {
        // New wrap-content params undo a zero height that a recycled holder may still carry from
        // an earlier binding.
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        ));
      }
    } else {
      holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
          RecyclerView.LayoutParams.MATCH_PARENT,
          RecyclerView.LayoutParams.WRAP_CONTENT
      ));
    }
  }

  private void bindMoon(MoonViewHolder holder, int position) {
    MoonInfo moonInfo = (MoonInfo) items.get(position);
    // Label text is the illumination string resource, a space, then the formatted percentage.
    String illumination = resources.getString(R.string.iluminacion) + ' ' + settings.formatPercentage(moonInfo.illuminationPercent);
    holder.illuminationText.setText(illumination);
    int phase = moonInfo.moonPhaseIndex;
    // The view is only updated when the moon frame drawable could be created, so a failed lookup
    // leaves the recycled icon in place.
    VectorDrawableCompat moon = VectorDrawableCompat.create(resources, SymbolResources.getInstance().getMoonFrame(phase), null);
    if(moon != null) {
      holder.phaseIcon.setImageDrawable(moon);
    }
    // The two fields named sunrise and sunset show the moon's rise and set times, with periods
    // stripped just as in the sun rows.
    holder.sunriseText.setText(moonInfo.moonriseText.replace(". ", "").replace(".", ""));
    holder.sunsetText.setText(moonInfo.moonsetText.replace(". ", "").replace(".", ""));
    holder.phaseText.setText(AppUtils.getMoonPhaseResId(moonInfo.phaseAngle, phase));
  }

  private void bindHour(final HourViewHolder holder, int position) {
    HourForecast hour = (HourForecast) items.get(position);
    // The position stored as a tag is what onClick and fillExtension later read to find this row's
    // item and to record expandedPosition.
    holder.rootView.setTag(position);
    // Every binding sets the height explicitly, because a recycled view may carry an expanded or
    // zero height from the row it showed before.
    if (position != expandedPosition) {
      holder.rootView.getLayoutParams().height = collapsedHeight;
      holder.arrowView.setSelected(false);
    } else {
      // The extension is filled before the height is restored, so the expanded content belongs to
      // this row and not to the row the view held earlier.
      holder.fillExtension(holder.getAdapterPosition());
      /*
       When the view is recycled, the height needs to be set.
        */
      if (expandedHeight != 0) {
        holder.rootView.getLayoutParams().height = expandedHeight;
      } else {
        holder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
      holder.arrowView.setSelected(true);
    }
    // Periods are stripped from the hour label in the same way as in the sun rows.
    String s = hour.formatTime(DateTimeUtils.getInstance().getHourMinuteFormatter(activity));
    holder.hourText.setText(s.replace(". ", "").replace(".", ""));
    holder.symbolView.setImageDrawable(VectorDrawableCompat.create(resources, hour.getIcon(), null));
    holder.temperatureText.setText(settings.formatTemperatureGusts(hour.getTemperature()));
    int frameIndex = SymbolResources.getInstance().toFrameIndex(hour.getWindIconResource());
    holder.windText.setText(settings.formatWindRange(hour.getWindSpeed(), hour.getWindGusts()));
    holder.windDirectionText.setText(settings.getWindDirection(frameIndex));
    // As in bindDaily, each frame index rotates the wind icon by 45 degrees, and index 0 clears
    // any rotation left from recycling.
    VectorDrawableCompat drawable = VectorDrawableCompat.create(resources, SymbolResources.getInstance().getWindFrame(hour.getWindIconResource()), null);
    if (drawable != null) {
      holder.windIcon.setImageDrawable(drawable);
      if (frameIndex != 0) {
        holder.windIcon.setRotation(45 * frameIndex);
      } else {
        holder.windIcon.setRotation(0);
      }
    }
    // Rain values appear only for a nonzero amount; with none, the chance text goes INVISIBLE and
    // keeps its space, while the amount goes GONE.
    if (hour.getPrecipitation() != 0.0) {
      try {
        holder.precipitationText.setText(settings.formatRain(hour.getPrecipitation()));
        holder.rainChanceText.setText(settings.formatPercentage(hour.getPrecipitationProbability()));
        holder.rainChanceText.setVisibility(View.VISIBLE);
        holder.precipitationText.setVisibility(View.VISIBLE);

      } catch (NumberFormatException e) {
        // If formatting throws NumberFormatException, only the amount is hidden, and the chance
        // text keeps whatever visibility it had before.
        holder.precipitationText.setVisibility(View.GONE);
      }
    } else {
      holder.rainChanceText.setVisibility(View.INVISIBLE);
      holder.precipitationText.setVisibility(View.GONE);
    }
    // Both optional text views are null-checked because findViewById returns null when the
    // inflated layout does not contain them.
    if(holder.descriptionText != null) {
      // When AppUtils.isConfiguracion600 returns true the description is hidden; otherwise it
      // shows the hour's text description.
      if (AppUtils.isConfiguracion600(activity)) {
        holder.descriptionText.setVisibility(View.GONE);
      } else {
        holder.descriptionText.setText(hour.getDescription(resources));
      }
    }
    if(holder.feelsLikeText != null) {
      holder.feelsLikeText.setText(settings.formatFeelsLikeHtml(hour.getFeelsLike()));
    }

    //Hide all before current hour
    if(hasPrevious && position < getCurrentHourPosition() && hour.getHourOfDay() < visibleLimit) {
      // Runs after the height steps above, so it overrides them; on phones with the current hour
      // at 18:00, earlier hours below 16 get height 0 while 16:00 and 17:00 stay visible.
      holder.itemView.getLayoutParams().height = 0;
    }
  }

  /**
   * Marker for the mid-list ad row, mapped to type 2.
   */
  private class SpacerItem {
  }

  /**
   * Marker for the ad row placed after the hours, mapped to type 7.
   */
  private class BottomSpacerItem {

  }

  /**
   * Marker for the final chart row, mapped to type 4.
   */
  private class FooterItem {
  }

  /**
   * Holds the formatted local time of a sunrise or sunset, the flag that picks the icon and text
   * template in bindSunrise, and the index of the day it belongs to.
   */
  public static class SunEvent {
    final int index;
    private final String text;
    private final boolean isSunset;

    SunEvent(String text, boolean isSunset, int index) {
      this.text = text;
      this.isSunset = isSunset;
      this.index = index;
    }
  }

  /**
   * Holds what the moon row shows, with rise and set already formatted as text or "--:--"; loadDay
   * fills moonAge with the day index and phaseAngle with the latitude.
   */
  public static class MoonInfo {
    final int moonAge;
    private final int moonPhaseIndex;
    private final int illuminationPercent;
    private final String moonriseText;
    private final String moonsetText;
    private final double phaseAngle;

    MoonInfo(int moonPhase, int percentage, String rise, String set, int moonAge, double phaseAngle) {
      this.moonPhaseIndex = moonPhase;
      this.illuminationPercent = percentage;
      moonriseText = rise;
      moonsetText = set;
      this.moonAge = moonAge;
      this.phaseAngle = phaseAngle;
    }
  }

  /**
   * Common base so that one adapter type parameter covers every row holder.
   */
  class BaseViewHolder extends RecyclerView.ViewHolder {
    BaseViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Holds the views of one hour row and owns its expand and collapse behavior; clicks on either
   * the clickable area or the extension call onClick.
   */
  class HourViewHolder extends BaseViewHolder implements View.OnClickListener {
    final TextView hourText;
    final ViewGroup extensionLayout;
    final TextView descriptionText;
    final TextView windText;
    final TextView rainChanceText;
    final ImageView symbolView;
    final ImageView arrowView;
    final TextView temperatureText;
    final TextView precipitationText;
    final ImageView windIcon;
    final TextView windDirectionText;
    final TextView feelsLikeText;
    final View rootView;

    HourViewHolder(View itemView) {
      super(itemView);
      this.hourText = (TextView) itemView.findViewById(R.id.hora);
      this.symbolView = (ImageView) itemView.findViewById(R.id.simbolo);
      this.temperatureText = (TextView) itemView.findViewById(R.id.temperatura);
      this.windText = (TextView) itemView.findViewById(R.id.viento);
      this.precipitationText = (TextView) itemView.findViewById(R.id.precipitacion);
      this.windIcon = (ImageView) itemView.findViewById(R.id.viento_simbolo);
      this.windDirectionText = (TextView) itemView.findViewById(R.id.direccionviento);
      arrowView = (ImageView) itemView.findViewById(R.id.triangulo);
      extensionLayout = (ViewGroup) itemView.findViewById(R.id.extension);
      descriptionText = (TextView) itemView.findViewById(R.id.descripcion);
      rainChanceText = (TextView) itemView.findViewById(R.id.probabilidad_lluvia);
      feelsLikeText = (TextView) itemView.findViewById(R.id.sens);
      // From Android M on, a selector resource supplies the plus and minus images; older versions
      // build the same selector in code from vector drawables, plus when unselected and minus when
      // selected, so setSelected on arrowView shows whether the row is open.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        arrowView.setImageResource(R.drawable.plus_minus_selector);
      } else {
        VectorDrawableCompat plus = VectorDrawableCompat.create(resources, R.drawable.plus, null);
        VectorDrawableCompat minus = VectorDrawableCompat.create(resources, R.drawable.minus, null);

        if (plus != null && minus != null) {
          StateListDrawable selectorStateDrawable = new StateListDrawable();
          selectorStateDrawable.addState(new int[]{-android.R.attr.state_selected}, plus);
          selectorStateDrawable.addState(new int[]{android.R.attr.state_selected}, minus);
          arrowView.setImageDrawable(selectorStateDrawable);
        }
      }
      // When getTemperatureUnit returns 2, the temperature text is set to 14sp.
      if (settings.getTemperatureUnit() == 2) {
        temperatureText.setTextSize(14);
      }
      rootView = itemView;
      itemView.findViewById(R.id.clickable).setOnClickListener(this);
      extensionLayout.setOnClickListener(this);
    }

    /**
     * Animates the row open to its expanded height
     *
     * @param row Root container (this rootView)
     */
    private void expandRow(final View row) {
      // The extension is measured only once, with unspecified specs, and its height plus its Y
      // offset in the row is cached in the adapter-wide expandedHeight, so every later row opens
      // to that same height.
      if (expandedHeight == 0) {
        final View extension = row.findViewById(R.id.extension);
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        extension.measure(widthMeasureSpec, heightMeasureSpec);
        expandedHeight = (int) (extension.getMeasuredHeight() + extension.getY());
      }
      // The height animation always starts from collapsedHeight, and a ClickableAnimatorListener
      // for this holder and row is attached before it starts.
      ValueAnimator va = AppUtils.animateHeight(collapsedHeight, expandedHeight, row);
      va.addListener(new ClickableAnimatorListener(this, row));
      va.start();
    }

    /**
     * Fills in the extension layout with the forecast extra data

     * @param hour Position of the hour in the items ArrayList
     */
    private void fillExtension(final int hour) {
      // The extension content is inflated once per holder and reused on later calls, and that
      // happens even when the position turns out not to hold an hour.
      View child;
      if (extensionLayout.getChildCount() == 0) {
        child = HourlyForecastAdapter.this.inflater.inflate(R.layout.prediccion_hora_extension, null);
        extensionLayout.addView(child);
      } else {
        child = extensionLayout.getChildAt(0);
      }
      if(!(items.get(hour) instanceof HourForecast)) {
        return;
      }
      HourForecast forecast = (HourForecast) items.get(hour);
      final TextView sensation = (TextView) child.findViewById(R.id.sensacion);
      final TextView pressure = (TextView) child.findViewById(R.id.presion);
      final TextView humidity = (TextView) child.findViewById(R.id.humedad);
      final TextView snowLevel = (TextView) child.findViewById(R.id.cota_nieve);
      final TextView clouds = (TextView) child.findViewById(R.id.nubosidad);
      final TextView fog = (TextView) child.findViewById(R.id.niebla);
      final TextView windAvg = (TextView) child.findViewById(R.id.viento_medio);
      final TextView windGusts = (TextView) child.findViewById(R.id.viento_racha);
      final TextView uvIndex = (TextView) child.findViewById(R.id.uv_despejado);
      final TextView dewPoint = (TextView) child.findViewById(R.id.p_rocio);
      sensation.setText(settings.formatTemperature(forecast.getFeelsLike()));
      windGusts.setText(settings.formatWindSpeed(forecast.getWindGusts()));
      windAvg.setText(settings.formatWindSpeed(forecast.getWindSpeed()));
      String advice = resources.getString(R.string.fotoproteccion);
      // The UV index is rounded and then banded: below 3 shows only the number, 3 to 5 adds
      // "6-10", 6 to 7 adds "15-25", 8 to 10 adds "25-50", and 11 or more adds "50+"; e.g. 6.6
      // rounds to 7 and gets "15-25".
      long index = Math.round(forecast.getUvIndex());
      final SpannableString uvText;
      if (index < 3) {
        uvText = new SpannableString(String.valueOf(index));
      } else if (index < 6) {
        uvText = new SpannableString(index + "    " + advice + " 6-10");
      } else if (index < 8) {
        uvText = new SpannableString(index + "    " + advice + " 15-25");
      } else if (index < 11) {
        uvText = new SpannableString(index + "    " + advice + " 25-50");
      } else {
        uvText = new SpannableString(index + "    " + advice + " 50+");
      }
      // The color span covers only the digits of the index, e.g. the first two characters when the
      // index is 10.
      uvText.setSpan(new ForegroundColorSpan(Color.parseColor("#444444")), 0, String.valueOf(index).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      uvIndex.setText(uvText);
      dewPoint.setText(settings.formatTemperature(forecast.getDewPoint()));
      clouds.setText(settings.formatPercentage(forecast.getCloudCover()));
      if (forecast.isFog()) {
        // The yes and no strings were loaded once in the adapter constructor.
        fog.setText(yesText);
      } else {
        fog.setText(noText);
      }
      pressure.setText(settings.formatPressure(forecast.getPressure()));
      humidity.setText(settings.formatPercentage(forecast.getHumidity()));
      snowLevel.setText(settings.formatLength(forecast.getSnowLevel()));
    }

    /**
     * Ignores double clicks and shows/hides the extra data
     *
     * @param v The cell that received the click
     */
    @Override
    public void onClick(View v) {
      // Clicks on both the tapped view and the extension are turned off before any animation
      // starts; this method never turns them back on.
      v.setClickable(false);
      extensionLayout.setClickable(false);
      View row = itemView;
      // A row whose measured height is exactly collapsedHeight is opened; a row at any other
      // height, including one still animating, is closed.
      if (row.getMeasuredHeight() == collapsedHeight) {
        //Cancel others
        if (expandedPosition != -1) {
          // The previously open row is animated closed only if its view is currently laid out;
          // when it is off screen, bindHour gives it collapsedHeight once expandedPosition has
          // moved on.
          View cell = layoutManager.findViewByPosition(expandedPosition);
          if (cell != null) {
            View arrow = cell.findViewById(R.id.triangulo);
            if (arrow != null) {
              collapseRow(cell);
              arrow.setSelected(false);
            }
          }
        }
        // The extension is filled before expandRow so that its first measurement sees real
        // content; the position comes from the tag set in bindHour.
        fillExtension((Integer) rootView.getTag());
        expandRow(row);
        arrowView.setSelected(true);
        expandedPosition = (Integer) row.getTag();
      } else {
        // The collapsed height is written to the layout params at once, and collapseRow then
        // animates from the height the view currently has.
        ViewGroup.LayoutParams layout = row.getLayoutParams();
        layout.height = collapsedHeight;
        row.setLayoutParams(layout);
        collapseRow(row);
        arrowView.setSelected(false);
        expandedPosition = -1;
      }
    }

    /*
        Make the row collapse to minimum height
     */
    private void collapseRow(final View row) {
      // The animation runs from the row's actual current height down to collapsedHeight, with an
      // EnableClickAfterAnimation listener for this holder and row attached.
      final int initialHeight = row.getHeight();
      final ValueAnimator va = AppUtils.animateHeight(initialHeight, collapsedHeight, row);
      va.addListener(new EnableClickAfterAnimation(this, row));
      va.start();
    }
  }

  /**
   * Holds the day header views; a click anywhere on the row goes to an ExpandToggleListener built
   * from this holder, the adapter and the row.
   */
  public class DailyViewHolder extends BaseViewHolder {
    final ImageView arrowView;
    final View toggleView;
    final View labelView;
    final ImageView windIcon;
    final TextView windText;
    final TextView probabilityText;
    int probabilityValue = 0;
    final TextView descriptionText;
    final TextView dayTitle;
    final ImageView symbolView;
    final TextView whenText;
    final TextView temperatureText;

    DailyViewHolder(View itemView) {
      super(itemView);
      whenText = (TextView) itemView.findViewById(R.id.cuando);
      descriptionText = (TextView) itemView.findViewById(R.id.descripcion_simbolo);
      dayTitle = (TextView) itemView.findViewById(R.id.dia_titular);
      symbolView = (ImageView) itemView.findViewById(R.id.simbolo_dia);
      temperatureText = (TextView) itemView.findViewById(R.id.temperatura);
      probabilityText = (TextView) itemView.findViewById(R.id.probabilidad);
      windText = (TextView) itemView.findViewById(R.id.viento);
      arrowView = (ImageView) itemView.findViewById(R.id.triangulo);
      windIcon = (ImageView) itemView.findViewById(R.id.imageViento);
      toggleView = itemView.findViewById(R.id.imageView3);
      labelView = itemView.findViewById(R.id.textView21);
      // The arrow selector is set up the same way as in HourViewHolder; before Android M the row's
      // layout transition is also cleared.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        arrowView.setImageResource(R.drawable.plus_minus_selector);
      } else {
        ((ViewGroup) itemView).setLayoutTransition(null);
        VectorDrawableCompat plus = VectorDrawableCompat.create(resources, R.drawable.plus, null);
        VectorDrawableCompat minus = VectorDrawableCompat.create(resources, R.drawable.minus, null);
        if (plus != null && minus != null) {
          StateListDrawable selector = new StateListDrawable();
          selector.addState(new int[]{-android.R.attr.state_selected}, plus);
          selector.addState(new int[]{android.R.attr.state_selected}, minus);
          arrowView.setImageDrawable(selector);
        }
      }
      itemView.setOnClickListener(new ExpandToggleListener(this, HourlyForecastAdapter.this, itemView));
    }
  }

  /**
   * Holds the icon and text of a sunrise or sunset row; bindSunrise also changes the root's
   * height.
   */
  private class SunriseViewHolder extends BaseViewHolder {
    final ImageView iconView;
    final View rootView;
    final TextView hourText;

    SunriseViewHolder(View itemView) {
      super(itemView);
      this.hourText = (TextView) itemView.findViewById(R.id.hora);
      this.iconView = (ImageView) itemView.findViewById(R.id.imageView16);
      rootView = itemView;
    }
  }

  /**
   * Wraps an ad view that needs no binding after it is created.
   */
  public class PlainViewHolder extends BaseViewHolder {
    View view;
    PlainViewHolder(View itemView) {
      super(itemView);
      view = itemView;
    }
  }

  /**
   * Holds the moon row views; the rise and set fields show moon times, not sun times.
   */
  public class MoonViewHolder extends BaseViewHolder {
    final TextView sunriseText;
    final TextView sunsetText;
    final TextView illuminationText;
    final ImageView phaseIcon;
    final TextView phaseText;

    MoonViewHolder(View itemView) {
      super(itemView);
      this.sunriseText = (TextView) itemView.findViewById(R.id.salida);
      this.sunsetText = (TextView) itemView.findViewById(R.id.puesta);
      this.illuminationText = (TextView) itemView.findViewById(R.id.iluminada);
      this.phaseIcon = (ImageView) itemView.findViewById(R.id.simbolo);
      this.phaseText = (TextView) itemView.findViewById(R.id.fase_lunar);
    }
  }

  /**
   * The marker row's only behavior is its click, handled by a CollapseClickListener built from
   * this holder, the adapter and the row.
   */
  public class PreviousHoursViewHolder extends BaseViewHolder {
    PreviousHoursViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(new CollapseClickListener(this, HourlyForecastAdapter.this, itemView));
    }
  }
  
  /**
   * Chart footer whose three buttons switch the one Graph between series sets; the temperature
   * chart is drawn as soon as the holder is built.
   */
  public class ChartViewHolder extends BaseViewHolder {
    final View movableView;
    private final TextView sourceText;
    private final Graph graph;

    ChartViewHolder(final ViewGroup layout) {
      super(layout);
      // Only the current year is used, formatted into the source string resource.
      ZonedDateTime date = ZonedDateTime.now();
      sourceText = (TextView) layout.findViewById(R.id.fuente);
      sourceText.setText(Html.fromHtml(String.format(resources.getString(R.string.ecmwf), date.getYear())));
      graph = (Graph) layout.findViewById(R.id.grafica_interna);
      movableView = layout.findViewById(R.id.movedizo);
      // Each button gets its own listener built from this holder and the adapter.
      layout.findViewById(R.id.button2).setOnClickListener(new ConstraintResetListener(this, HourlyForecastAdapter.this));
      layout.findViewById(R.id.button3).setOnClickListener(new LayoutButton3ClickListener(this, HourlyForecastAdapter.this));
      layout.findViewById(R.id.button4).setOnClickListener(new LayoutButton4ClickListener(this, HourlyForecastAdapter.this));
      updateTempChart();
    }

    final void updateRainChart() {
      graph.clearSeries();
      ArrayList<Integer> integers = new ArrayList<>();
      boolean is24 = DateFormat.is24HourFormat(activity);
      // Builds 13 axis labels from 0 to 24 in steps of 2; in 12-hour mode x % 12 turns both 0 and
      // 12 into 0, e.g. 14 becomes 2.
      for (int x = 0; x <= 24; x += 2) {
        if (is24) {
          integers.add(x);
        } else {
          integers.add(x % 12);
        }
      }
      graph.setElementosExeX(integers);
      ArrayList<Double> rainHours = new ArrayList<>();
      ArrayList<Double> clouds = new ArrayList<>();
      ArrayList<Double> pressureHours = new ArrayList<>();
      ArrayList<String> forecastHours = new ArrayList<>();
      DayForecast day = HourlyForecastAdapter.this.forecast.getDay(dayIndex);
      // Double.MIN_VALUE is the smallest positive double, not the most negative one, so these
      // maxima start just above zero.
      double maxPressure = Double.MIN_VALUE;
      double minPressure = Double.MAX_VALUE;
      double max = Double.MIN_VALUE;
      double min = Double.MAX_VALUE;
      if (day != null) {
        ArrayList<HourForecast> hours = day.getHours();
        for (int x = 0; x < hours.size(); x++) {
          HourForecast hour = hours.get(x);
          final double rainHour = settings.convertRain(hour.getPrecipitation());
          rainHours.add(rainHour);

          if (rainHour > max) {
            max = rainHour;
          }
          if (rainHour < min) {
            min = rainHour;
          }

          clouds.add((double) hour.getCloudCover());

          double pressure = hour.getPressure();
          pressureHours.add(pressure);
          if(pressure > maxPressure) {
            maxPressure = pressure;
          }
          if(pressure < minPressure) {
            minPressure = pressure;
          }
          // Labels for the pressure series come from convertPressure of each pressure.
          forecastHours.add(String.valueOf(settings.convertPressure(hour.getPressure())));
        }
        // The graph starts at the first hour's hour of day; this call needs the hour list to have
        // at least one element.
        graph.setHoraInicio(hours.get(0).getHourOfDay());
      }
      /*
      Scale pressure into the 75-100 range
       */
      double factor = 1.25 - 1;
      // Maps pressure into 75 to 100: e.g. with a minimum of 1000, a maximum of 1020 and a value
      // of 1010, the value becomes 10 × 0.25 / 20 + 0.75 = 0.875, so 87.5; if all values are equal
      // the divisor is 0 and every point is 75.
      double root = maxPressure - minPressure;
      double divisor = root != 0 ? factor / root : 0;
      for (int i = 0; i < pressureHours.size(); i++) {
        double value = (pressureHours.get(i) - minPressure) * divisor + 0.75;
        pressureHours.set(i, value * 100);
      }
      /*
          Scale rain by a power of ten so the smallest non-zero value is at least one;
            the graph keeps the multiplier to show the real rain
       */
      int exp = 0;
      // Finds the smallest positive rain value; with no rain it stays at Double.MAX_VALUE, the
      // loop below never runs and exp stays 0.
      double first = Double.MAX_VALUE;
      for (double d : rainHours) {
        if (d > 0 && d < first) {
          first = d;
        }
      }
      // e.g. a smallest rain of 0.04 becomes 0.4 and then 4, giving exp 2, so every value and both
      // extremes are multiplied by 100.
      while (first < 1.0) {
        first *= 10;
        exp++;
      }
      if (exp > 0) {
        double factor1 = Math.pow(10, exp);
        max *= factor1;
        min *= factor1;
        for (int i = 0; i < rainHours.size(); i++) {
          double rain = rainHours.get(i);
          rainHours.set(i, rain * factor1);
        }
        // The multiplier is only set when scaling took place; the temperature and wind charts set
        // it to 1.0 themselves.
        graph.setMultiplier(factor1);
      }

      // The axis top is twice the largest scaled rain, and the tick interval is 0.2 up to 1, 1 up
      // to 5 and 5 beyond; e.g. a maximum of 2.5 becomes 5, which gives an interval of 1.
      max *= 2;
      if (max <= 1) {
        graph.setIntervalo(0.2d);
      } else if (max <= 5) {
        graph.setIntervalo(1.0d);
      } else {
        graph.setIntervalo(5.0d);
      }
      ArrayList<Double> extremes_lluvia = new ArrayList<>();
      extremes_lluvia.add(min);
      extremes_lluvia.add(max);

      graph.setElementosExeY(extremes_lluvia);
      ChartData lluvia = new ChartData(resources.getString(R.string.lluvia_label), false,
          rainHours, Color.parseColor("#0098FB"), 3);
      ChartData presion = new ChartData(resources.getString(R.string.presion_label), true,
          pressureHours, Color.parseColor("#80ba6b"), 0);
      ChartData nubosidad = new ChartData(resources.getString(R.string.nubosidad_label) + " (%)", true,
          clouds, Color.parseColor("#aaaaaa"), 0);
      // The pressure series carries the converted pressure strings as point names, while its
      // plotted values are the 75 to 100 scale.
      presion.setNames(forecastHours);

      graph.addSeries(lluvia);
      graph.addSeries(presion);
      graph.addSeries(nubosidad);
      graph.setExeYColor(Color.parseColor("#0098FB"));

      // The rain unit label is picked from the string array by the settings' precipitation unit
      // index.
      graph.setExeText(resources.getStringArray(R.array.lluvia_simbolo)[timeFormatter.getUnidadPrecipitacion()]);
      graph.invalidate();
    }

    final void updateTempChart() {
      graph.clearSeries();
      ArrayList<Integer> integers = new ArrayList<>();
      boolean is24 = DateFormat.is24HourFormat(activity);
      // In 12-hour mode 0 and 12 are shown as 12 rather than 0, e.g. 0 → 12, 14 → 2 and 24 → 12.
      for (int y = 0; y <= 24; y += 2) {
        if (is24) {
          integers.add(y);
        } else {
          int hour = y % 12;
          if (hour == 0) {
            integers.add(12);
          } else {
            integers.add(hour);
          }
        }
      }
      graph.setElementosExeX(integers);
      graph.setMultiplier(1.0);
      ArrayList<Double> temps = new ArrayList<>();
      ArrayList<Double> dewPoints = new ArrayList<>();
      ArrayList<Double> humidities = new ArrayList<>();
      DayForecast day = HourlyForecastAdapter.this.forecast.getDay(dayIndex);
      // The extremes span both the temperature and the dew point series, so both lines fit inside
      // the axis.
      double max = -3000;
      double min = Double.MAX_VALUE;
      if (day != null) {
        ArrayList<HourForecast> hours = day.getHours();
        for (int x = 0; x < hours.size(); x++) {
          HourForecast hour = hours.get(x);

          double temp = settings.getTemperature(hour.getTemperature());
          temps.add(temp);

          double dewPoint = settings.getTemperature(hour.getDewPoint());
          dewPoints.add(dewPoint);

          humidities.add((double) hour.getHumidity());

          if (dewPoint > max) {
            max = dewPoint;
          }
          if (temp > max) {
            max = temp;
          }
          if (temp < min) {
            min = temp;
          }
          if (dewPoint < min) {
            min = dewPoint;
          }
        }
        graph.setHoraInicio(hours.get(0).getHourOfDay());
      }
      // The interval is 4 when the span is under 15 degrees and 5 otherwise; e.g. 8 to 20 gives 12
      // / 5 = 2.4, so 4.
      if (((max - min) / 5) < 3) {
        graph.setIntervalo(4);
      } else {
        graph.setIntervalo(5);
      }
      ArrayList<Double> extremes_temps = new ArrayList<>();
      extremes_temps.add(min);
      extremes_temps.add(max);
      graph.setElementosExeY(extremes_temps);
      ChartData chartData1 = new ChartData(resources.getString(R.string.temperatura), false, temps, Color.parseColor("#f16561"), 0);
      ChartData chartData2 = new ChartData(resources.getString(R.string.punto_rocio), false, dewPoints, Color.parseColor("#80ba6b"), 0);
      ChartData chartData3 = new ChartData(resources.getString(R.string.humedad_label) + " (%)", true, humidities, Color.parseColor("#aaaaaa"), 1);

      graph.addSeries(chartData1);
      graph.addSeries(chartData2);
      graph.addSeries(chartData3);
      graph.setExeYColor(Color.parseColor("#f16561"));

      // The temperature unit label is picked from the string array by the settings' temperature
      // unit index.
      graph.setExeText(resources.getStringArray(R.array.temperatura_simbolo)[timeFormatter.getUnidadTemperatura()]);
      graph.invalidate();
    }

    final void updateWindChart() {
      graph.clearSeries();
      ArrayList<Integer> integers = new ArrayList<>();
      boolean is24 = android.text.format.DateFormat.is24HourFormat(activity);
      // Labels use x % 12 in 12-hour mode, as in the rain chart, so 0 and 12 both appear as 0.
      for (int y = 0; y <= 24; y += 2) {
        if (is24) {
          integers.add(y);
        } else {
          integers.add(y % 12);
        }
      }
      graph.setElementosExeX(integers);
      graph.setMultiplier(1.0);
      ArrayList<Double> gusts = new ArrayList<>();
      ArrayList<Double> winds = new ArrayList<>();
      DayForecast day = HourlyForecastAdapter.this.forecast.getDay(dayIndex);
      // The extremes are taken over both gusts and mean wind; the maximum starts at
      // Double.MIN_VALUE, just above zero.
      double max = Double.MIN_VALUE;
      double min = Double.MAX_VALUE;
      if (day != null) {
        ArrayList<HourForecast> hours = day.getHours();
        for (int x = 0; x < hours.size(); x++) {
          double gust = settings.getWindSpeed(hours.get(x).getWindGusts());
          gusts.add(gust);

          double wind = settings.getWindSpeed(hours.get(x).getWindSpeed());
          winds.add(wind);

          if (wind > max) {
            max = wind;
          }
          if (gust > max) {
            max = gust;
          }
          if (gust < min) {
            min = gust;
          }
          if (wind < min) {
            min = wind;
          }
        }
        graph.setHoraInicio(hours.get(0).getHourOfDay());
      }
      // The interval is 10 when the span is over 35 and 5 otherwise; e.g. 5 to 45 gives 40 / 5 =
      // 8, so 10.
      if (((max - min) / 5) > 7) {
        graph.setIntervalo(10);
      } else {
        graph.setIntervalo(5);
      }
      ArrayList<Double> extremes_temps = new ArrayList<>();
      extremes_temps.add(min);
      extremes_temps.add(max);
      graph.setElementosExeY(extremes_temps);
      ChartData chartData1 = new ChartData(resources.getString(R.string.v_racha), false, gusts, Color.parseColor("#ffe6b3"), 2);
      ChartData chartData2 = new ChartData(resources.getString(R.string.v_medio), false, winds, Color.parseColor("#80ba6b"), 0);

      graph.addSeries(chartData1);
      graph.addSeries(chartData2);
      graph.setExeYColor(Color.parseColor("#80ba6b"));

      // The speed unit label is picked from the string array by the settings' speed unit index.
      graph.setExeText(resources.getStringArray(R.array.velocidad_simbolo_no_plantilla)[timeFormatter.getUnidadVelocidad()]);
      graph.invalidate();
    }
  }
}
