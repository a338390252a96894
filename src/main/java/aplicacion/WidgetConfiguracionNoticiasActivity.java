/*
 * Configuration screen for the news widget. onCreate builds the category choices: the active
 * categories, plus one revista entry when the selected country's locality id is 18. When editing,
 * it restores the stored category, then renders a preview. The category dialog changes
 * selectedCategory; saveWidget stores it, returns RESULT_OK with the widget id and refreshes all
 * widgets. showPreview places the RemoteViews it is given into the preview container.
 */
package aplicacion;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import aplicacion.tiempo.R;

import config.PaisesControlador;

import analytics.AnalyticsTracker;

import localidad.LocationManager;
import localidad.MeteoID;

import temas.ThemeManager;

import utiles.AppUtils;

import widgets.WidgetData;
import widgets.WidgetRepository;
import widgets.WidgetTipo;
import widgets.WidgetUpdater;

public class WidgetConfiguracionNoticiasActivity extends AppCompatActivity implements
        View.OnClickListener
{
    TextView selectedCategoryView;
    /**
     * Index into categoryLabels (the filtros array), not into categories; it is 0 until a stored
     * widget or the dialog sets it.
     */
    int selectedCategory;
    private int widgetId;
    private WidgetUpdater widgetUpdater;
    private FrameLayout previewContainer;
    String[] categories;
    private String[] activeCategories;
    String[] categoryLabels;

    /**
     * Only builds the views. fillNewsWidget receives them together with the category and this
     * activity.
     */
    final void updateWidgetPreview() {
        RemoteViews news = new RemoteViews(getPackageName(), R.layout.widget_noticias);
        widgetUpdater.fillNewsWidget(news, widgetId, selectedCategory, this);
    }

    /**
     * The category is stored in the WidgetData background-color slot, with type 9, a zero MeteoID
     * and no live location; onCreate reads it back with getBackgroundColor.
     */
    private void saveWidget() {
        AnalyticsTracker.getInstance(this).sendEvent("widget", "CREAR_"+ WidgetTipo.NOTICIAS.name().toLowerCase());
        WidgetData nuevoWidget = new WidgetData(widgetId, new MeteoID(0, 0), 9, selectedCategory, 0, 0, false);
        WidgetRepository.getInstance(this).addWidget(this, nuevoWidget);

        // RESULT_OK with the widget id confirms the configuration to the host; on any other exit,
        // the RESULT_CANCELED from onCreate stands.
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, intent);
        widgetUpdater.updateAllWidgets();
        finish();
    }

    private void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // selectedCategory indexes categoryLabels; the checked row is the entry of categories with
        // the same label.
        int checkedRow = -1;
        // When several rows share the label, the last one wins; with no match, checkedRow stays -1
        // and no row is checked.
        for (int i = 0; i < categories.length; i++) {
            if (categories[i].equals(categoryLabels[selectedCategory])) {
                checkedRow = i;
            }
        }
        builder.setSingleChoiceItems(categories, checkedRow, new WidgetConfigDialogListener(this));
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        final int idView = v.getId();

        if (idView==R.id.crear_widget_button) {
            saveWidget();
        } else if (idView==R.id.categoria) {
            showCategoryDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate; with no saved locations, the screen is replaced
        // by InicialActivity before any layout is set.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
        super.onCreate(savedInstanceState);
        if (LocationManager.getInstance(this).size() == 0) {
            startActivity(new Intent(this, InicialActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.widget_config_noticias);
        setResult(RESULT_CANCELED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle extras = getIntent().getExtras();
        Button createButton = (Button) findViewById(R.id.crear_widget_button);
        categoryLabels = getResources().getStringArray(R.array.filtros);
        activeCategories = getResources().getStringArray(R.array.filtros_activos);
        // Category list: active categories first, then one extra revista entry at the end only
        // when the country's locality id is 18.
        if (PaisesControlador.getInstance(this).getSelectedCountry().getLocalityId()==18) {
            categories = new String[activeCategories.length + 1];
            categories[activeCategories.length] = getResources().getString(R.string.revista);
        } else {
            categories = new String[activeCategories.length];
        }
        // Copies the active categories into the front; the optional last slot was filled above.
        System.arraycopy(activeCategories, 0, categories, 0, activeCategories.length);

        selectedCategoryView = (TextView) findViewById(R.id.categoria_seleccionada);
        previewContainer = (FrameLayout) findViewById(R.id.widget_preview_container);
        widgetUpdater = new WidgetUpdater(this);

        if (extras != null) {
            // A nonzero widgetId extra means editing. A zero means a new widget: its id comes from
            // EXTRA_APPWIDGET_ID and its category stays 0.
            widgetId = extras.getInt("widgetId", 0);

            if (widgetId == 0) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            } else {
                createButton.setText(android.R.string.ok);
                WidgetData data = WidgetRepository.getInstance(this).findById(widgetId);
                // The stored index is read against categoryLabels (filtros); the dialog finds its
                // row in categories by the label.
                String catName = categoryLabels[data.getBackgroundColor()];
                selectedCategory = data.getBackgroundColor();
                selectedCategoryView.setText(catName);
            }
        }

        createButton.setOnClickListener(this);
        findViewById(R.id.categoria).setOnClickListener(this);

        // The preview backdrop falls back from the wallpaper to the built-in wallpaper (above
        // KitKat) and then to the bundled fondo drawable.
        WallpaperManager wallPaperManager = WallpaperManager.getInstance(this);
        ImageView previewBg = (ImageView) findViewById(R.id.widget_preview_bg);

        try {
            previewBg.setImageDrawable(wallPaperManager.getDrawable());
        } catch (Exception e) {
            try {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                    previewBg.setImageDrawable(wallPaperManager.getBuiltInDrawable());
                else previewBg.setImageResource(R.drawable.fondo);
            } catch (Exception ex) {
                previewBg.setImageResource(R.drawable.fondo);
            }
        }

        // Runs last, once widgetUpdater, widgetId and selectedCategory are set.
        updateWidgetPreview();
    }

    /**
     * Replaces the preview with the given views, centered and sized 80dp per unit of the NOTICIAS
     * width and height.
     */
    public void showPreview(RemoteViews preview)
    {
        previewContainer.removeAllViews();
        View view = preview.apply(getApplicationContext(), previewContainer);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        previewContainer.addView(view, params);
        view.getLayoutParams().width =
                (int)(AppUtils.dpToPx(80, this) * WidgetTipo.NOTICIAS.getWidth());
        view.getLayoutParams().height =
                (int)(AppUtils.dpToPx(80, this) * WidgetTipo.NOTICIAS.getHeight());
    }

}
