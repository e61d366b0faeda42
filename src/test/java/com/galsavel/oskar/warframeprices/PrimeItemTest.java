/*
 * Tests of PrimeItem's parsing of one part's JSON: trader averages, the platinum price for each
 * price source, the -1 and N/A values when market or statistics data are missing, and the tiering
 * of parts by ducats per platinum. Items are built from JSON made by the helpers here. Only the
 * tier test goes through MainActivity and the local server.
 */
package com.galsavel.oskar.warframeprices;

import static com.galsavel.oskar.warframeprices.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrimeItemTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        reset();
    }

    /**
     * Each trader is named t followed by its price and trades a count of 1.
     */
    static JSONArray traders(int... prices) throws Exception {
        JSONArray array = new JSONArray();
        for (int price : prices) {
            array.put(new JSONObject().put("IngameName", "t" + price).put("Count", 1).put("Price", price));
        }
        return array;
    }

    /** An item with one component "Blade"; null buyers leave out the market data. */
    static JSONObject part(String name, int ducats, JSONArray buyers, JSONArray sellers, boolean nexus) throws Exception {
        JSONObject data = new JSONObject();
        if (buyers != null) {
            // Market data sits only under the "pc" key.
            data.put("Warframe.market", new JSONObject().put("pc",
                    new JSONObject().put("OnlineBuyers", buyers).put("OnlineSellers", sellers)));
        }
        if (nexus) {
            data.put("Nexus-stats", new JSONObject().put("Supply", 12.7).put("Demand", 3).put("Max", 30)
                    .put("Min", 5).put("Median", 14.5).put("Average", 15.25));
        }
        JSONObject component = new JSONObject().put("Name", "Blade").put("Ducats", ducats).put("Data", data);
        return new JSONObject().put("Name", name).put("Vaulted", false).put("Components", new JSONArray().put(component));
    }

    private PrimeItem item(JSONArray buyers, JSONArray sellers, boolean nexus) throws Exception {
        // The platform and price source stored in the default preferences decide which data gives
        // the price.
        return new PrimeItem(part("Kama Prime", 45, buyers, sellers, nexus), 0, app);
    }

    @Test
    public void averagesAndSuggestedPriceWithBuyersOnlySellersOnlyOrNone() throws Exception {
        PrimeItem both = item(traders(10, 20), traders(30, 40), false);
        // Averages over traders: (10 + 20) / 2 = 15 and (30 + 40) / 2 = 35. The price here is
        // their midpoint 25, and 45 ducats / 25 = 1.8.
        assertEquals(15f, both.buyersAverage, 0);
        assertEquals(35f, both.sellersAverage, 0);
        assertEquals(25f, both.getPlatinumPrice(), 0);
        assertEquals("1.8", both.formatPrice(both.getDucatsPerPlatinum()));

        PrimeItem buyersOnly = item(traders(20), traders(), false);
        // With no sellers their average is infinite, and the price comes out at 40, twice the one
        // buyer's 20.
        assertEquals(Float.POSITIVE_INFINITY, buyersOnly.sellersAverage, 0);
        assertEquals(40f, buyersOnly.getPlatinumPrice(), 0);

        PrimeItem sellersOnly = item(traders(), traders(20), false);
        // With no buyers their average is 0, and the price is 10, half the one seller's 20.
        assertEquals(0f, sellersOnly.buyersAverage, 0);
        assertEquals(10f, sellersOnly.getPlatinumPrice(), 0);

        PrimeItem none = item(traders(), traders(), false);
        assertEquals(0f, none.buyersAverage + none.sellersAverage + none.getPlatinumPrice(), 0);
        // No traders at all gives zeros, formatted as "0" rather than N/A.
        assertEquals("0", none.formatPrice(none.getPlatinumPrice()));
    }

    @Test
    public void missingMarketOrNexusDataGivesMinusOneAndNotAvailable() throws Exception {
        PrimeItem noMarket = item(null, null, true);
        // Without market data the price and the ratio are -1, which formatPrice shows as N/A.
        assertEquals(-1f, noMarket.getPlatinumPrice(), 0);
        assertEquals(-1f, noMarket.getDucatsPerPlatinum(), 0);
        assertEquals("N/A", noMarket.formatPrice(noMarket.getDucatsPerPlatinum()));
        assertTrue(noMarket.getOnlineBuyers().isEmpty());
        // The statistics supply of 12.7 is read back as 12.
        assertEquals(12, noMarket.getSupply());
        assertEquals("15.25", noMarket.formatPrice(noMarket.getAverage()));

        PrimeItem noNexus = item(traders(10), traders(20), false);
        for (float value : new float[]{noNexus.getMedian(), noNexus.getSupply(), noNexus.getDemand(),
                noNexus.getAverage(), noNexus.getMax(), noNexus.getMin()}) {
            assertEquals("N/A", noNexus.formatPrice(value));
        }
    }

    @Test
    public void eachPriceSourceGivesItsPrice() throws Exception {
        // Sources 1 to 4 give the statistics median 14.5, the averages' midpoint 25, the sellers'
        // average 35 and the buyers' average 15. Each item is built after the commit, so it reads
        // the new source.
        float[] expected = {14.5f, 25f, 35f, 15f};
        for (int site = 1; site <= 4; site++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("platDataSite", "" + site).commit();
            assertEquals(expected[site - 1], item(traders(10, 20), traders(30, 40), true).getPlatinumPrice(), 0);
        }
    }

    @Test
    public void pricedPartsSplitIntoTiersTenTwentyFortyTwentyTenPercent() throws Exception {
        // One part without market data, plus 20 parts priced 1 to 20 platinum and each worth 100
        // ducats.
        JSONArray data = new JSONArray().put(part("Unpriced Prime", 100, null, null, false));
        for (int price = 1; price <= 20; price++) {
            data.put(part("Item" + price + " Prime", 100, traders(price), traders(price), false));
        }
        serve(new JSONObject().put("metadata", new JSONObject()).put("data", data).toString());
        MainActivity activity = start();
        // Indexed by price: ratios run from 100 at 1 platinum down to 5 at 20. The 20 priced parts
        // split 2, 4, 8, 4, 2 into ranks 1 to 5, and the unpriced part's -1 price maps to index 0
        // and rank 0.
        int[] expected = {0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5};
        for (PrimeItem item : activity.itemAdapter.items) {
            int price = Math.max(0, (int) item.getPlatinumPrice());
            assertEquals(item.getDisplayName(), expected[price], item.getRank());
        }
        // All 21 parts are parsed, the one without a price included.
        assertEquals(21, activity.itemAdapter.items.size());
    }
}
