/*
 * Shows an item's details as three swipeable tabs with a tab strip bound to the pager, and loads a
 * banner ad. onCreate must set the layout before looking up the pager, tab strip and ad view,
 * because each lookup needs the inflated views to exist.
 */
package com.galsavel.oskar.warframeprices;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

public class DetailsActivity extends AppCompatActivity {

    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private AdView adView;

    /**
     * Builds its own adapter holding three tab fragments, each paired with a title string
     * resource, and attaches it to the given pager.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DetailsTab1Fragment(), getString(R.string.details_general_tab));
        adapter.addFragment(new DetailsTab2Fragment(), getString(R.string.details_tab_warframe_market));
        adapter.addFragment(new DetailsTab3Fragment(), getString(R.string.details_tab_nexus_stats));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);

        pagerAdapter= new TabPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager)findViewById(R.id.container);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Must come after setupViewPager, because the tab strip creates its tabs from the pager's
        // adapter and would show none without it.
        tabLayout.setupWithViewPager(viewPager);

        adView = (AdView)findViewById(R.id.detailsAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

}
