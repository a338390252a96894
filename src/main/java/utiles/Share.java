/*
 * Shows an in-app share sheet over the activity and then sends weather content to the app the user
 * picks. Each public share method fills one ACTION_SEND intent and passes it to showChooser.
 * showChooser lists the matching apps and slides in a grid of them. A tap on a grid item routes
 * the stored intent through sendIntent, which adds the content for that share type. The static
 * busy and sharing flags are shared by every instance: busy blocks a new sheet while one is open,
 * and dismissOverlay clears both flags on its non-animated path. Forecast shares draw an
 * off-screen image that goes out as a file-provider URI.
 */
package utiles;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import analytics.AnalyticsTracker;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;
import config.UnitFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import localidad.MeteoID;
import localidad.SavedLocation;

import mapas.TipoMapa;

import notificaciones.WeatherNotifier;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;

import searchEngine.LocationSearch;

import temas.Achievement;
import temas.AchievementRepository;
import temas.EnumLogro;

public class Share {
    /**
     * One interpolator is used by both the slide-in in showChooser and the slide-out in
     * dismissOverlay.
     */
    private final FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();

    /**
     * Static, so it is shared by every Share instance. Each shareX method sets it and then ignores
     * later calls until the flag is cleared again.
     */
    static boolean busy = false;
    Activity activity;
    private localidad.LocationManager forecastRepo;
    private Intent shareIntent;
    private AnalyticsTracker analytics;
    private config.AppSettings settings;
    /**
     * Rebuilt on each showChooser call. It has the same order as the adapter's rows, so sendChosen
     * can map a tapped position to a package.
     */
    private ArrayList<String> packageNames;

    public enum ShareType {
        FORECAST, APP, MAPS, NEWS, RADAR
    }

    /**
     * Set when the sheet is shown. The non-animated path of dismissOverlay clears it.
     */
    public static boolean sharing = false;

    /**
     * Gets the location, settings and analytics singletons once, so later calls can reuse them.
     */
    public Share(Activity c) {
        activity = c;
        forecastRepo  = localidad.LocationManager.getInstance(activity);
        settings = config.AppSettings.getInstance(activity);
        analytics = AnalyticsTracker.getInstance(c);
    }

    /**
     * Shares a radar map link as plain text. The map URL itself is only built in sendIntent, once
     * an app is picked.
     */
    public void shareRadar() {
        if(!busy){
            busy = true;
            shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            launch(ShareType.RADAR);
        }
    }

    public void shareForecast(MeteoID id) {
        if(!busy){
            busy = true;
            shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            launchForecast(ShareType.FORECAST, id);
        }
    }

    /**
     * Renders the share template off screen into a bitmap. Returns null when the location has no
     * forecast, or has no today or current hour. An unknown id falls back to the first saved
     * location, as in prepareForecastIntent.
     */
    private Bitmap buildForecastImage(MeteoID id) {
        Bitmap bitmap = null;

        SavedLocation formsharing = forecastRepo.getLocation(id);
        if (formsharing == null) {
            formsharing = forecastRepo.getLocationAt(0);
        }

        Forecast forecast = formsharing.getForecastData();
        if (forecast != null) {
            DayForecast sharingToday = forecast.getToday();
            HourForecast sharingCurrent = forecast.getCurrentHour();
            if (sharingToday != null && sharingCurrent != null) {
                Resources rs = activity.getResources();
                LayoutInflater controlInflater = LayoutInflater.from(activity);
                @SuppressLint("InflateParams") View forecastView = controlInflater.inflate(R.layout.plantilla_compartir_landscape_2, null);

                // The template is rendered at a fixed 1200 x 630 dp, whatever the screen size, so
                // every shared image has the same proportions.
                int measuredWidth = View.MeasureSpec.makeMeasureSpec((int) AppUtils.dpToPx(1200, activity), View.MeasureSpec.EXACTLY);
                int measuredHeight = View.MeasureSpec.makeMeasureSpec((int) AppUtils.dpToPx(630, activity), View.MeasureSpec.EXACTLY);
                forecastView.measure(measuredWidth, measuredHeight);

                // The view is laid out before any text is set. Each text view that gets new text
                // is then re-measured and re-placed by layoutText, so its bounds fit that text.
                forecastView.layout(0, 0, forecastView.getMeasuredWidth(), forecastView.getMeasuredHeight());

                ((ImageView) forecastView.findViewById(R.id.simbolo)).setImageResource(sharingCurrent.getLinearIcon());
                ((TextView) forecastView.findViewById(R.id.name)).setText(String.format(rs.getString(R.string.h1), formsharing.getName()));
                TextView temp_text = forecastView.findViewById(R.id.temperatura);
                UnitFormatter uFormat = UnitFormatter.getInstance(activity);
                String temp = uFormat.formatTemperatureGusts(sharingCurrent.getTemperature());
                temp_text.setText(temp);
                layoutText(temp, temp_text, false);

                TextView sens_text = forecastView.findViewById(R.id.sensacion);
                Spanned sens = uFormat.formatFeelsLikeHtml(sharingCurrent.getFeelsLike());
                sens_text.setText(sens);
                layoutText(sens.toString(), sens_text, false);

                DateTimeUtils dtu = DateTimeUtils.getInstance();

                TextView date_text = forecastView.findViewById(R.id.fecha);
                String ff = activity.getResources().getString(R.string.fecha_reducida);

                String dayName = sharingCurrent.formatTime(DateTimeFormatter.ofPattern("eeee"));
                String dayMonth = sharingToday.formatWithPattern(ff);
                // Dots are stripped and the result uppercased. For example, "5:30 p. m." first
                // becomes "5:30 pm." and then "5:30 PM".
                String time = sharingCurrent.formatTime(dtu.getTimeFormatter(activity)).replace(". ", "").replace(".", "").toUpperCase();

                String fecha = AppUtils.capitalize(dayName.toLowerCase() + ", " + dayMonth.toLowerCase() + ", " + time);

                date_text.setText(fecha);
                layoutText(fecha, date_text, true);

                TextView next_text = forecastView.findViewById(R.id.proximas_horas);
                WeatherNotifier not = new WeatherNotifier(activity);
                String next = not.getSummaryText(formsharing);

                next_text.setText(next);
                layoutText(next, next_text, true);

                int heroicono = sharingCurrent.getSymbol();
                boolean isNight = sharingToday.isNightNow();

                ImageView fondo = (ImageView) forecastView.findViewById(R.id.fondo);

                SymbolResources smb = SymbolResources.getInstance();

                // By day the index is the raw symbol. At night it is shifted up by
                // getSymbolCount(). An index that matches no branch below keeps the background
                // from the layout.
                int index = heroicono + (isNight ? smb.getSymbolCount() : 0);

                // Example: symbol 2 by day gives index 2, so the background becomes pexels_2b.
                if (index == 1) {
                    fondo.setImageResource(R.drawable.pexels_1b);
                } else if (index == 2 || index == 3) {
                    fondo.setImageResource(R.drawable.pexels_2b);
                } else if (index == 25 || index == 26) {
                    fondo.setImageResource(R.drawable.pexels_9);
                } else if (index == 4 || index == 27) {
                    fondo.setImageResource(R.drawable.pexels_3);
                } else if ((index >= 5 && index <= 10) || (index >= 28 && index <= 33) || (index >= 20 && index <= 22) || (index >= 43 && index <= 45)) {
                    fondo.setImageResource(R.drawable.pexels_4);
                } else if ((index >= 11 && index <= 13) || (index >= 34 && index <= 36)) {
                    fondo.setImageResource(R.drawable.pexels_5);
                } else if ((index >= 16 && index <= 19) || (index >= 40 && index <= 42)) {
                    fondo.setImageResource(R.drawable.pexels_6b);
                } else if (index == 24) {
                    int moon = sharingToday.getMoonIcon();
                    if (moon >= 11 && moon <= 17) {
                        fondo.setImageResource(R.drawable.pexels_7);
                    } else {
                        fondo.setImageResource(R.drawable.pexels_8);
                    }
                }

                // Only the current year is used, and it fills the format slot of the attribution
                // string.
                ZonedDateTime zdt = ZonedDateTime.now();

                ((TextView) forecastView.findViewById(R.id.textView31)).setText(Html.fromHtml(String.format(rs.getString(R.string.ecmwf),zdt.getYear())));

                int[] texto = new int[]{R.id.dia1, R.id.dia2, R.id.dia3};

                // Fills the three day slots with days 0 to 2. A day that returns null leaves its
                // slot as the layout defines it.
                for (int i = 0; i < 3; i++) {
                    DayForecast day = forecast.getDay(i);
                    if (day != null) {
                        View forecastDay = forecastView.findViewById(texto[i]);

                        ((TextView) forecastDay.findViewById(R.id.maximas)).setText(uFormat.formatTemperatureGusts( day.getMaxTemp()));
                        ((TextView) forecastDay.findViewById(R.id.minimas)).setText(uFormat.formatTemperatureGusts( day.getMinTemp()));
                        ((ImageView) forecastDay.findViewById(R.id.simbolo)).setImageResource(day.getIconResource());
                        ((TextView) forecastDay.findViewById(R.id.ocurrencia)).setText(day.getDayPeriodLabel(activity));
                        TextView date = forecastDay.findViewById(R.id.fecha);
                        String day_day = day.formatWithPattern("eeee");
                        String day_dayMonth = day.formatWithPattern(ff);
                        String day_fecha = AppUtils.capitalize(day_day.toLowerCase() + ", " + day_dayMonth.toLowerCase());
                        date.setText(day_fecha);
                        layoutText(day_fecha, date, false);

                        ImageView mWindView = forecastDay.findViewById(R.id.viento_simbolo);
                        TextView mWindText = forecastDay.findViewById(R.id.direccionviento);

                        int windIcon = day.getWindIcon();
                        // The frame index sets both the rotation and the direction label. For
                        // example, frame 2 rotates the icon by 90 degrees. Frame 0 uses the
                        // drawable unrotated.
                        int frame = smb.toFrameIndex(windIcon);
                        VectorDrawableCompat wICON = VectorDrawableCompat.create(rs, SymbolResources.getInstance().getWindFrame(windIcon), null);
                        if (wICON != null) {
                            if (frame != 0) {
                                mWindView.setImageDrawable(AppUtils.createRotatedDrawable(AppUtils.drawableToBitmapDp(wICON, 22, 22, rs), frame * 45, rs));
                            } else {
                                mWindView.setImageDrawable(wICON);
                            }
                        }
                        // The direction and the speed range are split over two lines in one text
                        // view.
                        String wind = uFormat.getWindDirection(frame) + "\n" + uFormat.formatWindRange(day.getWindSpeed(), day.getWindGusts());
                        mWindText.setText(wind);
                        layoutText(mWindText.getText().toString(), mWindText, false);

                        ((TextView) forecastDay.findViewById(R.id.descripcion)).setText(day.getLongSymbolDescription(activity));
                    }
                }

                int[] horas = new int[]{R.id.hora_1, R.id.hora_2, R.id.hora_3, R.id.hora_4, R.id.hora_5, R.id.hora_6};

                // The hours start just after the current one. If the current hour is not in
                // today's list, indexOf gives -1, so the list starts at today's first hour.
                int siguienteHora = sharingToday.getHours().indexOf(sharingCurrent) + 1;
                List<HourForecast> horasForecast = new ArrayList<>();

                // Example: with 24 hours today and the current hour at index 20, the next hour is
                // 21 and hoursLeft is 3. That takes today's hours 21 to 23 plus tomorrow's first
                // 3.
                int hoursLeft = sharingToday.getHours().size() - siguienteHora;
                if (hoursLeft < horas.length) {
                    horasForecast.addAll(sharingToday.getHours().subList(siguienteHora, sharingToday.getHours().size()));
                    horasForecast.addAll(forecast.getTomorrow().getHours().subList(0, horas.length - hoursLeft));
                } else {
                    horasForecast.addAll(sharingToday.getHours().subList(siguienteHora, siguienteHora + horas.length));
                }

                // Each hour slot must have its children in this order: temperature text at 0, icon
                // at 1, time text at 2.
                for (int hoy = 0; hoy < horas.length; hoy++) {
                    HourForecast hour = horasForecast.get(hoy);
                    ViewGroup wHora = forecastView.findViewById(horas[hoy]);
                    TextView tHora = (TextView) wHora.getChildAt(0);
                    TextView dHora = (TextView) wHora.getChildAt(2);
                    ImageView sHora = (ImageView) wHora.getChildAt(1);

                    String tT = uFormat.formatTemperatureGusts( hour.getTemperature());
                    tHora.setText(tT);
                    layoutText(tT, tHora, true);
                    Drawable meteoIcon_drawable = VectorDrawableCompat.create(activity.getResources(), hour.getLinearIcon(), null);
                    sHora.setImageDrawable(meteoIcon_drawable);

                    String tH = hour.formatTime(dtu.getHourMinuteFormatter(activity)).replace(". ", "").replace(".", "");
                    dHora.setText(tH);
                    layoutText(tH, dHora, true);
                }

                forecastView.setDrawingCacheEnabled(true);
                forecastView.buildDrawingCache(true);

                // The view is drawn straight into a new ARGB_8888 bitmap of its laid-out size.
                // That bitmap is what the method returns.
                bitmap = Bitmap.createBitmap(forecastView.getWidth(), forecastView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                forecastView.draw(canvas);
            }
        }
        return bitmap;
    }

    /**
     * Shares a store link for the app itself as plain text.
     */
    public void shareApp() {
        if(!busy){
            busy = true;
            shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            launch(ShareType.APP);
        }
    }

    /**
     * The map passed in is kept until an app is picked. sendIntent then builds the map URL for the
     * selected country.
     */
    public void shareMap(TipoMapa mapa) {
        if(!busy){
            busy = true;
            shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            launchMap(ShareType.MAPS,mapa);
        }
    }

    /**
     * The news URL is passed through unchanged and sent as the text.
     */
    public void shareNews(String url) {
        if(!busy){
            busy = true;
            shareIntent = new Intent();
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            launchNews(ShareType.NEWS, url);
        }
    }

    /**
     * The launch helpers differ only in which single optional argument they pass on to
     * showChooser. The other arguments stay null.
     */
    private void launch(ShareType type) {
        showChooser(type,null,null, null);
    }

    private void launchMap(ShareType type, TipoMapa mapa) {
        showChooser(type,null,mapa,null);
    }

    private void launchForecast(ShareType type, MeteoID id) {
        showChooser(type, id, null,null);
    }

    private void launchNews(ShareType type, String url) {
        showChooser(type,null,null,url);
    }

    /**
     * Queries the apps that can handle shareIntent and orders them. Configured preferred packages
     * come first, in their configured order, and the rest follow in PackageManager order. It then
     * inflates the sheet, adds it over the content view and animates it in. The labels, icons and
     * packageNames lists are filled in step, so one position means the same app in all three.
     */
    private void showChooser(ShareType type, MeteoID id, TipoMapa mapa, String url_news) {
        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(shareIntent, 0);

        UnitsResolver ur = UnitsResolver.getInstance(activity);
        ArrayList<String> initialChoices = ur.preferredPackages;
        ArrayList<String> icons = new ArrayList<>();
        packageNames = new ArrayList<>();
        ArrayList<Drawable> thumbnails = new ArrayList<>();

        // Preferred apps go first, in their configured order
        for (String packageName : initialChoices) {
            // Only the first matching entry is taken for each preferred package. A preferred
            // package that is not installed adds nothing.
            boolean copy = false;
            for (int i = 0; i < resolveInfoList.size() && !copy; i++) {
                ResolveInfo ri = resolveInfoList.get(i);
                if (ri.activityInfo.packageName.equals(packageName)) {
                    icons.add(ri.loadLabel(pm).toString());
                    packageNames.add(ri.activityInfo.packageName);
                    thumbnails.add(ri.loadIcon(pm));
                    // The matched entry is removed, so the loop below does not list it a second
                    // time.
                    resolveInfoList.remove(i);
                    copy = true;
                    i--;
                }
            }
        }
        for (ResolveInfo ri : resolveInfoList) {
            icons.add(ri.loadLabel(pm).toString());
            packageNames.add(ri.activityInfo.packageName);
            thumbnails.add(ri.loadIcon(pm));
        }

        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);

        @SuppressLint("InflateParams") View popup = activity.getLayoutInflater().inflate(R.layout.my_share, null);

        // The sheet is added on top of the activity's content view, not shown as a dialog. That is
        // why dismissOverlay must remove it from the same root.
        rootView.addView(popup);

        TextView textDesc = rootView.findViewById(R.id.titulo);

        switch (type) {
            case APP:
                textDesc.setText(activity.getResources().getString(R.string.difunde));
                break;
            case FORECAST:
                textDesc.setText(activity.getResources().getString(R.string.compartir_prediccion));
                break;
            case MAPS:
                textDesc.setText(activity.getResources().getString(R.string.compartir_mapa));
                break;
            case NEWS:
                textDesc.setText(activity.getResources().getString(R.string.compartir_noticia));
                break;
            case RADAR:
                textDesc.setText(activity.getResources().getString(R.string.compartir_radar));
                break;
            default:
                textDesc.setText(activity.getResources().getString(R.string.compartir_prediccion));
                break;
        }

        // Set only once the sheet is really attached.
        sharing = true;

        // A tap on the sheet outside the grid goes to ShareClickListener. It gets the popup and
        // root view so it can close the overlay.
        popup.setOnClickListener(new ShareClickListener(this, popup, rootView));

        // The type, id, map and news URL are stored in the adapter, so the tap handler can pass
        // them on to sendChosen.
        ShareAdapter adapter = new ShareAdapter(thumbnails, icons, type, id , mapa, url_news);

        RecyclerView recyclerView = (RecyclerView) popup.findViewById(R.id.recycler);
        GridLayoutManager manager = new GridLayoutManager(activity, 4);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The title and the grid share one TranslateAnimation. It moves them up from a full parent
        // height below to their own place over 500 ms.
        if (Build.VERSION.SDK_INT > 17) {
            Animation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translation.setDuration(500);
            translation.setInterpolator(interpolator);
            textDesc.startAnimation(translation);
            recyclerView.startAnimation(translation);
        }
    }

    /**
     * Does nothing when popup is null, and then the busy and sharing flags stay set. From API 18
     * on, the popup slides down by its own height over 400 ms. Removing the view is then left to
     * the listener added to that animation.
     */
    public void dismissOverlay(View popup, ViewGroup rootView) {

        if (popup != null) {
            if (Build.VERSION.SDK_INT > 17) {
                // The animated value runs from 0 to the popup's height. ViewYAnimatorListener gets
                // each value.
                ValueAnimator translation = ValueAnimator.ofInt(0, popup.getHeight());
                translation.setDuration(400);
                translation.setInterpolator(interpolator);
                translation.addUpdateListener(new ViewYAnimatorListener(this, popup));

                translation.addListener(new AnimationCleanupListener(this, rootView, popup));

                // The background is cleared first, so only the sliding content is seen during the
                // exit.
                popup.setBackgroundColor(0x0);
                translation.start();
            } else {
                // Without animation, the flags are cleared and the view is removed at once, so a
                // new share can start.
                sharing = false;
                busy=false;
                if (rootView != null) {
                    rootView.removeView(popup);
                }
            }
        }
    }

    /**
     * Lets callers send a forecast straight to a known package, without the chooser.
     */
    public void sendForecast(@NonNull String packageName, Intent intent, MeteoID id) {
        sendIntent(packageName, intent, ShareType.FORECAST, id,null,null);
    }

    /**
     * The position must come from the current chooser, because packageNames is rebuilt each time
     * showChooser runs.
     */
    private void sendChosen(int position, ShareType type, MeteoID id, TipoMapa mapa, String url_news) {
        sendIntent(packageNames.get(position), shareIntent, type, id, mapa, url_news);
    }

    /**
     * Adds the content for each share type and starts the target activity with request code 11.
     * NEWS and MAPS need a non-null URL or map; otherwise they fall through to the forecast
     * branch. A forecast with a null id sends nothing. In every case, the share achievement gets
     * one step of progress while it is still locked.
     */
    public void sendIntent(@NonNull String packageName, Intent intent, ShareType type, MeteoID id, TipoMapa mapa, String url_news) {
        AchievementRepository ar = AchievementRepository.getInstance(activity);
        Achievement logro = ar.getAchievement(EnumLogro.SHARE);

        if (intent.getExtras() != null) {
            intent.getExtras().clear();
        }

        if (type == ShareType.APP) {
            analytics.logEvent("compartir","APP_" + packageName);

            // The store link carries the settings' language id and a referrer tag.
            String url_def_marca = "https://play.google.com/store/apps/details?id=aplicacion.tiempo&hl=" + settings.getIdiomaId() + "&referrer=utm_source=AppShareClean";
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.descargar));
            intent.putExtra(Intent.EXTRA_TEXT, url_def_marca);
            activity.startActivityForResult(intent, 11);
        } else if(type == ShareType.NEWS && url_news!=null){
            analytics.logEvent("compartir","NEWS_" + packageName);

            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.descargar));
            intent.putExtra(Intent.EXTRA_TEXT, url_news);
            activity.startActivityForResult(intent, 11);
        } else if (type == ShareType.MAPS && mapa!=null) {
            analytics.logEvent("compartir","MAPS_" + packageName);

            Locality pais = PaisesControlador.getInstance(activity).getSelectedCountry();
            String url_mapa = TipoMapa.buildUrl(mapa.getType(), pais);
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.mapa_meteo));
            intent.putExtra(Intent.EXTRA_TEXT, url_mapa);
            activity.startActivityForResult(intent, 11);
        }else if (type == ShareType.RADAR) {
            analytics.logEvent("compartir","RADAR_" + packageName);

            Locality pais = PaisesControlador.getInstance(activity).getSelectedCountry();
            String url_mapa = TipoMapa.buildUrl("radar", pais);
            intent.setPackage(packageName);
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.radar_lluvia));
            intent.putExtra(Intent.EXTRA_TEXT, url_mapa);
            activity.startActivityForResult(intent, 11);
        }else {

            // A forecast share first shows a full-screen loading dialog. The dialog goes to the
            // search callback together with the package, intent and id.
            if (id != null) {
                Dialog cargaDialogo = new Dialog(activity, R.style.fullScreenDialogTransparent);
                LayoutInflater controlInflater = activity.getLayoutInflater();
                @SuppressLint("InflateParams") View vistaControl = controlInflater.inflate(R.layout.loading_fullscreen, null);
                ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                cargaDialogo.addContentView(vistaControl, layoutParamsControl);
                cargaDialogo.show();

                // The location is activated through LocationSearch, and ShareSearchCallback
                // continues the send. The dialog stays open until that callback handles it.
                LocationSearch cliente = new LocationSearch(new ShareSearchCallback(this, packageName, intent, id, cargaDialogo), activity);
                cliente.activateLocation(id);
            }
        }
        // An unlocked time of 0 means the achievement is not unlocked yet. Once it is unlocked,
        // progress is no longer added.
        if (logro.getUnlockedTime() == 0) {
            ar.updateProgress(activity, EnumLogro.SHARE, 1);
        }
    }

    /**
     * Falls back to the first saved location when the id is unknown, and does nothing when that
     * lookup is null too. The location's own URL is sent only when it has one and usarImagen is
     * true; otherwise the download text with the store link is used. Any ActivityNotFoundException
     * is caught and the share is dropped.
     */
    void prepareForecastIntent(@NonNull String packageName, Intent intent, MeteoID id, boolean usarImagen) {
        intent.setPackage(packageName);
        SavedLocation formsharing = forecastRepo.getLocation(id);
        if(formsharing==null){
            formsharing = forecastRepo.getLocationAt(0);
        }

        if (formsharing != null) {

            analytics.logEvent("compartir","FORECAST_" + packageName);

            String url_share;

            if (formsharing.getUrl() == null || !usarImagen) {
                url_share = activity.getResources().getString(R.string.descargar) + " - " + "https://play.google.com/store/apps/details?id=aplicacion.tiempo&referrer=utm_source=AppShare";
            } else {
                url_share = formsharing.getUrl();
            }

            // The messaging package named here reads its text from sms_body, so the same text is
            // also put there.
            if (packageName.equals("com.android.mms")) {
                intent.putExtra("sms_body", url_share);
            }

            // For the two social packages checked here, a location with its own URL is sent as
            // plain text with no image. Every other case tries to attach the rendered forecast.
            if ((packageName.equals("com.facebook.katana") || packageName.equals("com.facebook.lite"))
                    && formsharing.getUrl() != null) {
                intent.setType("text/plain");
            } else {

                Bitmap bitmap = buildForecastImage(id);

                if (bitmap != null) {

                    // A null bitmap or a failed save leaves the intent with text only.
                    File file = saveBitmap(bitmap);

                    if (file != null) {
                        // The authority is built from the app's package name. It must match the
                        // FileProvider declared for this app, or getUriForFile fails.
                        String AUTHORITIY = activity.getPackageName() + ".fileprovider";
                        Uri imageUri = FileProvider.getUriForFile(activity, AUTHORITIY, file);

                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);

                        // Read access is granted to the target package and also flagged on the
                        // intent, so the receiver can open the cached image.
                        activity.grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
            }

            // The text and subject are set in every branch, whether or not an image is attached.
            intent.putExtra(Intent.EXTRA_TEXT, url_share);
            intent.putExtra(Intent.EXTRA_SUBJECT, formsharing.getName() + " - " + activity.getResources().getString(R.string.app_name));

            try {
                activity.startActivityForResult(intent, 11);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Measures the text's pixel bounds with the view's paint and lays the view out again at its
     * current x and y. When centred, the left edge is moved left of x by half the measured width.
     */
    private void layoutText(String text, TextView mIpIas4dpTextView, boolean mIasCentreado) {

        Rect bounds = new Rect();
        mIpIas4dpTextView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.width();
        int height = bounds.height();

        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, width);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, height);

        mIpIas4dpTextView.measure(measuredWidth, measuredHeight);
        if (mIasCentreado) {
            mIpIas4dpTextView.layout((int) mIpIas4dpTextView.getX() - mIpIas4dpTextView.getMeasuredWidth() / 2, (int) mIpIas4dpTextView.getY(), mIpIas4dpTextView.getMeasuredWidth() + (int) mIpIas4dpTextView.getX(), mIpIas4dpTextView.getMeasuredHeight() + (int) mIpIas4dpTextView.getY());
        } else {
            mIpIas4dpTextView.layout((int) mIpIas4dpTextView.getX(), (int) mIpIas4dpTextView.getY(), mIpIas4dpTextView.getMeasuredWidth() + (int) mIpIas4dpTextView.getX(), mIpIas4dpTextView.getMeasuredHeight() + (int) mIpIas4dpTextView.getY());
        }
    }

    /**
     * Keeps one share image at a time. Any files already in the cache "images" folder are deleted
     * before the new JPEG is written. Returns null on any exception.
     */
    private File saveBitmap(Bitmap bmp) {
        try {
            File imagesFolder = new File(activity.getCacheDir(), "images");
            if (imagesFolder.exists()) {
                File[] files = imagesFolder.listFiles();
                for (File file : files) {
                    file.delete();
                }
            } else {
                imagesFolder.mkdirs();
            }

            // The name uses the current time in whole seconds, so two saves within one second get
            // the same name.
            String fileName = "W14D_" + System.currentTimeMillis() / 1000 + ".jpg";

            FileOutputStream out = new FileOutputStream(imagesFolder + File.separator + fileName);
            // Compressed as JPEG at quality 80. The stream is closed before the File is returned
            // for FileProvider.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            return new File(imagesFolder, fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static, so it can run without a Share instance. It looks up two package names and stores in
     * the settings whether either one is installed.
     */
    public static void updateFacebookFlag(Context c) {
        AppSettings settings = AppSettings.getInstance(c);

        boolean isFacebookInstalled = false;
        boolean isFacebookLiteInstalled = false;

        PackageManager pm = c.getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            isFacebookInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        try {
            pm.getPackageInfo("com.facebook.lite", 0);
            isFacebookLiteInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        settings.setTieneFacebook(isFacebookInstalled || isFacebookLiteInstalled);
    }

    /**
     * Binds the parallel label and icon lists to the grid cells. It also keeps the share
     * arguments, so each tap can forward them.
     */
    private class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ElementHolder> {
        private final ArrayList<Drawable> icons;
        private final ArrayList<String> labels;
        private final ShareType type;
        private final MeteoID id;
        private final TipoMapa mapa;
        private final String url_news;

        public ShareAdapter(ArrayList<Drawable> icon, ArrayList<String> labels, ShareType type, MeteoID id, TipoMapa mapa, String url_news) {
            icons = icon;
            this.labels = labels;
            this.type = type;
            this.id = id;
            this.mapa= mapa;
            this.url_news = url_news;
        }

        @Override
        public void onBindViewHolder(ElementHolder holder, int position) {
            holder.label.setText(labels.get(position));
            holder.icon.setImageDrawable(icons.get(position));
        }

        @Override
        public int getItemCount() {
            // The count comes from the icons list, which showChooser fills in step with the
            // labels.
            return icons.size();
        }

        @Override
        public ElementHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View elementView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_element, viewGroup, false);
            return new ElementHolder(elementView);
        }

        /**
         * The whole cell listens for clicks, not just the icon.
         */
        public class ElementHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            final ImageView icon;
            final TextView label;

            public ElementHolder(View elementView) {
                super(elementView);
                icon = (ImageView) elementView.findViewById(R.id.imagen_app);
                label = (TextView) elementView.findViewById(R.id.texto_app);
                elementView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The intent is sent before the sheet closes. The popup is then found again by id
                // in the content view, not passed in.
                sendChosen(getAdapterPosition(), type, id, mapa, url_news);
                ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
                if (rootView != null) {
                    View popup = rootView.findViewById(R.id.compartir_abajo);
                    if (popup != null) {
                        dismissOverlay(popup, rootView);
                    }
                }
            }
        }
    }
}
