/*
 * Holds one achievement row (id, unlock time, target, progress) and looks up its icon and texts in
 * resource arrays indexed by that id. The id also picks the EnumLogro type through fromIndex, so
 * it must lie within the enum and within every logro_* array. AchievementRepository changes
 * progress and unlock time through the protected setters.
 */
package temas;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import aplicacion.TemasActivity;
import aplicacion.tiempo.R;

import config.AppSettings;

public class Achievement {
    private int id, target, progress;
    private int iconRes;
    private EnumLogro type;
    private long unlockedTime;

    public Achievement(Context c, int i, long unlockedTime, int target, int progress) {
        this.id = i;
        this.type = EnumLogro.fromIndex(i);
        this.unlockedTime = unlockedTime;
        this.target = target;
        this.progress = progress;

        // The typed array is recycled right after reading, as TypedArray requires; a missing entry
        // gives icon 0.
        TypedArray logros = c.getResources().obtainTypedArray(R.array.logro_icono);
        this.iconRes = logros.getResourceId(i, 0);
        logros.recycle();
    }

    public long getUnlockedTime() {
        return this.unlockedTime;
    }

    public EnumLogro getType() {
        return this.type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getId() {
        return id;
    }

    public int getTarget() {
        return target;
    }

    public int getProgress() {
        return progress;
    }

    public String getDescription(final Context context) {
        Resources res = context.getResources();

        // Id 1 swaps in a separate description when the settings report Facebook; every other case
        // reads logro_desc at the id.
        if (id == 1 && AppSettings.getInstance(context).isTieneFacebook()) {
            return res.getString(R.string.logro_02_desc_fb);
        } else {
            return res.getStringArray(R.array.logro_desc)[id];
        }
    }

    public String getHint(final Context context) {
        Resources res = context.getResources();

        // The alternative hint also needs the caller to be a TemasActivity; from any other context
        // the usual array entry is used.
        if (id == 1 && AppSettings.getInstance(context).isTieneFacebook() &&
                context instanceof TemasActivity) {
            return res.getString(R.string.logro_02_hint_fb);
        } else {
            return res.getStringArray(R.array.logro_hint)[id];
        }
    }

    public String getName(final Context context) {
        return context.getResources().getStringArray(R.array.logro_nombre)[id];
    }

    public String getReward(final Context context) {
        return context.getResources().getStringArray(R.array.logro_reward)[id];
    }

    protected void setUnlockedTime(long time) {
        this.unlockedTime = time;
    }

    protected void setProgress(int progress) {
        this.progress = progress;
    }
}
