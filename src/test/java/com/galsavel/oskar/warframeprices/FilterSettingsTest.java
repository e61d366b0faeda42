/*
 * Robolectric tests of the filter, settings and about screens opened from MainActivity's menu,
 * plus the adapter's filter and relic sorting on their own. Each test starts from reset static
 * settings and the sample data. A screen is opened by clicking its menu item. It is left with back
 * followed by the list activity's restart path, and the list is then waited on until it shows the
 * expected count or row. Filter choices land in MainActivity.filterSettings, which the adapter's
 * filter reads.
 */
package com.galsavel.oskar.warframeprices;

import static com.galsavel.oskar.warframeprices.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {
    /**
     * Kept so that back can drive the list activity through pause, stop, restart and resume, the
     * path that brings filter and settings changes into the list.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        reset();
        serve(sampleData());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // All twelve sample parts pass the default filters.
        waitFor(() -> main.itemAdapter.getCount() == 12);
    }

    /** Opens the screen that the menu item starts. */
    private <T extends Activity> T menu(int id, Class<T> screen) {
        shadowOf(main).clickMenuItem(id);
        return started(main, screen);
    }

    /** Goes back from the screen to the list, which then shows the given rows or count. */
    private void back(Activity screen, String row, int count) throws Exception {
        screen.onBackPressed();
        // The list is polled rather than read at once, so a rebuild that finishes after resume is
        // still seen.
        controller.pause().stop().restart().resume();
        // A null row checks only the count.
        waitFor(() -> main.itemAdapter.getCount() == count && (row == null || rows(main).contains(row)));
    }

    private static void click(FilterActivity filter, int listId, String relic) {
        ViewGroup list = filter.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.relicFilterCheckBox);
            // Relic rows are matched by their checkbox label, and every row with that label is
            // toggled.
            if (box.getText().toString().equals(relic)) {
                box.performClick();
            }
        }
    }

    @Test
    public void filterScreenNarrowsTheListAndCheckAllBringsPartsBack() throws Exception {
        FilterActivity filter = menu(R.id.filter, FilterActivity.class);
        CheckBox vaulted = filter.findViewById(R.id.checkBoxShowVaulted);
        assertTrue(((View) vaulted.getParent().getParent()).getHeight() > 0);
        assertTrue(vaulted.isChecked());
        // Unchecking vaulted hides six parts, leaving six.
        vaulted.performClick();
        back(filter, null, 6);
        filter = menu(R.id.filter, FilterActivity.class);
        assertFalse(((CheckBox) filter.findViewById(R.id.checkBoxShowVaulted)).isChecked());
        filter.findViewById(R.id.checkBoxShowVaulted).performClick();
        // Turning vaulted back on and unvaulted off also leaves six.
        filter.findViewById(R.id.checkBoxShowUnvaulted).performClick();
        back(filter, null, 6);
        filter = menu(R.id.filter, FilterActivity.class);
        filter.findViewById(R.id.checkBoxShowUnvaulted).performClick();
        // With no-relic parts hidden and Lith L1 turned off, eleven parts remain.
        filter.findViewById(R.id.showItemsNoRelicsCheckBox).performClick();
        // Loki Systems stays while its Axi relic is enabled.
        click(filter, R.id.filterRelicListLinearLayoutLith, "Lith L1");
        back(filter, "Loki Systems | 45 | 13 | 3.46", 11);
        filter = menu(R.id.filter, FilterActivity.class);
        // Turning off every Axi relic leaves eight parts, and Loki Systems is no longer among
        // them.
        filter.findViewById(R.id.filterRelicListUncheckAllAxi).performClick();
        back(filter, null, 8);
        assertFalse(rows(main).contains("Loki Systems | 45 | 13 | 3.46"));
        filter = menu(R.id.filter, FilterActivity.class);
        // Checking all Axi relics again brings the list back to eleven with Loki Systems.
        filter.findViewById(R.id.filterRelicListCheckAllAxi).performClick();
        back(filter, "Loki Systems | 45 | 13 | 3.46", 11);
    }

    @Test
    public void settingsChangePriceSourcePlatformAndSyncOnStart() throws Exception {
        PreferenceActivity settings = menu(R.id.settings, MyPreferencesActivity.class);
        ((ListPreference) settings.findPreference("platDataSite")).setValue("3");
        back(settings, "Loki Systems | 45 | 15 | 3", 12);
        settings = menu(R.id.settings, MyPreferencesActivity.class);
        ((ListPreference) settings.findPreference("platform")).setValue("ps4");
        back(settings, "Loki Systems | 45 | 30 | 1.5", 12);
        settings = menu(R.id.settings, MyPreferencesActivity.class);
        ((CheckBoxPreference) settings.findPreference("syncPlatOnStartup")).setChecked(false);
        back(settings, null, 12);
        // With sync on start off, a fresh start makes no download, so the count stays at the one
        // request from setUp.
        MainActivity next = start();
        assertEquals(1, requests.get());
        // The cached file is still parsed for ps4, where Boltor Barrel has no price.
        assertTrue(rows(next).contains("Boltor Barrel | 15 | N/A | N/A"));
    }

    @Test
    public void aboutScreenShowsItsText() {
        AboutActivity about = menu(R.id.about, AboutActivity.class);
        assertEquals(about.getString(R.string.about_text), text(about, R.id.aboutText));
    }

    @Test
    public void vaultedUnvaultedAndNoRelicChoicesCombine() throws Exception {
        // The three parts are built directly: one vaulted with a vaulted relic, one unvaulted with
        // a Lith and an Axi relic, and one with no relics.
        PrimeItem vaulted = SortSearchTest.item("V Prime Part", 45, 5);
        vaulted.vaulted = true;
        vaulted.relics.add(new Relic("Lith V1", "Rare", true, main));
        PrimeItem unvaulted = SortSearchTest.item("U Prime Part", 45, 5);
        unvaulted.relics.add(new Relic("Lith U1", "Rare", false, main));
        unvaulted.relics.add(new Relic("Axi U2", "Rare", false, main));
        PrimeItem noRelics = SortSearchTest.item("N Prime Part", 45, 5);
        ItemListAdapter adapter = new ItemListAdapter(main, new ArrayList<>(Arrays.asList(vaulted, unvaulted, noRelics)));
        RelicList settings = MainActivity.filterSettings;
        // Bits of choice switch vaulted (1), unvaulted (2) and no-relic parts (4). For example,
        // choice 6 expects the no-relic and unvaulted parts. A part without relics shows only when
        // unvaulted parts are shown as well.
        for (int choice = 0; choice < 8; choice++) {
            settings.showVaulted = (choice & 1) != 0;
            settings.showUnvaulted = (choice & 2) != 0;
            settings.showItemsNoRelics = (choice & 4) != 0;
            // The expected lists follow title order N, U, V, the order the adapter's visible list
            // is compared in.
            List<PrimeItem> expected = new ArrayList<>();
            if (settings.showUnvaulted && settings.showItemsNoRelics) expected.add(noRelics);
            if (settings.showUnvaulted) expected.add(unvaulted);
            if (settings.showVaulted) expected.add(vaulted);
            filter(adapter);
            assertEquals("choice " + choice, expected, adapter.visibleItems);
        }
        // The loop ends on choice 7, so all three switches are on here. Relics are looked up
        // ignoring case, and one enabled relic is enough to keep a part.
        settings.getOrCreateRelic("lith u1").setEnabled(false);
        filter(adapter);
        assertTrue(adapter.visibleItems.contains(unvaulted));
        settings.getOrCreateRelic("AXI U2").setEnabled(false);
        filter(adapter);
        assertFalse(adapter.visibleItems.contains(unvaulted));
    }

    private static void filter(ItemListAdapter adapter) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // Filtering runs off the main thread. The completion listener sets the flag, and waitFor
        // idles the main looper until that happens.
        adapter.getFilter().filter(null, count -> done.set(true));
        waitFor(done::get);
    }

    @Test
    public void relicNamesSortWithAxiLast() {
        RelicList relics = new RelicList();
        for (String name : new String[]{"Neo A1", "Axi B1", "lith C2", "Meso A1", "axi A2"}) {
            relics.getOrCreateRelic(name);
        }
        relics.sortRelics();
        List<String> names = new ArrayList<>();
        for (RelicFilterItem relic : relics.getRelics()) {
            names.add(relic.getName());
        }
        // Order ignores case, and Axi relics come after the other kinds: Lith, Meso, Neo, then
        // Axi.
        assertEquals(Arrays.asList("lith C2", "Meso A1", "Neo A1", "axi A2", "Axi B1"), names);
    }
}
