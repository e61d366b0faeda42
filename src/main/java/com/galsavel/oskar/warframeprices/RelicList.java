/*
 * Keeps one RelicFilterItem per relic name, plus three show flags that start true.
 * getOrCreateRelic scans case-insensitively and appends a new enabled entry on a miss, so "axi b2"
 * and "Axi B2" share one entry. getRelics hands out the list itself, so sorting and toggles reach
 * every holder.
 */
package com.galsavel.oskar.warframeprices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RelicList {
    Boolean showVaulted = true;
    Boolean showUnvaulted = true;
    Boolean showItemsNoRelics = true;

    private ArrayList<RelicFilterItem> relicFilters = new ArrayList<RelicFilterItem>();

    public RelicList() {
    }

    public RelicFilterItem getOrCreateRelic(String relicName) {
        for (int i = 0; i < relicFilters.size(); i++) {
            RelicFilterItem item = relicFilters.get(i);
            if (item.getName().equalsIgnoreCase(relicName)) {
                return item;
            }
        }

        RelicFilterItem newItem = new RelicFilterItem(relicName, true);
        relicFilters.add(newItem);
        return newItem;
    }

    public ArrayList<RelicFilterItem> getRelics() {
        return relicFilters;
    }

    public void sortRelics() {
        // Sort the relics by name, with the Axi relics last.
        Collections.sort(relicFilters, new Comparator<RelicFilterItem>() {
            public int compare(RelicFilterItem x1, RelicFilterItem x2) {
                // Axi names go last, the rest by case-insensitive name: Lith A1, Axi B2, Meso C3
                // sort to Lith A1, Meso C3, Axi B2. Each name needs at least three characters or
                // substring throws.
                if (x1.getName().substring(0,3).equalsIgnoreCase("Axi") && !x2.getName().substring(0,3).equalsIgnoreCase("Axi")) {
                    return 1;
                }

                if (x2.getName().substring(0,3).equalsIgnoreCase("Axi") && !x1.getName().substring(0,3).equalsIgnoreCase("Axi")) {
                    return -1;
                }
                return x1.getName().compareToIgnoreCase(x2.getName());
            }
        });
    }
}
