package forecast;

/**
 * Set of limits with a validity window. HourForecast's heavy-rain check reads the cloud and
 * probability thresholds. Fields are set once in the constructor and only read afterwards.
 */
public class RainThresholds {

    private int windThreshold;
    private int gustThreshold;
    private long startTime;
    private int cloudThreshold;
    private int humidityThreshold;
    private long endTime;
    private long expiryTime;
    private long createdTime;
    private double precipitationThreshold;
    private int probabilityThreshold;

    /**
     * Argument order doesn't follow the field grouping: end, expiry and created times come after
     * the humidity threshold. Swapping two adjacent ints or longs still compiles.
     */
    public RainThresholds(int windThreshold, int gustThreshold, long startTime, int cloudThreshold, int humidityThreshold, long endTime, long expiryTime, long createdTime, double precipitationThreshold, int probabilityThreshold) {
        this.windThreshold = windThreshold;
        this.gustThreshold = gustThreshold;
        this.startTime = startTime;
        this.cloudThreshold = cloudThreshold;

        this.humidityThreshold = humidityThreshold;
        this.endTime = endTime;
        this.expiryTime = expiryTime;
        this.createdTime = createdTime;
        this.precipitationThreshold = precipitationThreshold;
        this.probabilityThreshold = probabilityThreshold;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public int getHumidityThreshold() {
        return humidityThreshold;
    }

    public int getCloudThreshold() {
        return cloudThreshold;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public double getPrecipitationThreshold() {
        return precipitationThreshold;
    }

    public int getProbabilityThreshold() {
        return probabilityThreshold;
    }

    public int getWindThreshold() {
        return windThreshold;
    }

    public int getGustThreshold() {
        return gustThreshold;
    }



}
