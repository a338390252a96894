package localidad;

import java.io.Serializable;

/**
 * This class handles the unique ID of a location, which is the {@link Serializable} combination of
 * a `obvavia` ID and a `geoname` ID. Locations without a `obvavia` ID are tagged with {@link
 * MeteoID#isGeoOnly()}.
 */
public class MeteoID implements Serializable {
    private final static long serialVersionUID = 1L;

    private int obvavia;
    private int geoname;

    public MeteoID(int obvavia, int geoname) {
        this.obvavia = obvavia;
        this.geoname = geoname;
    }

    public int getGeoname() {
        return geoname;
    }

    public int getObvavia() {
        return obvavia;
    }

    /**
     * Zero and negative obvavia IDs both count as absent. So (0, 500) and (-1, 500) are both
     * geoname only, yet they are not equal.
     */
    public boolean isGeoOnly() {
        return obvavia <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Classes are compared exactly, so a subclass instance never equals a MeteoID.
        if (getClass() != o.getClass()) return false;
        MeteoID m = (MeteoID) o;
        return (obvavia == m.obvavia && geoname == m.geoname);
    }

    // Equal ids must hash alike, as they are used as map keys.
    @Override
    public int hashCode() {
        return 31 * obvavia + geoname;
    }
}
