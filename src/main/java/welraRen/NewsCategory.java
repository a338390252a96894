package welraRen;

import aplicacion.tiempo.R;

/**
 * News categories. The id is the API's "categoria" value and the index of the category's label
 * in R.array.filtros; 0 means all categories.
 */
public enum NewsCategory {
    TODAS(0, R.string.noticias),
    ACTUALIDAD(1, R.string.categoria_actualidad),
    CIENCIA(2, R.string.categoria_ciencia),
    PREDICCION(3, R.string.categoria_prediccion),
    DIVULGACION(4, R.string.categoria_divulgacion),
    RAM(5, R.string.revista);

    private final int id;
    private final int label;

    NewsCategory(int id, int label) {
        this.id = id;
        this.label = label;
    }

    /** An id no category has reads as all categories. */
    public static NewsCategory fromId(int id) {
        for (NewsCategory category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return TODAS;
    }

    /**
     * Category of a news URL section, in any of the site languages (e.g. "ciencia", "science",
     * "wissenschaft").
     * @throws IllegalArgumentException when the section names no category
     */
    public static NewsCategory fromName(String name) {
        switch (name) {
            case "actualidad":
            case "trending":
            case "aktuelles":
            case "attualita":
            case "actualidade":
            case "actualite":
                return ACTUALIDAD;
            case "ciencia":
            case "science":
            case "wissenschaft":
            case "scienza":
                return CIENCIA;
            case "prediccion":
            case "forecasts":
            case "vorhersage":
            case "previsioni":
            case "previsions":
            case "previsao":
                return PREDICCION;
            case "divulgacion":
            case "divulgation":
            case "magazin":
            case "divulgazione":
            case "divulgacao":
                return DIVULGACION;
            default:
                throw new IllegalArgumentException("Unknown news category: " + name);
        }
    }

    public int getId() {
        return id;
    }

    /** String resource with the category's name. */
    public int getLabel() {
        return label;
    }
}
