/*
 * Holds one alert parsed from a zone detail response: the zone name, phenomenon, area, start and
 * end times, probability and comment, plus the risk level from AlertData. The bitmap starts null
 * and is set only later through setImage; toString leaves it out.
 */
package alertas;

import android.graphics.Bitmap;

public class AlertDetail extends AlertData
{
	private String fenomeno;
	private String ambito;
	/**
	 * Start and end are long values copied straight from the response's inicio and fin fields.
	 */
	private long inicio;
	private long fin;
	private String probabilidad;
	private String comentario;
	
	private String nombre;

	/**
	 * Null until setImage is called, so callers of getImage must handle a missing image.
	 */
	private Bitmap image;
	
	

	public AlertDetail(String nombre, String fenomeno, int risk, String ambito, long inicio, long fin, String probabilidad, String comentario)
	{
		super(risk);
		this.nombre = nombre;
		this.fenomeno = fenomeno;
		this.ambito = ambito;
		this.inicio = inicio;
		this.fin = fin;
		this.probabilidad = probabilidad;
		this.comentario = comentario;

		this.image = null;
	}
	
	
	
	public void setImage(Bitmap bitmap)
	{
		this.image = bitmap;
	}

	public String getArea()
	{
		return this.ambito;
	}
	
	public String getComment()
	{
		return this.comentario;
	}
	
	public String getPhenomenon()
	{
		return this.fenomeno;
	}
	
	public long getEnd()
	{
		return this.fin;
	}
	
	public long getStart()
	{
		return this.inicio;
	}
	
	public Bitmap getImage()
	{
		return this.image;
	}
	
	public String getName()
	{
		return this.nombre;
	}
	
	public String getProbability()
	{
		return this.probabilidad;
	}


	@Override
	public String toString()
	{
		return super.toString() + "AlertDetail{" +
				"fenomeno='" + this.fenomeno + '\'' +
				", ambito='" + this.ambito + '\'' +
				", inicio=" + this.inicio +
				", fin=" + this.fin +
				", probabilidad='" + this.probabilidad + '\'' +
				", comentario='" + this.comentario + '\'' +
				", nombre='" + this.nombre + '\'' +

				'}';
	}
}
