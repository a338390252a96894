/*
 * Turns a zone detail response into AlertDetail objects appended to the task's details list. The
 * top-level d array holds one object per zone, with a name and an alertas array. Each alert in
 * that array becomes one detail tagged with its zone name.
 */
package alertas;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DetailResponseListener implements Response.Listener<JSONObject>
{
	final AlertTask task;



	DetailResponseListener(AlertTask task)
	{
		this.task = task;
	}



	@Override
	public void onResponse(JSONObject response)
	{
		try
		{
			JSONArray data = response.getJSONArray("d");
			for (int i=0; i<data.length(); i++)
			{
				JSONObject item = data.getJSONObject(i);
				JSONArray alertas = item.getJSONArray("alertas");
				for (int j=0; j<alertas.length(); j++)
				{
					JSONObject n = alertas.getJSONObject(j);
					AlertDetail a = new AlertDetail(
							item.getString("nombre"),
							n.getString("fenomeno"),
							n.getInt("riesgo"),
							n.getString("ambito"),
							n.getLong("inicio"),
							n.getLong("fin"),
							n.getString("probabilidad"),
							n.getString("comentario"));

					this.task.details.add(a);
				}
			}
			this.task.latch.countDown();
		}
		catch (JSONException e)
		{
			// A missing field stops parsing midway, but details added before it are kept and the
			// latch is still counted down.
			this.task.latch.countDown();
		}
	}
}
