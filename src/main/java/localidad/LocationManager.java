/*
 * Loads every row of the localidades table on first use, oldest first, into a master list of
 * SavedLocation objects, attaching each one's notif_exec times and cached forecast. Two derived
 * lists split that master list into pinned and unpinned ones, each sorted by creation time, and
 * primary holds the ID of the live location. Every method that changes membership or the fixed or
 * live flags writes the database and then calls refreshLists to rebuild those derived lists.
 * Adding and removing locations also keep the tbarra settings, caches and scheduled work in step
 * with the stored set.
 */
package localidad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import aplicacion.MeteoNotificationBuilder;

import config.AppSettings;
import config.WeatherDatabase;

import forecast.ForecastManager;
import forecast.NotificationExecution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import mapas.MapImage;
import mapas.TipoMapa;

import notificaciones.WeatherNotifier;
import notificaciones.WorkScheduler;

import widgets.WidgetRepository;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * This singleton handles the set of all stored {@link SavedLocation} objects and the main (live)
 * one. This is done through the `localidades` table in the local database.
 */
public class LocationManager {
    /**
     * Created on the first getInstance call and reused afterwards, so later context arguments do
     * not change the loaded data.
     */
    private static LocationManager instance = null;

    /**
     * ID of the live location, or null when none is live; when several are marked live, the last
     * one in list order wins because each match overwrites it.
     */
    private MeteoID primary;
    /**
     * Master list; it starts in creation order from the query, and addLocation appends new
     * locations at the end.
     */
    private ArrayList<SavedLocation> locations;
    /**
     * Pinned and unpinned hold the same objects as locations and must be rebuilt by refreshLists
     * after any change to it.
     */
    private ArrayList<SavedLocation> pinned;
    private ArrayList<SavedLocation> unpinned;
    private AppSettings settings;

    private LocationManager(Context context) {
        primary = null;
        locations = new ArrayList<SavedLocation>();
        pinned = new ArrayList<SavedLocation>();
        unpinned = new ArrayList<SavedLocation>();

        // Read the DB table for stored locations.
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        // ORDER BY creacion makes the list start oldest first, so locations.get(0) in
        // removeLocation and getLocationAt is the oldest loaded location.
        Cursor data = WeatherDB.rawQuery("SELECT obvavia,geoname,nombre,id_alertas,provincia,url,buscada,fija,live,creacion,latitud,longitud,notificar,map_cache,map_type,mapeo,pais" + " FROM localidades ORDER BY creacion ASC", new String[0]);
        while (data.moveToNext()) {
            // Columns are looked up by name, so their order in the SELECT does not matter.
            MeteoID id = new MeteoID(data.getInt(data.getColumnIndex("obvavia")), data.getInt(data.getColumnIndex("geoname")));
            AlertZone alertZone = new AlertZone(data.getInt(data.getColumnIndex("id_alertas")), data.getString(data.getColumnIndex("provincia")));
            // One extra query per stored location fetches its four notification execution times,
            // matched by the same obvavia and geoname pair.
            Cursor notif = WeatherDB.rawQuery("SELECT exec_moderada, exec_nieve, exec_heladas, exec_chs" + " FROM notif_exec WHERE obvavia = ? AND geoname = ?", new String[]{Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())});
            NotificationExecution notifExec;
            if (notif.moveToFirst()) {
                notifExec = new NotificationExecution(id, notif.getLong(0), notif.getLong(1), notif.getLong(2), notif.getLong(3));
            } else {
                // A location without a notif_exec row gets zero for all four times instead of
                // failing.
                notifExec = new NotificationExecution(id, 0,0,0,0);
            }
            // Each inner cursor is closed before the next row, so cursors do not pile up across
            // the loop.
            notif.close();

            // Flag columns are read as true only when they hold 1; any other value reads as false.
            SavedLocation location = new SavedLocation(id, data.getString(data.getColumnIndex("nombre")), alertZone, data.getString(data.getColumnIndex("url")), (data.getInt(data.getColumnIndex("buscada")) == 1), (data.getInt(data.getColumnIndex("fija")) == 1), (data.getInt(data.getColumnIndex("live")) == 1), data.getLong(data.getColumnIndex("creacion")), data.getDouble(data.getColumnIndex("latitud")), data.getDouble(data.getColumnIndex("longitud")), (data.getInt(data.getColumnIndex("notificar")) == 1), data.getLong(data.getColumnIndex("map_cache")), TipoMapa.fromValue(data.getInt(data.getColumnIndex("map_type"))), notifExec, data.getInt(data.getColumnIndex
                    ("mapeo")), data.getInt(data.getColumnIndex("pais")));
            // The forecast is taken from the local cache only; no download happens while loading.
            location.setForecastData(ForecastManager.getInstance(context).loadFromCache(id));
            locations.add(location);
            if (location.isFixed()) pinned.add(location);
            else unpinned.add(location);
            if (location.isLive()) primary = location.getId();
        }
        data.close();

        // Sorting uses SavedLocation.compareTo, which orders by creation time, oldest first.
        Collections.sort(pinned);
        Collections.sort(unpinned);
        // settings is only set after the loop, and removeLocation and addLocation read it.
        settings = AppSettings.getInstance(context);
    }

    /**
     * Returns the instance of this singleton, creating it is needed.
     *
     * @param context Application {@link Context}.
     * @return The instance of this singleton.
     */
    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }

    /**
     * Rebuilds pinned, unpinned and primary from locations; primary is reset first so it stays
     * null when no location is live.
     */
    private void refreshLists() {
        primary = null;
        pinned.clear();
        unpinned.clear();
        for (SavedLocation location : locations) {
            if (location.isFixed()) pinned.add(location);
            else unpinned.add(location);
            if (location.isLive()) primary = location.getId();
        }
        Collections.sort(pinned);
        Collections.sort(unpinned);
    }

    /**
     * Removes the location associated with the supplied {@link MeteoID}.
     *
     * @param context Application {@link Context}.
     * @param id     The {@link MeteoID} to be removed.
     * @return `true` if successful, `false` if not.
     */
    public boolean remove(Context context, MeteoID id) {
        // Passing true makes the lists and primary get rebuilt right after the rows are deleted.
        return removeLocation(context, id, true);
    }

    public int size() {
        return locations.size();
    }

    /**
     * Returns the internal list itself, which refreshLists clears and refills in place, so a
     * caller holding it sees later changes.
     */
    public ArrayList<SavedLocation> getPinned() {
        return pinned;
    }

    /**
     * Resolves the stored ID to its object with a linear scan of locations.
     */
    public SavedLocation getPrimary() {
        if (primary == null) {
            return null;
        } else {
            return getLocation(primary);
        }
    }

    public ArrayList<SavedLocation> getUnpinned() {
        return unpinned;
    }

    /**
     * Extracts from the stored locations a list of those notified, the primary one first, then
     * the pinned and the unpinned ones.
     *
     * @return The list of notified locations.
     */
    public ArrayList<SavedLocation> getNotified() {
        // Result order: the live location first if it notifies, then notifying pinned ones, then
        // notifying unpinned ones, each group oldest first.
        ArrayList<SavedLocation> notifiedLocations = new ArrayList<SavedLocation>();
        SavedLocation primaryLocation = getPrimary();
        if (primaryLocation != null && primaryLocation.isNotifying()) {
            notifiedLocations.add(primaryLocation);
        }

        for (int i = 0; i < pinned.size(); i++) {
            SavedLocation location = pinned.get(i);
            // Live locations are skipped so the primary one, already handled above, is not listed
            // twice.
            if (!location.isLive() && location.isNotifying()) {
                notifiedLocations.add(location);
            }
        }

        for (int i = 0; i < unpinned.size(); i++) {
            SavedLocation location = unpinned.get(i);
            if (!location.isLive() && location.isNotifying()) {
                notifiedLocations.add(location);
            }
        }
        return notifiedLocations;
    }

    /**
     * Returns the stored locations, the primary one first, then the pinned and the unpinned ones.
     *
     * @return The list of visible locations.
     */
    public ArrayList<SavedLocation> getVisible() {
        // Same order as getNotified but without the notifying filter; a live location only appears
        // through getPrimary.
        ArrayList<SavedLocation> visibleLocations = new ArrayList<SavedLocation>();
        SavedLocation primaryLocation = getPrimary();
        if (primaryLocation != null) {
            visibleLocations.add(primaryLocation);
        }

        for (int i = 0; i < pinned.size(); i++) {
            SavedLocation location = pinned.get(i);
            if (!location.isLive()) {
                visibleLocations.add(location);
            }
        }

        for (int i = 0; i < unpinned.size(); i++) {
            SavedLocation location = unpinned.get(i);
            if (!location.isLive()) {
                visibleLocations.add(location);
            }
        }
        return visibleLocations;
    }

    /**
     * Extracts from the stored, visible locations, a list of those with valid {@link AlertZone}s.
     *
     * @return The list of {@link AlertZone}s, indexed by its ID.
     */
    public SparseArray<AlertZone> getAlertZones() {
        // Keyed by alert ID, so when two visible locations share a zone ID the later one in
        // visible order replaces the earlier entry; hasAlerts keeps only IDs above zero.
        SparseArray<AlertZone> alertZones = new SparseArray<AlertZone>();
        for (SavedLocation location : getVisible()) {
            if (location.hasAlerts()) {
                AlertZone alertZone = location.getAlertZone();
                alertZones.put(alertZone.getAlertId(), alertZone);
            }
        }
        return alertZones;
    }

    public ArrayList<SavedLocation> getLocations() {
        return locations;
    }

    /**
     * Stops at the first location whose forecast needs updating, and returns false for an empty
     * list.
     */
    public boolean anyNeedsUpdate() {
        boolean update = false;
        Iterator<SavedLocation> iterator = locations.iterator();
        while (!update && iterator.hasNext()) {
            update = iterator.next().needsUpdate();
        }
        return update;
    }

    public boolean isEmpty() {
        return locations.isEmpty();
    }

    /**
     * refreshLists is false only when called from addLocation, whose later saveLocation call
     * rebuilds the lists anyway.
     */
    private boolean removeLocation(Context context, MeteoID id, boolean refreshLists) {
        SavedLocation location = getLocation(id);
        if (location != null) {
            SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
            // These removals match by equals, which compares the MeteoID only.
            locations.remove(location);
            pinned.remove(location);
            unpinned.remove(location);

            // Both rows for the location are deleted in one transaction, so neither table keeps a
            // row without the other.
            WeatherDB.beginTransaction();
            String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};
            WeatherDB.delete("localidades", "obvavia = ? AND geoname = ?", args);
            WeatherDB.delete("notif_exec", "obvavia = ? AND geoname = ?", args);
            WeatherDB.setTransactionSuccessful();
            WeatherDB.endTransaction();
            // The lists must be current before a replacement tbarra location is chosen below. When
            // refreshLists is false, the removed location is never live, because addLocation only
            // picks non-live ones, so primary still points at a stored location.
            if (refreshLists) refreshLists();

            WorkScheduler.cancelNextHours(context, id);

            // If the removed location was the tbarra one, another one takes its place.
            if (settings.getTbarraId().equals(id) && !locations.isEmpty()) {
                MeteoID newMainId;
                if (settings.isTbarraLive() && primary != null) newMainId = primary;
                else {
                    if (!pinned.isEmpty()) {
                        newMainId = pinned.get(0).getId();
                    } else {
                        newMainId = locations.get(0).getId();
                    }
                }
                settings.setTbarraId(newMainId);
                // The notification is rebuilt only while the tbarra is active, so that it shows
                // the new location.
                if (settings.isTbarraActivo())
                    new MeteoNotificationBuilder(context).refreshNotification();
            }

            // The cached forecast and map images of the removed location are dropped, and the
            // alert update time is zeroed as in addLocation.
            ForecastManager.getInstance(context).deleteCache(id);
            settings.setAlertLastUpdate(0L);
            MapImage.deleteFromCache(context, id);
            new WeatherNotifier(context).cancelNotifications();
            return true;
        } else return false;
    }

    /**
     * Writes a notif_exec row with all four execution times at zero, matching the default used
     * when a loaded location has no row.
     */
    private void insertNotifExec(Context context, MeteoID id) {
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("obvavia", id.getObvavia());
        values.put("geoname", id.getGeoname());
        values.put("exec_moderada", 0);
        values.put("exec_nieve", 0);
        values.put("exec_heladas", 0);
        values.put("exec_chs", 0);

        WeatherDB.beginTransaction();
        WeatherDB.insert("notif_exec", null, values);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
    }

    /**
     * Only this location's flag changes; primary follows through refreshLists, but other locations
     * keep whatever live flag they already have.
     */
    public void setLive(Context context, SavedLocation location, boolean live) {
        location.setLive(live);
        MeteoID id = location.getId();
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        int val = 0;
        if (live) {
            val = 1;
        }
        values.put("live", val);
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
        refreshLists();
    }

    /**
     * Returns the first location whose MeteoID equals id, or null when none matches.
     */
    public SavedLocation getLocation(MeteoID id) {
        SavedLocation found = null;
        Iterator<SavedLocation> iterator = locations.iterator();
        while (found == null && iterator.hasNext()) {
            SavedLocation candidate = iterator.next();
            if (candidate.getId().equals(id)) {
                found = candidate;
            }
        }
        return found;
    }

    /**
     * Keeps at most ten stored locations. Adding an eleventh removes the oldest unpinned location
     * that is neither live nor used by a widget, or else the oldest such pinned one; if none
     * qualifies, the count stays at eleven. The new location is already in locations but not yet
     * in unpinned or pinned, so it can never be the one removed.
     */
    public void addLocation(SavedLocation location, Context context) {
        // Read before the add, so it is true only when the list was empty.
        boolean firstLocation = (size() == 0);
        locations.add(location);
        if (locations.size() > 10) {
            WidgetRepository widgetRepository = WidgetRepository.getInstance(context);
            SavedLocation toDelete = null;
            int i = 0;
            while (toDelete == null && i < unpinned.size()) {
                if (!widgetRepository.hasLocation(unpinned.get(i).getId()) && !unpinned.get(i).isLive())
                 toDelete = unpinned.get(i);
                i++;
            }

            i = 0;
            while (toDelete == null && i < pinned.size()) {
                if (!widgetRepository.hasLocation(pinned.get(i).getId()) && !pinned.get(i).isLive())
                 toDelete = pinned.get(i);
                i++;
            }

            if (toDelete != null) {
                // The lists are not rebuilt here because saveLocation rebuilds them once the new
                // row is written.
                removeLocation(context, toDelete.getId(), false);
            }
        }
        // The notif_exec row is written before the localidades row, and saveLocation then rebuilds
        // the lists so the new location appears in them.
        insertNotifExec(context, location.getId());
        saveLocation(context, location);

        // Setup tbarra if this is the first added location.
        if (firstLocation) {
            settings.setTbarraId(location.getId());
            settings.setTbarraActivo(true);
            new MeteoNotificationBuilder(context).refreshNotification();
            ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
            settings.setAlertLastDay(now.getDayOfYear());
            settings.setUltimoIdVisto(location.getId());
            WorkScheduler.scheduleAssistant(context);
        }

        settings.setAlertLastUpdate(0L);
    }

    /**
     * Counts unpinned locations other than the live one. For example, four unpinned with the live
     * one among them gives three, and with a pinned live one it gives four. When primary is set it
     * must match a stored location, or getLocation returns null here.
     */
    public int getUnpinnedCount() {
        int count = 0;
        if (primary == null) {
            count = unpinned.size();
        } else {
            if (getLocation(primary).isFixed()) count = unpinned.size();
            else count = unpinned.size() - 1;
        }
        return count;
    }

    /**
     * Writes every column except mapeo from the object's current fields.
     */
    private void saveLocation(Context context, SavedLocation location) {
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("obvavia", location.getId().getObvavia());
        values.put("geoname", location.getId().getGeoname());
        values.put("nombre", location.getName());
        values.put("id_alertas", location.getAlertZone().getAlertId());
        values.put("provincia", location.getAlertZone().getProvince());
        values.put("url", location.getUrl());
        values.put("buscada", location.isSearched() ? 1 : 0);
        values.put("fija", location.isFixed() ? 1 : 0);
        values.put("live", location.isLive() ? 1 : 0);
        values.put("creacion", location.getCreation());
        values.put("latitud", location.getLatitude());
        values.put("longitud", location.getLongitude());
        values.put("notificar", location.isNotifying() ? 1 : 0);
        values.put("map_cache", location.getMapCacheTime());
        values.put("map_type", location.getMapType().getValue());
        values.put("pais", location.getCountry());
        WeatherDB.beginTransaction();
        // replace inserts the row, or overwrites the existing one when it conflicts on a unique
        // key of the table.
        WeatherDB.replace("localidades", null, values);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
        try {
            // VACUUM failures are swallowed so that a failed compaction never stops the save; the
            // list rebuild below still runs.
            WeatherDB.execSQL("VACUUM");
        } catch (Exception e) {
            // Just ignore the error.
        }
        refreshLists();
    }

    /**
     * Same pattern as setLive but for the fixed flag; refreshLists then moves the location between
     * pinned and unpinned and keeps both sorted.
     */
    public void setPinned(Context context, SavedLocation location, boolean pin) {
        location.setFixed(pin);
        MeteoID id = location.getId();
        SQLiteDatabase WeatherDB = WeatherDatabase.getDatabase(context);
        String[] args = {Integer.toString(id.getObvavia()), Integer.toString(id.getGeoname())};

        // Set DB value.
        ContentValues values = new ContentValues();
        int val = 0;
        if (pin) {
            val = 1;
        }
        values.put("fija", val);
        WeatherDB.beginTransaction();
        WeatherDB.update("localidades", values, "obvavia = ? AND geoname = ?", args);
        WeatherDB.setTransactionSuccessful();
        WeatherDB.endTransaction();
        refreshLists();
    }

    /**
     * Any position outside the list falls back to the first location, so with five stored both -1
     * and 12 return index 0; the list must not be empty.
     */
    public SavedLocation getLocationAt(int position) {
        if (position < 0 || position >= locations.size()) {
            return locations.get(0);
        } else {
            return locations.get(position);
        }
    }

    /**
     * Counts pinned locations other than the live one, mirroring getUnpinnedCount: three pinned
     * with the live one among them gives two.
     */
    public int getPinnedCount() {
        int count = 0;
        if (primary == null) {
            count = pinned.size();
        } else {
            if (getLocation(primary).isFixed()) count = pinned.size() - 1;
            else count = pinned.size();
        }
        return count;
    }

    /**
     * Finds the {@link SavedLocation} associated with the supplied `obvavia` ID (which is itself
     * or a mapped ID in case of geonames only).
     *
     * @param id The input {@link MeteoID}.
     * @return The associated {@link SavedLocation}.
     */
    public SavedLocation findLocation(MeteoID id) {
        // Returns the first match in list order, or null when none matches; the loop breaks as
        // soon as one is found.
        SavedLocation prev = null;
        Iterator<SavedLocation> iterator = locations.iterator();
        while (iterator.hasNext()) {
            SavedLocation candidate = iterator.next();
            // A query with a obvavia ID also matches a geoname-only location whose mapeo equals
            // that ID. For example, (700, 500) finds a stored (0, 500) whose mapeo is 700.
            // Geonames are not compared in that branch.
            if (!id.isGeoOnly() && candidate.isGeoOnly()) {
                if (candidate.getMapeo() == id.getObvavia()) {
                    prev = candidate;
                    break;
                }
            } else {
                if (candidate.getId().equals(id)) {
                    prev = candidate;
                    break;
                }
            }
        }
        return prev;
    }

    /**
     * Gets the alert IDs from the saved visible or notified locations.
     *
     * @param notifs If `true` gets notified locations, if `false` gets visible locations.
     * @return The array of alert IDs from the saved visible locations.
     */
    public ArrayList<Integer> getAlertIds(boolean notifs) {
        // IDs are kept in order of first appearance and each appears once; only locations with an
        // alert ID above zero contribute.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Iterator<SavedLocation> iterator = null;
        if (notifs) {
            iterator = getNotified().iterator();
        } else {
            iterator = getVisible().iterator();
        }
        while (iterator.hasNext()) {
            SavedLocation location = iterator.next();
            if (location.hasAlerts()) {
                AlertZone alertZone = location.getAlertZone();
                if (!ids.contains(alertZone.getAlertId())) {
                    ids.add(alertZone.getAlertId());
                }
            }
        }
        return ids;
    }

    /**
     * Searches every stored location by its ID, to update its country and alert zone.
     *
     * @param context Application {@link Context}.
     */
    public void updateAll(Context context) {
        // Each location starts its own search; the country and alert ID are written back by
        // LocationSearchListener when results arrive, not by this loop.
        Iterator<SavedLocation> iterator = locations.iterator();
        while (iterator.hasNext()) {
            SavedLocation location = iterator.next();
            location.refreshCountryAndAlertZone(context);
        }
    }

}
