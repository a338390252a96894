package requests;

/**
 * The groups the app's Volley requests are tagged with, so that one group can be cancelled
 * together (RequestManager.cancel).
 */
public enum RequestTag {
    ALERT_IMG,
    ALERT_REQUEST,
    ALERT_WORLD,
    FEEDBACK,
    FORECAST,
    MAPAS,
    NEWS,
    NEWS_IMG,
    RADARES,
    REDACTORS,
    REQUEST_LOCATION,
    SATELLITE_IMG,
    SATELLITE_LIST,
    SEARCH,
    TILES,
    VERSION,
    WEATHER_FEEDBACK
}
