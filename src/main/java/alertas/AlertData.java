/*
 * Base type holding the risk level shared by detail, notification and summary alerts.
 */
package alertas;

public abstract class AlertData
{
	private int risk;
	
	
	
	public AlertData(int risk)
	{
		this.risk = risk;
	}
	
	
	
	public int getRisk()
	{
		return this.risk;
	}


	@Override
	public String toString()
	{
		return "AlertData{" +
				"risk=" + this.risk +
				'}';
	}
}
