/*
 * Turns a GPS position into the saved "live" locality and reports the outcome through
 * LocalityResultCallback. searchNearby starts a reverse search, and onResult hands the first match
 * to resolveLocality. A match that is already saved becomes live right away; a new one is built as
 * pendingLocality, and only when onForecastReady receives a forecast is it added to the store. The
 * callback gets (locality, true) when the live locality changed, (current primary, false) when it
 * was already live, and (null, false) on any failure. activeLocality and pendingLocality carry
 * state from resolveLocality to onForecastReady.
 */
package locationlookup;

import android.content.Context;

import aplicacion.MeteoNotificationBuilder;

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

import widgets.WidgetRepository;

import java.util.ArrayList;

public class GpsLocalityResolver implements SearchListener, ForecastListener {
    /**
     * Primary location captured at the start of resolveLocality; onForecastReady reads it again to
     * decide what the new locality replaces.
     */
    private SavedLocation activeLocality;
    private Context context;
    private LocationSearch searchTask;
    private LocalityResultCallback listener;
    private LocationManager localityStore;
    private AppSettings settings;
    private ForecastManager locationProvider;
    /**
     * New locality waiting for its forecast; it is non-null only between resolveLocality and the
     * next onForecastReady.
     */
    private SavedLocation pendingLocality;

    public GpsLocalityResolver(Context ctx, LocalityResultCallback callback) {
        this.context = ctx;
        this.localityStore = LocationManager.getInstance(ctx);
        this.locationProvider = ForecastManager.getInstance(ctx);
        this.settings = AppSettings.getInstance(ctx);
        this.listener = callback;
        this.pendingLocality = null;
    }

    /**
     * Each call replaces searchTask; results arrive in onResult.
     */
    public void searchNearby(double lat, double lon) {
        this.searchTask = new LocationSearch(this, this.context);
        this.searchTask.searchByGps(lat, lon);
    }

    @Override
    public void onResult(SearchType type, ArrayList<SearchResult> results, String query, boolean canceled) {
        if (canceled) {
            if (this.listener != null) {
                this.listener.onResult(null, false);
            }
        } else if (type == SearchType.GPS) {
            if (results == null || results.isEmpty()) {
                if (this.listener != null) {
                    this.listener.onResult(null, false);
                }
            } else {
                resolveLocality(results.get(0));
            }
        }
    }

    /**
     * Looks the match up by MeteoID among saved locations; an unknown place goes the forecast
     * route and returns early, so the notification and widget steps below apply only to places
     * already saved.
     */
    private void resolveLocality(SearchResult match) {
        this.activeLocality = this.localityStore.getPrimary();
        MeteoID placeId = match.getId();
        SavedLocation existing = this.localityStore.findLocation(placeId);
        if (existing == null) {
            this.pendingLocality = new SavedLocation(match, false, false, true, this.settings.isNotificarLive());
            this.locationProvider.fetchForecast(this.context, this.pendingLocality, this);
            return;
        }
        // Stays true unless the match is already the primary, so widgets are refreshed only on an
        // actual switch.
        boolean switched = true;
        if (this.activeLocality != null) {
            if (this.activeLocality.getId().equals(existing.getId())) {
                if (this.listener != null) {
                    this.listener.onResult(this.activeLocality, false);
                }
                switched = false;
            } else {
                // If the last-viewed id pointed at the old primary, it is moved to the new one so
                // the selection follows the live locality.
                if (this.settings.getUltimoIdVisto().equals(this.activeLocality.getId())) {
                    this.settings.setUltimoIdVisto(existing.getId());
                }
                this.localityStore.setLive(this.context, existing, true);
                // An old primary not marked searched is removed entirely; a searched one stays
                // saved but loses its live flag.
                if (!this.activeLocality.isSearched()) {
                    this.localityStore.remove(this.context, this.activeLocality.getId());
                } else {
                    this.localityStore.setLive(this.context, this.activeLocality, false);
                }
                if (this.listener != null) {
                    this.listener.onResult(existing, true);
                }
            }
        } else {
            this.localityStore.setLive(this.context, existing, true);
            if (this.listener != null) {
                this.listener.onResult(existing, true);
            }
        }
        // The notification-bar id is set to the match even when nothing switched; the notification
        // is rebuilt only if that bar is active.
        if (this.settings.isTbarraLive()) {
            this.settings.setTbarraId(existing.getId());
            if (this.settings.isTbarraActivo()) {
                new MeteoNotificationBuilder(this.context).refreshNotification();
            }
        }
        if (switched) {
            WidgetRepository.getInstance(this.context).updateLocations(this.context, existing.getId());
        }
    }

    @Override
    public void onForecastReady(Forecast forecast, boolean canceled) {
        boolean updateWidget = false;
        if (forecast != null) {
            if (this.pendingLocality != null) {
                // With an empty store the locality is simply added, and the notification-bar id is
                // left unchanged because that step sits in the else branch.
                if (this.localityStore.size() == 0) {
                    this.localityStore.addLocation(this.pendingLocality, this.context);
                } else {
                    if (this.activeLocality != null) {
                        if (this.settings.getUltimoIdVisto().equals(this.activeLocality.getId())) {
                            this.settings.setUltimoIdVisto(this.pendingLocality.getId());
                        }
                        // Same replacement rule as resolveLocality: add, then delete a
                        // non-searched primary; a searched primary is kept but set not live before
                        // the add.
                        if (!this.activeLocality.isSearched()) {
                            this.localityStore.addLocation(this.pendingLocality, this.context);
                            this.localityStore.remove(this.context, this.activeLocality.getId());
                        } else {
                            this.localityStore.setLive(this.context, this.activeLocality, false);
                            this.localityStore.addLocation(this.pendingLocality, this.context);
                        }
                    } else {
                        this.localityStore.addLocation(this.pendingLocality, this.context);
                    }
                    if (this.settings.isTbarraLive()) {
                        this.settings.setTbarraId(this.pendingLocality.getId());
                        if (this.settings.isTbarraActivo()) {
                            updateWidget = true;
                        }
                    }
                }
                if (updateWidget) {
                    new MeteoNotificationBuilder(this.context).refreshNotification();
                }
                // Widgets are pointed at the new locality on every successful add, including the
                // empty-store case.
                WidgetRepository.getInstance(this.context).updateLocations(this.context, this.pendingLocality.getId());
                if (this.listener != null) {
                    this.listener.onResult(this.pendingLocality, true);
                }
            } else if (this.listener != null) {
                this.listener.onResult(null, false);
            }
        } else if (this.listener != null) {
            this.listener.onResult(null, false);
        }
        // Cleared on every outcome, so a stray later forecast callback without a new resolve
        // reports (null, false).
        this.pendingLocality = null;
    }
}
