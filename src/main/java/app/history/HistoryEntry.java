/*
 * Value holder for a label, a key and an index, of which only the key and the label have getters.
 */
package app.history;

public class HistoryEntry {
    private String label;
    private String key;
    private int index;

    public HistoryEntry(String label, String key, int index) {
        this.label = label;
        this.key = key;
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
