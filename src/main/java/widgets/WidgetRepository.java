/*
 * Keeps an in-memory list of the widget rows, loaded from the widgets table once when the
 * singleton is first built. addWidget and removeWidget change both the list and the table, and
 * saveWidget writes one row with replace semantics. updateLocations moves each live widget to a
 * new location and then asks WidgetUpdater to redraw. Lookups by id or location scan the list in
 * order and return the first match.
 */
package widgets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import java.util.ArrayList;

import config.WeatherDatabase;
import localidad.MeteoID;
import utiles.AppUtils;

public class WidgetRepository {

    private static WidgetRepository instance;

    /**
     * Starts in table read order; addWidget appends to the end.
     */
    private ArrayList<WidgetData> widgets;

    private WidgetRepository(Context context) {
        widgets = new ArrayList<>();
        SQLiteDatabase db = WeatherDatabase.getDatabase(context);
        // The column order fixes the getInt indexes below: 0 id, 1 obvavia, 2 geoname, 3
        // tipo_widget, 4 color_fondo, 5 color_fuente, 6 icono, 7 live.
        Cursor cursor = db.rawQuery("SELECT id,obvavia,geoname,tipo_widget,color_fondo,color_fuente,icono,live FROM widgets", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(0);
                int obvavia = cursor.getInt(1);
                int geoname = cursor.getInt(2);
                int tipo_widget = cursor.getInt(3);
                int color_fondo = cursor.getInt(4);
                int color_fuente = cursor.getInt(5);
                int icono = cursor.getInt(6);
                boolean live = (cursor.getInt(7) == 1);

                //un color_fondo entre 0 y 255 se toma como transparencia sobre blanco
                if (tipo_widget != WidgetTipo.NOTICIAS.getId()) {
                    // For kinds other than NOTICIAS, RELOJ and NANO, a stored value from 0 to 255
                    // is passed to AppUtils.withAlpha with opaque white as the alpha to apply.
                    // Values outside that range, negative ones included, are kept as full ARGB
                    // colours.
                    if (tipo_widget != WidgetTipo.RELOJ.getId() && (color_fondo >= 0 && color_fondo <= 255) && tipo_widget != WidgetTipo.NANO.getId()) {
                        color_fondo = AppUtils.withAlpha(0xFFFFFFFF, color_fondo);
                    }
                    if (tipo_widget == WidgetTipo.NANO.getId()) {
                        // NANO ignores the stored value and gets grey #4C4C4C with an alpha of 40f
                        // * 255 / 100 = 102.0.
                        color_fondo = AppUtils.withAlpha(Color.parseColor("#4C4C4C"), 40f * 255 / 100);
                    }
                }
                // News rows skip both adjustments because their color_fondo is a filter index, not
                // a colour.
                widgets.add(new WidgetData(id, new MeteoID(obvavia, geoname), tipo_widget, color_fondo, color_fuente, icono, live));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * The first caller's context builds the list. Later calls ignore their context and never
     * reload from the database.
     */
    public static WidgetRepository getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetRepository(context);
        }
        return instance;
    }

    public boolean hasNewsWidget() {
        if (!widgets.isEmpty()) {
            for (WidgetData data : widgets) {
                if (data.getType() == WidgetTipo.NOTICIAS) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasWidgets() {
        return !widgets.isEmpty();
    }

    /**
     * Returns the first widget whose location equals id by MeteoID.equals, or null.
     */
    private WidgetData findByLocation(MeteoID id) {
        for (WidgetData w : widgets) {
            if (w.getLocation().equals(id)) {
                return w;
            }
        }
        return null;
    }

    /**
     * An unknown id returns false and changes nothing. Otherwise the entry leaves the list first,
     * and the row is then deleted inside a transaction.
     */
    public boolean removeWidget(Context context, int widgetId) {
        WidgetData w = findById(widgetId);
        if (w != null) {
            widgets.remove(w);
            SQLiteDatabase db = WeatherDatabase.getDatabase(context);
            db.beginTransaction();
            db.delete("widgets", "id=?", new String[]{Integer.toString(widgetId)});
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        }
        return false;
    }

    /**
     * Writes every field of data, with live stored as 1 or 0. replace overwrites a row that
     * clashes on a unique constraint instead of failing.
     */
    public void saveWidget(Context context, WidgetData data) {
        SQLiteDatabase db = WeatherDatabase.getDatabase(context);
        ContentValues values = new ContentValues();
        values.put("id", data.getId());
        values.put("obvavia", data.getLocation().getObvavia());
        values.put("geoname", data.getLocation().getGeoname());
        values.put("tipo_widget", data.getType().getId());
        values.put("color_fondo", data.getBackgroundColor());
        values.put("color_fuente", data.getFontColor());
        values.put("icono", data.getIcon());
        values.put("live", (data.isLive()) ? 1 : 0);
        db.replace("widgets", null, values);
    }

    public WidgetData findById(int id) {
        for (WidgetData w : widgets) {
            if (w.getId() == id)
                return w;
        }
        return null;
    }

    public boolean hasLocation(MeteoID id) {
        return findByLocation(id) != null;
    }

    /**
     * Only live widgets move to newId and are saved. The redraw runs whenever the list is
     * non-empty, even when no widget was live.
     */
    public void updateLocations(Context context, MeteoID newId) {
        if (!widgets.isEmpty()) {
            for (WidgetData w : widgets) {
                if (w.isLive()) {
                    w.setLocation(newId);
                    saveWidget(context, w);
                }
            }
            new WidgetUpdater(context).updateAllWidgets();
        }
    }

    /**
     * An existing entry with the same id is removed before appending, so adding an id twice leaves
     * one entry holding the newer data.
     */
    public void addWidget(Context context, WidgetData data) {
        WidgetData w = findById(data.getId());
        if (w != null) {
            widgets.remove(w);
        }
        widgets.add(data);
        saveWidget(context, data);
    }

    /**
     * Returns the list itself, so a caller that changes it changes the repository's state without
     * touching the table.
     */
    public ArrayList<WidgetData> getWidgets() {
        return widgets;
    }
}
