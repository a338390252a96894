/*
 * Keeps, for one location, four long times of when each notification kind last ran, and writes
 * each change through to the notif_exec table. Getters return the values given at construction or
 * by a setter. Each setter updates its field first, then one column of the row whose obvavia and
 * geoname match the location.
 */
package forecast;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import config.WeatherDatabase;

import localidad.MeteoID;

public class NotificationExecution {

    private MeteoID location;
    private long execModerada;
    private long execNieve;
    private long execHeladas;
    private long execChs;


    public NotificationExecution(MeteoID location, long execModerada, long execNieve, long execHeladas, long execChs) {
        this.location = location;
        this.execModerada = execModerada;
        this.execNieve = execNieve;
        this.execHeladas = execHeladas;
        this.execChs = execChs;
    }

    /**
     * Heat is held in execChs and column exec_chs, freeze in execHeladas and exec_heladas, rain in
     * execModerada and exec_moderada, snow in execNieve and exec_nieve.
     */
    public long getHeat() {
        return execChs;
    }

    public long getFreeze() {
        return execHeladas;
    }

    public long getRain() {
        return execModerada;
    }

    public long getSnow() {
        return execNieve;
    }

    public void setHeat(long time, Context context) {
        execChs = time;
        updateColumn(context,"exec_chs",time);
    }

    public void setFreeze(long time, Context context) {
        execHeladas = time;
        updateColumn(context,"exec_heladas",time);
    }


    public void setRain(long time, Context context) {
        execModerada = time;
        updateColumn(context,"exec_moderada",time);
    }

    public void setSnow(long time, Context context) {
        execNieve = time;
        updateColumn(context,"exec_nieve", time);
    }


    /**
     * The row argument is the column name to set. Only an existing row changes: if no row matches
     * both ids nothing is written, though the caller's field has already changed.
     */
    private void updateColumn(Context context, String row, long value) {
        SQLiteDatabase db = WeatherDatabase.getDatabase(context);
        // The single update runs inside a transaction marked successful before it ends, so the
        // change commits.
        db.beginTransaction();
        // "obvavia" must equal the obvavia id and "geoname" the geoname. Both must match.
        String[] where = {
                Integer.toString(location.getObvavia()),
                Integer.toString(location.getGeoname())};
        ContentValues values = new ContentValues();
        values.put(row,value);
        db.update(
                "notif_exec",
                values,
                "obvavia = ? AND geoname = ?",
                where);
        db.setTransactionSuccessful();
        db.endTransaction();

    }
}
