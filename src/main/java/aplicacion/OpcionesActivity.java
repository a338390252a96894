/*
 * Builds and runs a settings screen for units, refresh interval, language, country and
 * notification switches, reading every current value from the AppSettings singleton in onCreate.
 * Unit and refresh rows open a single-choice dialog after recording the tapped row's id in
 * selectedId, so applySelection (reached through onOptionSelected) knows which setting to write.
 * applySelection then calls refreshSettings, which reloads unit formatting, rebuilds the bar
 * notification and updates widgets. On Android O and later, onResume re-syncs four switches with
 * their notification channels, and turning on a switch whose channel is blocked only shows a
 * dialog and forces it back off. closeSettings returns RESULT_OK only when the session-ready flag
 * has been set.
 */
package aplicacion;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.ExistingPeriodicWorkPolicy;

import aplicacion.tiempo.R;

import config.AppSettings;
import config.Locality;
import config.PaisesControlador;
import config.RatingData;
import config.RatingRepository;
import config.UnitFormatter;

import analytics.AnalyticsTracker;

import ads.AdManager;

import java.util.ArrayList;
import java.util.Locale;

import localidad.LocationManager;
import localidad.MeteoID;
import localidad.SavedLocation;

import notificaciones.WeatherNotifier;
import notificaciones.WorkScheduler;

import temas.ThemeManager;

import utiles.AppUtils;
import utiles.DateTimeUtils;
import utiles.Share;

import widgets.WidgetRepository;
import widgets.WidgetUpdater;

public class OpcionesActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * selectedId holds the view id of the row or switch that last opened a dialog or was turned
	 * on, and applySelection branches on it. selectedOption is the index preselected in the unit
	 * or refresh dialog.
	 */
	int selectedId, selectedOption = 0;
	boolean hasPendingChange = false;
	ArrayList<SavedLocation> locations;
	private RadioOptionAdapter adapter;
	/**
	 * Holds the most recent unit or refresh dialog built by onClick.
	 */
	AlertDialog dialog;
	LocationManager manager;
	AppSettings settings;
	private AdManager adManager;
	PaisesControlador countriesController;
	Context context;
	boolean isLargeScreen;
	WidgetRepository handler;
	/**
	 * Shared by the negative buttons of the option, bar-location and notification-location
	 * dialogs.
	 */
	DialogInterface.OnClickListener cancelListener;
	AnalyticsTracker analytics;
	boolean isRefreshing = false;
	/**
	 * View ids are copied into final ints so onClick and onCheckedChanged can compare them against
	 * the clicked view's id.
	 */
	private final int localNotifLayoutId = R.id.layout_localnotif, temperatureId = R.id.temperatura, assistantLayoutId = R.id.layout_asistente ,
			speedId = R.id.velocidad, rainId = R.id.lluvia,
			pressureId = R.id.presion, snowLevelId = R.id.cota_nieve, languageId = R.id.idioma, refreshId = R.id.actualizar,
			soundId = R.id.sonido, temperNotifId = R.id.temper_notif,
	alertsId = R.id.alertas, vibrationId = R.id.vibracion, assistantNotifId = R.id.assistant_notif, wconditionsNotifId = R.id.wconditions_notif;

	DrawerLayout drawerLayout;
	Resources resources;
	/**
	 * Set by updateNotifLocationsText and then reused by refreshLocationSummary.
	 */
	private TextView localNotifText;
	private String selectedLocationsText;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Resources for this screen are resolved through the context that
		// DateTimeUtils.applyLocale returns, not through the raw base context.
		super.attachBaseContext(DateTimeUtils.applyLocale(newBase));
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The hardware menu key toggles the side drawer on key-up. The event is still passed to super, so
		// normal key handling continues.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
			// Without a drawer, the menu key has no effect here.
			if (drawerLayout != null)
				if (!drawerLayout.isDrawerOpen(Gravity.START))
					drawerLayout.openDrawer(Gravity.START);
				else
					drawerLayout.closeDrawer(Gravity.START);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 321 marks the session ready, so a later closeSettings reports
		// RESULT_OK.
		if (requestCode == 321) {
			settings.setSessionReady(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back presses are handled in order: first close an open drawer, then dismiss a share
		// overlay if Share.sharing is set, and only otherwise leave the screen.
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			drawerLayout.closeDrawer(Gravity.START);
		else
			if (Share.sharing) {
				ViewGroup parent = (ViewGroup) this.findViewById(android.R.id.content);
				// The overlay is looked up under the activity's content root by id, and it is
				// passed to dismissOverlay together with that root.
				View sharingLayout = parent.findViewById(R.id.compartir_abajo);
				new Share(this).dismissOverlay(sharingLayout, parent);
			} else
				closeSettings();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		NotificationManager notificationManager;

		final int id = button.getId();

		if (id == temperNotifId) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channel "TBARRA" is read by id. A blocked channel leaves the stored flag unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				if (notificationManager.getNotificationChannel("TBARRA").getImportance() == NotificationManager.IMPORTANCE_NONE)
					showNotificationBlockedDialog(button);
				else {
					settings.setTbarraActivo(isChecked);
					if (isChecked) {
						// selectedId is set to the switch id before the notification is rebuilt.
						selectedId = id;
						enableNotifications();
					} else
						disableNotifications();
					// The event name is the channel tag plus the new state, for example
					// "TBARRA_on".
					analytics.sendEvent("configuracion", "TBARRA_" + (isChecked ? "on" : "off"));
				}
			else {
				settings.setTbarraActivo(isChecked);

				if (isChecked) {
					selectedId = id;
					enableNotifications();
				} else
					disableNotifications();
				analytics.sendEvent("configuracion", "TBARRA_" + (isChecked ? "on" : "off"));
			}

		} else
			if (id == alertsId) {
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					if (notificationManager.getNotificationChannel("ALERTAS").getImportance() == NotificationManager.IMPORTANCE_NONE)
						showNotificationBlockedDialog(button);
					else {
						settings.setNotificacionAlertas(isChecked);
						analytics.sendEvent("configuracion", "ALERTAS_" + (isChecked ? "on" : "off"));
					}

				else {
					settings.setNotificacionAlertas(isChecked);
					analytics.sendEvent("configuracion", "ALERTAS_" + (isChecked ? "on" : "off"));
				}
			} else
				if (id == soundId)
					settings.setSonidoNotif(isChecked);
				else
					if (id == vibrationId)
						settings.setVibracionNotif(isChecked);
					else
						if (id == assistantNotifId) {
							notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								if (notificationManager.getNotificationChannel("ASISTENTE").getImportance() == NotificationManager.IMPORTANCE_NONE)
									showNotificationBlockedDialog(button);
								else {
									// A checked switch schedules the assistant work through
									// WorkScheduler, and an unchecked one cancels it.
									settings.setAvisoAsistente(isChecked);
									if (isChecked)
										WorkScheduler.scheduleAssistant(this);
									else
										WorkScheduler.cancelAssistant(this);
									analytics.sendEvent("configuracion", "ASISTENTE_" + (isChecked ? "on" : "off"));
								}

							else {
								settings.setAvisoAsistente(isChecked);
								if (isChecked) {
									WorkScheduler.scheduleAssistant(this);
								} else
									WorkScheduler.cancelAssistant(this);
								analytics.sendEvent("configuracion", "ASISTENTE_" + (isChecked ? "on" : "off"));
							}
						} else
							if (id == wconditionsNotifId) {
								notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
									if (notificationManager.getNotificationChannel("PROX_HORAS").getImportance() == NotificationManager.IMPORTANCE_NONE)
										showNotificationBlockedDialog(button);
									else {
										settings.setAvisoProximasHoras(isChecked);
										analytics.sendEvent("configuracion", "PROXHORAS_" + (isChecked ? "on" : "off"));
										// Only turning the switch off has a side effect beyond the
										// flag: notifications already shown through
										// WeatherNotifier are cleared.
										if (!isChecked)
											new WeatherNotifier(this).clearNotifications(this);
									}
								else {
									settings.setAvisoProximasHoras(isChecked);
									analytics.sendEvent("configuracion", "PROXHORAS_" + (isChecked ? "on" : "off"));
									if (!isChecked)
										new WeatherNotifier(this).clearNotifications(this);
								}
							}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();

		// A null advice means a plain single-choice dialog. Only the refresh row sets it, and that
		// switches to the custom layout below.
		String[] optionsArray = {}, advice = null;
		int titleId = 0;

		if (id == R.id.aplicacion_pago) {
			// Opens the pro-version screen with request code 25.
			startActivityForResult(new Intent(context, VersionProActivity.class), 25);
			analytics.sendEvent("configuracion", "version_pro");

		} else
			if (id == R.id.tbarraLayout) {
				// The row id is recorded before the picker opens. The bar-location choice itself
				// is handled by BarLocationSelectedListener.
				selectedId = R.id.tbarraLayout;
				showLocationPicker();
			} else
				if (id == assistantLayoutId) {
					SwitchCompat assistantNotifCheckBox = (SwitchCompat)findViewById(R.id.assistant_notif);
					// Tapping the assistant row flips its switch. Because setSwitchState attached
					// this activity as listener, the flip runs the assistant branch of
					// onCheckedChanged, including the blocked-channel check.
					assistantNotifCheckBox.setChecked(!assistantNotifCheckBox.isChecked());
				} else
					if (id == R.id.valoranos) {
						final String appPackageName = getPackageName();
						// Tries the market: scheme first. If no app handles it,
						// ActivityNotFoundException sends the same package id to the Play Store
						// web page instead.
						Uri uri = Uri.parse("market://details?id=" + appPackageName);
						Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivityForResult(rateIntent, 0);
						} catch (ActivityNotFoundException anfe) {
							startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), 0);
						}
						analytics.sendEvent("configuracion", "valoracion");
					} else
						if (id == R.id.logros) {
							startActivity(new Intent(this, LogroActivity.class));
							analytics.sendEvent("configuracion", "logros");
						} else
							if (id == localNotifLayoutId) {
								selectedId = id;
								showNotificationLocationsDialog();
							} else {
								// Every remaining id goes through the shared dialog-building path
								// below, and selectedId tells applySelection later which setting
								// the chosen index belongs to.
								selectedId = id;

								if (id == rainId) {
									optionsArray = resources.getStringArray(R.array.precipitacion_unidad);
									selectedOption = settings.getUnidadPrecipitacion();
									titleId = R.string.lluvia_label;
								} else
									if (id == snowLevelId) {
										String[] temp = resources.getStringArray(R.array.longitud_unidad);
										// Only the first two entries of longitud_unidad are
										// offered for snow level.
										optionsArray = new String[] {
												temp[0], temp[1]
										};
										selectedOption = settings.getUnidadLongitud();
										titleId = R.string.altitud;
									} else
										if (id == temperatureId) {
											optionsArray = resources.getStringArray(R.array.temperatura_unidad);
											selectedOption = settings.getUnidadTemperatura();
											titleId = R.string.temperatura;
										} else
											if (id == pressureId) {
												optionsArray = resources.getStringArray(R.array.presion_unidad);
												selectedOption = settings.getUnidadPresion();
												titleId = R.string.presion_label;
											} else
												if (id == speedId) {
													optionsArray = resources.getStringArray(R.array.velocidad_unidad);
													selectedOption = settings.getUnidadVelocidad();
													titleId = R.string.velocidad;
												} else
													if (id == refreshId) {
														optionsArray = resources.getStringArray(R.array.tiempo_refresco);
														// The stored interval in milliseconds maps to a list
														// index: 15 min to 0, 30 min to 1, 60 min to 2, 120
														// min to 3, and anything else to 4. For example,
														// 30*60*1000 = 1,800,000 gives index 1. This is the
														// inverse of the mapping in applySelection.
														long refresh = settings.getTiempoActualizacion();
														if (refresh == 60 * 60 * 1000)
															selectedOption = 2;
														else
															if (refresh == 30 * 60 * 1000)
																selectedOption = 1;
															else
																if (refresh == 15 * 60 * 1000)
																	selectedOption = 0;
																else
																	if (refresh == 120 * 60 * 1000)
																		selectedOption = 3;
																	else
																		selectedOption = 4;
														// Builds a single explanatory string from four
														// resources. Its presence makes the dialog use the
														// custom layout with an info text.
														advice = new String[] {
																context.getResources().getString(R.string.ubicacion_actual) + ", "
																	+ context.getResources().getString(R.string.temperatura_barra) + ", "
																	+ context.getResources().getString(R.string.widgets) + ". "
																	+ context.getResources().getString(R.string.refresh_data_info)
														};
														// Logged when the dialog opens, with the current
														// interval in milliseconds, for example
														// "REFRESCAR_3600000", not when a new value is
														// picked.
														analytics.sendEvent("configuracion", "REFRESCAR_" + refresh);

														titleId = R.string.actualizar_cada;
													}

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setTitle(titleId);
								adapter = new RadioOptionAdapter(context, optionsArray, false);
								// The adapter and setSingleChoiceItems both receive the same
								// current index, so the radio mark and the dialog's checked item
								// agree.
								adapter.setSelectedIndex(selectedOption);
								builder.setNegativeButton(android.R.string.cancel, cancelListener);
								if (advice == null) {
									builder.setSingleChoiceItems(adapter, selectedOption, new OpcionesDialogListener(this));
								} else {
									// Get the layout inflater
									LayoutInflater inflater = LayoutInflater.from(context);
									// In the custom layout, item clicks go to
									// RefreshOptionClickListener instead of the dialog's
									// single-choice callback.
									View view = inflater.inflate(R.layout.material_dialog, null);
									ListView list = view.findViewById(R.id.elements);
									list.setAdapter(adapter);
									list.setDivider(null);
									list.setOnItemClickListener(new RefreshOptionClickListener(this));
									TextView msg = view.findViewById(R.id.info_refresh);
									msg.setText(advice[0]);
									// Set the custom layout in builder
									builder.setView(view);
								}

								// Kept in the package-visible field, where the listener classes
								// that receive this activity can reach it.
								dialog = builder.create();
								dialog.show();
							}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate and setContentView so the inflated views use
		// it. The style is the current theme's entry for temperature 0.
		setTheme(ThemeManager.getInstance(this).getCurrentTheme().getThemeForTemperature(0).getStyleId());
		super.onCreate(savedInstanceState);

		isLargeScreen = AppUtils.isTabletScreen(this);

		analytics = AnalyticsTracker.getInstance(this);

		setContentView(R.layout.opciones);

		drawerLayout = findViewById(R.id.drawerLayout);

		cancelListener = new OpcionesDismissListener(this);

		settings = AppSettings.getInstance(this);
		countriesController = PaisesControlador.getInstance(this);
		context = this;
		resources = this.getResources();
		// Read once here and used at the end of onCreate to decide whether the alerts row is
		// shown.
		Locality country = PaisesControlador.getInstance(this).getSelectedCountry();

		manager = LocationManager.getInstance(this);
		handler = WidgetRepository.getInstance(this);
		// This snapshot of visible locations feeds the bar-location picker and the
		// notification-location summary. The notification dialog reads its own fresh list.
		locations = manager.getVisible();
		Toolbar toolbar = findViewById(R.id.cabecera);
		toolbar.setTitle(R.string.configurar);
		setSupportActionBar(toolbar);
		// A large screen in landscape shows a back arrow, and any other case shows the hamburger
		// icon. Both use the same DrawerToggleListener.
		if (this.isLargeScreen == true && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			toolbar.setNavigationIcon(R.drawable.atras);
		else
			toolbar.setNavigationIcon(R.drawable.hamburguesa);
		toolbar.setNavigationOnClickListener(new DrawerToggleListener(this));
		toolbar.setTitleTextColor(Color.WHITE);

		String[] options = resources.getStringArray(R.array.temperatura_unidad);
		// Each row shows the array entry at the stored unit index, so every stored index must lie
		// within its array.
		setRowValue(options[settings.getUnidadTemperatura()], R.id.temperatura).setOnClickListener(this);

		options = resources.getStringArray(R.array.velocidad_unidad);
		setRowValue(options[settings.getUnidadVelocidad()], R.id.velocidad).setOnClickListener(this);

		options = resources.getStringArray(R.array.precipitacion_unidad);
		setRowValue(options[settings.getUnidadPrecipitacion()], R.id.lluvia).setOnClickListener(this);

		options = resources.getStringArray(R.array.longitud_unidad);
		setRowValue(options[settings.getUnidadLongitud()], R.id.cota_nieve).setOnClickListener(this);

		options = resources.getStringArray(R.array.presion_unidad);
		setRowValue(options[settings.getUnidadPresion()], R.id.presion).setOnClickListener(this);

		// Finds the first idiomas_code entry equal to the stored language id. If none matches,
		// index 0 is used. The index is then read from idiomas, so the two arrays must stay
		// parallel.
		String[] langIds = resources.getStringArray(R.array.idiomas_code);
		String languageString = settings.getIdiomaId();
		boolean found = false;
		int selectedItem = 0;

		for (int i = 0; i < langIds.length && !found; i++)
			if (langIds[i].equals(languageString)) {
				found = true;
				selectedItem = i;
			}

		options = resources.getStringArray(R.array.idiomas);
		setRowValue(options[selectedItem], R.id.idioma).setOnClickListener(createIdiomaListener());

		String refName = null;
		long ref = settings.getTiempoActualizacion();
		// Same millisecond thresholds as in onClick. Any value that is not 15, 30, 60 or 120
		// minutes shows the four-hours label.
		if (ref == 60 * 60 * 1000)
			refName = resources.getString(R.string.una_hora);
		else
			if (ref == 30 * 60 * 1000)
				refName = resources.getString(R.string.treinta_minutos);
			else
				if (ref == 15 * 60 * 1000)
					refName = resources.getString(R.string.quince_minutos);
				else
					if (ref == 120 * 60 * 1000)
						refName = resources.getString(R.string.dos_horas);
					else
						refName = resources.getString(R.string.cuatro_horas);
		setRowValue(refName, R.id.actualizar).setOnClickListener(this);

		String countryName;
		try {
			// The country name comes from the selected region code, shown in the stored language.
			// If Resources.NotFoundException is thrown, the controller's own country name is used
			// instead.
			Locale loc = new Locale("en", countriesController.getSelectedCountry().getRegion());

			countryName = loc.getDisplayCountry(new Locale(languageString));

		} catch (Resources.NotFoundException e) {
			countryName = countriesController.getSelectedCountry().getName();
		}
		setRowValue(countryName, R.id.pais).setOnClickListener(createCountryListener());

		// setSwitchState sets the checked state before attaching the listener, so restoring the
		// saved values here does not fire onCheckedChanged.
		setSwitchState(R.id.temper_notif, settings.isTbarraActivo());
		setSwitchState(R.id.alertas, settings.isNotificacionAlertas());

		setSwitchState(R.id.sonido, settings.isSonidoNotif());
		setSwitchState(R.id.vibracion, settings.isVibracionNotif());
		setSwitchState(R.id.assistant_notif, settings.isAvisoAsistente());
		setSwitchState(R.id.wconditions_notif, settings.isAvisoProximasHoras());

		findViewById(R.id.feedback).setOnClickListener(new VoteClickListener(this));
		findViewById(R.id.about_us).setOnClickListener(new FaqClickListener(this));
		findViewById(R.id.faq).setOnClickListener(new TermsClickListener(this));

		findViewById(R.id.aplicacion_pago).setOnClickListener(this);
		findViewById(R.id.layout_asistente).setOnClickListener(this);
		findViewById(R.id.tbarraLayout).setOnClickListener(this);
		findViewById(R.id.logros).setOnClickListener(this);
		findViewById(R.id.layout_localnotif).setOnClickListener(this);

		TextView tbarra = findViewById(R.id.localidad_barra);
		// The bar location is looked up by the stored id, and "-" is shown when no saved location
		// matches it.
		SavedLocation barra = manager.getLocation(settings.getTbarraId());

		if (barra != null)
			tbarra.setText(barra.getName());
		else
			tbarra.setText("-");

		// The alerts row is only offered for countries with alerts.
		if (!country.hasAlerts()) {
			hideAlertsLayout();
		}

		if (shouldShowRating()) {
			View rateLayout = findViewById(R.id.valoranos);
			rateLayout.setVisibility(View.VISIBLE);
			rateLayout.setOnClickListener(this);
		}

		findViewById(R.id.share_layout).setOnClickListener(new OptionsClickListener(this));
		View soundNotifLayout = findViewById(R.id.linearSonido);
		View vibrationNotifLayout = findViewById(R.id.linearVibracion);
		// On Android O and later the sound switch, the vibration row and the vibration switch are
		// hidden. The sound row itself stays visible.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			findViewById(R.id.sonido).setVisibility(View.GONE);
			vibrationNotifLayout.setVisibility(View.GONE);

			findViewById(R.id.vibracion).setVisibility(View.GONE);
		}
		// These row listeners are attached on every Android version.
		soundNotifLayout.setOnClickListener(new OpcionesSoundToggleListener(this));
		vibrationNotifLayout.setOnClickListener(new OpcionesVibrationToggleListener(this));
		findViewById(R.id.layout_condiciones).setOnClickListener(new OpcionesNotifToggleListener(this));
		findViewById(R.id.linearAlertas).setOnClickListener(new OpcionesAlertasToggleListener(this));

		updateNotifLocationsText();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance(this).trackResume(this);
		settings.markLastTimeOpen();

		final View editWidgets = findViewById(R.id.widget_config);
		// removeStaleWidgets may remove the last widget, so hasWidgets is checked again before
		// showing the widget-config row. updateAllWidgets still runs whenever widgets existed
		// before the cleanup.
		if (handler.hasWidgets()) {
			WidgetUpdater helper = new WidgetUpdater(this);
			helper.removeStaleWidgets();
			if (handler.hasWidgets()) {
				editWidgets.setOnClickListener(createWidgetConfigListener());
				editWidgets.setVisibility(View.VISIBLE);
			} else
				editWidgets.setVisibility(View.GONE);
			helper.updateAllWidgets();
		} else
			editWidgets.setVisibility(View.GONE);

		// The banner is loaded only on large screens.
		if (isLargeScreen == true) {
			adManager = AdManager.getInstance(this);
			adManager.loadBanner(this);
		}

		// Each of the four switches is re-synced with its channel: the listener is detached, the
		// switch is checked only if the channel is not blocked and the stored flag is true, and
		// then the listener is reattached. This way re-syncing writes no settings and sends no
		// events. For example, TBARRA blocked with the flag true shows off while the stored flag
		// stays true.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel tbarraChannel = notificationManager.getNotificationChannel("TBARRA");

			SwitchCompat tbarraCheckBox = findViewById(R.id.temper_notif);
			tbarraCheckBox.setOnCheckedChangeListener(null);

			if (tbarraChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
				tbarraCheckBox.setChecked(false);
			else
				if (settings.isTbarraActivo())
					tbarraCheckBox.setChecked(true);
				else
					tbarraCheckBox.setChecked(false);

			tbarraCheckBox.setOnCheckedChangeListener(this);

			NotificationChannel asistenteChannel = notificationManager.getNotificationChannel("ASISTENTE");

			SwitchCompat asistenteCheckBox = findViewById(R.id.assistant_notif);
			asistenteCheckBox.setOnCheckedChangeListener(null);

			if (asistenteChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
				asistenteCheckBox.setChecked(false);
			else
				if (settings.isAvisoAsistente())
					asistenteCheckBox.setChecked(true);
				else
					asistenteCheckBox.setChecked(false);
			asistenteCheckBox.setOnCheckedChangeListener(this);

			NotificationChannel condicionesChannel = notificationManager.getNotificationChannel("PROX_HORAS");

			SwitchCompat condicionesCheckBox = findViewById(R.id.wconditions_notif);
			condicionesCheckBox.setOnCheckedChangeListener(null);

			if (condicionesChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
				condicionesCheckBox.setChecked(false);
			else
				if (settings.isAvisoProximasHoras())
					condicionesCheckBox.setChecked(true);
				else
					condicionesCheckBox.setChecked(false);

			condicionesCheckBox.setOnCheckedChangeListener(this);

			NotificationChannel alertsChannel = notificationManager.getNotificationChannel("ALERTAS");

			SwitchCompat alertasCheckBox = findViewById(R.id.alertas);
			alertasCheckBox.setOnCheckedChangeListener(null);

			if (alertsChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)
				alertasCheckBox.setChecked(false);
			else
				if (settings.isNotificacionAlertas())
					alertasCheckBox.setChecked(true);
				else
					alertasCheckBox.setChecked(false);
			alertasCheckBox.setOnCheckedChangeListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reports the screen view each time the activity starts, not only when it is created.
		analytics.sendScreen(this, "configuracion");
	}

	/**
	 * For unit rows, a setting is written only when the chosen index differs from the stored one;
	 * the row label is then updated and the session marked ready. The refresh row always writes
	 * its value and reschedules work, but it does not mark the session ready.
	 */
	private void applySelection(int which) {

		if (selectedId == R.id.temperatura) {
			if (settings.getUnidadTemperatura() != which) {
				settings.setUnidadTemperatura(which);
				((TextView)findViewById(R.id.text_temp)).setText(resources.getStringArray(R.array.temperatura_unidad)[which]);
				settings.setSessionReady(true);
			}
		} else
			if (selectedId == R.id.velocidad) {
				if (settings.getUnidadVelocidad() != which) {
					settings.setUnidadVelocidad(which);
					((TextView)findViewById(R.id.text_vel)).setText(resources.getStringArray(R.array.velocidad_unidad)[which]);
					settings.setSessionReady(true);
				}
			} else
				if (selectedId == R.id.lluvia) {
					if (settings.getUnidadPrecipitacion() != which) {
						settings.setUnidadPrecipitacion(which);
						((TextView)findViewById(R.id.text_lluv)).setText(resources.getStringArray(R.array.precipitacion_unidad)[which]);
						settings.setSessionReady(true);
					}
				} else
					if (selectedId == R.id.cota_nieve) {
						if (settings.getUnidadLongitud() != which) {
							settings.setUnidadLongitud(which);
							((TextView)findViewById(R.id.text_nie)).setText(resources.getStringArray(R.array.longitud_unidad)[which]);
							settings.setSessionReady(true);
						}
					} else
						if (selectedId == R.id.presion) {
							if (settings.getUnidadPresion() != which) {
								settings.setUnidadPresion(which);
								((TextView)findViewById(R.id.text_pre)).setText(resources.getStringArray(R.array.presion_unidad)[which]);
								settings.setSessionReady(true);
							}
						} else
							if (selectedId == R.id.actualizar) {
								// Index to interval: 0 gives INTERVAL_FIFTEEN_MINUTES (900,000
								// ms), 1 half an hour, 2 one hour, 3 two hours, and anything
								// higher 4 hours (14,400,000 ms).
								long time = 0;
								if (which == 0)
									time = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
								else
									if (which == 1)
										time = AlarmManager.INTERVAL_HALF_HOUR;
									else
										if (which == 2)
											time = AlarmManager.INTERVAL_HOUR;
										else
											if (which == 3)
												time = 2 * AlarmManager.INTERVAL_HOUR;
											else
												time = 4 * AlarmManager.INTERVAL_HOUR;

								settings.setTiempoActualizacion(time);
								((TextView)findViewById(R.id.text_act)).setText(resources.getStringArray(R.array.tiempo_refresco)[which]);

								// REPLACE swaps any existing periodic refresh work for one using
								// the new interval.
								WorkScheduler.scheduleRefresh(this,ExistingPeriodicWorkPolicy.REPLACE);
							}

		// Runs after every selection, even when nothing changed, without recreating the activity.
		refreshSettings(false);
	}

	void refreshSettings(boolean force) {
		// UnitFormatter is reloaded through a locale-wrapped context so new unit choices show up
		// in the notification and widgets refreshed next.
		UnitFormatter.getInstance(DateTimeUtils.applyLocale(this)).reload(DateTimeUtils.applyLocale(this));

		if (settings.isTbarraActivo()) {
			MeteoNotificationBuilder creator = new MeteoNotificationBuilder(this);
			creator.refreshNotification();
		}

		if (handler.hasWidgets()) {
			WidgetUpdater helper = new WidgetUpdater(this);
			helper.updateAllWidgets();
		}

		// Only a forced refresh recreates the activity, which re-runs onCreate and rebuilds every
		// row from settings.
		if (force)
			recreate();
	}

	/**
	 * A missing view is ignored. Otherwise the state is applied first and this activity becomes
	 * the listener afterwards.
	 */
	void setSwitchState(int id, boolean isChecked) {
		SwitchCompat switchCompat = findViewById(id);
		if (switchCompat != null) {
			switchCompat.setChecked(isChecked);
			switchCompat.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * The row must be a ViewGroup whose second child (index 1) is the TextView that shows the
	 * value. The row is returned so callers can attach a click listener to it.
	 */
	private View setRowValue(String value, int id) {
		ViewGroup optionRow = findViewById(id);
		TextView tv = (TextView)optionRow.getChildAt(1);
		tv.setText(value);
		return optionRow;
	}

	private void hideAlertsLayout() {
		findViewById(R.id.linearAlertas).setVisibility(View.GONE);
	}

	/**
	 * True only when rating data exists and its getFecha() value is greater than 0.
	 */
	private boolean shouldShowRating() {
		RatingData ratingData = RatingRepository.getInstance(this).getRating();
		if (ratingData != null && ratingData.getFecha() > 0)
			return true;
		return false;
	}

	private void disableNotifications() {
		MeteoNotificationBuilder creator = new MeteoNotificationBuilder(this);
		creator.cancelNotification();
	}

	final void closeSettings() {
		// Returns an empty Intent with RESULT_OK only when some step set the session-ready flag,
		// and RESULT_CANCELED otherwise.
		setResult(settings.isSessionReady() ? RESULT_OK : RESULT_CANCELED, new Intent());
		finish();
	}

	final void shareApp() {
		new Share(this).shareApp();
	}

	private void enableNotifications() {
		MeteoNotificationBuilder creator = new MeteoNotificationBuilder(this);
		creator.refreshNotification();
	}

	/**
	 * Joins the names of notifying locations with ", ", for example "A, B". The separator becomes
	 * ", " only after the first name, so no leading comma appears.
	 */
	final void updateNotifLocationsText() {
		localNotifText = findViewById(R.id.text_localnotif);
		StringBuilder builder = new StringBuilder();
		builder.append("");
		String separator = "";
		for (SavedLocation l : locations)
			if (l.isNotifying()) {
				builder.append(separator);
				separator = ", ";
				builder.append(l.getName());
			}
		selectedLocationsText = builder.toString();
		localNotifText.setText(selectedLocationsText);
		refreshLocationSummary();
	}

	/**
	 * When no location in the snapshot is notifying, the empty joined text is replaced by the
	 * seleccionar prompt.
	 */
	private void refreshLocationSummary() {
		boolean allLocationsMuted = true;
		for (SavedLocation location : locations) {
			if (location.isNotifying()) {
				allLocationsMuted = false;
				break;
			}
		}
		if (allLocationsMuted) {
			selectedLocationsText = context.getResources().getString(R.string.seleccionar);
			localNotifText.setText(selectedLocationsText);
		}
	}

	/**
	 * Builds the bar-location list from the snapshot and preselects the location whose id equals
	 * the stored bar id. If none matches, index 0 is preselected. Whether a primary location
	 * exists is passed to both the adapter and the selection listener.
	 */
	private void showLocationPicker() {
		int len = locations.size();
		String[] nombres = new String[len];

		MeteoID tbarraId =  settings.getTbarraId();
		boolean hasPrimaryLocation = (manager.getPrimary() != null);
		int selectedIndex = 0;

		for (int i = 0; i < len; i++) {
			SavedLocation l = locations.get(i);
			nombres[i] = l.getName();
			if (l.getId().equals(tbarraId))
				selectedIndex = i;
		}

		adapter = new RadioOptionAdapter(context, nombres, hasPrimaryLocation);
		adapter.setSelectedIndex(selectedIndex);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(this.getResources().getString(R.string.temperatura_barra));
		builder.setSingleChoiceItems(adapter, selectedIndex, new BarLocationSelectedListener(this, hasPrimaryLocation));
		builder.setNegativeButton(android.R.string.cancel, cancelListener);
		builder.create().show();
	}

	private void showNotificationLocationsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.notificaciones_de);
		// Reads a fresh list rather than the snapshot field. The same list goes to
		// LocationCheckListener, so its indices match the names shown.
		final ArrayList<SavedLocation> dialogLocations = manager.getVisible();
		final int len = dialogLocations.size();
		String[] names = new String[len];
		boolean[] selectedItems = new boolean[len];

		int i = 0;
		for (SavedLocation l : dialogLocations) {
			names[i] = l.getName();
			selectedItems[i] = l.isNotifying();
			i++;
		}

		builder.setMultiChoiceItems(names, selectedItems, new LocationCheckListener(this, dialogLocations));
		// The OK button only dismisses the dialog. Each checkbox change is handled by
		// LocationCheckListener as it happens.
		builder.setNegativeButton(android.R.string.ok, cancelListener);
		builder.create().show();
	}

	/**
	 * Package-visible entry point that forwards a chosen index to applySelection.
	 */
	final void onOptionSelected(int i) {
		applySelection(i);
	}

	private View.OnClickListener createIdiomaListener() {
		return new LanguagePickerClickListener(this);
	}

	private View.OnClickListener createCountryListener() {
		return new CountrySelectorListener(this);
	}

	private View.OnClickListener createWidgetConfigListener() {
		return new WidgetConfigClickListener(this);
	}

	// Tells the user the notification channel is blocked and resets the switch
	private void showNotificationBlockedDialog(final CompoundButton button) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.notif_bloqueada);
		builder.setMessage(R.string.activar_en_configuracion);
		// The positive button uses NotificationSettingsListener and the negative one uses
		// DismissDialogListener, both holding this activity.
		builder.setPositiveButton(R.string.ok, new NotificationSettingsListener(this));
		builder.setNegativeButton(R.string.no_gracias, new DismissDialogListener(this));
		builder.create().show();
		// The switch is reset with its listener detached, so unchecking it does not run
		// onCheckedChanged again and the stored setting is left as it was.
		button.setOnCheckedChangeListener(null);
		button.setChecked(false);
		button.setOnCheckedChangeListener(this);
	}
}
