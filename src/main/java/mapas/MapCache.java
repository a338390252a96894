/*
 * Holds the parsed map catalogue that MapasManager fills: scale lists keyed by scale name, legends
 * and image frames keyed by the TipoMapa numeric value, and the zoom. The getters return the live
 * maps rather than copies, so each reparse clears and refills the same objects, and every holder
 * of them sees the change.
 */
package mapas;

import java.util.ArrayList;
import java.util.HashMap;

public class MapCache {
    private HashMap<String, MapCache.ScaleList> scales = new HashMap<>();
    private HashMap<Integer, MapCache.TypeData> typeData = new HashMap<>();
    private int zoom;

    public HashMap<String, MapCache.ScaleList> getScales() {
        return scales;
    }

    public HashMap<Integer, TypeData> getTypeData() {
        return this.typeData;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public static class ScaleEntry {
        String color;
        boolean important;
        /**
         * Object because convertValue can return an Integer, a Double or a formatter result; it
         * stays null for min and max entries.
         */
        Object value;

        public ScaleEntry() {
        }

        public String getColor() {
            return color;
        }

        public Object getValue() {
            return value;
        }

        public boolean isImportant() {
            return important;
        }
    }

    public static class ScaleList {
        private ArrayList<MapCache.ScaleEntry> entries = new ArrayList<>();

        public ScaleList() {
        }

        public ArrayList<MapCache.ScaleEntry> getEntries() {
            return entries;
        }
    }

    public static class TypeData {
        String[] legends;
        ArrayList<MapImage> images;

        public TypeData() {}

        public String[] getLegends() {
            return legends;
        }

        public ArrayList<MapImage> getImages() {
            return images;
        }
    }
}
