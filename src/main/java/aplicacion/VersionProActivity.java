/*
 * Shows the pro-version screen. It sets up a toolbar whose navigation click goes to
 * VersionProFinishListener, tints the status bar, and gives the enlace_gplay view a
 * VersionProPlayStoreListener. Each start logs the screen to analytics.
 */
package aplicacion;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import aplicacion.tiempo.R;

import analytics.AnalyticsTracker;

import utiles.AppUtils;
import utiles.DateTimeUtils;

public class VersionProActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context context) {
        // The base context is wrapped by DateTimeUtils.applyLocale before the activity uses it, so
        // resources load through that wrapped context.
        super.attachBaseContext(DateTimeUtils.applyLocale(context));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.version_pro);
        Toolbar toolbar = (Toolbar) findViewById(R.id.cabecera);
        toolbar.setTitle(R.string.version_pro);
        toolbar.setNavigationIcon(R.drawable.atras_negro);
        setSupportActionBar(toolbar);
        // -16777216 is opaque black (0xFF000000).
        toolbar.setTitleTextColor(-16777216);
        toolbar.setNavigationOnClickListener(new VersionProFinishListener(this));
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            // The status bar colour is an even 0.5 blend of the two parsed colours.
            int blendColors = AppUtils.blendColors(Color.parseColor("#10222222"), Color.parseColor("#4c4c4e"), 0.5f);
            getWindow().setStatusBarColor(blendColors);
        }
        findViewById(R.id.enlace_gplay).setOnClickListener(new VersionProPlayStoreListener(this));
    }

    @Override
    protected void onStart() {
        AnalyticsTracker.getInstance(this).logScreen(this, "version_pro");
        super.onStart();
    }
}
