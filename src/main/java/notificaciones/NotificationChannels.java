package notificaciones;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import aplicacion.tiempo.R;

/**
 * The app's notification channels (Android 8 and later). The ids are the ones OpcionesActivity
 * looks up to sync its switches with what the user blocked in the system settings.
 */
public class NotificationChannels {

	private static final String TBARRA = "TBARRA";
	private static final String ASISTENTE = "ASISTENTE";
	private static final String PROX_HORAS = "PROX_HORAS";
	private static final String ALERTAS = "ALERTAS";

	/**
	 * Creating a channel that already exists only updates its name, so this runs at every start.
	 * The status-bar temperature is ongoing and silent, so its channel is low importance.
	 */
	public static void createChannels(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(TBARRA,
					context.getString(R.string.canal_tbarra), NotificationManager.IMPORTANCE_LOW));
			manager.createNotificationChannel(new NotificationChannel(ASISTENTE,
					context.getString(R.string.asistente), NotificationManager.IMPORTANCE_DEFAULT));
			manager.createNotificationChannel(new NotificationChannel(PROX_HORAS,
					context.getString(R.string.canal_proximas_horas), NotificationManager.IMPORTANCE_DEFAULT));
			manager.createNotificationChannel(new NotificationChannel(ALERTAS,
					context.getString(R.string.alertas), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public static String getTbarraChannelId() {
		return TBARRA;
	}

	public static String getAssistantChannel() {
		return ASISTENTE;
	}

	public static String getNextHoursChannel() {
		return PROX_HORAS;
	}

	/**
	 * The weather alerts channel (AlertNotifier).
	 */
	public static String getChannelId() {
		return ALERTAS;
	}
}
