/*
 * Adds up the alert counts and finds the highest risk, shows a notification only when the total is
 * above zero, then always signals completion.
 */
package alertas;

import java.util.ArrayList;

class NotificationCallbackAdapter implements NotificationAlertsListener
{
	final AlertNotifier view;
	final AlertCallback done;



	NotificationCallbackAdapter(AlertNotifier view, AlertCallback done)
	{
		this.view = view;
		this.done = done;
	}



	@Override
	public void onNotificationAlerts(ArrayList<AlertNotification> alerts)
	{
		int alertsNo = 0;
		int maxRisk = 0;
		for (AlertNotification a : alerts)
		{
			// Example: counts 2 and 3 with risks 1 and 3 give 5 alerts at risk 3.
			alertsNo += a.getCount();
			if (a.getRisk() > maxRisk)
				maxRisk = a.getRisk();
		}

		if (alertsNo > 0)
			this.view.showAlertNotification(alerts, alertsNo, maxRisk);

		this.done.onComplete();
	}
}
