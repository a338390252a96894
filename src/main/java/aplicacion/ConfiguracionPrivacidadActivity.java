/*
 * Privacy settings screen with two switches, one for analytics and one for ads consent, seeded
 * from AppSettings and saved by a separate listener on the accept button. The locale is applied in
 * attachBaseContext and the theme before super.onCreate. When the intent carries a "consent_form"
 * extra, the accept button shows the accept string and the save listener is told so. The
 * switch-change listeners receive the button so they can react to edits.
 */
package aplicacion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import aplicacion.tiempo.R;

import config.AppSettings;

import analytics.AnalyticsTracker;

import temas.TemperatureThemeMap;
import temas.ThemeManager;

import utiles.DateTimeUtils;

public class ConfiguracionPrivacidadActivity extends AppCompatActivity
{
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		final TemperatureThemeMap tema = ThemeManager.getInstance(this).getCurrentTheme();
		// setTheme has to run before super.onCreate and setContentView so the inflated views use
		// this style; temperature 0 picks one fixed entry of the current theme map.
		setTheme(tema.getThemeForTemperature(0).getStyleId());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_terminos);
		final AppSettings settings = AppSettings.getInstance(this);
		final AnalyticsTracker analytics = AnalyticsTracker.getInstance(this);
		final Button botonAceptar = (Button)findViewById(R.id.guardar_configuracion);
		final boolean consentForm = getIntent().hasExtra("consent_form");
		if (consentForm)
		{
			botonAceptar.setText(R.string.acepto);
		}
		final Toolbar cabecera = (Toolbar)findViewById(R.id.cabecera);
		cabecera.setTitleTextColor(Color.WHITE);

		cabecera.setNavigationOnClickListener(new PrivacyCloseListener(this));

		final SwitchCompat analyticsCheck = (SwitchCompat)findViewById(R.id.analytics_check);
		findViewById(R.id.preferencias_layout).setOnClickListener(new PrivacyToastClickListener(this));

		analyticsCheck.setChecked(settings.isAnalytics());

		final SwitchCompat adsCheck = (SwitchCompat)findViewById(R.id.anuncios_check);
		// The ads switch starts on for any consent status other than 1, so only status 1 shows it
		// off.
		adsCheck.setChecked(settings.getConsentStatus() != 1);

		adsCheck.setOnCheckedChangeListener(new AdsSwitchListener(this, botonAceptar, adsCheck));


		botonAceptar.setOnClickListener(new PrivacyAcceptListener(this, analyticsCheck, analytics, settings, adsCheck, consentForm));

		// Attached after setChecked above, as is the ads listener, so seeding the initial states
		// fires neither change listener.
		analyticsCheck.setOnCheckedChangeListener(new PrivacySwitchListener(this, botonAceptar, analyticsCheck));
	}
}
