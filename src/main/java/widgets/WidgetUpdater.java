/*
 * Builds the app's home-screen widgets as RemoteViews and sends them to the launcher through
 * AppWidgetManager. updateAllWidgets walks the WidgetData records kept by WidgetRepository, and
 * updateWidget picks a layout and a fill method from each record's WidgetTipo. Each weather fill
 * method reads the saved location's Forecast through LocationManager, fills in texts, bitmaps and
 * colors, and on success ends in pushWidget, which attaches the tap action and publishes the
 * views. The news widget instead draws a cached item, or asks NewsRepository to load a category
 * and hands the view to a callback. Every method shares the locale-wrapped Context and the
 * singletons fetched in the constructor; showAlertLevel and setClockShortcut are helpers called
 * before the push.
 */
package widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.InicialActivity;
import aplicacion.WidgetConfiguracionNoticiasActivity;
import aplicacion.tiempo.R;

import alertas.AlertCache;
import alertas.AlertNotification;
import analytics.AnalyticsTracker;
import config.AppSettings;
import config.PaisesControlador;
import config.UnitFormatter;
import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;
import welraRen.NewsItem;
import welraRen.NewsRepository;
import temas.ThemeColorSet;
import temas.ThemeManager;
import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SymbolResources;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.FormatStyle;

/**
 * One instance serves every widget type; it holds no per-widget state, so each fill call rebuilds
 * the whole view from the repositories.
 */
public class WidgetUpdater {
	/**
	 * Formats temperatures, wind, rain and percentages in the user's units; every fill method uses
	 * it for the numbers it shows.
	 */
	private UnitFormatter unidades;
	/**
	 * Stored widget records (id, type, location, colors, icon style, live flag), read by
	 * updateAllWidgets and pruned by removeStaleWidgets and removeWidgets.
	 */
	final WidgetRepository widgetCache;
	/**
	 * Context with the app's locale applied. The singletons below and all resource lookups go
	 * through it, so strings and dates follow that locale.
	 */
	Context context;
	/**
	 * Source of SavedLocation objects and their forecasts for each MeteoID.
	 */
	private final LocationManager localidades;


	/**
	 * Constructor del WidgetUpdater; aplica el locale de la aplicación al Context
	 * @param context Context desde el que se crea
	 */
	public WidgetUpdater(Context context) {
		// The locale is applied before anything else so that the singletons below are created with
		// the wrapped context rather than the raw one.
		this.context = DateTimeUtils.applyLocale(context);
		localidades = LocationManager.getInstance(this.context);
		widgetCache = WidgetRepository.getInstance(this.context);
		unidades = UnitFormatter.getInstance(this.context);
	}

	/**
	 * Actualiza un widget mediano con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor     Color de fondo del widget mediano
	 * @param font      Color de la fuente: 0 blanca con máx/mín en rojo/azul, 1 blanca, 2 negra, 3 negra con máx/mín en rojo/azul
	 * @param icon      Tipo de icono: 0 color, 1 blanco, 2 negro
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 * @param nombre_loc    Nombre de la localidad a mostrar
	 * @param es_live   Muestra el indicador en directo
	 */
	public void fillMediumWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon,
								 boolean false_geo, String nombre_loc, boolean es_live) {
		// The location is looked up again here, even when the caller already has it, because its
		// forecast data is read straight from it.
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		// Returning without pushWidget leaves the widget showing whatever was last sent to it, not
		// an empty layout.
		if (datos==null) return;
		HourForecast hora = datos.getCurrentHour();
		if (hora == null) return;
		Resources resources = context.getResources();
		view.setTextViewText(R.id.wgt_localidad, nombre_loc);
		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));
		view.setTextViewText(R.id.wgt_pred_texto, hora.getDescription(resources));
		// The day container is emptied first; otherwise each update would append five more day
		// rows to the ones already there.
		view.removeAllViews(R.id.wgt_pred_dias);

		// Rounds to the nearest degree for the theme lookup; 21.5 becomes 22 and -0.4 becomes 0.
		int temp = (int) Math.round(hora.getTemperature());
		if (hora.isNight()) {
			// At night the rounded reading is replaced by -2000, far below any real temperature,
			// so the theme is picked from that value and not from the current reading.
			temp = -2000;
		}

		// Both the text color and the background gradient come from this one theme entry, so the
		// text always matches the gradient it sits on.
		ThemeColorSet theme = ThemeManager.getInstance(context).getCurrentTheme().getThemeForTemperature(temp);
		int color_texto = theme.getColor();

		// The caller's color fills only the strip of daily rows; the top area takes the theme
		// gradient on the next line.
		view.setInt(R.id.wgt_pred_dias, "setBackgroundColor", kolor);
		view.setInt(R.id.widget_local, "setBackgroundResource", theme.getGradientRes());

		view.setInt(R.id.wgt_localidad, "setTextColor", color_texto);
		view.setInt(R.id.wgt_pred_texto, "setTextColor", color_texto);
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_texto);

		// The live marker is shown or hidden explicitly on every update, because a view reused
		// from an earlier state could still have it visible.
		if(es_live) {
			view.setInt(R.id.flecha_live, "setVisibility", View.VISIBLE);
			VectorDrawableCompat live = VectorDrawableCompat.create(resources,R.drawable.on_live,null);
			if(live != null) {
				Bitmap bitmap_live = AppUtils.drawableToBitmap(live, 100, 100);
				view.setImageViewBitmap(R.id.flecha_live, bitmap_live);
			}
		} else {
			view.setInt(R.id.flecha_live, "setVisibility", View.GONE);
		}

		SymbolResources symbolResources = SymbolResources.getInstance();
		// The hour's wind icon resource is turned into a frame index, which drives both the
		// arrow's rotation and the direction text below.
		int direccion_viento = hora.getWindIconResource();
		int direccion_widget = symbolResources.toFrameIndex(direccion_viento);
		int icon_viento = symbolResources.getWindFrame(direccion_viento);
		VectorDrawableCompat drawable_viento = VectorDrawableCompat.create(resources,icon_viento,null);
		if(drawable_viento != null) {
			if(direccion_widget != 0) {
				// A non-zero frame index rotates the arrow by index × 45 degrees: index 2 is drawn
				// at 90 and index 5 at 225. The icon is drawn at 22×22, rotated, and drawn again
				// at 22×22.
				view.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources),direccion_widget*45,resources),22,22,resources));
			} else {
				view.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources));
			}
		}
		String[] d_viento = resources.getStringArray(R.array.viento_direccion_largo);
		// Index -1 takes entry 7 of the long direction names. Other indexes pick their own entry,
		// so index 3 shows the fourth name.
		view.setTextViewText(R.id.wgt_direccionviento, direccion_widget == -1 ? d_viento[7] : d_viento[direccion_widget]);

		view.setTextViewText(R.id.wgt_viento, unidades.formatWindRange(hora.getWindSpeed(), hora.getWindGusts()));
		// White tint on the current-hour arrow whatever the icon style, since that arrow sits on
		// the theme gradient.
		view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFFFFFFFF);
		view.setInt(R.id.wgt_direccionviento, "setTextColor", color_texto);
		view.setInt(R.id.wgt_viento, "setTextColor", color_texto);

		if (Build.VERSION.SDK_INT >= 17) {
			view.setInt(R.id.wgt_reloj, "setTextColor", color_texto);
		}

		// Always uses icon style 1 (the generic white alert mark) rather than the caller's icon,
		// again because the mark sits on the gradient.
		showAlertLevel(view,savedLocation,resources,1);

		// Shows at most five days, indexes 0 to 4, and fewer when the forecast has fewer: with
		// three days the loop stops after index 2.
		for (int i = 0; i <= 4 && i < datos.getDayCount(); i++) {
			RemoteViews prediccion = new RemoteViews(context.getPackageName(), R.layout.widget_dia_mediano);
			DayForecast dia = datos.getDays().get(i);
			String d = dia.getDayName(true);

			prediccion.setTextViewText(R.id.wgt_dia, d.toUpperCase());

			VectorDrawableCompat simbolo = null;
			// Style 0 uses the colored day icon, style 1 the linear one as drawn, and style 2 the
			// linear one tinted black with SRC_ATOP; any other value sets no image.
			switch (icon) {
				case 0: {
					simbolo=VectorDrawableCompat.create(resources,dia.getIconResource(), null);
					if (simbolo != null) {
						Bitmap bitmap = AppUtils.drawableToBitmap(simbolo, 100, 100);
						prediccion.setImageViewBitmap(R.id.wgt_simbolo_temp, bitmap);
					}
					break;
				}
				case 1: {
					simbolo=VectorDrawableCompat.create(resources,dia.getLinearIconResource(),null);
					if (simbolo != null) {
						Bitmap bitmap = AppUtils.drawableToBitmap(simbolo, 100, 100);
						prediccion.setImageViewBitmap(R.id.wgt_simbolo_temp, bitmap);
					}
					break;
				}
				case 2 : {
					simbolo=VectorDrawableCompat.create(resources,dia.getLinearIconResource(),null);
					if (simbolo != null) {
						simbolo.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
						Bitmap bitmap = AppUtils.drawableToBitmap(simbolo, 100, 100);
						prediccion.setImageViewBitmap(R.id.wgt_simbolo_temp, bitmap);
					}
					break;
				}
			}

			prediccion.setTextViewText(R.id.wgt_temp_max, unidades.formatTemperature(dia.getMaxTemp()));
			prediccion.setTextViewText(R.id.wgt_temp_min, unidades.formatTemperature(dia.getMinTemp()));

			direccion_viento = dia.getWindIcon();
			direccion_widget = symbolResources.toFrameIndex(direccion_viento);
			icon_viento = symbolResources.getWindFrame(direccion_viento);
			drawable_viento = VectorDrawableCompat.create(resources,icon_viento,null);
			if(drawable_viento != null) {
				if(direccion_widget != 0) {
					prediccion.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources),direccion_widget*45,resources),22,22,resources));
				} else {
					prediccion.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(drawable_viento, 22, 22, resources));
				}
			}
			// The row's wind arrow tint follows the icon style: white, a fully transparent filter
			// that leaves the arrow's own colors, or black.
			switch(icon) {
				case 1:
					prediccion.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					prediccion.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0x00000000);
					break;
				case 2:
					prediccion.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFF000000);
					break;
			}

			// The speed unit index from the settings selects the unit symbol string for every row.
			AppSettings appSettings = AppSettings.getInstance(context);
			int umv = appSettings.getUnidadVelocidad();
			String simv = resources.getStringArray(R.array.velocidad_simbolo)[umv];

			prediccion.setTextViewText(R.id.wgt_viento_texto, unidades.formatWindRange(dia.getWindSpeed(), dia.getWindGusts()));
			// The symbol string is a format with a "%1$s" slot for the number; removing the slot
			// leaves only the unit, so a string such as "%1$s km/h" becomes " km/h".
			prediccion.setTextViewText(R.id.wgt_viento_unidad, simv.replace("%1$s", ""));

			int color_temps;
			// Wind texts take white for fonts 0 and 1 and black for 2 and 3. Any other font sets
			// 0, which as an ARGB int is fully transparent.
			switch (font) {
				case 0:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.WHITE);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
					color_temps = Color.WHITE;
					break;
				case 1:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.WHITE);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.WHITE);
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.WHITE);
					color_temps = Color.WHITE;
					break;
				case 2:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.BLACK);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.BLACK);
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.BLACK);
					color_temps = Color.BLACK;
					break;
				case 3:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.BLACK);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
					color_temps = Color.BLACK;
					break;
				default:
					color_temps = 0;
			}
			prediccion.setInt(R.id.wgt_viento_texto, "setTextColor", color_temps);
			prediccion.setInt(R.id.wgt_viento_unidad, "setTextColor", color_temps);

			// Rows are appended in loop order, so the first day always sits first in the strip.
			view.addView(R.id.wgt_pred_dias, prediccion);
		}

		// The update time uses the device's default zone, not the location's, and the app's time
		// formatter.
		ZonedDateTime ahora = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
		String fecha_actualizado = ahora.format(DateTimeUtils.getInstance().getTimeFormatter(context));

		view.setTextViewText(R.id.last_update,resources.getString(R.string.last_update) + ": " + fecha_actualizado);
		view.setInt(R.id.last_update,"setTextColor",color_texto);

		if (Build.VERSION.SDK_INT >= 17) {
			// Makes the clock open an installed clock app, if one is found.
			setClockShortcut(view);
		}
		// Publishing comes last, so every setter above is already recorded in the view that is
		// sent.
		pushWidget(appWidgetId, view, localidad, false_geo);
	}


	/**
	 * Actualiza un widget pequeño con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor     Color de fondo del widget pequeño
	 * @param font      Color de la fuente del widget pequeño
	 * @param icon      Tipo de icono utilizado en el widget pequeño
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 * @param nombre_loc    Nombre de la localidad a mostrar
	 * @param es_live   Muestra el indicador en directo
	 */
	public void fillSmallWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon,
	                            boolean false_geo, String nombre_loc, boolean es_live) {
		// Same flow as the medium widget but with the smaller day layout and no wind or clock
		// parts.
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		Resources resources = context.getResources();
		// Resources are read before this check, but nothing is drawn or pushed when forecast or
		// current hour is missing.
		if (datos==null) return;
		HourForecast hora = datos.getCurrentHour();
		if (hora == null) return;
		view.setTextViewText(R.id.wgt_localidad, nombre_loc);
		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));
		view.setTextViewText(R.id.wgt_pred_texto, hora.getDescription(resources));
		// Clears old day rows so repeated updates do not stack them.
		view.removeAllViews(R.id.wgt_pred_dias);

		int temp = (int) Math.round(hora.getTemperature());
		if (hora.isNight()) {
			temp = -2000;
		}

		// The night sentinel and theme lookup work exactly as in the medium widget, giving text
		// color and gradient together.
		ThemeColorSet theme = ThemeManager.getInstance(context).getCurrentTheme().getThemeForTemperature(temp);
		int color_texto = theme.getColor();

		view.setInt(R.id.wgt_pred_dias,"setBackgroundColor", kolor);
		view.setInt(R.id.widget_local, "setBackgroundResource", theme.getGradientRes());

		view.setInt(R.id.wgt_localidad, "setTextColor", color_texto);
		view.setInt(R.id.wgt_pred_texto, "setTextColor", color_texto);
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_texto);

		if(es_live) {
			view.setInt(R.id.flecha_live, "setVisibility", View.VISIBLE);
			VectorDrawableCompat live = VectorDrawableCompat.create(resources,R.drawable.on_live, null);
			if(live != null) {
				Bitmap bitmap_live = AppUtils.drawableToBitmap(live, 100, 100);
				view.setImageViewBitmap(R.id.flecha_live, bitmap_live);
			}
		} else {
			view.setInt(R.id.flecha_live, "setVisibility", View.GONE);
		}

		// Always uses alert style 1, as in the medium widget.
		showAlertLevel(view,savedLocation,resources,1);

		// Up to five days, indexes 0 to 4, capped by the forecast's day count.
		for (int i = 0; i <= 4 && i < datos.getDayCount(); i++) {
			RemoteViews prediccion = new RemoteViews(context.getPackageName(), R.layout.widget_dia);
			DayForecast dia = datos.getDays().get(i);
			String d = dia.getDayName(true);
			prediccion.setTextViewText(R.id.wgt_dia, d.toUpperCase());
			VectorDrawableCompat simbolo = null;
			// Here the icon is only picked inside the switch and turned into a bitmap once
			// afterwards; unlisted styles leave simbolo null and no image is set.
			switch (icon) {
				case 0: {
					simbolo=VectorDrawableCompat.create(resources,dia.getIconResource(),null);
					break;
				}
				case 1: {
					simbolo=VectorDrawableCompat.create(resources,dia.getLinearIconResource(),null);
					break;
				}
				case 2: {
					simbolo=VectorDrawableCompat.create(resources,dia.getLinearIconResource(),null);
					if (simbolo != null) {
						simbolo.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					}
					break;
				}
			}
			if (simbolo != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(simbolo, 100, 100);
				prediccion.setImageViewBitmap(R.id.wgt_simbolo_temp, bitmap);
			}
			prediccion.setTextViewText(R.id.wgt_temp_max, unidades.formatTemperature(dia.getMaxTemp()));
			prediccion.setTextViewText(R.id.wgt_temp_min, unidades.formatTemperature(dia.getMinTemp()));
			// Unlisted font values change no colors, so the row keeps the colors defined in its
			// layout.
			switch (font) {
				case 0:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.WHITE);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
					break;
				case 1:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.WHITE);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.WHITE);
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.WHITE);
					break;
				case 2:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.BLACK);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.BLACK);
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.BLACK);
					break;
				case 3:
					prediccion.setInt(R.id.wgt_dia, "setTextColor", Color.BLACK);
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
					break;
				default:
					break;
			}
			view.addView(R.id.wgt_pred_dias, prediccion);
		}

		ZonedDateTime ahora = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
		String fecha_actualizado = ahora.format(DateTimeUtils.getInstance().getTimeFormatter(context));
		// Last update line uses the theme text color so it stays readable on the gradient.
		view.setTextViewText(R.id.last_update,resources.getString(R.string.last_update) + ": " + fecha_actualizado);
		view.setInt(R.id.last_update,"setTextColor",color_texto);
		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Actualiza un widget con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param appWidgetId ID del widget a actualizar
	 * @param widget_type Tipo de widget a actualizar
	 * @param kolor     Color de fondo del widget (categoría en el widget de noticias)
	 * @param font      Color de la fuente del widget
	 * @param icon      Tipo de icono utilizado en el widget
	 * @param es_live   Muestra el indicador en directo
	 */

	private void updateWidget(MeteoID localidad, int appWidgetId,WidgetTipo widget_type, int kolor, int font, int icon, boolean es_live) {
		// The location may be missing only for news widgets; for every other type a null location
		// skips the update entirely.
		SavedLocation localidad_datos = localidades.getLocation(localidad);
		RemoteViews remoteViews;

		if (localidad_datos != null || widget_type == WidgetTipo.NOTICIAS) {
			// Before Lollipop, vector drawables referenced from resources need this compatibility
			// switch, set here before any layout that uses them is built.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
			}
			// Each type gets a fresh RemoteViews for its layout and the matching fill method;
			// unknown types fall to default and nothing is drawn.
			switch (widget_type) {
				case PEQUENO:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
					// Every dispatch passes false_geo as false, so each widget updated from here
					// gets the tap action that opens the app on its location.
					fillSmallWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false, localidad_datos.getName(),es_live);
					break;
				case MEDIANO:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_mediano);
					fillMediumWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false, localidad_datos.getName(),es_live);
					break;
				case RELOJ:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_reloj);
					// The clock widget takes neither font nor icon; its style is carried only by
					// kolor, where 250 means theme colors.
					fillRelojWidget(localidad, remoteViews, appWidgetId, kolor, false, localidad_datos.getName(),es_live);
					break;
				case DIGITAL:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_digital);
					fillDigitalWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false, localidad_datos.getName(),es_live);
					break;
				case NANO:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_nano);
					// The nano, micro and moon widgets take no location name from here; micro
					// reads it from the saved location itself.
					fillNanoWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false,es_live);
					break;
				case MICRO:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_micro);
					fillMicroWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false,es_live);
					break;
				case GRANDE:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_grande);
					fillGrandeWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false, localidad_datos.getName(),es_live);
					break;
				case LUNA:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_luna);
					fillLunaWidget(localidad, remoteViews, appWidgetId, kolor, font, icon, false,es_live);
					break;
				case NOTICIAS:
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_noticias);
					// For news widgets the stored background color field holds the news category
					// id.
					fillNewsWidget(remoteViews,appWidgetId,kolor);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Actualiza un widget micro con la información de la localidad indicada
	 *
	 * @param localidad         Identificador de la localidad
	 * @param view            Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor           Color de fondo del widget micro
	 * @param font            Color de la fuente del widget micro
	 * @param icon            Tipo de icono utilizado en el widget micro
	 * @param false_geo       Si es true, no se asigna la acción al pulsar el widget
	 */

	public void fillMicroWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon,
								boolean false_geo, boolean es_live) {
		// Shows the current hour's icon and temperature, today's max and min, and one slot that
		// changes with the weather.
		Resources resources = context.getResources();
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		if (datos==null) return;
		view.setTextViewText(R.id.localidad, savedLocation.getName());
		DayForecast prediccion_hoy = datos.getToday();
		HourForecast hora = datos.getCurrentHour();

		// Unlike the medium widget, missing data still pushes the view, which then carries only
		// the location name and the tap action.
		if ((prediccion_hoy == null) || (hora == null)) {
			pushWidget(appWidgetId, view, localidad, false_geo);
			return;
		}
		VectorDrawableCompat image = null;

		// Same icon styles as elsewhere: 0 colored, 1 linear, 2 linear tinted black; others set
		// nothing.
		switch (icon) {
			case 0: {
				image=VectorDrawableCompat.create(resources,hora.getIcon(),null);
				break;
			}
			case 1: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				break;
			}
			case 2: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				if (image != null) {
					image.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
				}
				break;
			}
			default:
				break;
		}
		// Passes the caller's icon style, so style 0 shows the colored risk icon for the alert
		// level.
		showAlertLevel(view,savedLocation,resources,icon);
		if (image != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(image, 100, 100);
			view.setImageViewBitmap(R.id.wgt_simbolo, bitmap);
		}

		// Clears any tint left on the slot icon before one of the three branches draws into it.
		view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);

		// The slot's content is chosen in order: rain first if any falls this hour, else the UV
		// index by day, else the moon at night.
		if (hora.getPrecipitation() > 0) {
			VectorDrawableCompat lluvia = VectorDrawableCompat.create(resources,R.drawable.lluvia_tiny, null);
			if (lluvia != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(lluvia, 100, 100);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}
			switch(icon) {
				case 1:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
					break;
				case 2:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}
			// Rain amount in the user's unit replaces the slot text.
			view.setTextViewText(R.id.wgt_mutate_data, unidades.formatRain(hora.getPrecipitation()));
		} else if (!hora.isNight()) {
			// Daytime without rain shows the UV index.
			VectorDrawableCompat uv = VectorDrawableCompat.create(resources,R.drawable.icono_uv, null);
			if (uv != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(uv, 100, 100);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}

			// UV is rounded to a whole number; 10.4 shows 10, while 10.6 rounds to 11 and shows
			// "11+".
			long valor_UV = Math.round(hora.getUvIndex());
			String plant = resources.getString(R.string.uv_plant);
			if (valor_UV < 11) {
				// The uv_plant template is filled with the value and parsed as HTML, so markup in
				// that string is rendered as styling.
				view.setTextViewText(R.id.wgt_mutate_data, Html.fromHtml(String.format(plant, String.valueOf(valor_UV))));
			}
			else {
				view.setTextViewText(R.id.wgt_mutate_data, Html.fromHtml(String.format(plant, "11+")));
			}
			switch(icon) {
				case 1:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
					break;
				case 2:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}
		} else {
			// Night without rain shows today's moon phase; style 1 and 2 use the white frame, with
			// style 2 tinting it black.
			SymbolResources resources_symbols = SymbolResources.getInstance();
			VectorDrawableCompat moon = null;
			switch (icon) {
				case 0: {
					moon=VectorDrawableCompat.create(resources,resources_symbols.getMoonFrame(prediccion_hoy.getMoonIcon()), null);
					break;
				}
				case 1: {
					moon=VectorDrawableCompat.create(resources,resources_symbols.getWhiteMoonFrame(prediccion_hoy.getMoonIcon()), null);
					break;
				}
				case 2: {
					moon=VectorDrawableCompat.create(resources,resources_symbols.getWhiteMoonFrame(prediccion_hoy.getMoonIcon()), null);
					if (moon != null) {
						moon.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					}
					break;
				}
				default:
					moon = null;
					break;
			}
			if (moon != null) {
				Bitmap mbitmap = AppUtils.drawableToBitmap(moon, 100, 100);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, mbitmap);
			}
			// Illumination is shown as a bare number with a percent sign, such as "73%".
			view.setTextViewText(R.id.wgt_mutate_data, prediccion_hoy.getMoonIllumination() + "%");
		}
		// The background image is tinted with kolor and its alpha set from kolor's alpha channel:
		// 0x80FFFFFF tints it white at alpha 128.
		view.setInt(R.id.w_background, "setColorFilter", kolor);
		view.setInt(R.id.w_background, "setAlpha", Color.alpha(kolor));
		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));
		int color_texto;
		// Fonts 0 and 1 give white text, 2 and 3 black; any other value gives 0, which is fully
		// transparent.
		switch(font) {
			case 2:
				color_texto = Color.BLACK;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.BLACK);
				// The max/min line is built as HTML, so each part carries its own color: max, a
				// grey slash, then min.
				view.setTextViewText(R.id.wgt_temp_max, Html.fromHtml("<font color=\"#000000\">"+unidades.formatTemperature(prediccion_hoy.getMaxTemp())+"</font><font color=\"#888888\"> / </font><font color=\"#000000\">"+unidades.formatTemperature(prediccion_hoy.getMinTemp())+"</font>"));
				break;
			case 1:
				color_texto = Color.WHITE;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.WHITE);
				view.setTextViewText(R.id.wgt_temp_max, Html.fromHtml("<font color=\"#ffffff\">"+unidades.formatTemperature(prediccion_hoy.getMaxTemp())+"</font><font color=\"#888888\"> / </font><font color=\"#ffffff\">"+unidades.formatTemperature(prediccion_hoy.getMinTemp())+"</font>"));
				break;
			case 0:
				color_texto = Color.WHITE;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
				view.setTextViewText(R.id.wgt_temp_max, Html.fromHtml("<font color=\"#bc4340\">"+unidades.formatTemperature(prediccion_hoy.getMaxTemp())+"</font><font color=\"#888888\"> / </font><font color=\"#2A65CB\">"+unidades.formatTemperature(prediccion_hoy.getMinTemp())+"</font>"));
				break;
			case 3:
				color_texto = Color.BLACK;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
				view.setTextViewText(R.id.wgt_temp_max, Html.fromHtml("<font color=\"#bc4340\">"+unidades.formatTemperature(prediccion_hoy.getMaxTemp())+"</font><font color=\"#888888\"> / </font><font color=\"#2A65CB\">"+unidades.formatTemperature(prediccion_hoy.getMinTemp())+"</font>"));
				break;
			default:
				color_texto = 0;
				break;
		}
		// The temperature, location name and slot text all take the chosen font color.
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_texto);
		view.setInt(R.id.localidad, "setTextColor", color_texto);
		view.setInt(R.id.wgt_mutate_data, "setTextColor", color_texto);

		// This last switch sets the slot icon's tint after every branch, so it decides the tint in
		// the moon branch, which sets none of its own.
		switch(icon) {
			case 1:
				view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
				break;
			case 0:
				view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
				break;
			case 2:
				view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
				break;
			default:
				break;
		}
		// Pushed with the caller's false_geo, so a true value sends the view without attaching a
		// tap action.
		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Actualiza un widget noticias cargando las noticias de la categoría indicada
	 *
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param categoria Categoría de noticias a mostrar
	 */


	public void fillNewsWidget(RemoteViews view, int appWidgetId, int categoria, final WidgetConfiguracionNoticiasActivity config) {
		// Loads news for a category and lets NewsWidgetFillCallback finish the widget; the config
		// activity is passed through to that callback and may be null.
		Resources resources = context.getResources();

		// The brand logo is drawn onto the view before loading starts, so the same RemoteViews
		// handed to the callback already carries it.
		VectorDrawableCompat logo = VectorDrawableCompat.create(resources,R.drawable.obvavia,null);
		if(logo != null) {
			// The logo bitmap is sized from 60×7 dp converted to pixels for the device.
			Bitmap bitmap_logo = AppUtils.drawableToBitmap(logo, (int) AppUtils.dpToPx(60,context), (int) AppUtils.dpToPx(7,context));
			view.setImageViewBitmap(R.id.logo,bitmap_logo);
		}
		final NewsRepository noticias = NewsRepository.getInstance(context);
		// Loading runs through the repository; this method returns without pushing anything
		// itself.
		noticias.loadCategory(categoria,1, new NewsWidgetFillCallback(this, view, appWidgetId,config));
	}

	/**
	 * First tries the single cached news item with its image; when none is cached, or it belongs
	 * to another category, it falls back to loading the category.
	 */
	public void fillNewsWidget(RemoteViews view, int appWidgetId, int categoria) {
		Resources resources = context.getResources();
		boolean refresh=false;
		Pair<NewsItem,Bitmap> noticia_con_imagen =
				NewsImageCache.getInstance().getCachedImage();
		if(noticia_con_imagen != null) {
			// Category ids are compared as ints; a match means the cached item can be shown
			// without loading.
			if(noticia_con_imagen.first.getCategory().getId()==categoria) {
				VectorDrawableCompat logo = VectorDrawableCompat.create(resources,R.drawable.obvavia,null);
				if(logo != null) {
					Bitmap bitmap_logo = AppUtils.drawableToBitmap(logo, (int) AppUtils.dpToPx(60,context), (int) AppUtils.dpToPx(7,context));
					view.setImageViewBitmap(R.id.logo,bitmap_logo);
				}
				if(noticia_con_imagen != null) {
					NewsItem noticia = noticia_con_imagen.first;
					Bitmap imagen = noticia_con_imagen.second;
					// Items with video get a 24 dp camera mark made visible; other items clear the
					// bitmap and hide the mark.
					if(noticia.hasVideo()) {
						VectorDrawableCompat camara = VectorDrawableCompat.create(resources,R.drawable.videocamara,null);
						if(camara != null) {
							int size = (int) AppUtils.dpToPx(24,context);
							Bitmap bitmap_camara = AppUtils.drawableToBitmap(camara, size, size);
							view.setImageViewBitmap(R.id.camara,bitmap_camara);
							view.setViewVisibility(R.id.camara,View.VISIBLE);
						}
					} else {
						view.setImageViewBitmap(R.id.camara,null);
						view.setViewVisibility(R.id.camara, View.INVISIBLE);
					}
					view.setImageViewBitmap(R.id.imagen_noticia,imagen);
					view.setTextViewText(R.id.titulo,noticia.getTitle());
					// The info line joins the category label, the relative time and the source
					// name with " - ".
					view.setTextViewText(R.id.info,resources.getString(noticia.getCategory().getLabel()) + " - " + noticia.getTimeAgo(resources) + " - " +  noticia.getSource().getName());

					// The shown item's id is saved into this widget's stored record in the
					// location slot, with 0 as the second MeteoID value. The click intent below
					// carries only appWidgetId, so this record is what ties the widget to the
					// item.
					WidgetData widgetData = widgetCache.findById(appWidgetId);
					widgetData.setLocation(new MeteoID(noticia.getId(), 0));
					widgetCache.saveWidget(context,widgetData);
					Intent intent = new Intent(context, InicialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("noticias",appWidgetId);
					bundle.putBoolean("click_widget",true);
					intent.putExtras(bundle);
					// The widget id is used as the request code so each widget keeps its own
					// PendingIntent. Extras are not part of PendingIntent matching, so a shared
					// code with FLAG_UPDATE_CURRENT would overwrite one widget's extras with
					// another's.
					PendingIntent  etapaID = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					view.setOnClickPendingIntent(R.id.widget_main,etapaID);

					Intent intent2 = new Intent(context, InicialActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("noticias_direct",0);
					bundle2.putBoolean("click_widget",true);
					intent2.putExtras(bundle2);
					// Request code 0 is shared by every news widget's "see more" action, which is
					// fine because the extras are the same for all of them.
					PendingIntent etapaID2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					view.setOnClickPendingIntent(R.id.ver_mas,etapaID2);
					view.setTextViewText(R.id.ver_mas, context.getResources().getString(R.string.ver_mas));

					// The manager is taken from the application context, as in pushWidget.
					AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
					if(wm != null) {
						wm.updateAppWidget(appWidgetId, view);
					}
				} else {
					// This branch points the whole widget at the news section directly rather than
					// at one item.
					Intent intent = new Intent(context, InicialActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putInt("noticias_direct",0);
					bundle2.putBoolean("click_widget",true);
					intent.putExtras(bundle2);
					PendingIntent etapaID2 = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					view.setOnClickPendingIntent(R.id.widget_main, etapaID2);
					view.setTextViewText(R.id.ver_mas,context.getResources().getString(R.string.ver_mas));

					AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
					if(wm != null) {
						wm.updateAppWidget(appWidgetId, view);
					}
				}
			} else {
				// A cached item from another category forces a fresh load for this widget's
				// category.
				refresh = true;
			}
		} else {
			refresh = true;
		}
		if(refresh) {
			// The refresh goes through the loading overload with no config activity.
			fillNewsWidget(view, appWidgetId, categoria,null);
		}
	}

	/**
	 * Actualiza un widget grande con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor     Color de fondo del widget grande
	 * @param font      Color de la fuente del widget grande
	 * @param icon      Tipo de icono utilizado en el widget grande
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 * @param nombre_loc    Nombre de la localidad a mostrar
	 * @param es_live   Muestra el indicador en directo
	 */
	public void fillGrandeWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon,
								 boolean false_geo, String nombre_loc, boolean es_live) {
		// Largest layout: current conditions, date, sunrise and sunset, a changing slot, wind, and
		// up to six days.
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		Resources resources = context.getResources();
		SymbolResources resources_symbols = SymbolResources.getInstance();

		if (datos==null) return;
		DayForecast dia_actual = datos.getToday();
		HourForecast hora = datos.getCurrentHour();

		// Returns without pushing when today or the current hour is missing, so the widget keeps
		// its previous content.
		if ((dia_actual == null) || (hora == null)) {
			return;
		}
		view.setTextViewText(R.id.wgt_localidad, nombre_loc);

		ZonedDateTime ahora = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
		// Today's date in the locale's long style, in the device's default zone.
		String fecha_actual = ahora.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG));
		view.setTextViewText(R.id.wgt_fecha, fecha_actual);

		VectorDrawableCompat image = null;
		switch (icon) {
			case 0: {
				image=VectorDrawableCompat.create(resources,hora.getIcon(),null);
				break;
			}
			case 1: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				break;
			}
			case 2: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				if (image != null) {
					image.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
				}
				break;
			}
			default:
				break;
		}

		showAlertLevel(view,savedLocation,resources,icon);
		if (image != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(image, 140, 140);
			view.setImageViewBitmap(R.id.wgt_simbolo, bitmap);
		}

		// Wide screens get the hour's long description, others the short one.
		if (AppUtils.isLargeWidth(context)) {
			view.setTextViewText(R.id.wgt_pred_texto, hora.getLongDescription(resources));
		}
		else
		{
			view.setTextViewText(R.id.wgt_pred_texto, hora.getDescription(resources));
		}
		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));

		// Background tint and image alpha both come from kolor, as in the micro widget, here
		// through setImageAlpha.
		view.setInt(R.id.w_background,"setColorFilter",kolor);
		view.setInt(R.id.w_background,"setImageAlpha",Color.alpha(kolor));

		// Feels-like text is formatted as HTML by the unit formatter.
		view.setTextViewText(R.id.wgt_sensacion_temp,unidades.formatFeelsLikeHtml(hora.getFeelsLike()));

		DateTimeUtils timeUtils = DateTimeUtils.getInstance();
		// Sunrise and sunset are shown in the forecast day's own time zone, not the device's.
		ZoneId zoneId = ZoneId.of(dia_actual.getTimeZone());

		long epoch = dia_actual.getSunrise();
		// An epoch of 0 means no time is known and shows "--:--".
		if (epoch != 0)
		{
			// Dots are stripped from the formatted time: a text such as "7:05 a. m." loses ". " to
			// become "7:05 am." and then the last dot to become "7:05 am".
			view.setTextViewText(R.id.wgt_salida_text, ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch),zoneId).
					format(timeUtils.getTimeFormatter(context)).replace(". ","").replace(".",""));
		}
		else
		{
			view.setTextViewText(R.id.wgt_salida_text, "--:--");
		}

		epoch = dia_actual.getSunset();
		if (epoch != 0)
		{
			view.setTextViewText(R.id.wgt_puesta_text, ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch),zoneId).
					format(timeUtils.getTimeFormatter(context)).replace(". ","").replace(".",""));
		}
		else
		{
			view.setTextViewText(R.id.wgt_puesta_text, "--:--");
		}

		view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);

		// Same slot order as the micro widget: rain, then daytime UV, then the moon; here the slot
		// has an upper and a lower line.
		if (hora.getPrecipitation() > 0) {
			VectorDrawableCompat lluvia = VectorDrawableCompat.create(resources,R.drawable.lluvia_tiny, null);
			if (lluvia != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(lluvia, 80, 80);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}
			switch(icon) {
				case 1:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
					break;
				case 2:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}

			// Rain fills the upper line with the probability and the lower line with the amount.
			view.setTextViewText(R.id.wgt_mutate_up, unidades.formatPercentage(hora.getPrecipitationProbability()));
			view.setTextViewText(R.id.wgt_mutate_down, unidades.formatRain(hora.getPrecipitation()));
		} else if (!hora.isNight()) {
			VectorDrawableCompat uv = VectorDrawableCompat.create(resources,R.drawable.icono_uv, null);
			if (uv != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(uv, 80, 80);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}

			String texto_UV;
			// Rounded UV as in the micro widget: 10.6 becomes "UV 11+", 4.2 becomes "UV 4".
			long valor_UV = Math.round(hora.getUvIndex());
			if (valor_UV < 11) {
				texto_UV = "UV " + String.valueOf(valor_UV);
			}
			else {
				texto_UV = "UV " + "11+";
			}

			// The lower line joins the photoprotection label with a band from the rounded UV:
			// below 3 gives "-", 3 to 5 "6-10", 6 to 7 "15-25", 8 to 10 "25-50", and 11 or more
			// "50+".
			String nivel = resources.getString(R.string.fotoproteccion) + " ";
			if(valor_UV < 3) {
				nivel = nivel + "-";
			} else if(valor_UV < 6) {
				nivel = nivel + "6-10";
			} else if(valor_UV < 8) {
				nivel = nivel + "15-25";
			} else if(valor_UV < 11) {
				nivel = nivel + "25-50";
			} else {
				nivel = nivel + "50+";
			}

			view.setTextViewText(R.id.wgt_mutate_up, texto_UV);
			view.setTextViewText(R.id.wgt_mutate_down, nivel);
			switch(icon) {
				case 1:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
					break;
				case 2:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}
		} else {
			// Night without rain shows the moon frame for the chosen style, the phase name and the
			// illumination.
			SymbolResources resources_symbols2 = SymbolResources.getInstance();
			VectorDrawableCompat moon;
			switch (icon) {
				case 0: {
					moon=VectorDrawableCompat.create(resources,resources_symbols2.getMoonFrame(dia_actual.getMoonIcon()), null);
					break;
				}
				case 1: {
					moon=VectorDrawableCompat.create(resources,resources_symbols2.getWhiteMoonFrame(dia_actual.getMoonIcon()), null);
					break;
				}
				case 2: {
					moon=VectorDrawableCompat.create(resources,resources_symbols2.getWhiteMoonFrame(dia_actual.getMoonIcon()), null);
					if (moon != null) {
						moon.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					}
					break;
				}
				default:
					moon = null;
					break;
			}
			if (moon != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(moon, 80, 80);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}
			// The phase name's string resource is picked from the location's latitude together
			// with today's moon icon.
			int fase_luna = AppUtils.getMoonPhaseResId(savedLocation.getLatitude(), dia_actual.getMoonIcon());
			view.setTextViewText(R.id.wgt_mutate_up, resources.getString(fase_luna));
			view.setTextViewText(R.id.wgt_mutate_down, dia_actual.getMoonIllumination() + "%");
		}
		// Live marker drawn at 80×80; its tint is set further down according to the icon style.
		if(es_live) {
			view.setInt(R.id.flecha_live, "setVisibility", View.VISIBLE);
			VectorDrawableCompat live = VectorDrawableCompat.create(resources,R.drawable.on_live, null);
			if(live != null) {
				Bitmap bitmap_live = AppUtils.drawableToBitmap(live, 80, 80);
				view.setImageViewBitmap(R.id.flecha_live, bitmap_live);
			}
		} else {
			view.setInt(R.id.flecha_live, "setVisibility", View.GONE);
		}
		// Same wind arrow rotation as the medium widget: a non-zero frame index turns it by index
		// × 45 degrees.
		int direccion_viento = hora.getWindIconResource();
		int direccion_widget = resources_symbols.toFrameIndex(direccion_viento);
		int icon_viento = resources_symbols.getWindFrame(direccion_viento);
		VectorDrawableCompat drawable_viento = VectorDrawableCompat.create(resources,icon_viento,null);
		if(drawable_viento != null) {
			if(direccion_widget != 0) {
				view.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources),direccion_widget*45,resources),22,22,resources));
			} else {
				view.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources));
			}
		}
		// Direction text comes from the unit formatter for the frame index, not from the string
		// array used by the medium widget.
		view.setTextViewText(R.id.wgt_direccionviento,unidades.getWindDirection(direccion_widget));
		view.setTextViewText(R.id.wgt_viento, unidades.formatWindRange(hora.getWindSpeed(), hora.getWindGusts()));

		// The icon style also picks the sunrise and sunset icons: white drawings for 1, colored
		// ones for 0, and the white drawings tinted black for 2.
		switch(icon) {
			case 1:
				view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFFFFFFFF);
				VectorDrawableCompat salida2 = VectorDrawableCompat.create(resources,R.drawable.sunrise_blanco, null);
				if (salida2 != null) {
					Bitmap bitmap = AppUtils.drawableToBitmap(salida2, 80, 80);
					view.setImageViewBitmap(R.id.wgt_salida_icon, bitmap);
				}
				VectorDrawableCompat puesta2 = VectorDrawableCompat.create(resources,R.drawable.sundown_blanco, null);
				if (puesta2 != null) {
					Bitmap bitmap = AppUtils.drawableToBitmap(puesta2, 80, 80);
					view.setImageViewBitmap(R.id.wgt_puesta_icon, bitmap);
				}
				break;
			case 0:
				view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0x00000000);
				VectorDrawableCompat salida3 = VectorDrawableCompat.create(resources,R.drawable.sunrise, null);
				if (salida3 != null) {
					Bitmap bitmap = AppUtils.drawableToBitmap(salida3, 80, 80);
					view.setImageViewBitmap(R.id.wgt_salida_icon, bitmap);
				}
				VectorDrawableCompat puesta3 = VectorDrawableCompat.create(resources,R.drawable.sundown, null);
				if (puesta3 != null) {
					Bitmap bitmap = AppUtils.drawableToBitmap(puesta3, 80, 80);
					view.setImageViewBitmap(R.id.wgt_puesta_icon, bitmap);
				}
				break;
			case 2:
				view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFF000000);
				VectorDrawableCompat salida = VectorDrawableCompat.create(resources,R.drawable.sunrise_blanco, null);
				if (salida != null) {
					salida.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					Bitmap bitmap = AppUtils.drawableToBitmap(salida, 80, 80);
					view.setImageViewBitmap(R.id.wgt_salida_icon, bitmap);
				}
				VectorDrawableCompat puesta = VectorDrawableCompat.create(resources,R.drawable.sundown_blanco, null);
				if (puesta != null) {
					puesta.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					Bitmap bitmap = AppUtils.drawableToBitmap(puesta, 80, 80);
					view.setImageViewBitmap(R.id.wgt_puesta_icon, bitmap);
				}
				break;
			default:
				break;
		}

		// The live marker is tinted only when shown: white, blue for colored icons, or black.
		switch(icon) {
			case 1:
				if(es_live) view.setInt(R.id.flecha_live, "setColorFilter", 0xFFFFFFFF);
				break;
			case 0:
				if(es_live) view.setInt(R.id.flecha_live, "setColorFilter", Color.parseColor("#1072BD"));
				break;
			case 2:
				if(es_live) view.setInt(R.id.flecha_live, "setColorFilter", 0xFF000000);
				break;
			default:
				break;
		}
		int color_texto;
		// One text color for all labels: white for fonts 0 and 1, black for 2 and 3, 0
		// (transparent) otherwise.
		switch(font) {
			case 2:
				color_texto = Color.BLACK;
				break;
			case 1:
				color_texto = Color.WHITE;
				break;
			case 0:
				color_texto = Color.WHITE;
				break;
			case 3:
				color_texto = Color.BLACK;
				break;
			default:
				color_texto = 0;
				break;
		}
		view.setInt(R.id.wgt_localidad, "setTextColor", color_texto);
		view.setInt(R.id.wgt_reloj, "setTextColor", color_texto);
		view.setInt(R.id.wgt_fecha, "setTextColor", color_texto);
		view.setInt(R.id.wgt_pred_texto, "setTextColor", color_texto);
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_texto);
		view.setInt(R.id.wgt_salida_text, "setTextColor", color_texto);
		view.setInt(R.id.wgt_puesta_text, "setTextColor", color_texto);
		view.setInt(R.id.wgt_viento, "setTextColor", color_texto);
		view.setInt(R.id.wgt_direccionviento, "setTextColor", color_texto);
		view.setInt(R.id.wgt_mutate_up, "setTextColor", color_texto);
		view.setInt(R.id.wgt_mutate_down, "setTextColor", color_texto);
		view.setInt(R.id.wgt_sensacion_temp, "setTextColor", color_texto);

		// Clears earlier day rows before adding new ones.
		view.removeAllViews(R.id.wgt_pred_dias);

		// Up to six days here, indexes 0 to 5, against five in the medium and small widgets.
		for (int i = 0; i <= 5 && i < datos.getDayCount(); i++) {
			RemoteViews prediccion = new RemoteViews(context.getPackageName(), R.layout.widget_dia);
			DayForecast dia = datos.getDays().get(i);
			String d = dia.getDayName(true);
			prediccion.setTextViewText(R.id.wgt_dia, d.toUpperCase());
			VectorDrawableCompat simbolo = null;
			switch (icon) {
				case 0:
					simbolo=VectorDrawableCompat.create(resources,dia.getIconResource(),null);
					break;
				case 1: {
					simbolo=VectorDrawableCompat.create(resources,dia.getLinearIconResource(),null);
					break;
				}
				case 2: {
					simbolo=VectorDrawableCompat.create(resources,dia.getLinearIconResource(),null);
					if (simbolo != null) {
						simbolo.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					}
					break;
				}
				default:
					simbolo = null;
					break;
			}
			if (simbolo != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(simbolo, 100, 100);
				prediccion.setImageViewBitmap(R.id.wgt_simbolo_temp, bitmap);
			}
			prediccion.setTextViewText(R.id.wgt_temp_max, unidades.formatTemperature(dia.getMaxTemp()));
			prediccion.setTextViewText(R.id.wgt_temp_min, unidades.formatTemperature(dia.getMinTemp()));
			// Day names take the shared text color; max and min follow the switch below.
			prediccion.setInt(R.id.wgt_dia, "setTextColor", color_texto);
			// Fonts 1 and 2 use the plain text color for max and min, fonts 0 and 3 red for max
			// and blue for min; other values leave the layout's colors.
			switch (font) {
				case 2:
				case 1:
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", color_texto);
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", color_texto);
					break;
				case 0:
				case 3:
					prediccion.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
					prediccion.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
					break;
			}
			view.addView(R.id.wgt_pred_dias, prediccion);
		}
		// Here the clock shortcut is set with no API level check.
		setClockShortcut(view);
		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Shows a marker for an active weather alert on the location's zone; icon picks the look: 0
	 * risk-colored per level, 1 a white mark, 2 the same mark tinted black.
	 */
	private void showAlertLevel(RemoteViews view, SavedLocation savedLocation, Resources resources, int icon) {
		// When the zone has alert id 0 or the selected country has no alerts, the marker's
		// visibility is not touched at all.
		if(savedLocation.getAlertZone().getAlertId() != 0 && PaisesControlador.getInstance(context).getSelectedCountry().hasAlerts()) {
			AlertCache cache = AlertCache.getInstance(context);
			AlertNotification alert = cache.getAlert(savedLocation.getAlertZone().getAlertId());
			if(alert != null) {
				// The marker shows only when the alert has entries, a risk above 0, and was
				// updated less than 3,600,000 ms before now; otherwise it is hidden.
				int level = alert.getRisk();
				// Solo se muestra si la alerta tiene menos de una hora
				if(alert.getCount() > 0 && level > 0 && System.currentTimeMillis() - alert.getLastUpdate() < 3600000L) {
					view.setViewVisibility(R.id.alert_level,View.VISIBLE);
					Drawable drawable = null;
					// Style 0 maps risk levels 1, 2 and 3 to their own drawings; any other level
					// leaves drawable null and no bitmap is set.
					if(icon == 0) {
						if (level == 1) {
							VectorDrawableCompat level_1 = VectorDrawableCompat.create(resources, R.drawable.riesgo_1, null);
							if (level_1 != null)
								drawable = level_1.getCurrent();
						} else if (level == 2) {
							VectorDrawableCompat level_2 = VectorDrawableCompat.create(resources, R.drawable.riesgo_2, null);
							if (level_2 != null)
								drawable = level_2.getCurrent();
						} else if (level == 3) {
							VectorDrawableCompat level_3 = VectorDrawableCompat.create(resources, R.drawable.riesgo_3, null);
							if (level_3 != null)
								drawable = level_3.getCurrent();
						}
						if (drawable != null) {
							Bitmap bitmap_level = AppUtils.drawableToBitmapDp(drawable, 30, 30, resources);
							view.setImageViewBitmap(R.id.alert_level, bitmap_level);
						}
					} else if(icon == 1) {
						// Style 1 shows the same white mark for any level, drawn at 30×30.
						VectorDrawableCompat alerta_blanca = VectorDrawableCompat.create(resources,R.drawable.alertas_blanca,null);
						if(alerta_blanca != null) {
							Bitmap bitmap_level = AppUtils.drawableToBitmapDp(alerta_blanca.getCurrent(), 30, 30, resources);
							view.setImageViewBitmap(R.id.alert_level, bitmap_level);
						}
					} else if(icon == 2) {
						// Style 2 tints the white mark black before drawing it; other style values
						// make the marker visible without setting a bitmap.
						VectorDrawableCompat alerta_blanca = VectorDrawableCompat.create(resources,R.drawable.alertas_blanca,null);
						if(alerta_blanca != null) {
							alerta_blanca.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
							Bitmap bitmap_level = AppUtils.drawableToBitmapDp(alerta_blanca,30,30, resources);
							view.setImageViewBitmap(R.id.alert_level,bitmap_level);
						}
					}
				}
				else view.setViewVisibility(R.id.alert_level,View.GONE);
			}
			else view.setViewVisibility(R.id.alert_level,View.GONE);
		}
	}

	/**
	 * Actualiza un widget nano con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor     Color de fondo del widget nano
	 * @param font      Color de la fuente del widget nano
	 * @param icon      Tipo de icono utilizado en el widget nano
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 */

	public void fillNanoWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon, boolean false_geo, boolean es_live) {
		// Smallest layout: the current hour's icon, the temperature and the background tint only.
		Resources resources = context.getResources();
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		if (datos==null) return;
		HourForecast hora = datos.getCurrentHour();

		// A missing current hour still pushes the view unchanged, so the tap action is attached.
		if (hora == null) {
			pushWidget(appWidgetId, view, localidad, false_geo);
			return;
		}

		VectorDrawableCompat image = null;

		// Same icon styles; an unlisted style leaves image null and draws nothing.
		switch (icon) {
			case 0: {
				image=VectorDrawableCompat.create(resources,hora.getIcon(),null);
				break;
			}
			case 1: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				break;
			}
			case 2: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				if (image != null) {
					image.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
				}
				break;
			}
		}

		if (image != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(image, 100, 100);
			view.setImageViewBitmap(R.id.wgt_simbolo, bitmap);
		}


		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));

		int color_texto;
		// White for fonts 0 and 1, black for 2 and 3, transparent 0 for anything else.
		switch(font) {
			case 2:
				color_texto = Color.BLACK;
				break;
			case 1:
				color_texto = Color.WHITE;
				break;
			case 0:
				color_texto = Color.WHITE;
				break;
			case 3:
				color_texto = Color.BLACK;
				break;
			default:
				color_texto = 0;
				break;
		}
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_texto);
		// Background tint with alpha from kolor's alpha channel.
		view.setInt(R.id.w_background, "setColorFilter", kolor);
		view.setInt(R.id.w_background, "setImageAlpha", Color.alpha(kolor));
		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Actualiza un widget con reloj con la información de la localidad indicada
	 *
	 * @param localidad     Identificador de la localidad
	 * @param view          Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor         Estilo del widget con reloj (250 usa los colores del tema)
	 * @param false_geo     Si es true, no se asigna la acción al pulsar el widget
	 * @param nombre_loc        Nombre de la localidad a mostrar
	 */

	public void fillRelojWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, boolean false_geo, String nombre_loc, boolean es_live) {
		// Draws an analog-style clock face whose hour marks show the forecast for the current half
		// of the day.
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		// Needs a forecast with days; without it nothing is pushed.
		if (datos==null || !datos.hasDays()) return;
		HourForecast hora = datos.getCurrentHour();
		DayForecast dia = datos.getToday();
		// Today must hold more than 12 hours, so both the morning slice 0–11 and the afternoon
		// slice starting at 12 below have hours in them.
		if (hora == null || dia == null || dia.getHours().size() <= 12) {
			return;
		}
		view.setTextViewText(R.id.wgt_localidad, nombre_loc.toUpperCase());
		Resources resources = context.getResources();
		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));

		Drawable background_drawable = null;
		// Without theme colors the clock uses black text on the grey background.
		int color_font = Color.BLACK;
		int background = (int) Math.round(hora.getTemperature());
		if(hora.isNight()) {
			background = -2000;
		}

		// The grey clock background is the default; kolor 250 swaps it for the theme gradient.
		background_drawable = resources.getDrawable(R.drawable.fondo_gris_reloj);
		if(kolor == 250) {
			ThemeManager themeManager = ThemeManager.getInstance(context);
			// The same night sentinel as the other widgets feeds the theme lookup.
			ThemeColorSet theme = themeManager.getCurrentTheme().getThemeForTemperature(background);
			color_font = theme.getColor();
			Drawable gradiente = ContextCompat.getDrawable(context,theme.getGradientRes());
			// The gradient is mutated before use so drawing it here does not change the shared
			// drawable state that other users of that resource see.
			if(gradiente != null) background_drawable = gradiente.mutate();
		}
		// Theme style draws the outline live marker tinted with the theme text color; the grey
		// style uses a separate marker drawing as is.
		if(es_live) {
			view.setInt(R.id.flecha_live, "setVisibility", View.VISIBLE);
			if(kolor == 250) {
				VectorDrawableCompat live = VectorDrawableCompat.create(resources, R.drawable.on_live_contorno, null);
				if (live != null) {
					live.setTint(color_font);
					Bitmap bitmap_live = AppUtils.drawableToBitmap(live, 100, 100);
					view.setImageViewBitmap(R.id.flecha_live, bitmap_live);
				}
			} else {
				VectorDrawableCompat live = VectorDrawableCompat.create(resources,R.drawable.m_on_live, null);
				if(live != null) {
					Bitmap bitmap_live = AppUtils.drawableToBitmap(live, 100, 100);
					view.setImageViewBitmap(R.id.flecha_live, bitmap_live);
				}
			}

		} else {
			view.setInt(R.id.flecha_live, "setVisibility", View.GONE);
		}
		// Horas de la mitad del día (mañana o tarde) en la que estamos
		ArrayList<HourForecast> horas_pintar = new ArrayList<HourForecast>();
		// The current hour index picks the half: index 15 takes hours 12 to the end of the day,
		// index 9 takes hours 0 to 11.
		int hour = hora.getIndex();
		ArrayList<HourForecast> horas = dia.getHours();
		if(hour > 11) {
			horas_pintar.addAll(horas.subList(12, horas.size()));
		} else {
			horas_pintar.addAll(horas.subList(0, 12));
		}

		// The AM/PM label is hidden on 24-hour devices and shown otherwise.
		boolean is24hformat = DateFormat.is24HourFormat(context);
		if(is24hformat) {
			view.setInt(R.id.pmam, "setVisibility", View.GONE);
		} else {
			view.setInt(R.id.pmam, "setVisibility", View.VISIBLE);
			// Pattern "a" prints only the AM/PM marker of the current time in the device's zone.
			DateTimeFormatter dtf = new DateTimeFormatterBuilder().appendPattern("a").toFormatter();
			view.setTextViewText(R.id.pmam, ZonedDateTime.now().format(dtf));
		}
		// Theme style uses the white alert mark and the grey style the risk-colored one.
		showAlertLevel(view,savedLocation,resources,kolor == 250 ? 1 : 0);
		DateTimeFormatter hora_text = DateTimeUtils.getInstance().getHourFormatter(context);
		// The background is drawn at 390×390, then createClockBitmap draws the half-day hours with
		// the hour formatter and font color onto it; the result becomes the face image.
		view.setImageViewBitmap(R.id.fondo,AppUtils.createClockBitmap(AppUtils.drawableToBitmapDp(background_drawable,390,390,resources),resources,horas_pintar,hora_text,color_font,kolor));

		view.setInt(R.id.wgt_localidad, "setTextColor", color_font);
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_font);
		view.setInt(R.id.pmam, "setTextColor", color_font);
		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Actualiza todos los widgets con la información más reciente de todas las localizaciones
	 *
	 */

	public void refreshAll() {
		// Kept as a second name for updateAllWidgets.
		updateAllWidgets();
	}

	/**
	 * Actualiza un widget digital con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor     Color de fondo del widget digital
	 * @param font      Color de la fuente del widget digital
	 * @param icon      Tipo de icono utilizado en el widget digital
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 * @param nombre_loc    Nombre de la localidad a mostrar
	 * @param es_live   Muestra el indicador en directo
	 */

	public void fillDigitalWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon,
	                              boolean false_geo, String nombre_loc, boolean es_live) {
		// Like the large widget without sunrise, sunset or the day list, adding today's max and
		// min.
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		Resources resources = context.getResources();
		SymbolResources resources_symbols = SymbolResources.getInstance();

		if (datos==null) return;

		DayForecast dia_actual = datos.getToday();
		HourForecast hora = datos.getCurrentHour();

		// Returns without pushing when today or the current hour is missing.
		if ((dia_actual == null) || (hora == null)) {
			return;
		}

		view.setTextViewText(R.id.wgt_localidad, nombre_loc);

		ZonedDateTime ahora = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());
		String fecha_actual = ahora.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG));
		view.setTextViewText(R.id.wgt_fecha, fecha_actual);
		VectorDrawableCompat image = null;
		switch (icon) {
			case 0: {
				image=VectorDrawableCompat.create(resources,hora.getIcon(),null);
				break;
			}
			case 1: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				break;
			}
			case 2: {
				image=VectorDrawableCompat.create(resources,hora.getLinearIcon(),null);
				if (image != null) {
					image.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
				}
				break;
			}
		}

		if (image != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(image, 140, 140);
			view.setImageViewBitmap(R.id.wgt_simbolo, bitmap);
		}

		// Long description on wide screens, short otherwise.
		if (AppUtils.isLargeWidth(context)) {
			view.setTextViewText(R.id.wgt_pred_texto, hora.getLongDescription(resources));
		}
		else
		{
			view.setTextViewText(R.id.wgt_pred_texto, hora.getDescription(resources));
		}

		view.setTextViewText(R.id.wgt_temperatura, unidades.formatTemperature(hora.getTemperature()));
		// Today's max and min use the unit formatter; their colors are set in the font switch
		// below.
		view.setTextViewText(R.id.wgt_temp_max, unidades.formatTemperature(dia_actual.getMaxTemp()));
		view.setTextViewText(R.id.wgt_temp_min, unidades.formatTemperature(dia_actual.getMinTemp()));

		view.setTextViewText(R.id.wgt_sensacion_temp,unidades.formatFeelsLikeHtml(hora.getFeelsLike()));

		// Passes the caller's icon style to the alert marker.
		showAlertLevel(view,savedLocation,resources,icon);

		// Clears the slot icon's tint before a branch draws into it.
		view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);

		// Rain this hour fills the slot with probability and amount.
		if (hora.getPrecipitation() > 0) {
			VectorDrawableCompat lluvia = VectorDrawableCompat.create(resources,R.drawable.lluvia_tiny, null);
			if (lluvia != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(lluvia, 100, 100);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}

			switch(icon) {
				case 1:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
					break;
				case 2:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}

			view.setTextViewText(R.id.wgt_mutate_up, unidades.formatPercentage(hora.getPrecipitationProbability()));
			view.setTextViewText(R.id.wgt_mutate_down, unidades.formatRain(hora.getPrecipitation()));
		} else if (!hora.isNight()) {
			VectorDrawableCompat uv = VectorDrawableCompat.create(resources,R.drawable.icono_uv, null);
			if (uv != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(uv, 100, 100);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}

			String texto_UV;
			// Rounded UV text: values rounding to 11 or more show "UV 11+".
			long valor_UV = Math.round(hora.getUvIndex());
			if (valor_UV < 11) {
				texto_UV = "UV " + String.valueOf(valor_UV);
			}
			else {
				texto_UV = "UV " + "11+";
			}

			// Same photoprotection bands as the large widget: below 3 "-", up to 5 "6-10", up to 7
			// "15-25", up to 10 "25-50", then "50+".
			String nivel = resources.getString(R.string.fotoproteccion) + " ";
			if(valor_UV < 3) {
				nivel = nivel + "-";
			} else if(valor_UV < 6) {
				nivel = nivel + "6-10";
			} else if(valor_UV < 8) {
				nivel = nivel + "15-25";
			} else if(valor_UV < 11) {
				nivel = nivel + "25-50";
			} else {
				nivel = nivel + "50+";
			}

			view.setTextViewText(R.id.wgt_mutate_up, texto_UV);
			view.setTextViewText(R.id.wgt_mutate_down, nivel);
			switch(icon) {
				case 1:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0x00000000);
					break;
				case 2:
					view.setInt(R.id.wgt_mutate_ico, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}
		} else {
			SymbolResources resources_symbols2 = SymbolResources.getInstance();
			VectorDrawableCompat moon;
			switch (icon) {
				case 0: {
					moon=VectorDrawableCompat.create(resources,resources_symbols2.getMoonFrame(dia_actual.getMoonIcon()), null);
					break;
				}
				case 1: {
					moon=VectorDrawableCompat.create(resources,resources_symbols2.getWhiteMoonFrame(dia_actual.getMoonIcon()), null);
					break;
				}
				case 2: {
					moon=VectorDrawableCompat.create(resources,resources_symbols2.getWhiteMoonFrame(dia_actual.getMoonIcon()), null);
					if (moon != null) {
						moon.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
					}
					break;
				}
				default:
					moon = null;
					break;
			}
			if (moon != null) {
				Bitmap bitmap = AppUtils.drawableToBitmap(moon, 100, 100);
				view.setImageViewBitmap(R.id.wgt_mutate_ico, bitmap);
			}
			// Phase name from latitude and the moon icon, as in the large widget.
			int fase_luna = AppUtils.getMoonPhaseResId(savedLocation.getLatitude(), dia_actual.getMoonIcon());
			view.setTextViewText(R.id.wgt_mutate_up, resources.getString(fase_luna));
			view.setTextViewText(R.id.wgt_mutate_down, dia_actual.getMoonIllumination() + "%");
		}

		// Live marker drawn at 100×100; its tint follows the icon style further down.
		if(es_live) {
			view.setInt(R.id.flecha_live, "setVisibility", View.VISIBLE);
			VectorDrawableCompat live = VectorDrawableCompat.create(resources,R.drawable.on_live, null);
			if(live != null) {
				Bitmap bitmap_live = AppUtils.drawableToBitmap(live, 100, 100);
				view.setImageViewBitmap(R.id.flecha_live, bitmap_live);
			}
		} else {
			view.setInt(R.id.flecha_live, "setVisibility", View.GONE);
		}

		// Background tint and image alpha taken from kolor.
		view.setInt(R.id.w_background, "setColorFilter", kolor);
		view.setInt(R.id.w_background, "setImageAlpha", Color.alpha(kolor));

		// Same rotation rule for the wind arrow as elsewhere: frame index × 45 degrees when not 0.
		int direccion_viento = hora.getWindIconResource();
		int direccion_widget = resources_symbols.toFrameIndex(direccion_viento);
		int icon_viento = resources_symbols.getWindFrame(direccion_viento);
		VectorDrawableCompat drawable_viento = VectorDrawableCompat.create(resources,icon_viento,null);
		if(drawable_viento != null) {
			if(direccion_widget != 0) {
				view.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources),direccion_widget*45,resources),22,22,resources));
			} else {
				view.setImageViewBitmap(R.id.wgt_viento_simbolo, AppUtils.drawableToBitmapDp(drawable_viento,22,22,resources));
			}
		}
		// Direction text from the unit formatter for the frame index.
		view.setTextViewText(R.id.wgt_direccionviento,unidades.getWindDirection(direccion_widget));
		view.setTextViewText(R.id.wgt_viento, unidades.formatWindRange(hora.getWindSpeed(), hora.getWindGusts()));

		switch(icon) {
			case 1:
				view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFFFFFFFF);
				break;
			case 0:
				view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0x00000000);
				break;
			case 2:
				view.setInt(R.id.wgt_viento_simbolo, "setColorFilter", 0xFF000000);
				break;
			default:
				break;
		}

		// Tinting is skipped when the live marker is hidden.
		if(es_live) {
			switch(icon) {
				case 1:
					view.setInt(R.id.flecha_live, "setColorFilter", 0xFFFFFFFF);
					break;
				case 0:
					view.setInt(R.id.flecha_live, "setColorFilter", Color.parseColor("#1072BD"));
					break;
				case 2:
					view.setInt(R.id.flecha_live, "setColorFilter", 0xFF000000);
					break;
				default:
					break;
			}
		}
		int color_texto;
		// Besides the shared text color, fonts 0 and 3 color max red and min blue, while 1 and 2
		// give them the plain text color.
		switch(font) {
			case 2:
				color_texto = Color.BLACK;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.BLACK);
				view.setInt(R.id.wgt_temp_min, "setTextColor", Color.BLACK);
				break;
			case 1:
				color_texto = Color.WHITE;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.WHITE);
				view.setInt(R.id.wgt_temp_min, "setTextColor", Color.WHITE);
				break;
			case 0:
				color_texto = Color.WHITE;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
				view.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
				break;
			case 3:
				color_texto = Color.BLACK;
				view.setInt(R.id.wgt_temp_max, "setTextColor", Color.parseColor("#CB2C2A"));
				view.setInt(R.id.wgt_temp_min, "setTextColor", Color.parseColor("#2A65CB"));
				break;
			default:
				color_texto = 0;
				break;
		}
		view.setInt(R.id.wgt_localidad, "setTextColor", color_texto);
		view.setInt(R.id.wgt_reloj, "setTextColor", color_texto);
		view.setInt(R.id.wgt_fecha, "setTextColor", color_texto);
		view.setInt(R.id.wgt_pred_texto, "setTextColor", color_texto);
		view.setInt(R.id.wgt_temperatura, "setTextColor", color_texto);
		view.setInt(R.id.wgt_viento, "setTextColor", color_texto);
		view.setInt(R.id.wgt_direccionviento, "setTextColor", color_texto);
		view.setInt(R.id.wgt_mutate_up, "setTextColor", color_texto);
		view.setInt(R.id.wgt_mutate_down, "setTextColor", color_texto);
		view.setInt(R.id.wgt_sensacion_temp, "setTextColor", color_texto);

		// The clock text opens an installed clock app when one is found.
		setClockShortcut(view);
		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Drops stored records whose widget id the system no longer knows, so later updates skip
	 * widgets that were removed from the home screen.
	 */
	public void removeStaleWidgets() {
		ArrayList<WidgetData> widgetDataArrayList = widgetCache.getWidgets();
		for(int i=0;i<widgetDataArrayList.size();++i) {
			WidgetData widgetData = widgetDataArrayList.get(i);
			// A null provider info for the id is taken to mean the widget no longer exists.
			AppWidgetProviderInfo info = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetInfo(widgetData.getId());
			if(info == null) {
				widgetCache.removeWidget(context,widgetData.getId());
				// Stepping i back makes the next pass read index i again, which is where the
				// following entry sits if the removal shifted the list held here.
				--i;
			}
		}
	}


	/**
	 * Actualiza un widget luna con la información de la localidad indicada
	 *
	 * @param localidad Identificador de la localidad
	 * @param view      Vista del widget
	 * @param appWidgetId ID del widget a actualizar
	 * @param kolor     Color de fondo del widget luna
	 * @param font      Color de la fuente del widget luna
	 * @param icon      Tipo de icono utilizado en el widget luna
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 */

	public void fillLunaWidget(MeteoID localidad, RemoteViews view, int appWidgetId, int kolor, int font, int icon, boolean false_geo, boolean es_live) {
		// Shows today's moon: phase image, moonrise and moonset times, illumination and phase
		// name.
		Resources resources = context.getResources();
		SavedLocation savedLocation = localidades.getLocation(localidad);
		Forecast datos = savedLocation.getForecastData();
		SymbolResources res_symbols = SymbolResources.getInstance();
		if (datos==null) return;
		DayForecast dia_actual = datos.getToday();

		// Missing today still pushes the view with the tap action and no moon data.
		if (dia_actual == null) {
			pushWidget(appWidgetId, view, localidad, false_geo);
			return;
		}

		//Pintamos salida y puesta de la luna
		VectorDrawableCompat salida2 = VectorDrawableCompat.create(resources,R.drawable.ic_luna_arriba, null);
		// Rise and set icons are drawn for every style; only styles 1 and 2 tint them below.
		if (salida2 != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(salida2, 100, 100);
			view.setImageViewBitmap(R.id.wgt_salida_luna_simb, bitmap);
		}
		VectorDrawableCompat puesta2 = VectorDrawableCompat.create(resources,R.drawable.ic_luna_abajo, null);
		if (puesta2 != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(puesta2, 100, 100);
			view.setImageViewBitmap(R.id.wgt_puesta_luna_simb, bitmap);
		}

		// Background tint and alpha from kolor.
		view.setInt(R.id.w_background, "setColorFilter", kolor);
		view.setInt(R.id.w_background, "setImageAlpha", Color.alpha(kolor));

		VectorDrawableCompat image = null;
		// Style 0 uses the colored moon frame and leaves the rise and set icons untinted; 1 uses
		// white frames and white icons; 2 tints frame and icons black.
		switch (icon) {
			case 0: {
				image=VectorDrawableCompat.create(resources,res_symbols.getMoonFrame(dia_actual.getMoonIcon()), null);
				break;
			}
			case 1: {
				image=VectorDrawableCompat.create(resources,res_symbols.getWhiteMoonFrame(dia_actual.getMoonIcon()), null);
				view.setInt(R.id.wgt_salida_luna_simb, "setColorFilter", 0xFFFFFFFF);
				view.setInt(R.id.wgt_puesta_luna_simb, "setColorFilter", 0xFFFFFFFF);
				break;
			}
			case 2: {
				image=VectorDrawableCompat.create(resources,res_symbols.getWhiteMoonFrame(dia_actual.getMoonIcon()), null);
				if (image != null) {
					image.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
				}
				view.setInt(R.id.wgt_salida_luna_simb, "setColorFilter", 0xFF000000);
				view.setInt(R.id.wgt_puesta_luna_simb, "setColorFilter", 0xFF000000);
				break;
			}
			default:
				break;
		}

		if (image != null) {
			Bitmap bitmap = AppUtils.drawableToBitmap(image, 100, 100);
			view.setImageViewBitmap(R.id.wgt_simbolo_luna, bitmap);
		}

		DateTimeUtils timeUtils = DateTimeUtils.getInstance();
		ZoneId zoneId = ZoneId.of(dia_actual.getTimeZone());

		// An epoch of 0 shows "--:--"; times are given in the forecast day's zone and, unlike
		// sunrise in the large widget, keep their dots.
		long epoch = dia_actual.getMoonrise();
		if (epoch != 0) {
			view.setTextViewText(R.id.wgt_salida_luna_hora,  ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch),zoneId).format(timeUtils.getTimeFormatter(context)));
		}
		else {
			view.setTextViewText(R.id.wgt_salida_luna_hora, "--:--");
		}

		epoch = dia_actual.getMoonset();
		if (epoch != 0)
		{
			view.setTextViewText(R.id.wgt_puesta_luna_hora, ZonedDateTime.ofInstant(Instant.ofEpochMilli(epoch),zoneId).format(timeUtils.getTimeFormatter(context)));
		}
		else
		{
			view.setTextViewText(R.id.wgt_puesta_luna_hora, "--:--");
		}

		// Label and percentage joined with a space, such as the illumination label followed by
		// "73%".
		view.setTextViewText(R.id.wgt_iluminada_text, resources.getString(R.string.iluminacion) + " " + dia_actual.getMoonIllumination() + "%");
		int fase_luna = AppUtils.getMoonPhaseResId(savedLocation.getLatitude(), dia_actual.getMoonIcon());
		view.setTextViewText(R.id.wgt_desc_luna, resources.getString(fase_luna));

		// White for fonts 0 and 1, black for 2 and 3, transparent 0 otherwise.
		int color_texto;
		switch(font) {
			case 2:
				color_texto = Color.BLACK;
				break;
			case 1:
				color_texto = Color.WHITE;
				break;
			case 0:
				color_texto = Color.WHITE;
				break;
			case 3:
				color_texto = Color.BLACK;
				break;
			default:
				color_texto = 0;
				break;
		}

		view.setInt(R.id.wgt_salida_luna_hora, "setTextColor", color_texto);
		view.setInt(R.id.wgt_puesta_luna_hora, "setTextColor", color_texto);
		view.setInt(R.id.wgt_iluminada_text, "setTextColor", color_texto);
		view.setInt(R.id.wgt_desc_luna, "setTextColor", color_texto);

		pushWidget(appWidgetId, view, localidad, false_geo);
	}

	/**
	 * Carga la vista indicada al widget sin cambiarla
	 *
	 * @param appWidgetId ID del widget a actualizar
	 * @param view      Vista del widget
	 * @param false_geo Si es true, no se asigna la acción al pulsar el widget
	 * @param localidad Identificador de la localidad
	 */

	private void pushWidget(int appWidgetId, RemoteViews view, MeteoID localidad, boolean false_geo) {
		// The tap action is attached only when false_geo is false; otherwise the view is sent
		// without setting one.
		if (!false_geo) {
			Intent intent = new Intent(context, InicialActivity.class);
			Bundle data = new Bundle();
			// The location id travels as a serializable extra, with click_widget marking that the
			// start came from a widget.
			data.putSerializable("meteo_id", localidad);
			data.putBoolean("click_widget",true);
			intent.putExtras(data);
			// The widget id as request code keeps each widget's PendingIntent, and so its meteo_id
			// extra, apart from the others.
			PendingIntent etapaID = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			view.setOnClickPendingIntent(R.id.widget_main, etapaID);
		}
		// The widget service is taken from the application context: the locale context built in
		// the constructor gets a manager instance of its own.
		AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
		if (wm != null) {
			wm.updateAppWidget(appWidgetId, view);
		}
	}

	/**
	 * Prepara el widget con reloj. En caso de haber uno instalado, se usará como acceso directo
	 *
	 * @param view      Vista del widget con reloj
	 */

	private void setClockShortcut(RemoteViews view) {
		// Makes the clock text open the first launcher app whose package name contains "clock";
		// when none matches, wgt_reloj gets no action from here.
		PendingIntent  etapaID;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = context.getPackageManager();
		// Lists every activity that answers the launcher's MAIN intent.
		List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);

		Intent intent2;
		for (int n = 0; n < list.size(); n++) {
			ResolveInfo info = list.get(n);
			String packageName = info.activityInfo.packageName;

			// Comprobar si contiene la palabra "clock" (sin casos, pues es lo genérico)
			if (packageName.toLowerCase().contains("clock")) {
				// Crear intento con el paquete de dicho reloj
				intent2 = pm.getLaunchIntentForPackage(packageName);
				// Request code 0 is shared across widgets; each widget gets the same clock app
				// here, so sharing does no harm.
				etapaID = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_IMMUTABLE);
				view.setOnClickPendingIntent(R.id.wgt_reloj, etapaID);

				// Setting n to the size ends the loop after the first match.
				n = list.size(); // Para finalizar el bucle
			}
		}
	}

	/**
	 * Redraws every stored widget from its record; nothing happens when the repository holds none.
	 */
	public void updateAllWidgets() {
		if(widgetCache.hasWidgets()) {
			for (WidgetData wdata : widgetCache.getWidgets()) {
				// Each record supplies the location, id, type, colors, icon style and live flag,
				// which updateWidget passes on to the fill method for that type.
				updateWidget(wdata.getLocation(),wdata.getId(), wdata.getType(), wdata.getBackgroundColor(), wdata.getFontColor(), wdata.getIcon(), wdata.isLive());
			}
		}
	}

	/**
	 * Deletes the records for the given ids, then logs a single analytics event for the whole
	 * batch.
	 */
	public void removeWidgets(int[] ids, int type) {
		WidgetRepository repository = widgetCache;
		for (int id : ids) {
			repository.removeWidget(context,id);
		}
		// The event name is "BORRAR_" plus the lowercase name of the type that WidgetTipo.fromId
		// resolves, so MEDIANO gives "BORRAR_mediano".
		AnalyticsTracker.getInstance(context).logEvent("widget","BORRAR_" + WidgetTipo.fromId(type).name().toLowerCase());
	}
}
