package localidad;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import config.WeatherDatabase;

import forecast.Forecast;
import forecast.NotificationExecution;

import mapas.TipoMapa;

import searchEngine.LocationSearch;
import searchEngine.SearchResult;

/**
 * This class represents a saved location, namely a {@link MeteoID}, name, {@link AlertZone},
 * several preferences and current {@link Forecast} data.
 */
public class SavedLocation implements Comparable<SavedLocation> {
    /**
     * Ordering uses creation time while equality uses the MeteoID only. So two locations created
     * in the same millisecond compare as 0 yet can be unequal.
     */
    private MeteoID id;
    private String name;
    private AlertZone alertZone;
    private String url;
    private boolean searched;
    private boolean fixed;
    private boolean live;
    private long creation;
    private double latitude;
    private double longitude;
    private boolean notifying;
    private long mapCacheTime;
    private TipoMapa mapType;
    private NotificationExecution notifExec;
    /**
     * Zero or negative means no associated obvavia ID. updateMapeo only fills it in while it is
     * in that state.
     */
    private int mapeo;
    /**
     * Not set by either constructor. It stays null until setForecastData, and needsUpdate treats
     * null as stale.
     */
    private Forecast forecastData;
    private int country;

    /**
     * Creates a new {@link SavedLocation} instance with the supplied parameters.
     *
     * @param id          The {@link MeteoID} for this location.
     * @param name        The name of this location.
     * @param alertZone   The alert zone for the location.
     * @param url         The URL for this location.
     * @param searched    Wheter the location was searched (or otherwise automatic).
     * @param fixed       Whether the location is a fixed one.
     * @param live        Whether the location is the main (live) one or not.
     * @param creation    The creation time in ms since epoch.
     * @param latitude    The geographic latitude.
     * @param longitude   The geographic longitude.
     * @param notifying   Whether the app is notifying for this location.
     * @param mapCacheTime    The map cache time.
     * @param mapType     The map type used for this location.
     * @param notifExec   The {@link NotificationExecution} record for this location.
     * @param mapeo       For geoname only locations, an associated obvavia ID.
     * @param country     The country ID.
     */
    public SavedLocation(MeteoID id, String name, AlertZone alertZone, String url,
                         boolean searched, boolean fixed, boolean live, long creation, double latitude, double longitude, boolean notifying, long mapCacheTime, TipoMapa mapType, NotificationExecution notifExec, int mapeo, int country) {
        // No argument is checked. The id and alertZone must be non-null, because equals, hasAlerts
        // and every DB setter dereference them.
        this.id = id;
        this.name = name;
        this.alertZone = alertZone;
        this.url = url;
        this.searched = searched;
        this.fixed = fixed;
        this.live = live;
        this.creation = creation;
        this.latitude = latitude;
        this.longitude = longitude;
        this.notifying = notifying;
        this.mapCacheTime = mapCacheTime;
        this.mapType = mapType;
        this.notifExec = notifExec;
        this.mapeo = mapeo;
        this.country = country;
    }

    /**
     * Creates a new instance from a supplied {@link SearchResult}, with the current time as
     * creation time and no map cache.
     *
     * @param result    The {@link SearchResult} used to create the instance.
     * @param searched  Whether the location was searched (or otherwise automatic).
     * @param fixed     Whether the location is a fixed one.
     * @param live      Whether the location is the main (live) one or not.
     * @param notifying Whether the app is notifying for this location.
     */
    public SavedLocation(SearchResult result, boolean searched, boolean fixed, boolean live, boolean notifying) {
        // Starts with no map cache (0), the LLUVIA_NUBOSIDAD map type, no mapeo (0) and zeroed
        // notification execution times.
        this(result.getId(), result.getName(), result.getAlertZone(), result.getUrl(), searched, fixed, live, System.currentTimeMillis(), result.getLatitude(), result.getLongitude(), notifying, 0, TipoMapa.LLUVIA_NUBOSIDAD, new NotificationExecution(result.getId(), 0 ,0,0,0), 0, result.getCountry());
    }

    /**
     * Whether the location has an associated alert zone.
     *
     * @return `true` if the location's alert zone ID is positive.
     */
    public boolean hasAlerts() {
        // An alert ID of zero or below means the location has no alert zone.
        return (alertZone.getAlertId() > 0);
    }

    /**
     * Whether the location was searched (or otherwise automatic).
     *
     * @return `true` if the location was searched (or otherwise automatic).
     */
    public boolean isSearched() {
        return searched;
    }

    /**
     * Returns whether the location is a fixed one.
     *
     * @return `true` if the location is fixed.
     */
    public boolean isFixed() {
        return fixed;
    }

    /**
     * Checks whether the stored forecast needs to be updated, based on its expiration.
     *
     * @return `true` if the location's forecast needs to be updated, `false` if not.
     */
    public boolean needsUpdate() {
        long now = System.currentTimeMillis();
        // Stale when there is no forecast, the forecast has no days, or its expiration time has
        // already passed.
        return (forecastData == null || forecastData.getDays().isEmpty() || forecastData.getExpiration() < now);
    }

    /**
     * Whether the location has no `obvavia` ID.
     *
     * @return `true` if the location's {@link MeteoID} is geoname only.
     */
    public boolean isGeoOnly() {
        return id.isGeoOnly();
    }

    /**
     * Returns whether the location is the main (live) one or not.
     *
     * @return `true` for the one live location, `false` if not.
     */
    public boolean isLive() {
        return live;
    }

    /**
     * Returns whether the app is notifying for this location.
     *
     * @return `true` if the location is being notified, `false` if not.
     */
    public boolean isNotifying() {
        return notifying;
    }

    /**
     * Sets whether the location is the main (live) one or not.
     *
     * @param live `true` for the one live location, `false` if not.
     */
    protected void setLive(boolean live) {
        this.live = live;
    }

    /**
     * Returns the creation time in ms since epoch.
     *
     * @return The creation time in ms since epoch.
     */
    public long getCreation() {
        return creation;
    }

    /**
     * Returns the geographic latitude of the location.
     *
     * @return The geographic latitude.
     */
    public double getLatitude() {
        return latitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        SavedLocation s = (SavedLocation) o;
        // Identity is the MeteoID only. Name, flags, coordinates and forecast are ignored.
        return (id.equals(s.getId()));
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Returns the geographic longitude of the location.
     *
     * @return The geographic longitude.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the map cache time.
     *
     * @return The map cache time.
     */
    public long getMapCacheTime() {
        return mapCacheTime;
    }

    /**
     * Returns map type used for this location.
     *
     * @return The map type used for this location.
     */
    public TipoMapa getMapType() {
        return mapType;
    }

    /**
     * For geoname only locations, gets an associated obvavia ID.
     *
     * @return The associated obvavia ID.
     */
    public int getMapeo() {
        return mapeo;
    }

    /**
     * Returns the {@link MeteoID} for this location.
     *
     * @return The {@link MeteoID} for this location.
     */
    public MeteoID getId() {
        return id;
    }

    /**
     * Returns the name of this location.
     *
     * @return The name of the location.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the {@link NotificationExecution} record for this location.
     *
     * @return The {@link NotificationExecution} record for this location.
     */
    public NotificationExecution getNotifExec() {
        return notifExec;
    }

    /**
     * Returns the country ID.
     *
     * @return The country ID.
     */
    public int getCountry() {
        return country;
    }

    /**
     * Returns the current {@link Forecast} data for the location.
     *
     * @return The {@link Forecast} data for the location.
     */
    public Forecast getForecastData() {
        return forecastData;
    }

    /**
     * Returns the alert zone for the location.
     *
     * @return The alert zone for the location.
     */
    public AlertZone getAlertZone() {
        return alertZone;
    }

    /**
     * Returns the URL for this location.
     *
     * @return The URL for this location.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets whether the location is a fixed one.
     *
     * @param fixed `true` if the location is fixed.
     */
    protected void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /**
     * Sets whether the location is notified, both as a field and in the localidades table.
     *
     * @param context   Application {@link Context}.
     * @param notifying `true` if the location is being notified, `false` if not.
     */
    public void setNotifying(Context context, boolean notifying) {
        this.notifying = notifying;
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        // The row is matched on both obvavia and geoname, the same pair that saveLocation writes.
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        // Stored as 1 or 0. LocationManager reads a flag as true only when the column equals 1.
        int val = 0;
        if (notifying) {
            val = 1;
        }
        values.put("notificar", val);
        // The field is already set at this point, so it changes even if the update matches no row.
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
    }

    /**
     * Called from LocationSearchListener after a search by ID. The alert ID is changed on this
     * location's AlertZone object itself, so anything holding that object sees the new value at
     * once.
     */
    final void updateCountryAndAlertId(Context context, int country, int alertId) {
        this.country = country;
        alertZone.setAlertId(alertId);
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        ContentValues values = new ContentValues();
        values.put("pais", country);
        values.put("id_alertas", alertId);
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
    }

    /**
     * Sets the `mapeo` value for the location, both as a field and in the localidades table.
     *
     * @param context Application {@link Context}.
     * @param mapeo   For geoname only locations, an associated obvavia ID.
     */
    private void setMapeo(Context context, int mapeo) {
        // Only reached through updateMapeo, which decides whether a value may be stored.
        this.mapeo = mapeo;
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        values.put("mapeo", mapeo);
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
    }

    public void setSearched(Context context, boolean searched) {
        this.searched = searched;
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        int val = 0;
        if (searched) {
            val = 1;
        }
        values.put("buscada", val);
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
    }

    /**
     * Sets the map cache time, both as a field and in the localidades table.
     *
     * @param context       Application {@link Context}.
     * @param mapCacheTime The map cache time.
     */
    public void setMapCacheTime(Context context, long mapCacheTime) {
        this.mapCacheTime = mapCacheTime;
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        values.put("map_cache", mapCacheTime);
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
        // VACUUM must run after endTransaction because SQLite rejects it inside a transaction. A
        // failure only skips the compaction; the update has already been committed.
        try {
            WeatherDB.execSQL("VACUUM");
        } catch (Exception e) {
            // Just ignore the error.
        }
    }

    /**
     * Sets the map type used for this location, both as a field and in the localidades table.
     *
     * @param context   Application {@link Context}.
     * @param mapType   The map type used for this location.
     */
    public void setMapType(Context context, TipoMapa mapType) {
        this.mapType = mapType;
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        // Stored as the enum's int value. LocationManager maps it back with TipoMapa.fromValue.
        values.put("map_type", mapType.getValue());
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
    }

    /**
     * Compares `this` with the `location` creation time, and returns an integer which is negative
     * if `this` < `location`, positive if `this` > `location`, and 0 if `this` == `location`.
     *
     * @param location The comparison {@link SavedLocation} instance.
     * @return The comparison result.
     */
    @Override
    public int compareTo(SavedLocation location) {
        // Returns the sign of the difference rather than casting it. A long difference cast to int
        // could lose its sign.
        long diff = this.creation - location.getCreation();
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Sets the current {@link Forecast} data for the location.
     *
     * @param data The {@link Forecast} data to be used.
     */
    public void setForecastData(Forecast data) {
        this.forecastData = data;
    }

    /**
     * For geoname only locations without an associated obvavia ID, stores the supplied one if it
     * differs from the geoname ID.
     *
     * @param context   Application {@link Context}.
     * @param obvaviaId The new obvavia ID.
     */
    public void updateMapeo(Context context, int obvaviaId) {
        // The mapeo is set at most once. For example, with geoname 500: an ID of 500 is ignored,
        // 700 is stored, and a later 800 is ignored because mapeo is already positive.
        if (isGeoOnly() && mapeo <= 0 && id.getGeoname() != obvaviaId) {
            setMapeo(context, obvaviaId);
        }
    }

    /**
     * Searches this location by its ID, to update its country and alert zone.
     *
     * @param context Application {@link Context}.
     */
    public void refreshCountryAndAlertZone(Context context) {
        // This starts a location search, not a forecast download. Results go to
        // LocationSearchListener, which writes the country and alert ID back.
        LocationSearchListener listener = new LocationSearchListener(this, context);
        LocationSearch geoIdSearch = new LocationSearch(listener, context);
        // Geoname-only locations have no usable obvavia ID, so they are searched by geoname.
        if (isGeoOnly()) {
            geoIdSearch.searchByGeonameId(id.getGeoname());
        } else {
            geoIdSearch.searchById(id.getObvavia());
        }
    }
}
