/*
 * Reads the n array of a notification response. Each entry becomes an AlertNotification stamped
 * with the current time, is saved to the cache and is added to the task's results, including
 * entries with a zero count.
 */
package alertas;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class NotificationResponseListener implements Response.Listener<JSONObject>
{
	final AlertTask task;
	final Context context;



	NotificationResponseListener(AlertTask task, Context context)
	{
		this.task = task;
		this.context = context;
	}



	@Override
	public void onResponse(JSONObject response)
	{
		try
		{
			JSONArray data = response.getJSONArray("n");
			for (int i=0; i<data.length(); i++)
			{
				JSONObject n = data.getJSONObject(i);
				AlertNotification a = new AlertNotification(n.getInt("id"), n.getInt("riesgo"), n.getInt("cantidad"), System.currentTimeMillis());
				// Saving here overwrites the empty placeholder for a matching id, so later tasks
				// reuse these fresh values.
				this.task.cache.saveAlert(this.context, a);
				this.task.notifications.add(a);
			}
			this.task.latch.countDown();
		}
		catch (JSONException e)
		{
			this.task.latch.countDown();
		}
	}
}
