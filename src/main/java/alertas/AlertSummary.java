/*
 * Alert summary for a zone placed at a latitude and longitude, exposed as a map clustering item so
 * its markers can be grouped on a map.
 */
package alertas;

import com.google.android.gms.maps.model.LatLng;

public class AlertSummary extends AlertData implements com.google.maps.android.clustering.ClusterItem
{
	private int id;
	private int count;
	private double latitude;
	private double longitude;



	public AlertSummary(int id, int maxRisk, int cantidad, double latitude, double longitude)
	{
		super(maxRisk);

		this.id = id;
		this.count = cantidad;
		this.latitude = latitude;
		this.longitude = longitude;
	}



	public int getCount()
	{
		return this.count;
	}

	public int getId()
	{
		return this.id;
	}


	@Override
	public String getSnippet()
	{
		// Title and snippet are both empty strings, so this class supplies no marker text.
		return "";
	}

	@Override
	public LatLng getPosition()
	{
		// A new LatLng is built on each call from the stored coordinates.
		return new LatLng(this.latitude, this.longitude);
	}

	@Override
	public String getTitle()
	{
		return "";
	}


	@Override
	public String toString()
	{
		return super.toString() + "AlertSummary{" +
				"id=" + this.id +
				", cantidad=" + this.count +
				", latitud=" + this.latitude +
				", longitud=" + this.longitude +
				'}';
	}
}
