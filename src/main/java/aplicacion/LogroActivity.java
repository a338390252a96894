/*
 * Lists the user's achievements in a RecyclerView, one card each, showing progress and unlock
 * state. onCreate applies the theme before super.onCreate. It then chooses the list layout: a
 * two-column grid for tablets in landscape and a single column otherwise, each with a spacing
 * decoration. The inner adapter reads its list from AchievementRepository when it is constructed,
 * so achievementManager must already be set, which onCreate does first. Each bind fills the card
 * texts. It then picks how progress shows (step icons for EXPERT, a bar for targets above 1) and
 * how the date and icon look (unlocked, locked, or locked TRUSTUS with its count).
 */
package aplicacion;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import aplicacion.tiempo.R;

import config.AppSettings;

import analytics.AnalyticsTracker;

import java.util.ArrayList;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import temas.Achievement;
import temas.AchievementRepository;
import temas.EnumLogro;
import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.SpacingItemDecoration;

public class LogroActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before the adapter is built, because the adapter's field initializer
     * calls getAchievements on it.
     */
    private AchievementRepository achievementManager;
    /**
     * Cached in onCreate and reused by every view holder when creating vector icons.
     */
    private Resources resources;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the context from DateTimeUtils.applyLocale is
        // the one all later resource lookups use.
        super.attachBaseContext(DateTimeUtils.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeManager themeManager = ThemeManager.getInstance(this);
        // This must run before super.onCreate and setContentView so the inflated layout uses this
        // style; the argument 0 is a fixed value.
        setTheme(themeManager.getCurrentTheme().getThemeForTemperature(0).getStyleId());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_logro);
        resources = getResources();
        boolean isTablet = AppUtils.isTabletScreen(this);
        // An 8 dp gap between cards, converted to pixels for the item decoration.
        int espaciado = (int) AppUtils.dpToPx(8, this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        achievementManager = AchievementRepository.getInstance(this);
        toolbar.setTitle(R.string.logro);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.atras);
        toolbar.setNavigationOnClickListener(new LogroCloseClickListener(this));

        RecyclerView rvLogros = findViewById(R.id.lista_logros);

        // Tablet portrait gives one column. Tablet landscape gives a two-span grid, with 2 also
        // passed to the decoration. Anything else, including phones in either orientation or an
        // undefined orientation, falls through to one column.
        if (isTablet && resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rvLogros.addItemDecoration(new SpacingItemDecoration(espaciado, 1));
            rvLogros.setLayoutManager(new LinearLayoutManager(this));
        }
        else if (isTablet && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rvLogros.addItemDecoration(new SpacingItemDecoration(espaciado, 2));
            rvLogros.setLayoutManager(new GridLayoutManager(this, 2));
        }
        else {
            rvLogros.addItemDecoration(new SpacingItemDecoration(espaciado, 1));
            rvLogros.setLayoutManager(new LinearLayoutManager(this));
        }

        // Built only after achievementManager is assigned above, since the adapter's list field is
        // filled at construction.
        AchievementAdapter adapter = new AchievementAdapter();
        rvLogros.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance(this).trackScreen(this, "logros");
    }

    private class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder> {
        /**
         * Fetched once at construction; the adapter never refetches it and never calls a notify
         * method.
         */
        private final ArrayList<Achievement> achievements = achievementManager.getAchievements();

        @Override
        public void onBindViewHolder(@NonNull AchievementViewHolder holder, int position) {
            // position indexes the same list whose size getItemCount reports, so the two stay in
            // step.
            holder.bindAchievement(achievements.get(position), position);
        }

        @Override
        public int getItemCount() {
            return achievements.size();
        }

        @NonNull
        @Override
        public AchievementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_logro, parent, false);

            return new AchievementViewHolder(convertView);
        }

        public class AchievementViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatImageView imageView;
            private final ProgressBar progressBar;
            private final TextView dateView;
            private final TextView titleView;
            private final TextView descriptionView;
            private final TextView detailedDescriptionView;
            private final TextView themeView;
            private final AppCompatImageView trophyView;
            private final ViewGroup stepsContainer;

            public AchievementViewHolder(@NonNull View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imagen_logro);
                dateView = itemView.findViewById(R.id.fecha);
                titleView = itemView.findViewById(R.id.titulo);
                descriptionView = itemView.findViewById(R.id.descripcion);
                progressBar = itemView.findViewById(R.id.progreso);
                trophyView = itemView.findViewById(R.id.appCompatImageView);
                stepsContainer = itemView.findViewById(R.id.steps);
                detailedDescriptionView = itemView.findViewById(R.id.descripcion_detallada);
                themeView = itemView.findViewById(R.id.tema_asociado);
            }

            /**
             * index is stored as the item view's tag. The four texts are resolved through the
             * activity context, so they follow its locale.
             */
            public void bindAchievement(Achievement achievement, int index) {
                itemView.setTag(index);

                titleView.setText(achievement.getName(LogroActivity.this));
                descriptionView.setText(achievement.getDescription(LogroActivity.this));
                detailedDescriptionView.setText(achievement.getHint(LogroActivity.this));
                themeView.setText(achievement.getReward(LogroActivity.this));

                // For example, progress 3 with target 10 gives "3/10". It is shown by the
                // progress-bar case and by locked TRUSTUS cards.
                String progressLabel = achievement.getProgress() + "/" + achievement.getTarget();

                // EXPERT progress comes from five settings flags, each tied to a fixed child index
                // 0 to 4 of stepsContainer. The card layout must have at least five image children
                // there, or getChildAt returns null and the following call throws.
                if (achievement.getType().equals(EnumLogro.EXPERT)) {
                    // One step icon per completed part of the achievement
                    stepsContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    AppSettings settings = AppSettings.getInstance(LogroActivity.this);

                    // Radar part, child 0. When done, it gets a green round background and an
                    // orange tint; when not done, only a grey tint is set.
                    if (settings.isLogro02Radares()) {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(0);
                        iconoCircular.setBackgroundResource(R.drawable.fab_verde);
                        iconoCircular.setColorFilter(Color.parseColor("#F8B64C"));
                    }
                    else {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(0);
                        iconoCircular.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    // Maps part, child 1, with the same colouring rule.
                    if (settings.isLogro02Mapas()) {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(1);
                        iconoCircular.setBackgroundResource(R.drawable.fab_verde);
                        iconoCircular.setColorFilter(Color.parseColor("#F8B64C"));
                    }
                    else {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(1);
                        iconoCircular.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    // Detail part, child 2, with the same colouring rule.
                    if (settings.isLogro02Detalle()) {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(2);
                        iconoCircular.setBackgroundResource(R.drawable.fab_verde);
                        iconoCircular.setColorFilter(Color.parseColor("#F8B64C"));
                    }
                    else {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(2);
                        iconoCircular.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    // Satellite part, child 3, with the same colouring rule.
                    if (settings.isLogro02Satelites()) {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(3);
                        iconoCircular.setBackgroundResource(R.drawable.fab_verde);
                        iconoCircular.setColorFilter(Color.parseColor("#F8B64C"));
                    }
                    else {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(3);
                        iconoCircular.setColorFilter(Color.parseColor("#d8d8d8"));
                    }

                    // Themes part, child 4, with the same colouring rule.
                    if (settings.isLogro02Temas()) {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(4);
                        iconoCircular.setBackgroundResource(R.drawable.fab_verde);
                        iconoCircular.setColorFilter(Color.parseColor("#F8B64C"));
                    }
                    else {
                        AppCompatImageView iconoCircular = (AppCompatImageView) stepsContainer.getChildAt(4);
                        iconoCircular.setColorFilter(Color.parseColor("#d8d8d8"));
                    }
                }
                else {
                    // INVISIBLE rather than GONE keeps the space the steps row takes in the card.
                    stepsContainer.setVisibility(View.INVISIBLE);

                    // A target of 1 has nothing to fill, so no bar is shown. For target 5 and
                    // progress 2, the bar shows 2 of 5 and dateView gets "2/5".
                    if (achievement.getTarget() == 1) {
                        progressBar.setVisibility(View.GONE);
                    }
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setMax(achievement.getTarget());
                        progressBar.setProgress(achievement.getProgress());
                        dateView.setText(progressLabel);
                    }
                }

                // This step runs after the progress step, so for an unlocked achievement the date
                // overwrites any "x/y" label written into dateView above.
                if (achievement.getUnlockedTime() != 0) {
                    // The unlock time is read as epoch milliseconds, with 0 treated as not
                    // unlocked. It is shown as a short localized date in the device's time zone.
                    ZonedDateTime ahora = ZonedDateTime.ofInstant(Instant.ofEpochMilli(achievement.getUnlockedTime()), ZoneId.systemDefault());
                    String fecha = ahora.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT));

                    dateView.setText(fecha);
                    dateView.setVisibility(View.VISIBLE);
                    trophyView.setImageResource(R.drawable.ic_trofeo);

                    // Every branch uses the same vector resource. Only the style used to resolve
                    // its theme attributes differs: logro_conseguido here, logro_no_conseguido
                    // otherwise.
                    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(LogroActivity.this, R.style.logro_conseguido);
                    VectorDrawableCompat iconoVector = VectorDrawableCompat.create(resources, achievement.getIconRes(), wrappedContext.getTheme());
                    imageView.setImageDrawable(iconoVector);
                }
                else if (!achievement.getType().equals(EnumLogro.TRUSTUS)) {
                    dateView.setVisibility(View.INVISIBLE);
                    trophyView.setImageResource(R.drawable.ic_trofeo_gris);

                    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(LogroActivity.this, R.style.logro_no_conseguido);
                    VectorDrawableCompat iconoVector = VectorDrawableCompat.create(resources, achievement.getIconRes(), wrappedContext.getTheme());
                    imageView.setImageDrawable(iconoVector);
                }
                else {
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(progressLabel);
                    trophyView.setImageResource(R.drawable.ic_trofeo_gris);

                    ContextThemeWrapper wrappedContext = new ContextThemeWrapper(LogroActivity.this, R.style.logro_no_conseguido);
                    VectorDrawableCompat iconoVector = VectorDrawableCompat.create(resources, achievement.getIconRes(), wrappedContext.getTheme());
                    imageView.setImageDrawable(iconoVector);
                }
            }
        }
    }
}
