/*
 * Orders Locality objects by name, lowercasing both names so letter case is ignored.
 */
package config;

import java.util.Comparator;

final class LocalityNameComparator implements Comparator<Locality> {
    @Override
    public int compare(Locality first, Locality second) {
        return first.name.toLowerCase().compareTo(second.name.toLowerCase());
    }
}
