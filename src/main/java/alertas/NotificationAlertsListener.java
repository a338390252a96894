/*
 * Receives the notifications collected by a NOTIFICATION AlertTask.
 */
package alertas;

import java.util.ArrayList;

public interface NotificationAlertsListener
{
	public void onNotificationAlerts(ArrayList<AlertNotification> notifications);
}
