/*
 * Receives the notifications collected by a MODULE AlertTask.
 */
package alertas;

import java.util.ArrayList;

public interface ModuleAlertsListener
{
	void onModuleAlerts(ArrayList<AlertNotification> notifications);
}
