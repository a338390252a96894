/*
 * Counts down the task's latch on any request failure, so doInBackground stops waiting for that
 * zone and adds no results for it.
 */
package alertas;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AlertErrorListener implements Response.ErrorListener
{
	final AlertTask task;



	AlertErrorListener(AlertTask task)
	{
		this.task = task;
	}



	@Override
	public void onErrorResponse(VolleyError error)
	{
		this.task.latch.countDown();
	}
}
