package alertas;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AlertErrorListener implements Response.ErrorListener
{
	final AlertTask task;
	final int id;

	AlertErrorListener(AlertTask task, int id)
	{
		this.task = task;
		this.id = id;
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// The fresh "no alerts" placeholder stored before the fetch is replaced by a stale one, so
		// the next task asks for this zone again instead of reading "no alerts" for 15 minutes.
		Context context = this.task.contextRef.get();
		if (this.task.cache != null && context != null)
			this.task.cache.saveAlert(context, new AlertNotification(this.id, 0, 0, 0));
		// A failed zone still counts down, so the latch is not held open.
		this.task.latch.countDown();
	}
}
