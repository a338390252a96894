/*
 * Keeps the achievements table in memory as a process-wide singleton and writes changes back to
 * it. The constructor reads every row once, in query order. getAchievement and updateProgress
 * index that list by EnumLogro value, so each row's position must match its enum value.
 * updateProgress first changes the in-memory achievement. It may then unlock it, show a toast and
 * adjust the rating state, and it always stores the row with replace.
 */
package temas;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import analytics.AnalyticsTracker;

import aplicacion.InicialActivity;
import aplicacion.tiempo.R;

import config.AppSettings;
import config.RatingData;
import config.RatingRepository;
import config.ValoracionTipo;
import config.WeatherDatabase;

import java.util.ArrayList;

public class AchievementRepository {
    private ArrayList<Achievement> achievements;
    /**
     * Built on the first getInstance call, using that context's database, and never reloaded.
     */
    private static AchievementRepository instance;

    private AchievementRepository(Context context) {
        this.achievements = new ArrayList<>();

        SQLiteDatabase db = WeatherDatabase.getDatabase(context);

        Cursor c = db.rawQuery("SELECT * FROM logros", new String[]{});

        while (c.moveToNext()) {
            // Columns are read by position (id, unlock time, target, progress), matching the id,
            // conseguido, objetivo and progreso keys that updateProgress writes.
            achievements.add(new Achievement(context, c.getInt(0), c.getLong(1), c.getInt(2), c.getInt(3)));
        }

        c.close();
    }

    public static AchievementRepository getInstance(Context c) {
        if (instance == null) instance = new AchievementRepository(c);

        return instance;
    }

    public ArrayList<Achievement> getAchievements() {
        // Returns the list itself, so callers share later progress changes.
        return this.achievements;
    }

    public Achievement getAchievement(EnumLogro achievement) {
        return this.achievements.get(achievement.getValue());
    }

    public void updateProgress(Activity activity, EnumLogro achievement, int progress) {
        Achievement achievementBase = this.achievements.get(achievement.getValue());

        achievementBase.setProgress(progress);

        // Unlocks only when progress equals the target exactly: target 3 unlocks at 3 but not on a
        // jump from 2 to 4. A repeat call at the target stamps a new time and shows the toast
        // again.
        if (progress == achievementBase.getTarget()) {
            achievementBase.setUnlockedTime(System.currentTimeMillis());

            showUnlockToast(activity, achievementBase);

            if (achievement == EnumLogro.TRUSTUS) {
                AppSettings appSettings = AppSettings.getInstance(activity);
                RatingRepository myRatings = RatingRepository.getInstance(activity);

                RatingData rst = myRatings.getRating();

                // Only a stored NO_GRACIAS answer is replaced, by a MAS_TARDE rating stamped now,
                // and the remaining counter is set to 5; other answers are left as they are.
                if (rst.getTipo() == ValoracionTipo.NO_GRACIAS) {
                    RatingData newValoracion = new RatingData(0, ValoracionTipo.MAS_TARDE, 288, appSettings.getIdiomaId(),
                            appSettings.getIdPaisPerfil(), System.currentTimeMillis());

                    myRatings.saveRating(newValoracion, activity);

                    appSettings.setContadorValoracionRestante(5);
                }
            }
        }

        SQLiteDatabase db = WeatherDatabase.getDatabase(activity);

        ContentValues cv = new ContentValues();

        cv.put("id", achievementBase.getId());
        cv.put("conseguido", achievementBase.getUnlockedTime());
        cv.put("objetivo", achievementBase.getTarget());
        cv.put("progreso", achievementBase.getProgress());

        // replace inserts the row and replaces any row it conflicts with; it runs on every call,
        // whether or not the achievement unlocked.
        db.replace("logros", null, cv);
    }

    private void showUnlockToast(Activity activity, Achievement achievement) {
        boolean show = true;

        // KNOWME and SHARE never show a toast, and MEET shows none inside InicialActivity; all
        // other types show one.
        switch (achievement.getType()) {
            case KNOWME:
            case SHARE:
                show = false;
                break;
            case MEET:
                if (activity instanceof InicialActivity) {
                    show = false;
                }
                break;
        }

        if (show) {
            // Built from a custom layout and centred vertically, instead of using Toast.makeText.
            Toast t = new Toast(activity);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);

            LayoutInflater inflater = activity.getLayoutInflater();

            View layout = inflater.inflate(R.layout.custom_toast, null);

            TextView texto = (TextView) layout.findViewById(R.id.texto);
            texto.setText(activity.getResources().getString(R.string.logro) + ": \"" +
                    achievement.getName(activity) + "\" " + activity.getResources().getString(R.string.conseguido));

            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();

            // The event is logged only when the toast is shown, with the lower-cased type name,
            // e.g. "expert".
            AnalyticsTracker.getInstance(activity).logEvent("logro_conseguido", achievement.getType().toString().toLowerCase());
        }
    }
}
