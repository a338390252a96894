package forecast;

/**
 * Limits for the weather notifications. HourForecast's heavy-rain check reads the strong-rain and
 * probability thresholds. Fields are set once in the constructor and only read afterwards.
 */
public class RainThresholds {

    private int temperatureChange;
    private int wind;
    private long rainLimit;
    private int strongRain;
    private int uvIndex;
    private long snowLimit;
    private long freezeLimit;
    private long heatLimit;
    private double snowAmount;
    private int probability;

    /**
     * Arguments follow the order of the "notificaciones" block read by Forecast: temperatura,
     * viento, lluvia_moderada, lluvia_fuerte, indice_uv, nieve, heladas, calor_humedo,
     * nieve_umbral, probabilidad.
     */
    public RainThresholds(int temperatureChange, int wind, long rainLimit, int strongRain, int uvIndex, long snowLimit, long freezeLimit, long heatLimit, double snowAmount, int probability) {
        this.temperatureChange = temperatureChange;
        this.wind = wind;
        this.rainLimit = rainLimit;
        this.strongRain = strongRain;

        this.uvIndex = uvIndex;
        this.snowLimit = snowLimit;
        this.freezeLimit = freezeLimit;
        this.heatLimit = heatLimit;
        this.snowAmount = snowAmount;
        this.probability = probability;
    }

    public long getHeatLimit() {
        return heatLimit;
    }

    public long getFreezeLimit() {
        return freezeLimit;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public int getStrongRain() {
        return strongRain;
    }

    public long getRainLimit() {
        return rainLimit;
    }

    public long getSnowLimit() {
        return snowLimit;
    }

    public double getSnowAmount() {
        return snowAmount;
    }

    public int getProbability() {
        return probability;
    }

    public int getTemperatureChange() {
        return temperatureChange;
    }

    public int getWind() {
        return wind;
    }



}
