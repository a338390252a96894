/*
 * Loads alerts for a list of zone ids on a background thread and passes them to one of five
 * callbacks, chosen by which constructor was used. Each id is either served from AlertCache, when
 * refreshed within fifteen minutes, or fetched with a Volley GET. The listeners fill the shared
 * result lists and count down a latch sized to the number of ids. After a wait of at most three
 * seconds, onPostExecute hands over whatever was collected, so slow zones are simply missing.
 */
package alertas;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import config.AppSettings;
import requests.RequestManager;
import requests.RequestTag;

public class AlertTask extends AsyncTask<Void, Void, Boolean>
{
	private final String notUrl = "https://services.weather-app.example/app/warnings/v1/zones/not/";
	private final String restrictedNotUrl = "https://services.weather-app.example/app/warnings/v1/zones/not-restrict/";
	private final String detailUrl = "https://services.weather-app.example/app/warnings/v1/zones/det/";

	private final long cacheMillis = 15*60*1000;

	private AppSettings preferences;
	private RequestManager requests;

	/**
	 * Sized to ids.size(). Each id must count down once, either on a cache hit or from a request
	 * listener, for the wait to end before its timeout.
	 */
	CountDownLatch latch;
	private ArrayList<Integer> ids;
	private String url;

	ArrayList<AlertDetail> details = new ArrayList<>();
	ArrayList<AlertNotification> notifications = new ArrayList<>();

	AlertCache cache;
	private Response.Listener<JSONObject> responseListener;
	private Response.ErrorListener errorListener;

	private AlertRequestType type;

	private DetailsListener detailCallback;
	private NotificationAlertsListener notificationCallback;
	private MaxRiskListener menuCallback;
	private ModuleAlertsListener moduleCallback;
	private UpdateListener updateCallback;

	/**
	 * Held weakly so a pending task does not keep the caller's context alive; if the context has
	 * been collected, the placeholder cache save is skipped.
	 */
	private WeakReference<Context> contextRef;
	
	public AlertTask(Context context, String idsStr, ArrayList<Integer> ids, DetailsListener callback)
	{
		this(context, idsStr, ids, AlertRequestType.DETAIL);
		this.detailCallback = callback;
	}

	public AlertTask(Context context, ArrayList<Integer> ids, NotificationAlertsListener callback)
	{
		this(context, null, ids, AlertRequestType.NOTIFICATION);
		this.notificationCallback = callback;
	}

	public AlertTask(Context context, ArrayList<Integer> ids, MaxRiskListener callback)
	{
		this(context, null, ids, AlertRequestType.MENU);
		this.menuCallback = callback;
	}

	public AlertTask(Context context, ArrayList<Integer> ids, ModuleAlertsListener callback)
	{
		this(context, null, ids, AlertRequestType.MODULE);
		this.moduleCallback = callback;
	}

	public AlertTask(Context context, ArrayList<Integer> ids, UpdateListener callback)
	{
		this(context, null, ids, AlertRequestType.UPDATE);
		this.updateCallback = callback;
	}
	
	private void fetchZone(int id)
	{
		// The zone id is appended to the base url, which for DETAIL already ends with idsStr.
		String requestUrl = this.url + id;
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, requestUrl, null, this.responseListener, this.errorListener);
		this.requests.add(request, RequestTag.ALERT_REQUEST);
	}



	/**
	 * Shared setup for the public constructors, each of which then sets the one callback matching
	 * its type. The other four callbacks stay null, so onPostExecute must call only the callback
	 * for its own type.
	 */
	private AlertTask(Context context, String idsStr, ArrayList<Integer> ids, AlertRequestType type)
	{
		this.contextRef = new WeakReference<>(context);
		this.type = type;
		this.ids = ids;
		this.latch = new CountDownLatch(ids.size());
		this.preferences = AppSettings.getInstance(context);
		this.requests = RequestManager.getInstance(context);

		switch (type)
		{
			case NOTIFICATION:
				url = restrictedNotUrl;
				break;
			case MODULE:
				url = notUrl;
				break;
			case MENU:
				url = notUrl;
				break;
			case DETAIL:
				url = detailUrl;
				break;
			default:
				url = notUrl;
				break;
		}
		// Every type except DETAIL needs the cache and parses the notification response format;
		// DETAIL parses the detail format and leaves cache null.
		if (type == AlertRequestType.NOTIFICATION)
		{
			this.cache = AlertCache.getInstance(context);
			this.responseListener = new NotificationResponseListener(this, context);
		}
		else if (type == AlertRequestType.MODULE)
		{
			this.cache = AlertCache.getInstance(context);
			this.responseListener = new NotificationResponseListener(this, context);
		}
		else if (type == AlertRequestType.MENU)
		{
			this.cache = AlertCache.getInstance(context);
			this.responseListener = new NotificationResponseListener(this, context);
		}
		else if (type == AlertRequestType.UPDATE)
		{
			this.cache = AlertCache.getInstance(context);
			this.responseListener = new NotificationResponseListener(this, context);
		}
		else
		{
			this.responseListener = new DetailResponseListener(this);
		}
		this.errorListener = new AlertErrorListener(this);

		if (idsStr != null)
			this.url += idsStr;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		for (Integer id : this.ids)
		{
			switch (this.type)
			{
				case NOTIFICATION:
				case MODULE:
				case MENU:
				case UPDATE:
				{
					// Fresh cached entries are used directly; otherwise an empty entry is stored and the zone is fetched
					AlertNotification a = this.cache.getAlert(id);
					// Example: an entry updated ten minutes ago is 600000 ms old, below 900000, so
					// it is reused without a request.
					if (a != null && (System.currentTimeMillis() - a.getLastUpdate()) < this.cacheMillis)
					{
						// Cached entries with no alerts or zero risk count as served but are not
						// reported.
						if (a.getCount() > 0 && a.getRisk() > 0)
							notifications.add(a);

						this.latch.countDown();
					}
					else
					{
						// The empty entry is stamped with the current time, so another task within
						// fifteen minutes reuses it instead of refetching, even if this request
						// fails.
						AlertNotification emptyA = new AlertNotification(id, 0, 0, System.currentTimeMillis());
						Context context = contextRef.get();
						if (context != null)
							this.cache.saveAlert(context, emptyA);
						this.fetchZone(id);
					}
					break;
				}
				default:
					this.fetchZone(id);
					break;
			}
		}

		try
		{
			// The result of await is ignored, so a timeout still returns true and delivers partial
			// results.
			this.latch.await(3, TimeUnit.SECONDS);
			return true;
		}
		catch (InterruptedException e)
		{
			this.requests.cancel(RequestTag.ALERT_REQUEST);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean r)
	{
		int maxRisk;
		switch (this.type)
		{
			case NOTIFICATION:
				this.notificationCallback.onNotificationAlerts(this.notifications);
				break;
			case MODULE:
				this.moduleCallback.onModuleAlerts(this.notifications);
				break;
			case MENU:
				// Takes the highest risk among the returned notifications, or 0 when there are
				// none; for example, risks 2 and 3 give 3. It is stored as the menu badge before
				// the callback runs.
				maxRisk = 0;
				for (AlertNotification alert : this.notifications)
					if (alert.getRisk() > maxRisk)
						maxRisk = alert.getRisk();

				this.preferences.setMenuAlertBadge(maxRisk);
				this.menuCallback.onMaxRisk(maxRisk);
				break;
			case DETAIL:
				this.detailCallback.onDetailsLoaded(this.details);
				break;
			case UPDATE:
				this.updateCallback.onUpdated();
				break;
			default:
				break;
		}
	}
}
