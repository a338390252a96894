package deepLink;

import android.content.Intent;

import java.util.ArrayList;

import aplicacion.InicialActivity;
import aplicacion.TiempoActivity;

import config.AppSettings;

import forecast.Forecast;
import forecast.ForecastListener;
import forecast.ForecastManager;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import searchEngine.LocationSearch;
import searchEngine.SearchListener;
import searchEngine.SearchResult;
import searchEngine.SearchType;

/**
 * Carries a parsed deep link from the launcher to the main screen. A LOCALIDAD link opens that
 * location: a saved one at once, any other after it has been found (by id or by its page name),
 * its forecast loaded and the location saved, as a search does. Every other link goes to
 * TiempoActivity as the extra "result_dl", which opens the screen it names. A location that
 * cannot be found or loaded falls back to the launcher's normal start.
 */
public class DeepLinkNavigator implements SearchListener, ForecastListener {
    private final InicialActivity activity;
    private final ResultDeepLink result;
    private final LocationManager locations;
    private SavedLocation newLocation;

    public DeepLinkNavigator(InicialActivity activity, ResultDeepLink result) {
        this.activity = activity;
        this.result = result;
        this.locations = LocationManager.getInstance(activity);
    }

    public void navigate() {
        if (result.getType() != TypeDeepLink.LOCALIDAD) {
            Intent intent = new Intent(activity, TiempoActivity.class);
            intent.putExtra("result_dl", result);
            activity.startActivity(intent);
            activity.finish();
            return;
        }
        MeteoID id = result.getMeteoId();
        SavedLocation saved = id != null ? locations.findLocation(id) : null;
        if (saved != null) {
            open(saved.getId());
        } else if (id != null) {
            new LocationSearch(this, activity).searchByMeteoId(id);
        } else if (result.getUrlCode() != null) {
            // One match is wanted for the page name.
            new LocationSearch(this, activity).searchByCode(result.getUrlCode(), 1);
        } else {
            activity.navigateToStart();
        }
    }

    @Override
    public void onResult(SearchType searchType, ArrayList<SearchResult> results, String query, boolean error) {
        if (error || results == null || results.isEmpty()) {
            activity.navigateToStart();
            return;
        }
        SearchResult found = results.get(0);
        SavedLocation saved = locations.findLocation(found.getId());
        if (saved != null) {
            open(saved.getId());
        } else {
            // As a search adds it: searched, fixed when it is the first location, notifying.
            newLocation = new SavedLocation(found, true, locations.size() == 0, false, true);
            ForecastManager.getInstance(activity).fetchForecast(activity, newLocation, this);
        }
    }

    @Override
    public void onForecastReady(Forecast forecast, boolean fresh) {
        if (forecast != null) {
            locations.addLocation(newLocation, activity);
            open(newLocation.getId());
        } else {
            activity.navigateToStart();
        }
    }

    private void open(MeteoID id) {
        AppSettings.getInstance(activity).setUltimoIdVisto(id);
        activity.launchTiempoActivity();
    }
}
