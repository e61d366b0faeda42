package com.galsavel.oskar.warframeprices;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One component of a prime item, built from JSON. Missing sections leave their fields at -1, or
 * empty, instead of failing.
 */
public class PrimeItem {

    // Context, needed to get shared preferences and translation.
    Context context;

    // The exact string name of the part such as "Loki Prime Systems".
    String name;

    // Number of ducats recieved when donating this item.
    int ducats = -1;

    // This is the platinum value picked according to the user's settings.
    float platinumPrice = -1;

    // RANK: A number describing how one should sell this.
    // 5 = only plat
    // 4 = try plat first
    // 3 = anything
    // 2 = try ducats first
    // 1 = only ducats
    // 0 = no data
    int rank = 0;

    // The " Prime " part between the item name and the part type.
    String namePrefix = " Prime ";

    // The date the prime item was released.
    String releaseDate = "";
    // If the item is vaulted and the date of the vaulting.
    boolean vaulted;
    // Which lock icon to show.
    int vaultedIconRes;
    String vaultedDate = "";
    // The array of relics this item can be found in!
    ArrayList<Relic> relics = new ArrayList<Relic>();


    // These various prices are the values fetched from different sites.
    // The averages are the averages of the online prices from warframe.market.
    // -1 means that the price could not be retreived.
    // The suggested price is the average of average online sells and average online buys from warframe.market.
    float placeholderValue = -1;
    // These are the arrays with the sellers and buyers, if available.
    ArrayList<Trader> onlineBuyers = new ArrayList<>();
    ArrayList<Trader> onlineSellers = new ArrayList<>();
    float sellersAverage = -1;
    float buyersAverage = -1;
    float suggestedPrice = -1;
    // This is the data if available from the nexus-stats site.
    int demand = -1;
    int supply = -1;
    int max = -1;
    int min = -1;
    float median = -1;
    float average = -1;

    // Create this object from the item data and the component index.
    public PrimeItem(JSONObject data, int index, Context c) {
        context = c;
        try {
            // First find the item by index.
            JSONArray components = data.getJSONArray("Components");
            JSONObject component = components.getJSONObject(index);

            // Combine the item name and the component name.
            name = data.getString("Name") + " "+ component.getString("Name");
            // Get the number of ducats when donating. :DD
            ducats = component.getInt("Ducats");

            // Save whether the item is vaulted and what icon to use.
            vaulted = data.getBoolean("Vaulted");
            if (vaulted) {
                vaultedIconRes = R.drawable.vaultedlock;
            } else {
                vaultedIconRes = R.drawable.notvaultedlock;
            }

            // Save the relics where to find this, if available.
            try {
                JSONArray relicsJSON = component.getJSONArray("Relics");
                // getJSONArray throws rather than returning null when the key is missing; that
                // case ends in the catch below.
                if (relicsJSON != null) {
                    for (int i = 0; i < relicsJSON.length(); i++) {
                        JSONObject relic = relicsJSON.getJSONObject(i);
                        String relicName = relic.getString("Name");
                        String rarity = relic.getString("Rarity");
                        boolean isVaulted = relic.getBoolean("Vaulted");
                        relics.add(new Relic(relicName, rarity, isVaulted, c));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Get the release date from the item.
            try {
                releaseDate = data.getString("ReleaseDate");
                // If ReleaseDate is missing the vault date is skipped too, since both share one
                // try.
                vaultedDate = data.getString("EstimatedVaultedDate");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Get the platinum pricing, if available.
            // Get the prefered site and method from the settings. :DD
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            try {
                // The "platform" setting picks the per-platform block under Warframe.market,
                // defaulting to "pc".
                String platform = sharedPreferences.getString("platform", "pc");

                JSONArray buyers = component.getJSONObject("Data").getJSONObject("Warframe.market").getJSONObject(platform).getJSONArray("OnlineBuyers");
                JSONArray sellers = component.getJSONObject("Data").getJSONObject("Warframe.market").getJSONObject(platform).getJSONArray("OnlineSellers");

                parseTraders(buyers, onlineBuyers);
                parseTraders(sellers, onlineSellers);

                float buyersSum = 0;
                for (int i = 0; i < onlineBuyers.size(); i++) {
                    buyersSum += onlineBuyers.get(i).getPrice();
                }
                // With no buyers this is 0/0 = NaN; the size checks below replace it.
                buyersAverage = buyersSum/onlineBuyers.size();

                float sellersSum = 0;
                for (int i = 0; i < onlineSellers.size(); i++) {
                    sellersSum += onlineSellers.get(i).getPrice();
                }
                sellersAverage = sellersSum/onlineSellers.size();

                // With one side empty the suggestion is taken from the other side, e.g. sellers
                // only at 20 gives 10, buyers only at 20 gives 40.
                if (onlineBuyers.size() == 0 && onlineSellers.size() == 0) {
                    buyersAverage = 0;
                    sellersAverage = 0;
                    suggestedPrice = 0;
                } else if (onlineBuyers.size() == 0) {
                    buyersAverage = 0;
                    suggestedPrice = sellersAverage/2;
                } else if (onlineSellers.size() == 0) {
                    // Infinity marks "no sellers", so a sellers-average price is never mistaken
                    // for a cheap offer.
                    sellersAverage = Float.POSITIVE_INFINITY;
                    suggestedPrice = buyersAverage*2;
                } else {
                    // Calculate the price based on these.
                    suggestedPrice = (sellersAverage + buyersAverage)/2;
                }

            } catch (JSONException e) {
                System.out.println(name+" is missing some warframe.market data");
            }

            // Get the nexus-stats info.
            try {
                // Doubles are cut to int, e.g. 12.7 becomes 12. If one key is missing, the fields
                // after it stay -1.
                supply = (int)component.getJSONObject("Data").getJSONObject("Nexus-stats").getDouble("Supply");
                demand = (int)component.getJSONObject("Data").getJSONObject("Nexus-stats").getDouble("Demand");
                max = (int)component.getJSONObject("Data").getJSONObject("Nexus-stats").getDouble("Max");
                min = (int)component.getJSONObject("Data").getJSONObject("Nexus-stats").getDouble("Min");
                median = (float)component.getJSONObject("Data").getJSONObject("Nexus-stats").getDouble("Median");
                average = (float)component.getJSONObject("Data").getJSONObject("Nexus-stats").getDouble("Average");
            } catch (JSONException e) {
                System.out.println(name+" is missing some nexus data");
            }

            // Save which price to the price object.
            String pricingOption = sharedPreferences.getString("platDataSite", "2");
            switch (Integer.parseInt(pricingOption)) {
                // Nexus median.
                case 1:
                    platinumPrice = median;
                    break;
                // Suggested price.
                case 2:
                    platinumPrice = suggestedPrice;
                    break;
                // Average of the online sellers.
                case 3:
                    platinumPrice = sellersAverage;
                    break;
                // Average of the online buyers.
                case 4:
                    platinumPrice = buyersAverage;
                    break;
                default:
                    platinumPrice = suggestedPrice;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Parse traders JSONarrays.
    private void parseTraders(JSONArray input, ArrayList<Trader> output) {
        for (int i = 0; i < input.length(); i++) {
            try {
                JSONObject trader = input.getJSONObject(i);
                String tName = trader.getString("IngameName");
                int tCount = trader.getInt("Count");
                int tPrice = trader.getInt("Price");
                output.add(new Trader(tName, tCount, tPrice));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Get the name translation. :DD
    private String getLocalizedName() {
        // Get the language to determine if a translation is possible.
        final String language = Locale.getDefault().getLanguage();
        // Only Spanish and Russian have name resources; the resource key is the English name
        // without spaces or "&".
        if (language.equalsIgnoreCase("es") || language.equalsIgnoreCase("ru")) {
            // Spanish or russian localization!
            try {
                // Get the localized string id.
                int id = context.getResources().getIdentifier(this.name.replaceAll(" ", "").replaceAll("&",""), "string",  context.getPackageName());
                // Get the localized string content.
                return context.getString(id);
            } catch (Exception e) {
                // If the string did not exist.
                System.out.println("ERROR WITH TRANLATION FOR: "+name);
                return "translation ERROR:"+this.name;
            }
        } else {
            // No localization available or wanted in this language.
            return this.name;
        }
    }

    // Return the actual color for this rank of selling. :DD
    public int getRankColor(Context c) {
        int rankColor = R.color.rank0;
        switch (rank) {
            case 0:
                rankColor = R.color.rank0;
                break;
            case 1:
                rankColor = R.color.rank1;
                break;
            case 2:
                rankColor = R.color.rank2;
                break;
            case 3:
                rankColor = R.color.rank3;
                break;
            case 4:
                rankColor = R.color.rank4;
                break;
            case 5:
                rankColor = R.color.rank5;
                break;
        }
        // Ranks outside 0 to 5 fall back to the rank0 colour.
        return ContextCompat.getColor(c, rankColor);
    }

    // Returns the name without the "prime " part.
    public String getDisplayName() {
        // replaceAll reads namePrefix as a regex; " Prime " has no special characters, so it
        // matches literally.
        return this.getLocalizedName().replaceAll(namePrefix, " ");
    }

    // Nicely format the price nicely!
    public String formatPrice(float inputPrice) {
        // Exactly -1 is the no-data marker; other negative values are still formatted.
        if (inputPrice == -1) {
            return "N/A";
        }

        // Up to two decimals with no trailing zeros, e.g. 12.5 shows as "12.5" and 12.0 as "12".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(inputPrice);
    }

    public void setRank(int r) {
        rank = r;
    }

    // Returns the name with a line break after the "Prime" part.
    public String getMultilineName() {
        // Keeps " Prime" and puts a line break in place of the trailing space, e.g. "Loki Prime
        // Systems" becomes "Loki Prime" and "Systems" on the next line.
        return this.getLocalizedName().replaceAll(namePrefix, namePrefix.substring(0, namePrefix.length()-1)+"\n");
    }

    // Getters.
    public int getDucats() {
        return ducats;
    }
    public float getPlatinumPrice() {
        return platinumPrice;
    }
    public float getDucatsPerPlatinum() {
        // A price of 0, e.g. with no traders, is not caught here and gives Infinity.
        if (platinumPrice == -1) {
            return -1;
        }

        return ducats/platinumPrice;
    }
    public int getRank() {
        return rank;
    }

    public boolean isVaulted() {
        return vaulted;
    }

    public int getVaultedIconRes() {
        return vaultedIconRes;
    }

    public ArrayList<Relic> getRelics() {
        return relics;
    }

    public String getReleaseDate() {
        // Spaces become dashes for display; the stored date keeps its spaces.
        return releaseDate.replace(" ", "-");
    }

    public String getVaultedDate() {
        return vaultedDate.replace(" ", "-");
    }

    public int getDaysUntilVault() {
        // 2 is the fallback when the vault date cannot be parsed.
        long daysUntil = 2;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            String today = dateFormat.format(new Date());

            // The stored date is expected to use spaces as separators, matching the yyyy/MM/dd
            // pattern once they become slashes.
            String vaulted = vaultedDate.replace(" ", "/");
            // Today is formatted and parsed back so both dates are at local midnight before the
            // difference is taken.
            Date dateToday = dateFormat.parse(today);
            Date dateVaulted = dateFormat.parse(vaulted);
            long diff = dateVaulted.getTime() - dateToday.getTime();
            // Whole days, rounded to the nearest, as a daylight-saving change leaves the gap an hour
            // off; a date already past gives a negative count.
            daysUntil = Math.round(diff / (24.0 * 60 * 60 * 1000));
        } catch (Exception e) {
            // oops lets assume it is allright...
            return 2;
        }

        return (int)daysUntil;
    }

    public ArrayList<Trader> getOnlineBuyers() {
        return onlineBuyers;
    }

    public ArrayList<Trader> getOnlineSellers() {
        return onlineSellers;
    }

    public int getDemand() {
        return demand;
    }

    public int getSupply() {
        return supply;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public float getMedian() {
        return median;
    }

    public float getAverage() {
        return average;
    }
}
