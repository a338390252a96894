/*
 * Checks the theme screen: which theme cards are locked behind achievements, and how tapping a
 * card either explains the lock or applies the theme. The helper card scrolls the list and returns
 * the view holder at a position, and card positions line up with ThemeColor values. The helper
 * accent reads the resolved colorAccent of a screen's theme, so colours can be compared before and
 * after a change. The second test drives an achievement's progress straight through
 * AchievementRepository. It then starts over with FreshProcess.reset, to show that the unlock and
 * the chosen theme come back from storage rather than from memory.
 */
package aplicacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import aplicacion.tiempo.R;
import config.AppSettings;
import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeColor;
import temas.ThemeManager;

/** Themes unlocked by achievements, and the unlock rule. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest extends StandInAppTest {

    /**
     * RecyclerView only binds holders for laid-out positions, so without the scroll and idle,
     * findViewHolderForAdapterPosition would return null for an off-screen card.
     */
    private static View card(TemasActivity themes, int position) {
        RecyclerView list = themes.findViewById(R.id.lista_temas);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * With resolveRefs true, a colour given as a reference is followed to its final value, so
     * value.data holds the colour int itself.
     */
    private static int accent(Activity screen) {
        TypedValue value = new TypedValue();
        screen.getTheme().resolveAttribute(R.attr.colorAccent, value, true);
        return value.data;
    }

    @Test
    public void themesFromDrawerShowTheLockedOnesAchievementAndApplyAnUnlockedOne() throws Exception {
        // first run: the consent accepted, the search screen is shown, which is reaching "Conóceme"
        AppLauncher.startLauncher().findViewById(R.id.confirmacion).performClick();
        TiempoActivity forecast = startWithSavedLocation();
        // Taken before any theme is chosen, as the baseline the dark toolbar must differ from.
        int originalAccent = accent(forecast);
        TemasActivity themes = openFromDrawer(forecast, -8, TemasActivity.class);
        // The list holds one card for each theme, 8 in all.
        assertEquals(8, ((RecyclerView) themes.findViewById(R.id.lista_temas)).getAdapter().getItemCount());

        // Card 2's achievement has not been earned, so tapping it shows the lock dialog instead of
        // applying it.
        card(themes, 2).performClick();
        AlertDialog locked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) locked.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Para usar este tema consigue el logro \"Compártelo\"."));
        locked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(themes, LogroActivity.class);
        // A locked card leaves the stored theme at ORIGINAL.
        assertEquals(ThemeColor.ORIGINAL.getValue(), AppSettings.getInstance(themes).getColorTheme());

        // Card 1 is DARK, the theme tied to the achievement reached through the first-run consent.
        card(themes, 1).performClick();
        // Idling lets the work posted by the click run before the setting and the toolbar are
        // read.
        idle();

        assertEquals(ThemeColor.DARK.getValue(), AppSettings.getInstance(themes).getColorTheme());
        int darkToolbar = ((ColorDrawable) ((Toolbar) themes.findViewById(R.id.toolbar)).getBackground()).getColor();
        // A different colour proves the dark theme actually changed the screen.
        assertNotEquals(originalAccent, darkToolbar);
        // the next screen opened takes the theme
        assertEquals(darkToolbar, accent(openFromDrawer(themes, -6, OpcionesActivity.class)));
    }

    @Test
    public void aThemeUnlocksWhenItsAchievementReachesItsTargetExactly() {
        Activity screen = Robolectric.buildActivity(LogroActivity.class).setup().get();
        AchievementRepository achievements = AchievementRepository.getInstance(screen);
        // themes pair with the achievement before them; the first two share the first
        assertEquals(EnumLogro.KNOWME, ThemeManager.getInstance(screen).getThemeOptions().get(ThemeColor.DARK.getValue()).getAchievement());
        assertEquals(EnumLogro.EXPERT, ThemeManager.getInstance(screen).getThemeOptions().get(ThemeColor.WARM.getValue()).getAchievement());

        // Progress 4 leaves the unlock time at 0; progress 5 sets it above 0, so EXPERT unlocks
        // exactly at 5.
        achievements.updateProgress(screen, EnumLogro.EXPERT, 4);
        assertEquals(0, achievements.getAchievement(EnumLogro.EXPERT).getUnlockedTime());
        achievements.updateProgress(screen, EnumLogro.EXPERT, 5);
        assertTrue(achievements.getAchievement(EnumLogro.EXPERT).getUnlockedTime() > 0);

        // stored: a new process reads the unlock back, and the warm theme can be applied
        try {
            // The test method declares no checked exceptions, so a failure of the reset is
            // rethrown as an AssertionError.
            FreshProcess.reset();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TemasActivity themes = Robolectric.buildActivity(TemasActivity.class).setup().get();
        // After the reset, the unlock time is read back from storage, still above 0.
        assertTrue(AchievementRepository.getInstance(themes).getAchievement(EnumLogro.EXPERT).getUnlockedTime() > 0);
        // Since card positions equal ThemeColor values, WARM's card is at WARM.getValue().
        card(themes, ThemeColor.WARM.getValue()).performClick();
        assertEquals(ThemeColor.WARM.getValue(), AppSettings.getInstance(RuntimeEnvironment.getApplication()).getColorTheme());
    }
}
