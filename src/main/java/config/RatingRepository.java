/*
 * Keeps the single rating row, id 0, of the valoracion table both in memory and in the database.
 * The first getInstance call reads that row or, if it is absent, builds a default one and writes
 * it. getRating then returns the cached object, and saveRating replaces the cache before writing
 * the row.
 */
package config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RatingRepository {
    private static RatingRepository instance;

    private RatingData rating;

    private RatingRepository(Context context) {
        AppSettings prefs = AppSettings.getInstance(context);

        SQLiteDatabase db = WeatherDatabase.getDatabase(context);
        // The column order in this SELECT fixes the cursor indexes 0 to 5 read below.
        Cursor c = db.rawQuery("SELECT id,valoracion,version,idioma,pais,fecha FROM valoracion WHERE id=0",
                new String[]{});
        if (c.moveToFirst()) {
            rating = new RatingData(
                    c.getInt(0),
                    ValoracionTipo.fromValue(c.getInt(1)),
                    c.getInt(2),
                    c.getString(3),
                    c.getInt(4),
                    c.getLong(5));
        } else {
            // No row yet: the default is MAS_TARDE, version 288, fecha 0, with language and
            // country taken from AppSettings. It is written at once so the next start finds it.
            rating = new RatingData(0, ValoracionTipo.MAS_TARDE, 288,
                    prefs.getIdiomaId(), prefs.getIdPaisPerfil(), 0);
            saveRating(rating, context);
        }
        c.close();
    }

    public static RatingRepository getInstance(Context context) {
        if (instance == null) {
            instance = new RatingRepository(context);
        }

        return instance;
    }

    public RatingData getRating() {
        return rating;
    }

    public void saveRating(RatingData rating, Context context) {
        // The cache is replaced first, so getRating returns this object even before the database
        // write.
        this.rating = rating;
        SQLiteDatabase db = WeatherDatabase.getDatabase(context);

        ContentValues initialValues = new ContentValues();
        initialValues.put("id", rating.getId());
        initialValues.put("valoracion", rating.getTipo().getValue());
        initialValues.put("version", rating.getVersion());
        initialValues.put("idioma", rating.getIdioma());
        initialValues.put("pais", rating.getPais());
        initialValues.put("fecha", rating.getFecha());

        db.beginTransaction();
        // update returns the number of changed rows, and 0 means no row with this id exists, so
        // the values are inserted instead; both steps run in one transaction.
        if (db.update("valoracion", initialValues, "id=" + rating.getId(), new String[]{}) == 0) {
            db.insert("valoracion", null, initialValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
