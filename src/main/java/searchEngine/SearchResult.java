package searchEngine;

import java.text.Collator;
import java.util.Comparator;

import localidad.AlertZone;
import localidad.MeteoID;

/**
 * One place found by the search service. Two results are equal when they name the same place: same
 * name, country and hierarchy, whatever their ids (a regular hit and a geoname hit of one place).
 */
public class SearchResult {
    private final MeteoID id;
    private final AlertZone alertZone;
    private final String name;
    private final int country;
    private final String flag;
    private final double latitude;
    private final double longitude;
    private final String url;
    private final double distance;

    /**
     * The alert zone takes the alert id and the joined hierarchy, which is the province shown
     * under the name.
     */
    public SearchResult(MeteoID id, String longNameFirst, String longNameSecond, int alertId, String language,
                        String name, int country, String flag, double latitude, double longitude, String url,
                        boolean index, double score, double distance) {
        this.id = id;
        this.alertZone = new AlertZone(alertId, longNameFirst);
        this.name = name;
        this.country = country;
        this.flag = flag;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url = url;
        this.distance = distance;
    }

    public MeteoID getId() {
        return id;
    }

    public AlertZone getAlertZone() {
        return alertZone;
    }

    public String getName() {
        return name;
    }

    public int getCountry() {
        return country;
    }

    public String getFlag() {
        return flag;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchResult r = (SearchResult) o;
        return country == r.country && name.equalsIgnoreCase(r.name)
                && alertZone.getProvince().equalsIgnoreCase(r.alertZone.getProvince());
    }

    @Override
    public int hashCode() {
        return 31 * name.toLowerCase().hashCode() + country;
    }

    /**
     * Alphabetical order of the names, in the device's language (accents sort with their letter).
     */
    public static Comparator<SearchResult> byName() {
        final Collator collator = Collator.getInstance();
        return (a, b) -> collator.compare(a.name, b.name);
    }

    /**
     * Nearest first, by the distance the service reported.
     */
    public static Comparator<SearchResult> byDistance() {
        return (a, b) -> Double.compare(a.distance, b.distance);
    }
}
