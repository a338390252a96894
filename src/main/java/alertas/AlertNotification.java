/*
 * Summarises the alerts for one zone: its id, highest risk, number of alerts, and the time in
 * milliseconds it was last refreshed. AlertTask compares that time against its fifteen-minute
 * cache window.
 */
package alertas;

public class AlertNotification extends AlertData
{
	private int id;
	private int count;
	private long lastUpdate;

	
	
	public AlertNotification(int id, int maxRisk, int cantidad, long lastUpdate)
	{
		super(maxRisk);
		
		this.id = id;
		this.count = cantidad;
		this.lastUpdate = lastUpdate;
	}
	
	
	
	public int getCount()
	{
		return this.count;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public long getLastUpdate()
	{
		return this.lastUpdate;
	}


	@Override
	public String toString()
	{
		return super.toString() + "AlertNotification{" +
				"idAlertas=" + this.id +
				", cantidad=" + this.count +
				", lastUpdate=" + this.lastUpdate +
				'}';
	}
}
