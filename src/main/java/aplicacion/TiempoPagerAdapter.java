/*
 * Builds one forecast page per visible saved location and serves them to a ViewPager. The
 * constructor calls loadPages, which inflates each page, wires its refresh listener, scroll
 * listener and ForecastAdapter, and records the location's MeteoID under its position. Pages live
 * as long as the adapter, because instantiateItem and destroyItem only attach and detach them.
 * LocalityRefreshListener and HeaderScrollListener read the shared weatherLoader, activity and
 * density fields.
 */
package aplicacion;

import android.os.Build;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import aplicacion.tiempo.R;

import config.AppSettings;
import forecast.Forecast;
import forecast.ForecastManager;
import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;
import utiles.AppUtils;
import utiles.SeparatorItemDecoration;
import utiles.UnitsResolver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adaptador para el pager de pronóstico
 */
public class TiempoPagerAdapter extends PagerAdapter {

    /**
     * Pages keyed by location id; each entry pairs the list's adapter with the page's root view.
     */
    private HashMap<MeteoID, Pair<ForecastAdapter, View>> pagesByMeteoId;
    /**
     * Position to MeteoID, with keys 0 to n-1 in order, so get(position) and indexOfValue both map
     * straight to positions.
     */
    private SparseArray<MeteoID> meteoIds;
    private LocationManager localityRepository;
    private LayoutInflater inflater;
    TiempoActivity activity;
    ForecastManager weatherLoader;
    /**
     * Maximum header elevation, display density times 4 plus 0.5; at density 2.0 it is 8.5, and
     * HeaderScrollListener spreads it over the first 200 pixels scrolled at 0.0425 per pixel.
     */
    double density;
    /**
     * Status bar height, added above the header on phones.
     */
    private int padding;

    public TiempoPagerAdapter(TiempoActivity context) {
        this.activity = context;
        this.localityRepository = LocationManager.getInstance(context);
        this.pagesByMeteoId = new HashMap<>();
        this.meteoIds = new SparseArray<>();
        this.weatherLoader = ForecastManager.getInstance(this.activity);
        this.padding = AppUtils.getStatusBarHeight(context.getResources());
        this.inflater = context.getLayoutInflater();
        /* Obtener densidad */
        this.density = (this.activity.getResources().getDisplayMetrics().density * 4 + 0.5f);
        /* Preparar páginas */
        loadPages();
    }

    /**
     * Cargar páginas
     */
    private void loadPages() {
        // Runs only from the constructor, so the set of pages is fixed by what getVisible returns
        // at that moment.
        ArrayList<SavedLocation> localities = this.localityRepository.getVisible();
        for (int index = 0; index < localities.size(); index++) {
            SavedLocation locality = localities.get(index);
            /* Inflar el layout */
            ViewGroup page = (ViewGroup) this.inflater.inflate(R.layout.lista_refresh, null);
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) page.findViewById(R.id.refresh);
            RecyclerView daysRecyclerView = (RecyclerView) page.findViewById(R.id.lista_dias);
            FrameLayout cabeceraLayout = (FrameLayout) page.findViewById(R.id.cabecera_dias);
            TextView headerText = (TextView) cabeceraLayout.findViewById(R.id.localidad_marco);
            /* Listener de eventos de arrastre en SwipeRefreshLayout */
            refreshLayout.setOnRefreshListener(new LocalityRefreshListener(this, locality, refreshLayout));
            /* Título del lugar */
            headerText.setText(locality.getName());
            /* Mover la cabecera según el tamaño de la barra de notificaciones */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !AppUtils.isTabletScreen(this.activity)) {
                // The status bar height becomes top padding and is also added to the header's
                // height, so the padded strip sits on top of the original height; 24 on a 56
                // header gives 80.
                cabeceraLayout.setPadding(0, this.padding, 0, 0);
                cabeceraLayout.getLayoutParams().height += this.padding;
            }
            UnitsResolver resolver = UnitsResolver.getInstance(this.activity);
            ForecastAdapter contenedor = new ForecastAdapter(locality, this.activity, resolver.first, resolver.second, cabeceraLayout);
            /* LayoutManager, SeparatorDecoration y ScrollListener */
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
            SeparatorItemDecoration separatorItem = new SeparatorItemDecoration(this.activity);
            daysRecyclerView.setLayoutManager(layoutManager);
            daysRecyclerView.addItemDecoration(separatorItem);
            daysRecyclerView.addOnScrollListener(createScrollListener(daysRecyclerView));
            daysRecyclerView.setAdapter(contenedor);
            /* Registrar */
            this.meteoIds.put(index, locality.getId());
            // A location whose id is already in the map replaces the earlier page here, though
            // both positions keep that id.
            this.pagesByMeteoId.put(locality.getId(), new Pair<>(contenedor, page));
        }
    }

    /**
     * The argument only decides whether to refresh: if its forecast exists and has days, every
     * page's adapter is refreshed, not only that location's.
     */
    void refreshLocality(SavedLocation locality) {
        /* Obtener el pronóstico de la localidad */
        Forecast forecast = locality.getForecastData();
        /* Verificar que "forecast" de la localidad no sea null y tenga días */
        if (forecast != null && forecast.hasDays()) {
            for (int index = 0; index < this.meteoIds.size(); index++) {
                Pair<ForecastAdapter, View> resto = this.pagesByMeteoId.get(this.meteoIds.get(index));
                if (resto != null) {
                    ForecastAdapter adapter = resto.first;
                    RecyclerView vista = (RecyclerView) resto.second.findViewById(R.id.lista_dias);
                    vista.setHasFixedSize(true);
                    adapter.refresh();
                }
            }
        }
    }

    /**
     * Returns the position whose id equals the last viewed id in AppSettings, or 0 when none
     * matches.
     */
    public int indexOfCurrent() {
        AppSettings preferences = AppSettings.getInstance(activity);
        for (int index = 0; index < meteoIds.size(); index++) {
            if (meteoIds.get(index).equals(preferences.getUltimoIdVisto())) return index;
        }
        return 0;
    }

    public MeteoID getMeteoIdAt(int position) {
        return this.meteoIds.get(position);
    }

    /**
     * Obtener el listener de scroll
     *
     * @param recyclerView RecyclerView
     * @return {@link HeaderScrollListener}
     */
    private RecyclerView.OnScrollListener createScrollListener(RecyclerView recyclerView) {
        return new HeaderScrollListener(this, recyclerView);
    }

    /**
     * indexOfValue compares with ==, so only the same MeteoID instance is found; any other gives
     * -1.
     */
    public int indexOfMeteoId(MeteoID meteoid) {
        return this.meteoIds.indexOfValue(meteoid);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are prebuilt, so this only attaches one; destroyItem() detaches it again on removal so it
        // can be re-added.
        View page = this.pagesByMeteoId.get(this.meteoIds.get(position)).second;
        container.addView(page);
        return page;
    }

    @Override
    public int getCount() {
        // Fixed after construction, since meteoIds is filled only by loadPages.
        return this.meteoIds.size();
    }

    /**
     * Matches because instantiateItem returns the page view itself as its key object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
