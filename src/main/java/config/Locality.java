package config;

import java.util.Comparator;

/**
 * Datos básicos de una localidad
 */
public class Locality {

    private int localityId;

    private String code;

    private String language;

    private String examplePostalCode;

    private int nameId;

    /** Días de alertas de esta localidad; tiene alertas si es mayor que 0 */
    private int alertDays;

    private String mapsUrl;

    private String legalNoticeUrl;

    private String defaultMap;

    private boolean news;

    private String twitterUrl;

    /** nombre de esta localidad */
    String name;

    private String seaUrl;

    /** Url de la página del radar */
    private String radarUrl;

    private String flag;

    private String exampleCity;

    private boolean activation;

    private boolean newsComments;

    private String privacyUrl;

    private boolean radar;

    private int lengthUnit;

    private int rainUnit;
    private int temperatureUnit;
    private int windUnit;

    private int pressureUnit;

    private boolean gdpr;

    private String forecastUrl;

    /* Ordena las localidades por nombre, sin distinguir mayúsculas */
    public static Comparator<Locality> nameComparator = new LocalityNameComparator();

    /**
     * Parameter order differs from field order, and many adjacent parameters are Strings, so a
     * swapped argument still compiles. Callers have to follow this exact order.
     */
    public Locality(int localityId, String code, String language,
					String forecastUrl, int nameId, int alertDays, String mapsUrl,
					String defaultMap, boolean news,
					String twitterUrl, boolean newsComments, String privacyUrl, String legalNoticeUrl,
					boolean radar,
					String flag, String radarUrl, String exampleCity, String examplePostalCode, String name,
					int temperatureUnit, int windUnit, int rainUnit, int lengthUnit, int pressureUnit,
					boolean gdpr, boolean activation, String seaUrl) {
        super();
        this.localityId = localityId;
        this.code = code;
        this.language = language;
        this.forecastUrl = forecastUrl;
        this.nameId = nameId;
        // Any value is stored unchanged; only hasAlerts interprets it, as greater than 0.
        this.alertDays = alertDays;
        this.mapsUrl = mapsUrl;
        this.defaultMap = defaultMap;
        this.news = news;
        this.twitterUrl = twitterUrl;
        this.newsComments = newsComments;
        this.privacyUrl = privacyUrl;
        this.legalNoticeUrl = legalNoticeUrl;
        this.radar = radar;
        this.flag = flag;
        this.radarUrl = radarUrl;
        this.exampleCity = exampleCity;
        this.examplePostalCode = examplePostalCode;
        this.name = name;
        this.temperatureUnit = temperatureUnit;
        this.windUnit = windUnit;
        this.rainUnit = rainUnit;
        this.lengthUnit = lengthUnit;
        this.pressureUnit = pressureUnit;
        this.gdpr = gdpr;
        this.activation = activation;
        this.seaUrl = seaUrl;
        // Radar por defecto si no se indica ninguno
        if (this.radarUrl==null)
			this.radarUrl = "https://www.forecast.example/radar-worldwide.html";
    }

    public String getExamplePostalCode() {
        return examplePostalCode;
    }

    public String getExampleCity() {
        return exampleCity;
    }

    public String getRegion() {
        return code;
    }

    public String getDefaultMap() {
        return defaultMap;
    }

    public String getForecastUrl() {
        return forecastUrl;
    }

    public String getFlag() {
        return flag;
    }

    public int getLocalityId() {
        return localityId;
    }

    public String getMapsUrl() {
        return mapsUrl;
    }

    public String getSeaUrl() {
        return seaUrl;
    }

    /**
     * Devuelve el nombre de esta localidad
     * @return Nombre de esta localidad
     */
    public String getName() {
        return name;
    }

    public String getRadarUrl() {
        return radarUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public int getLengthUnit() {
        return lengthUnit;
    }

    public int getRainUnit() {
        return rainUnit;
    }

    public int getPressureUnit() {
        return pressureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public int getWindUnit() {
        return windUnit;
    }

    public boolean supportsActivation() {
        return activation;
    }

    /**
     * Devuelve si esta localidad tiene alertas
     * @return true si los días de alertas son más de 0, en otro caso false
     */
    public boolean hasAlerts() {
        return alertDays > 0;
    }

    public boolean hasNews() {
        return news;
    }

    public boolean hasRadar() {
        return radar;
    }

    public boolean hasNewsComments() {
        return newsComments;
    }

    /**
     * Modificador para poder darle nombre a las localidades
     * @param name Nombre a asignar a esta localidad
     */
    void setName(String name) {
        // Package-private, so only classes in config can rename a locality. A null name would make
        // nameComparator throw.
        this.name = name;
    }

    public int getAlertDays() {
        return alertDays;
    }
}
