/*
 * Lets the user edit the shared, static relic filter settings held on MainActivity. Each checkbox
 * is first set from those settings, and its click handler writes the new state straight back, so
 * the settings change live as the user clicks. Relics are sorted into four groups by the first
 * letter of their name, and each group is rendered into its own LinearLayout from an adapter. Each
 * group's check-all and uncheck-all buttons change the adapter and then rebuild that group's rows.
 * Leaving through the toolbar arrow just goes back, because the settings are already updated.
 */
package com.galsavel.oskar.warframeprices;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity {
    CheckBox vaultedCheckBox;
    CheckBox unvaultedCheckBox;

    RelicFilterAdapter lithAdapter;
    RelicFilterAdapter mesoAdapter;
    RelicFilterAdapter neoAdapter;
    RelicFilterAdapter axiAdapter;

    LinearLayout lithListLayout;
    LinearLayout mesoListLayout;
    LinearLayout neoListLayout;
    LinearLayout axiListLayout;

    Button checkAllLithButton;
    Button uncheckAllLithButton;
    Button checkAllMesoButton;
    Button uncheckAllMesoButton;
    Button checkAllNeoButton;
    Button uncheckAllNeoButton;
    Button checkAllAxiButton;
    Button uncheckAllAxiButton;

    CheckBox showItemsNoRelicsCheckBox;
    private AdView adView;

    /**
     * The four groups hold the same RelicFilterItem objects taken from the settings list, added by
     * reference rather than copied.
     */
    ArrayList<RelicFilterItem> lithRelics = new ArrayList<RelicFilterItem>();
    ArrayList<RelicFilterItem> mesoRelics = new ArrayList<RelicFilterItem>();
    ArrayList<RelicFilterItem> neoRelics = new ArrayList<RelicFilterItem>();
    ArrayList<RelicFilterItem> axiRelics = new ArrayList<RelicFilterItem>();

    /**
     * Walks every relic in the shared settings and puts it in a group by the first character of
     * its name. A name starting with 'N' goes to neoRelics. A name starting with any other letter
     * matches no case and appears in no list.
     */
    private void populateRelicLists() {
        for (int i = 0; i < MainActivity.filterSettings.getRelics().size(); i++) {
            RelicFilterItem relic = MainActivity.filterSettings.getRelics().get(i);
            switch (relic.getName().charAt(0)) {
                case 'L':
                    lithRelics.add(relic);
                    break;
                case 'M':
                    mesoRelics.add(relic);
                    break;
                case 'N':
                    neoRelics.add(relic);
                    break;
                case 'A':
                    axiRelics.add(relic);
                    break;
            }
        }
        // Each adapter wraps its group's list, so one letter's buttons only affect that group.
        lithAdapter = new RelicFilterAdapter(this, lithRelics);
        mesoAdapter = new RelicFilterAdapter(this, mesoRelics);
        neoAdapter = new RelicFilterAdapter(this, neoRelics);
        axiAdapter = new RelicFilterAdapter(this, axiRelics);

        // The layouts must be found before the refresh calls below, because refreshRelicList adds
        // rows to these fields.
        lithListLayout = (LinearLayout)findViewById(R.id.filterRelicListLinearLayoutLith);
        mesoListLayout = (LinearLayout)findViewById(R.id.filterRelicListLinearLayoutMeso);
        neoListLayout = (LinearLayout)findViewById(R.id.filterRelicListLinearLayoutNeo);
        axiListLayout = (LinearLayout)findViewById(R.id.filterRelicListLinearLayoutAxi);

        refreshRelicList('L');
        refreshRelicList('M');
        refreshRelicList('N');
        refreshRelicList('A'); // A for Axi but L is taken
    }

    /**
     * Redraws one group in full. A char that is not 'L', 'M', 'N' or 'A' matches no case and does
     * nothing.
     */
    private void refreshRelicList(char type) {

        switch (type) {
            case 'L':
                // Clearing first is needed because every row is added again below; without it,
                // each refresh would append a duplicate set of rows.
                lithListLayout.removeAllViews();
                for (int i = 0; i < lithAdapter.getCount(); i++) {
                    // With no view to reuse and no parent, the adapter builds a new row for each
                    // position. The rows go into a plain LinearLayout rather than a ListView, so
                    // there is no recycling.
                    View childView = lithAdapter.getView(i, null, null);
                    lithListLayout.addView(childView);
                }
                break;
            case 'M':
                mesoListLayout.removeAllViews();
                for (int i = 0; i < mesoAdapter.getCount(); i++) {
                    View childView = mesoAdapter.getView(i, null, null);
                    mesoListLayout.addView(childView);
                }
                break;
            case 'N':
                neoListLayout.removeAllViews();
                for (int i = 0; i < neoAdapter.getCount(); i++) {
                    View childView = neoAdapter.getView(i, null, null);
                    neoListLayout.addView(childView);
                }
                break;
            case 'A': // A for Axi but L is taken
                axiListLayout.removeAllViews();
                for (int i = 0; i < axiAdapter.getCount(); i++) {
                    View childView = axiAdapter.getView(i, null, null);
                    axiListLayout.addView(childView);
                }
                break;
        }

    }

    /**
     * Wires the eight buttons, two for each group. It runs before populateRelicLists, which is
     * fine because each listener reads its adapter field only when clicked, and by then the
     * adapter has been assigned.
     */
    private void setupRelicButtons() {
        checkAllLithButton = (Button)findViewById(R.id.filterRelicListCheckAllLith);
        uncheckAllLithButton = (Button)findViewById(R.id.filterRelicListUncheckAllLith);
        checkAllMesoButton = (Button)findViewById(R.id.filterRelicListCheckAllMeso);
        uncheckAllMesoButton = (Button)findViewById(R.id.filterRelicListUncheckAllMeso);
        checkAllNeoButton = (Button)findViewById(R.id.filterRelicListCheckAllNeo);
        uncheckAllNeoButton = (Button)findViewById(R.id.filterRelicListUncheckAllNeo);
        checkAllAxiButton = (Button)findViewById(R.id.filterRelicListCheckAllAxi);
        uncheckAllAxiButton = (Button)findViewById(R.id.filterRelicListUncheckAllAxi);

        checkAllLithButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's check state changes first, and then the group is redrawn so the
                // new state shows on screen.
                lithAdapter.setAllChecked(true);
                refreshRelicList('L');
            }
        });

        uncheckAllLithButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lithAdapter.setAllChecked(false);
                refreshRelicList('L');
            }
        });

        checkAllMesoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mesoAdapter.setAllChecked(true);
                refreshRelicList('M');
            }
        });

        uncheckAllMesoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mesoAdapter.setAllChecked(false);
                refreshRelicList('M');
            }
        });

        checkAllNeoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neoAdapter.setAllChecked(true);
                refreshRelicList('N');
            }
        });

        uncheckAllNeoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neoAdapter.setAllChecked(false);
                refreshRelicList('N');
            }
        });

        checkAllAxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                axiAdapter.setAllChecked(true);
                refreshRelicList('A'); // A for Axi but L is taken
            }
        });

        uncheckAllAxiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                axiAdapter.setAllChecked(false);
                refreshRelicList('A'); // A for Axi but L is taken
            }
        });

    }

    /**
     * Both boxes start from the shared settings. A click copies the box's new checked state into
     * the matching flag, so vaulted and unvaulted can be switched independently.
     */
    private void setupVaultedCheckBoxes() {
        vaultedCheckBox = (CheckBox)findViewById(R.id.checkBoxShowVaulted);
        vaultedCheckBox.setChecked(MainActivity.filterSettings.showVaulted);
        vaultedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                MainActivity.filterSettings.showVaulted = cb.isChecked();
            }
        });

        unvaultedCheckBox = (CheckBox)findViewById(R.id.checkBoxShowUnvaulted);
        unvaultedCheckBox.setChecked(MainActivity.filterSettings.showUnvaulted);
        unvaultedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox)v;
                MainActivity.filterSettings.showUnvaulted = cb.isChecked();
            }
        });
    }

    /**
     * Uses the layout's toolbar as the action bar, turns on the up arrow and sets the screen
     * title.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.filterToolbar);
        if (toolbar != null){
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.filter_activity_title);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow behaves like the back button. No save step is needed, because the
                // filter fields were already written on each click.
                onBackPressed();
            }
        });
    }

    /**
     * The layout must be set before any setup method runs, since each one looks up its views by
     * id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        setupToolbar();
        setupVaultedCheckBoxes();
        setupRelicButtons();
        // This builds the adapters and renders all four groups once; after that, the button
        // handlers redraw one group at a time.
        populateRelicLists();

        showItemsNoRelicsCheckBox = (CheckBox)findViewById(R.id.showItemsNoRelicsCheckBox);
        // This box also reflects and writes the shared settings directly, for the flag that shows
        // items with no relics.
        showItemsNoRelicsCheckBox.setChecked(MainActivity.filterSettings.showItemsNoRelics);
        showItemsNoRelicsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                MainActivity.filterSettings.showItemsNoRelics = cb.isChecked();
            }
        });

        // Requests a default banner ad for the ad view in this layout.
        adView = (AdView)findViewById(R.id.detailsAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
