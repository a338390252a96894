/*
 * Value type pairing an alert ID with a province; equality and hashing both use the two fields, so
 * equal zones hash alike.
 */
package localidad;

/**
 * This class represents an alert zone, identified by its ID and province.
 */
public class AlertZone {
    private int alertId;
    private String province;

    public AlertZone(int alertId, String province) {
        this.alertId = alertId;
        this.province = province;
    }

    public int getAlertId() {
        return alertId;
    }

    public String getProvince() {
        return province;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        AlertZone a = (AlertZone) o;

        // The province must be non-null here, or the comparison throws NullPointerException.
        return (alertId == a.alertId && province.equals(a.province));
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(alertId, province);
    }

    /**
     * Changing the ID also changes hashCode, so a zone must not be changed while it is held in a
     * hash-based collection.
     */
    public void setAlertId(int alertId) {
        this.alertId = alertId;
    }
}
