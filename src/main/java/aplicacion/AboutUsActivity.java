/*
 * Shows the terms-of-use screen, with links to privacy, the legal note and Google privacy, and a
 * configure button. When the launching intent carries "consent_form", a confirmation view is shown
 * and given an AcceptTermsListener; otherwise that view is hidden. Acceptance is reported through
 * acceptAndFinish, which can also be reached when a child activity returns request code 666 with
 * "aceptado" true. onStart logs the screen view, and attachBaseContext applies the app locale
 * before anything is inflated.
 */
package aplicacion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import analytics.AnalyticsTracker;

import aplicacion.tiempo.R;

import temas.ThemeManager;

import utiles.DateTimeUtils;

public class AboutUsActivity extends AppCompatActivity {
    /**
     * Set in onCreate and read in onStart, which the activity lifecycle always runs after
     * onCreate.
     */
    AnalyticsTracker tracker;

    /**
     * Finishes with RESULT_OK. The caller receives "aceptado" = true.
     */
    final void acceptAndFinish() {
        // For setResult only the extras reach the calling activity; the component class does not
        // choose who receives the result.
        Intent intent = new Intent(this, InicialActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("aceptado", true);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the first inflation
        // would use the manifest theme instead.
        setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        tracker = AnalyticsTracker.getInstance(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.cabecera_premium);
        // -1 is the ARGB value 0xFFFFFFFF, which is opaque white.
        toolbar.setTitleTextColor(-1);
        toolbar.setTitle(R.string.terminos_uso);
        toolbar.setNavigationIcon(R.drawable.atras);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new AboutUsCloseClickListener(this));
        // Only the presence of the extra counts, not its value. The same flag drives both the
        // configure listener and the confirmation view.
        boolean hasExtra = getIntent().hasExtra("consent_form");
        ((TextView) findViewById(R.id.enlace_privacidad)).setOnClickListener(new AboutUsPrivacyClickListener(this));
        ((TextView) findViewById(R.id.enlace_nota_legal)).setOnClickListener(new AboutUsLegalClickListener(this));
        ((TextView) findViewById(R.id.privacidad_google)).setOnClickListener(new AboutUsGoogleClickListener(this));
        findViewById(R.id.configurar).setOnClickListener(new ConsentClickListener(this, hasExtra));
        View findViewById = findViewById(R.id.confirmacion);
        // The early return skips the GONE below, so the confirmation view is visible only in
        // consent mode.
        if (hasExtra) {
            findViewById.setVisibility(View.VISIBLE);
            findViewById.setOnClickListener(new AcceptTermsListener(this));
            return;
        }
        findViewById.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so returning to the screen logs it again.
        tracker.trackScreen(this, "terminos_uso");
        super.onStart();
    }

    @Override
    public void onActivityResult(int i, int i2, Intent data) {
        super.onActivityResult(i, i2, data);
        // A cancelled child usually returns null data, which is ignored here, as is any result
        // whose "aceptado" is missing or false.
        if (i == 666 && data != null && data.getBooleanExtra("aceptado", false)) {
            acceptAndFinish();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context so resources and formatting follow the app's chosen locale.
        super.attachBaseContext(DateTimeUtils.applyLocale(context));
    }
}
