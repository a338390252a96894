/*
 * Runs one-time migration steps when the app package is replaced, then refreshes every saved
 * location's forecast and reopens the rating prompt for users who had declined it. Each migration
 * block checks the stored old version value on its own, so an install far behind runs every later
 * block in order; e.g. an old value of 230 skips the 202, 210, 213 and 221 blocks and runs the
 * 232, 252, 258 and 271 ones.
 */
package notificaciones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import config.AppSettings;
import config.PaisesControlador;
import config.RatingData;
import config.RatingRepository;
import config.ResetFlags;
import config.ValoracionTipo;

import forecast.ForecastManager;

import localidad.LocationManager;
import localidad.SavedLocation;

import mapas.MapImage;

import java.util.ArrayList;

public class UpdateBroadCastReceiver extends BroadcastReceiver {

	/**
	 * Reset to 0 on each update broadcast before the forecast fetches start; this receiver is
	 * handed to the shared refresh callback.
	 */
	int pendingCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Both the generic package-replaced and the own-package-replaced actions start the same
		// work; any other action is ignored.
		if ((action != null && action.equals(Intent.ACTION_PACKAGE_REPLACED))
				|| (action != null && action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {

			LocationManager locationManager = LocationManager.getInstance(context);
			ResetFlags resetFlags = new ResetFlags(context);
			AppSettings appSettings = AppSettings.getInstance(context);
			int oldVersion = appSettings.getOldVersion();
			PaisesControlador paisesBD = PaisesControlador.getInstance(context);

			if (oldVersion < 202) {
				//Resetear contador de run y valoración
				appSettings.setContadorValoracionRestante(15);
				resetFlags.clearNumRun();
				resetFlags.clearValorada();
				resetFlags.clearOpinionUsuario();
			}

			if (oldVersion < 210) {
				//Reset destacado mapa
				resetFlags.clearDestacadoMapa();
			}

			if (oldVersion < 213) {
				resetFlags.clearShowMenuAlert();
			}

			if (oldVersion < 221) {
				//Limpiar flags de mapas y hints
				resetFlags.clearZonaMapa();
				resetFlags.clearMenuPosMapa();
				resetFlags.clearVisualizadaGrafica();
				resetFlags.clearMostrarBadge();
				resetFlags.clearHintMapa();
				resetFlags.clearHintRadar();
				resetFlags.clearHintSatelite();
			}

			if (oldVersion < 232) {
				//Limpiar flags de posiciones, destacado buscador y compartir
				resetFlags.clearPosicionBarra();
				resetFlags.clearFirstTile();
				resetFlags.clearFirstAlert();
				resetFlags.clearPosMapa();
				resetFlags.clearTieMapa();
				resetFlags.clearPosRadar();
				resetFlags.clearTieRadar();
				resetFlags.clearPosAlerta();
				resetFlags.clearMenuPosMapa();
				resetFlags.clearMenuPosAlerta();
				resetFlags.clearDestacadoBuscador();
				resetFlags.clearDestacadoCompartir();
			}

			if (oldVersion < 252) {

				//Si el país del perfil es 58 y la sim es del Reino Unido, actualizar el país
				if (appSettings.getIdPaisPerfil() == 58) {
					TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

					if (tManager != null) {
						// The SIM ISO code is lower-cased so the comparison with "gb" ignores
						// case.
						String iso = tManager.getSimCountryIso().toLowerCase();
						if (iso.equals("gb")) {
							paisesBD.detectCountry(context);
						}
					}
				}

				//Limpiar cache mapas
				resetFlags.clearRadarMapa();

				// Map images are cached per location id, so each saved location's entry is
				// removed.
				for (SavedLocation savedLocation : locationManager.getLocations()) {
					MapImage.deleteFromCache(context, savedLocation.getId());
				}
			}

			if (oldVersion < 258) {
				//Restablecer mapa de probabilidad
				resetFlags.clearMostrarMapaProbabilidad();
				appSettings.setVisitaMapa(false);
			}

			if (oldVersion < 271) {
				// Below 271 every saved location is refreshed through the location manager before
				// the forecasts are fetched.
				locationManager.updateAll(context);
			}

			ForecastManager forecastManager = ForecastManager.getInstance(context);

			//Refrescar pronóstico
			pendingCount = 0;
			ArrayList<SavedLocation> locations = locationManager.getLocations();
			// One callback instance is shared by all fetches and receives the full list, the
			// receiver and the settings.
			ForecastRefreshCallback futureCallback = new ForecastRefreshCallback(this, locations, context, appSettings);

			for (SavedLocation savedLocation : locations) {
				forecastManager.fetchForecast(context, savedLocation, futureCallback);
			}

			RatingRepository ratingRepository = RatingRepository.getInstance(context);
			RatingData ratingData = ratingRepository.getRating();

			//Resetear valoración tras actualización si había elegido "no, gracias"
			if (ratingData.getTipo() == ValoracionTipo.NO_GRACIAS) {
				appSettings.setContadorValoracionRestante(15);

				// The replacement record uses the later-reminder type, stamped with the current
				// language, profile country and time, and overwrites the stored one.
				ratingData = new RatingData(
						0,
						ValoracionTipo.MAS_TARDE,
						288,
						appSettings.getIdiomaId(),
						appSettings.getIdPaisPerfil(),
						System.currentTimeMillis());

				appSettings.setValoracionPopUpCounter(appSettings.getDefaultRatingCounter());
				ratingRepository.saveRating(ratingData, context);
			}
		}
	}
}
