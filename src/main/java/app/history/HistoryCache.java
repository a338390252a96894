/*
 * Keeps an in-memory list of history entries behind one lazily created shared instance. Lookups
 * match entries by key, reads clamp out-of-range indexes, and getLabels builds a fresh list of
 * labels in insertion order.
 */
package app.history;

import android.content.Context;

import java.util.ArrayList;

public class HistoryCache {
    private static HistoryCache instance = null;

    private ArrayList<HistoryEntry> entries;

    /**
     * The context argument is not used; the list simply starts empty.
     */
    public HistoryCache(Context context) {
        entries = new ArrayList<HistoryEntry>();
    }

    public static HistoryCache getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryCache(context);
        }

        return instance;
    }

    public void clear() {
        entries.clear();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Scans every entry and reports whether any key equals the given entry's key; the given entry
     * and its key must be non-null.
     */
    public boolean contains(HistoryEntry entry) {
        boolean hit = false;

        if (entries != null) {
            for (HistoryEntry hk : entries) {
                if (entry.getKey().equals(hk.getKey())) {
                    hit = true;
                }
            }
        }

        return hit;
    }

    public void add(HistoryEntry entry) {
        entries.add(entry);
    }

    /**
     * Clamps the index: with three entries, -2 yields entry 0 and 5 yields entry 2, while an empty
     * cache yields null.
     */
    public HistoryEntry getEntry(int index) {
        if (entries.isEmpty()) {
            return null;
        } else if (index < 0) {
            index = 0;
        }

        if (index < entries.size()) {
            return entries.get(index);
        } else {
            return entries.get(entries.size() - 1);
        }
    }

    public ArrayList<String> getLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        for (HistoryEntry entry : entries) {
            labels.add(entry.getLabel());
        }
        return labels;
    }
}
