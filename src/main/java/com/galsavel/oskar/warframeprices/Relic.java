package com.galsavel.oskar.warframeprices;

import android.content.Context;

import java.util.Locale;

/**
 * Where a prime part drops, with a lock icon and a link to its shared filter entry.
 */
public class Relic {

    // Save the name, rarity and vaultedness.
    // For example "Axi B2", "common" and true.
    String relicName;
    String rarity;
    Boolean vaulted;
    Context context;
    int vaultedIcon;

    RelicFilterItem filterItem;

    // Creates the relic object.
    public Relic(String n, String r, Boolean v, Context c) {
        relicName = n;
        rarity = r;
        vaulted = v;
        context = c;

        vaultedIcon = vaulted ? R.drawable.vaultedlock : R.drawable.notvaultedlock;

        // Needs MainActivity.filterSettings set before any Relic is built; the relic then
        // registers its name there.
        filterItem = MainActivity.filterSettings.getOrCreateRelic(relicName);
    }

    // Get the name of the relic.
    public String getName() {
        return relicName;
    }

    // Get the rarity of this part in the specified relic. :DD
    public String getLocalizedRarity() {
        // Spanish and Russian look up a "RelicRarity"+rarity string resource; other languages show
        // the raw rarity.
        final String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("es") || language.equalsIgnoreCase("ru")) {
            // Spanish or russian localization!
            try {
                // Get the localized string id.
                int id = context.getResources().getIdentifier("RelicRarity"+this.rarity, "string",  context.getPackageName());
                // Get the localized string content.
                return context.getString(id);
            } catch (Exception e) {
                // If the string did not exist.
                System.out.println("ERROR WITH TRANLATION FOR: "+rarity);
                return "translation ERROR:"+this.rarity;
            }
        } else {
            // No localization available or wanted in this language.
            return this.rarity;
        }
    }

    public int getVaultedIcon() {
        return vaultedIcon;
    }

    public RelicFilterItem getFilterItem() {
        return filterItem;
    }
}
