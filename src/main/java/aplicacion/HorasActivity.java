/*
 * Shows the hourly forecast for one saved location, taken from intent extras or else the first
 * saved location. The layout depends on the device: portrait phones get a tabbed ViewPager with
 * one vertical hour list per day, tablets a single horizontal list of day headers and hours, and
 * landscape phones a scrolling graph. Colors come from a theme keyed on the current hour's
 * temperature. A one-time tutorial is shown, the expert achievement is credited on the first
 * visit, and onResume relies on onStart having set the analytics tracker.
 */
package aplicacion;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import aplicacion.tiempo.R;

import com.google.android.material.tabs.TabLayout;

import ads.AdManager;
import analytics.AnalyticsTracker;
import config.AppSettings;
import forecast.DayForecast;
import forecast.Forecast;
import forecast.HourForecast;
import java.util.ArrayList;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;
import temas.Achievement;
import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeColorSet;
import temas.ThemeManager;
import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SeparatorItemDecoration;

public class HorasActivity extends AppCompatActivity {

    private Forecast forecast;
    TextView graphTitle;
    boolean tablet;
    private boolean landscapePhone = false;
    private int scrollPosition;
    ThemeColorSet theme;
    private SavedLocation location;
    /**
     * Graph extremes start at the opposite limits so the first hour seen replaces both;
     * precipitation starts at 0.
     */
    Double maxTemperature = -Double.MAX_VALUE, minTemperature=Double.MAX_VALUE, maxPrecipitation=0.0;
    private MeteoID meteoId;
    private AppSettings settings;
    private AnalyticsTracker analytics;
    /**
     * position is the day index to open: from the extras, or 0 when the location lookup fails.
     */
    int position, extraInt;



    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The theme is set before super.onCreate so the layouts inflate with it.
        ThemeManager tm = ThemeManager.getInstance(this);
        int tema = tm.getCurrentTheme().getThemeForTemperature(0).getStyleId();
        setTheme(tema);

        super.onCreate(savedInstanceState);


        int orientation = getResources().getConfiguration().orientation;
        tablet = AppUtils.isTabletScreen(this);

        // True only on non-tablet screens in landscape; this alone selects the graph layout below.
        landscapePhone=((!tablet)&&(orientation==Configuration.ORIENTATION_LANDSCAPE));

        settings = AppSettings.getInstance(this);
        LocationManager ls = LocationManager.getInstance(this);

        // Obtenemos los datos para esta activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("posicion");
            // scrollHoras defaults to 0, the first row, when it is absent.
            scrollPosition = extras.getInt("scrollHoras", 0);
            meteoId = (MeteoID) extras.getSerializable("meteo_id");
            extras.remove("posicion");
            extras.remove("meteo_id");
            extras.clear();
        }

        // Without extras meteoId stays null, and a null result from the lookup leads to the
        // fallback below.
        location = ls.getLocation(meteoId);

        if ( location == null ) {
            position = 0;
            // The fallback expects at least one saved location, since get(0) is used.
            location = ls.getLocations().get(0);
            meteoId = location.getId();
        }

        forecast = location.getForecastData();

        // Without a forecast there is nothing to show, so the screen closes at once.
        if(forecast==null)
        {
            finish();
            return;
        }
        else
        {
            HourForecast h = forecast.getCurrentHour();

            // The theme key is the rounded current temperature, so 18.6 gives 19. It is -2000 when
            // the hour is in the dark period, and 25 when there is no current hour.
            int temp = 25;
            if (h!=null) temp = h.getDay().isInDarkPeriod(h.getTime()) ? -2000 : (int)Math.round(h.getTemperature());
            theme = tm.getCurrentTheme().getThemeForTemperature(temp);
        }

        // The status bar takes a 50/50 blend of a translucent dark gray and the theme's text
        // color; setStatusBarColor needs Lollipop or later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            int statusbarColor = AppUtils.blendColors(Color.parseColor("#10222222"), theme.getTextColor(), 0.5f);
            getWindow().setStatusBarColor(statusbarColor);
        }

        if(!landscapePhone){
            setContentView(R.layout.activity_horas);
            AdManager am=AdManager.getInstance(this);
            am.loadBanner(this);

            Toolbar t = findViewById(R.id.toolbar);

            t.setNavigationOnClickListener(new HorasCloseListener(this));

            TextView tv = t.findViewById(R.id.titulo);
            tv.setText(location.getName());
            tv.setTextColor(theme.getColor());

            View appbar= findViewById(R.id.appbar);
            if(appbar!=null)
                appbar.setBackgroundColor(theme.getTextColor());
            else
                t.setBackgroundColor(theme.getTextColor());


            ViewPager pager = findViewById(R.id.viewpager);

            // The phone layout has a pager; a null pager means the loaded layout holds the tablet
            // list instead.
            if (pager != null) {
                setupPager(pager);
                TabLayout tl = findViewById(R.id.tabs);
                tl.setupWithViewPager(pager);
                tl.setBackgroundColor(theme.getTextColor());
                // Unselected tabs use the theme color at alpha 160 of 255, and the selected tab
                // uses the full color.
                tl.setTabTextColors(
                        Color.argb(160, Color.red(theme.getColor()), Color.green(theme.getColor()), Color.blue(theme.getColor())),
                        theme.getColor()
                );
                tl.setSelectedTabIndicatorColor(theme.getColor());
                // The flag is saved before the tutorial shows, so it appears only on the first
                // visit even if it is dismissed at once.
                if (!settings.isVisitaHoras()) {
                    settings.setVisitaHoras(true);
                    Dialog dialog = new Dialog(this, R.style.fullScreenDialog);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View viewDialog = getLayoutInflater().inflate(R.layout.tutorial3, null);
                    dialog.setContentView(viewDialog);
                    viewDialog.setOnClickListener(new HorasDismissListener(this, dialog));

                    dialog.show();
                }
            } else {
                setupList();
            }
        }else{
            setContentView(R.layout.grafica_horas);
            setupGraph();
        }



        AchievementRepository macros=null;
        macros = AchievementRepository.getInstance(this);
        // Logro expert: se suma 1 la primera vez que se abre esta pantalla
        Achievement lExpert = macros.getAchievement(EnumLogro.EXPERT);
        // Progress is added only while the achievement is still locked, and only once, guarded by
        // its own settings flag.
        if (lExpert.getUnlockedTime()==0){
            if(!settings.isLogro02Detalle()){
                settings.setLogro02Detalle(true);
                macros.updateProgress(this, EnumLogro.EXPERT, (lExpert.getProgress()+1));
            }
        }


    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        Context context = DateTimeUtils.applyLocale(newBase);
        super.attachBaseContext(context);
    }

    private void setupList()
    {
        // Tablet list: each DayForecast is followed by all its hours, and each day is tagged with
        // its index.
        RecyclerView list = findViewById(R.id.lista_horas_tablet);

        LinearLayoutManager la = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(la);

        ArrayList<DayForecast> days = forecast.getDays();
        ArrayList<Object> items = new ArrayList<>();

        int i = 0;
        for(DayForecast day: days)
        {
            day.setIndex(i);

            items.add(day);
            items.addAll(day.getHours());
            i++;

            // After the increment, a match with position sets scrollPosition to the index just
            // past the previous day's hours, which is that day's header. With 24-hour days and
            // position 1, items has 25 entries after day 0, so the list scrolls to 25. Position 0
            // never matches, so the extra's scroll value is kept.
            if(i==position)
                scrollPosition= items.size();

        }

        TabletHourlyForecastAdapter adapter = new TabletHourlyForecastAdapter(this, items, meteoId);
        list.setAdapter(adapter);



        // Divisor entre elementos de la lista
        DividerItemDecoration decoration =
                new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        list.addItemDecoration(decoration);

        list.scrollToPosition(scrollPosition);

        //Variables de grafica

        RelativeLayout b = findViewById(R.id.linear_grafica);
        TextView text = findViewById(R.id.image_grafica);
        text.setTextColor(theme.getColor());
        ImageView f = findViewById(R.id.flecha);
        f.setColorFilter(theme.getColor());


        // The graph strip's click goes to GraficaClickListener; on tablets onBackPressed hides the
        // graph view again.
        b.setOnClickListener(new GraficaClickListener(this));

    }


    /**
     * Tab titles are today and tomorrow for the first two days, then the localized short weekday
     * pattern; position picks the opening tab.
     */
    private void setupPager(ViewPager pager)
    {
       ArrayList<DayForecast> days = forecast.getDays();

        String dateFormat = getResources().getString(R.string.fecha_dia_semana_abrev);
        ArrayList<String> titles = new ArrayList<>();



        for (int i = 0; i < days.size(); i++)
        {
            DayForecast d = days.get(i);

            String title;
            if (i == 0) title = getResources().getString(R.string.hoy);
            else if (i == 1) title = getResources().getString(R.string.manana);
            else title = d.formatWithPattern(dateFormat);

            titles.add(title);

        }
        HoursPagerAdapter hp = new HoursPagerAdapter(titles);

        pager.setAdapter(hp);
        pager.setCurrentItem(position);

    }

    @Override
    public void onBackPressed() {
        // On tablets with the graph view visible, back hides it and restores the toolbar instead
        // of leaving.
        View v = findViewById(R.id.grafica);

        if(tablet&& v!=null && v.getVisibility()==View.VISIBLE)
        {
            v.setVisibility(View.GONE);
            View vT = findViewById(R.id.toolbar);
            vT.setVisibility(View.VISIBLE);
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // analytics is assigned in onStart, which the lifecycle runs before onResume.
        analytics.resume(this);
        settings.markLastTimeOpen();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        analytics = AnalyticsTracker.getInstance(this);
        if(landscapePhone){analytics.trackScreen(this, "grafica_horas");}
        else {analytics.trackScreen(this, "horas");}
    }

    /**
     * Builds every day's page up front and keeps it in a SparseArray keyed by day index.
     * instantiateItem only attaches the stored view and destroyItem only detaches it, so pages are
     * reused rather than rebuilt.
     */
    class HoursPagerAdapter extends PagerAdapter
    {

        private SparseArray<RecyclerView> pages = new SparseArray<>();
        private final ArrayList<String> titles;

        HoursPagerAdapter(ArrayList<String> titles)
        {
            this.titles = titles;

            buildPages();
        }

        private void buildPages()
        {

            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            SeparatorItemDecoration decoration = new SeparatorItemDecoration(HorasActivity.this);

            // One page per day from getDayCount; the same LayoutParams and decoration objects are
            // given to every list.
            for (int i = 0; i < forecast.getDayCount(); i++) {

                RecyclerView list = (RecyclerView)getLayoutInflater().inflate(R.layout.lista_horas, null);

                LinearLayoutManager lm = new LinearLayoutManager(HorasActivity.this, LinearLayoutManager.VERTICAL, false);
                list.setLayoutManager(lm);
                list.setLayoutParams(params);

                HourlyForecastAdapter adapter = new HourlyForecastAdapter(HorasActivity.this, lm, meteoId, i, scrollPosition);
                list.setAdapter(adapter);

                list.addItemDecoration(decoration);

                // Only the opening day's list scrolls to scrollPosition; the others start at the
                // top.
                if(i == position) list.scrollToPosition(scrollPosition);

                pages.put(i, list);
            }
        }

        @Override
        public int getCount()
        {
            // Equals getDayCount as it was when the pages were built.
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // instantiateItem returns the view itself as the page object, so equality is enough.
            return view.equals(obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            RecyclerView view = pages.get(position);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles.get(position);
        }
    }

    /**
     * Flattens every day's hours into one list while recording the temperature range and the
     * largest daily precipitation. It hands these to the layout listener along with two empty
     * point lists.
     */
    public void setupGraph(){
       Toolbar toolbar = findViewById(R.id.cabecera_grafica);

        TextView dateTitle = findViewById(R.id.fecha_dia);
        TextView headerTitle = findViewById(R.id.title);

        headerTitle.setText(location.getName());

        ArrayList<DayForecast> days = forecast.getDays();
        ArrayList<HourForecast> hours = new ArrayList<>();

        for(DayForecast day: days){
            for (HourForecast h: day.getHours()){

                if(h.getTemperature()>maxTemperature) maxTemperature = h.getTemperature();
                if(h.getTemperature()<minTemperature) minTemperature = h.getTemperature();

                // Precipitation is a per-day value checked once per hour of that day, so the
                // result is the largest daily value.
                if(day.getPrecipitation()>maxPrecipitation) maxPrecipitation = day.getPrecipitation();

                hours.add(h);
            }
        }

            headerTitle.setTextColor(theme.getColor());
            toolbar.setBackgroundColor(theme.getTextColor());
            dateTitle.setTextColor(theme.getColor());



        ArrayList temperaturePoints = new ArrayList<>();
        ArrayList precipitationPoints = new ArrayList<>();


        // Set up the RecyclerView

        RecyclerView recyclerGrafica = findViewById(R.id.recycler_grafica );
        recyclerGrafica.setHasFixedSize(true);

        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerGrafica.setLayoutManager(verticalLayoutManager);

        recyclerGrafica.addItemDecoration(new SeparatorItemDecoration(this));
        // Graph work is deferred to a global layout listener, so it runs once the RecyclerView has
        // been laid out.
        recyclerGrafica.getViewTreeObserver().addOnGlobalLayoutListener(
                new HourlyLayoutListener(this, recyclerGrafica, days, temperaturePoints, precipitationPoints, hours, toolbar, headerTitle )
      );
        // The scroll listener is given the date title view.
        recyclerGrafica.addOnScrollListener(new HourScrollListener(this, dateTitle));
    }


}
