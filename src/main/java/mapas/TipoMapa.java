/*
 * Lists the map types. Each has a numeric value used as the MapCache type-data key, a type string
 * used in the JSON catalogue and tile URLs, and string and view resource ids. Lookups by value or
 * type string fall back to LLUVIA_NIEVE for unknown input, so code that must reject unknown types
 * calls isValidType first, as MapasManager does. The URL helpers sort type strings into cep, wam
 * and radar groups to pick a page or tile base. hasScale checks scale names, which are a separate
 * vocabulary from the type strings.
 */
package mapas;

import aplicacion.tiempo.R;

import config.Locality;

public enum TipoMapa {
    LLUVIA_NIEVE(0, "precip", R.string.lluvia_nieve, R.id.mapa_lluvia),
    VIENTO(1, "viento", R.string.viento_label, R.id.mapa_viento),
    TEMPERATURA(2, "temp2m", R.string.temperatura, R.id.mapa_temperatura),
    NUBOSIDAD(3, "nubes", R.string.nubosidad_label, R.id.mapa_nubosidad),
    LLUVIA_NUBOSIDAD(4, "prcnub", R.string.lluvia_nubosidad_label, R.id.mapa_lluvia_nubosidad),
    PRESION_LLUVIA(5, "prsprc", R.string.lluvia_presion_label, R.id.mapa_lluvia_presion),
    PRESION_VIENTO(6, "prsvie", R.string.presion_viento_label, R.id.mapa_presion_viento),
    INDICE_UV(7, "uvi", R.string.uv_despejado, R.id.mapa_uv),
    TEMPERATURA_MAR(8, "tempmar", R.string.temperatura_mar, R.id.mapa_temperatura_mar),
    PROBABILIDAD_LLUVIA(9, "prob", R.string.probabilidad_lluvia_nieve, R.id.mapa_prob_lluvia),
    OLEAJE_ALTURA(10, "oleajealtura", R.string.oleaje_altura, R.id.mapa_altura_oleaje),
    OLEAJE_TOTAL(11, "oleajetotal", R.string.oleaje_total, R.id.mapa_oleaje),
    OLEAJE_VIENTO(12, "oleajeviento", R.string.oleaje_viento, R.id.mapa_mar_viento),
    OLEAJE_FONDO(13, "oleajefondo", R.string.oleaje_fondo, R.id.mapa_mar_fondo),
    RAYOS(14, "rayos", R.string.rayos, R.id.mapa_rayo),
    VISIBILIDAD(15, "visibilidad", R.string.visibility, R.id.mapa_visibilidad),
    RACHAS(16, "rachas", R.string.rachas_maximas, R.id.mapa_rachas),
    HUMEDAD(17, "humedad", R.string.humedad_label, R.id.mapa_humedad),
    /**
     * RADAR's value 1000 sits apart from the 0 to 17 run, and its view id is 0, a value Android
     * never assigns to a resource.
     */
    RADAR(1000, "radar", R.string.radar_lluvia, 0);

    private String type;
    private int value;
    private int name;
    private int view;

    TipoMapa(int value, String type, int name, int view) {
        this.value = value;
        this.type = type;
        this.name = name;
        this.view = view;
    }

    /**
     * Scans every constant and compares type strings exactly, case included. A null argument
     * returns false because equals is called on the constant's string.
     */
    public static boolean isValidType(String type) {
        TipoMapa[] mapTypes = values();

        for (TipoMapa mapType : mapTypes) {
            if (mapType.type.equals(type)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns a string resource id, not display text.
     */
    public int getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public int getValue() {
        return this.value;
    }

    public int getView() {
        return this.view;
    }

    /**
     * Any value not listed, e.g. 18 or -1, returns LLUVIA_NIEVE instead of failing. A new constant
     * needs a case here and in fromType.
     */
    public static TipoMapa fromValue(int value) {
        switch (value) {
            case 0:
                return LLUVIA_NIEVE;
            case 1:
                return VIENTO;
            case 2:
                return TEMPERATURA;
            case 3:
                return NUBOSIDAD;
            case 4:
                return LLUVIA_NUBOSIDAD;
            case 5:
                return PRESION_LLUVIA;
            case 6:
                return PRESION_VIENTO;
            case 7:
                return INDICE_UV;
            case 8:
                return TEMPERATURA_MAR;
            case 9:
                return PROBABILIDAD_LLUVIA;
            case 10:
                return OLEAJE_ALTURA;
            case 11:
                return OLEAJE_TOTAL;
            case 12:
                return OLEAJE_VIENTO;
            case 13:
                return OLEAJE_FONDO;
            case 14:
                return RAYOS;
            case 15:
                return VISIBILIDAD;
            case 16:
                return RACHAS;
            case 17:
                return HUMEDAD;
            case 1000:
                return RADAR;
        }
        return LLUVIA_NIEVE;
    }

    /**
     * A switch on a null String throws NullPointerException. Unknown strings return LLUVIA_NIEVE,
     * which is why callers check isValidType first. The cases match each constant's type field one
     * to one.
     */
    public static TipoMapa fromType(String type) {
        switch (type) {
            case "precip": {
                return LLUVIA_NIEVE;
            }
            case "viento": {
                return VIENTO;
            }
            case "temp2m": {
                return TEMPERATURA;
            }
            case "nubes": {
                return NUBOSIDAD;
            }
            case "prcnub": {
                return LLUVIA_NUBOSIDAD;
            }
            case "prsprc": {
                return PRESION_LLUVIA;
            }
            case "prsvie": {
                return PRESION_VIENTO;
            }
            case "uvi": {
                return INDICE_UV;
            }
            case "tempmar": {
                return TEMPERATURA_MAR;
            }
            case "prob": {
                return PROBABILIDAD_LLUVIA;
            }
            case "oleajealtura": {
                return OLEAJE_ALTURA;
            }
            case "oleajetotal": {
                return OLEAJE_TOTAL;
            }
            case "oleajeviento": {
                return OLEAJE_VIENTO;
            }
            case "oleajefondo": {
                return OLEAJE_FONDO;
            }
            case "rayos": {
                return RAYOS;
            }
            case "rachas": {
                return RACHAS;
            }
            case "humedad": {
                return HUMEDAD;
            }
            case "visibilidad": {
                return VISIBILIDAD;
            }
            case "radar": {
                return RADAR;
            }
        }
        return LLUVIA_NIEVE;
    }

    /**
     * Types other than "precip" and "rayos" get "<mapsUrl><type>-<defaultMap>.html". For
     * example, maps URL "m/", type "viento" and default map "28" give "m/viento-28.html". A null typeStr
     * throws.
     */
    public static String buildUrl(String typeStr, Locality locality) {
        String host;

        if(!typeStr.equals("precip") && !typeStr.equals("rayos")) {
            host = locality.getMapsUrl();
            host = String.format("%s%s-%s.html", host, typeStr, locality.getDefaultMap());
        } else {
            // For "precip" and "rayos" the maps URL is used unchanged, with no type or default-map
            // suffix.
            host = locality.getMapsUrl();
        }

        String waveUrl = locality.getSeaUrl();
        String radarUrl = locality.getRadarUrl();
        String defaultUrl = host;
        // Uses the same grouping as getTileBaseUrl: fourteen cep types, four wave types and radar.
        // Both lists must change together when a type is added.
        boolean cep = typeStr.equals("precip")
                || typeStr.equals("viento")
                || typeStr.equals("temp2m")
                || typeStr.equals("nubes")
                || typeStr.equals("prcnub")
                || typeStr.equals("prsprc")
                || typeStr.equals("prsvie")
                || typeStr.equals("uvi")
                || typeStr.equals("tempmar")
                || typeStr.equals("prob")
                || typeStr.equals("rayos")
                || typeStr.equals("rachas")
                || typeStr.equals("humedad")
                || typeStr.equals("visibilidad");
        boolean wam = typeStr.equals("oleajealtura")
                || typeStr.equals("oleajetotal")
                || typeStr.equals("oleajeviento")
                || typeStr.equals("oleajefondo");
        boolean radar = typeStr.equals("radar");

        // Wave types return the sea URL and "radar" returns the radar URL. Every other string,
        // unknown ones included, returns the default built above.
        host = cep?defaultUrl:(wam?waveUrl:(radar?radarUrl:defaultUrl));

        return host;
    }

    /**
     * Picks the tile image base for a type. Cep types share one base, the four wave types use the
     * wam base and "radar" has its own; for example, "oleajefondo" gives the wam base. A null type
     * throws.
     */
    public static String getTileBaseUrl(String type) {
        boolean cep = type.equals("precip")
                || type.equals("viento")
                || type.equals("temp2m")
                || type.equals("nubes")
                || type.equals("prcnub")
                || type.equals("prsprc")
                || type.equals("prsvie")
                || type.equals("uvi")
                || type.equals("tempmar")
                || type.equals("prob")
                || type.equals("rayos")
                || type.equals("rachas")
                || type.equals("humedad")
                || type.equals("visibilidad");
        boolean wam = type.equals("oleajealtura")
                || type.equals("oleajetotal")
                || type.equals("oleajeviento")
                || type.equals("oleajefondo");
        boolean radar = type.equals("radar");

        if(cep) {
            return "https://api.weather.example/img/tiles/cep010/";
        }
        if(wam) {
            return "https://api.weather.example/img/tiles/wam012/";
        }
        if(radar) {
            return "https://api.weather.example/img/radar/tiles/";
        }
        // Unknown types fall back to the cep base, matching buildUrl's default.
        return "https://api.weather.example/img/tiles/cep010/";
    }

    /**
     * Checks scale names from the "escalas" catalogue, which differ from type strings:
     * "temperatura" and "lluvia" are listed here, "temp2m" and "precip" are not. MapasManager
     * stores only the scales named here, and null returns false.
     */
    public static boolean hasScale(String type) {
        String[] keys = {"viento", "nieve", "probabilidad", "uvi", "tempmar", "temperatura", "lluvia", "nubes", "altura", "rayos", "humedad", "visibilidad"};
        for (String key : keys) {
            if (key.equals(type)) return true;
        }
        return false;
    }
}
