/*
 * Pairs a relic name with an on/off flag that the filter checkboxes set.
 */
package com.galsavel.oskar.warframeprices;

public class RelicFilterItem {
    String name;
    boolean enabled;

    public RelicFilterItem(String n, boolean e) {
        this.name = n;
        this.enabled = e;
    }

    public String getName() {
        return this.name;
    }

    public void setEnabled(boolean e) {
        this.enabled = e;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
