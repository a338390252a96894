/*
 * Immutable holder for one row of the valoracion table, one field per column; RatingRepository
 * builds it from a cursor or as a default and writes it back field by field.
 */
package config;

public class RatingData {
    private int id;
    private ValoracionTipo tipo;
    private int version;
    private String idioma;
    private int pais;
    private long fecha;

    public RatingData(int id, ValoracionTipo tipo, int version, String idioma, int pais, long fecha) {
        this.id = id;
        this.tipo = tipo;
        this.version = version;
        this.idioma = idioma;
        this.pais = pais;
        this.fecha = fecha;
    }

    public long getFecha() {
        return fecha;
    }

    public int getId() {
        return id;
    }

    public String getIdioma() {
        return idioma;
    }

    public int getPais() {
        return pais;
    }

    public ValoracionTipo getTipo() {
        return tipo;
    }

    public int getVersion() {
        return version;
    }
}
