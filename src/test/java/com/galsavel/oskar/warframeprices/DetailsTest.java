/*
 * Robolectric tests of the part details screen. Each test starts MainActivity against the local
 * price server with the sample data, taps a part's row, and checks what the three tabs show. The
 * general tab is checked for prices, sell advice and its tier colour, vault state and dates, and
 * relics. The market tab is checked for the traders of the chosen platform, and the stats tab for
 * market statistics or N/A. Helpers find a row by display name and read colours, lock images and
 * HTML texts the way the screen renders them.
 */
package com.galsavel.oskar.warframeprices;

import static com.galsavel.oskar.warframeprices.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    @Before
    public void setUp() throws Exception {
        // Static sort order, filters, changed flag and selected item from an earlier test would
        // otherwise carry over into this one.
        reset();
        // Every test serves the sample file, which lists twelve parts under the default filters.
        serve(sampleData());
    }

    /** Taps the list row of the named part and starts the activity that the tap asks for. */
    static DetailsActivity open(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.custom_list);
        // Position 0 of the list is not an item row, so index i of visibleItems sits at position i
        // + 1. A name that is not in the list runs the search off the end and ends in an index
        // error.
        int position = 1;
        while (!main.itemAdapter.visibleItems.get(position - 1).getDisplayName().equals(name)) {
            position++;
        }
        // The click goes through the list's item-click listener, which must start DetailsActivity;
        // started checks the intent's target and builds the screen from that same intent.
        list.performItemClick(null, position, position);
        return started(main, DetailsActivity.class);
    }

    private static String html(int id) {
        // Resources with HTML markup are shown rendered, so the expected text is the rendered
        // plain text, not the raw resource string.
        return Html.fromHtml(RuntimeEnvironment.getApplication().getString(id)).toString();
    }

    private static int color(int rank) {
        // Tiers run from 0 to 5, and index 0 is the colour of a part that has no price.
        int[] ids = {R.color.rank0, R.color.rank1, R.color.rank2, R.color.rank3, R.color.rank4, R.color.rank5};
        return RuntimeEnvironment.getApplication().getResources().getColor(ids[rank]);
    }

    private static int lock(DetailsActivity details, int id) {
        // Returns the drawable resource the image was created from, which tells the open lock from
        // the closed one.
        return shadowOf(((ImageView) details.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void generalTabShowsThePartAndBackReturnsToTheList() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Twelve rows means the download and parse are done. The rows are captured now so they can
        // be compared after coming back.
        waitFor(() -> main.itemAdapter.getCount() == 12);
        List<String> before = rows(main);
        DetailsActivity details = open(main, "Ash Neuroptics");
        // A non-zero height shows that the tab pages were laid out, not only created.
        assertTrue(details.findViewById(R.id.container).getHeight() > 0);
        TabLayout tabs = details.findViewById(R.id.tabs);
        assertEquals("General Market Stats", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals("Ash Prime\nNeuroptics", text(details, R.id.detailsTitle));
        assertEquals("45 ducats", text(details, R.id.ducats));
        assertEquals("8.5 platinum", text(details, R.id.platinum));
        // 45 ducats / 8.5 platinum = 5.2941…, shown here with three decimals while the list row
        // shows 5.29.
        assertEquals("5.294 ducats per platinum", text(details, R.id.ducperplat));
        assertEquals(html(R.string.details_either), text(details, R.id.detailsSellRecommendText));
        // Ash Neuroptics is in tier 3, so both swatches carry that tier's colour and the advice is
        // the middle "either" text.
        PorterDuffColorFilter tier = new PorterDuffColorFilter(color(3), PorterDuff.Mode.SRC_ATOP);
        assertEquals(tier, ((ImageView) details.findViewById(R.id.sellRecommendColor1)).getColorFilter());
        assertEquals(tier, ((ImageView) details.findViewById(R.id.sellRecommendColor2)).getColorFilter());
        assertEquals("Not vaulted", text(details, R.id.isVaultedText));
        assertEquals(R.drawable.notvaultedlock, lock(details, R.id.isVaultedImage));
        assertEquals("2016-08-16", text(details, R.id.releaseDate));
        assertEquals("Estimated vault date", text(details, R.id.vaultedDateTitle));
        assertEquals("2030-06-01", text(details, R.id.vaultedDate));
        // The countdown is the number of days from today to the estimated vault date, so the
        // expected value is computed when the test runs.
        assertEquals("" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 6, 1)), text(details, R.id.vaultedDateCountdown));
        ViewGroup relics = details.findViewById(R.id.relicList);
        assertEquals(1, relics.getChildCount());
        assertEquals("Neo A1 Rare", text(relics, R.id.relicName) + " " + text(relics, R.id.relicRarityTxt));
        assertEquals(R.drawable.notvaultedlock, lock(details, R.id.relicIsVaultedImage));

        details.onBackPressed();
        assertTrue(details.isFinishing());
        // Coming back runs the list's pause, stop, restart and resume, the path on which a
        // settings change would reparse. With nothing changed, the rows must match those from
        // before.
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, rows(main));
    }

    @Test
    public void adviceColourVaultStateAndPriceFollowThePart() throws Exception {
        MainActivity main = start();
        int[] advice = {R.string.details_noData, R.string.details_onlyDucats, R.string.details_tryDucats,
                R.string.details_either, R.string.details_tryPlat, R.string.details_onlyPlat};
        // Index 7 of the title-sorted list is Loki Systems. Its rank is changed in place, and each
        // details screen opened afterwards shows the new rank.
        PrimeItem part = main.itemAdapter.visibleItems.get(7);
        for (int rank = 0; rank <= 5; rank++) {
            part.setRank(rank);
            DetailsActivity details = open(main, "Loki Systems");
            // The advice text and the swatch colour both follow the rank. For example, rank 0
            // gives the no-data advice, rank 1 only-ducats and rank 5 only-platinum.
            assertEquals(html(advice[rank]), text(details, R.id.detailsSellRecommendText));
            assertEquals(new PorterDuffColorFilter(color(rank), PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) details.findViewById(R.id.sellRecommendColor2)).getColorFilter());
        }
        // Vaulted: the vault date's own title, the closed lock, no countdown.
        DetailsActivity vaulted = open(main, "Loki Systems");
        assertEquals("Vaulted on", text(vaulted, R.id.vaultedDateTitle));
        assertEquals(R.drawable.vaultedlock, lock(vaulted, R.id.isVaultedImage));
        // findViewById returns null, so the countdown view is not in the hierarchy at all rather
        // than just empty.
        assertNull(vaulted.findViewById(R.id.vaultedDateCountdown));
        // Not vaulted and "never": no countdown either.
        DetailsActivity never = open(main, "Boltor Barrel");
        assertEquals("Not vaulted never", text(never, R.id.isVaultedText) + " "
                + text(never, R.id.vaultedDate));
        assertNull(never.findViewById(R.id.vaultedDateCountdown));
        // No price: the no-data texts.
        DetailsActivity unpriced = open(main, "Braton Stock");
        // Braton Stock has no market price, matching its N/A row in the list.
        assertEquals(html(R.string.details_platstringnodata), text(unpriced, R.id.platinum));
        assertEquals(html(R.string.details_ducperplatstringnodata), text(unpriced, R.id.ducperplat));
    }

    @Test
    public void marketTabListsTradersOfTheChosenPlatform() throws Exception {
        // The platform is stored before the list starts, so the first parse already uses it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("platform", "ps4").commit();
        DetailsActivity details = open(start(), "Loki Systems");
        ViewGroup buyers = details.findViewById(R.id.recentlyOnlineBuyersList);
        ViewGroup sellers = details.findViewById(R.id.recentlyOnlineSellersList);
        assertEquals(1, buyers.getChildCount());
        // Each trader row shows name, price and count; the buyers list holds exactly one row, and
        // the first seller row is read.
        assertEquals("Frostbite 20 1", text(buyers, R.id.traderName) + " " + text(buyers, R.id.traderPrice) + " " + text(buyers, R.id.traderCount));
        assertEquals("KuvaHunter 30 1", text(sellers, R.id.traderName) + " " + text(sellers, R.id.traderPrice) + " " + text(sellers, R.id.traderCount));
    }

    @Test
    public void statsTabShowsNexusValuesOrNotAvailable() throws Exception {
        MainActivity main = start();
        // Loki Systems has market statistics in the sample data. Ash Neuroptics has none, so all
        // six fields read N/A.
        String[] expected = {"13.5 40 25 14.2 30 8", "N/A N/A N/A N/A N/A N/A"};
        String[] parts = {"Loki Systems", "Ash Neuroptics"};
        for (int i = 0; i < 2; i++) {
            DetailsActivity details = open(main, parts[i]);
            ((ViewPager) details.findViewById(R.id.container)).setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder shown = new StringBuilder();
            for (int id : new int[]{R.id.nexusMedian, R.id.nexusSupply, R.id.nexusDemand, R.id.nexusAverage, R.id.nexusMax, R.id.nexusMin}) {
                shown.append(shown.length() > 0 ? " " : "").append(text(details, id));
            }
            assertEquals(expected[i], shown.toString());
        }
    }
}
