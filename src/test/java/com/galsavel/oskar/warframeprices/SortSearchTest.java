/*
 * Robolectric tests of the item list's ordering and search: taps on the four sort buttons set the
 * sort order and move the arrow label, MainActivity.sortItems orders a list for each SortOrder,
 * and the toolbar search narrows the visible items. Results are read from itemAdapter.visibleItems
 * or from rows, and waitFor is used where the list changes later rather than at once.
 * MainActivity.sortOrder and filterSettings are static, so a value one test sets outlives its
 * activity, which is why setUp calls reset before every test.
 */
package com.galsavel.oskar.warframeprices;

import static com.galsavel.oskar.warframeprices.AppTestSupport.*;
import static org.junit.Assert.*;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SortSearchTest {

    @Before
    public void setUp() throws Exception {
        reset();
        serve(sampleData());
    }

    /**
     * Maps items to their display names so that an order can be compared as a plain list.
     */
    private static List<String> names(List<PrimeItem> items) {
        List<String> names = new ArrayList<>();
        for (PrimeItem item : items) {
            names.add(item.getDisplayName());
        }
        return names;
    }

    static PrimeItem item(String name, int ducats, float price) {
        // Builds the item from an empty JSON object and then overwrites the three fields the sorts
        // read.
        PrimeItem item = new PrimeItem(new org.json.JSONObject(), 0, RuntimeEnvironment.getApplication());
        item.name = name;
        item.ducats = ducats;
        item.platinumPrice = price;
        return item;
    }

    /**
     * The click runs synchronously, so the label returned is the one set by the sort handler.
     */
    private static String tap(MainActivity activity, int id) {
        Button button = activity.findViewById(id);
        button.performClick();
        return button.getText().toString();
    }

    @Test
    public void headerButtonsSortAndReverseWithArrowOnTheTappedButtonOnly() throws Exception {
        MainActivity activity = start();
        String up = activity.getString(R.string.arrowUp), down = activity.getString(R.string.arrowDown);
        assertEquals("Ducats\n" + up, tap(activity, R.id.sortDucat));
        // The Title button, which was not tapped, keeps its plain label with no arrow.
        assertEquals(activity.getString(R.string.titleBtn), ((Button) activity.findViewById(R.id.sortTitle)).getText());
        assertEquals(Arrays.asList("Ash Systems", "Nikana Hilt", "Ash Neuroptics"),
                names(activity.itemAdapter.visibleItems).subList(0, 3));
        // A second tap on the same button swaps the arrow and reverses the order.
        assertEquals("Ducats\n" + down, tap(activity, R.id.sortDucat));
        assertEquals(Arrays.asList("Orthos Handle", "Loki Chassis", "Boltor Barrel"),
                names(activity.itemAdapter.visibleItems).subList(0, 3));
        tap(activity, R.id.sortPlat);
        assertEquals("Braton Stock", names(activity.itemAdapter.visibleItems).get(11));
        // Tapping Plat puts the Ducats label back to its plain text, so only one button ever shows
        // an arrow.
        assertEquals(activity.getString(R.string.ducatBtn), ((Button) activity.findViewById(R.id.sortDucat)).getText());
        tap(activity, R.id.sortDucPerPlat);
        // The last column is ducats over platinum: 15 / 1.75 = 8.571, shown as 8.57.
        assertEquals("Orthos Handle | 15 | 1.75 | 8.57", rows(activity).get(0));
        tap(activity, R.id.sortTitle);
        assertEquals(MainActivity.SortOrder.TITLEUP, MainActivity.sortOrder);
        tap(activity, R.id.sortTitle);
        assertEquals("Orthos Handle", names(activity.itemAdapter.visibleItems).get(0));
    }

    @Test
    public void eachSortOrderHasItsDirectionAndNameTieBreak() {
        // The items a and B tie on both ducats (45) and price (5), so their places show the name
        // tie-break. C has a price of -1 and D has the largest values.
        ArrayList<PrimeItem> items = new ArrayList<>(Arrays.asList(item("B Prime Part", 45, 5), item("a Prime Part", 45, 5),
                item("C Prime Part", 15, -1), item("D Prime Part", 100, 20)));
        String[][] expected = {
                {"a Part", "B Part", "C Part", "D Part"}, {"D Part", "C Part", "B Part", "a Part"},
                {"D Part", "a Part", "B Part", "C Part"}, {"C Part", "B Part", "a Part", "D Part"},
                {"D Part", "a Part", "B Part", "C Part"}, {"C Part", "B Part", "a Part", "D Part"},
                {"a Part", "B Part", "D Part", "C Part"}, {"C Part", "D Part", "B Part", "a Part"}};
        // The list is sorted in place and reused, so each order starts from the previous result.
        // Ties must therefore be settled by name, not by input order. Rows are indexed by ordinal
        // in enum declaration order, and each odd row is the exact reverse of the row before it,
        // tie-break included.
        for (MainActivity.SortOrder order : MainActivity.SortOrder.values()) {
            MainActivity.sortItems(items, order);
            assertEquals(order.name(), Arrays.asList(expected[order.ordinal()]), names(items));
        }
    }

    @Test
    public void searchShowsMatchingPartsInTheCurrentOrderAndCollapsesOnFocusLoss() throws Exception {
        MainActivity activity = start();
        // Sorting by platinum first shows that the matches keep the current order.
        tap(activity, R.id.sortPlat);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        MenuItem searchItem = menu.findItem(R.id.search);
        searchItem.expandActionView();
        SearchView searchView = activity.searchView;
        searchView.setQuery("loki prime", true);
        // The count is waited for rather than read at once.
        waitFor(() -> activity.itemAdapter.getCount() == 3);
        assertEquals(Arrays.asList("Loki Systems", "Loki Neuroptics", "Loki Chassis"), names(activity.itemAdapter.visibleItems));
        // A reload keeps the search.
        List<PrimeItem> before = activity.itemAdapter.items;
        activity.onOptionsItemSelected(menu.findItem(R.id.sync));
        waitFor(() -> activity.itemAdapter.items != before && activity.itemAdapter.getCount() == 3);
        // " Prime" goes in any case, as the shown names have none.
        searchView.setQuery("Ash Prime", true);
        waitFor(() -> activity.itemAdapter.getCount() == 2);
        assertEquals(Arrays.asList("Ash Systems", "Ash Neuroptics"), names(activity.itemAdapter.visibleItems));
        // Losing focus collapses the field and clears the text.
        View query = searchView.findViewById(R.id.search_src_text);
        // The listener is called directly with hasFocus false instead of moving the real focus.
        query.getOnFocusChangeListener().onFocusChange(query, false);
        assertFalse(searchItem.isActionViewExpanded());
        assertEquals("", searchView.getQuery().toString());
    }

    @Test
    public void searchCombinesWithTheFilterSettings() throws Exception {
        MainActivity activity = start();
        // With vaulted parts hidden, the query leaves exactly one match.
        MainActivity.filterSettings.showVaulted = false;
        activity.searchView.setQuery("Blade", true);
        waitFor(() -> activity.itemAdapter.getCount() == 1);
        assertEquals("Orthos Blade", activity.itemAdapter.visibleItems.get(0).getDisplayName());
    }
}
