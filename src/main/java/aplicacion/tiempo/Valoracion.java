/*
 * Immutable holder for six values passed to the constructor, each exposed through a matching
 * getter. There are no setters, and nothing is validated or computed after construction.
 */
package aplicacion.tiempo;

public class Valoracion {

	private int id;
	private int valoracion;
	private int version;
	private String idioma;
	private int pais;
	private long fecha;

	public Valoracion(int id, int valoracion, int version, String idioma, int pais, long fecha) {
		this.id = id;
		this.valoracion = valoracion;
		this.version = version;
		this.idioma = idioma;
		this.pais = pais;
		this.fecha = fecha;
	}

	public int getId() {
		return id;
	}

	public int getValoracion() {
		return valoracion;
	}

	public int getVersion() {
		return version;
	}

	public String getIdioma() {
		return idioma;
	}

	public int getPais() {
		return pais;
	}

	public long getFecha() {
		return fecha;
	}
}
