/*
 * Fills the second details tab with the selected item's online buyers and then its online sellers,
 * each trader made into a row by a TraderListAdapter and appended to that list's own LinearLayout.
 */
package com.galsavel.oskar.warframeprices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class DetailsTab2Fragment extends Fragment {
    /**
     * Reassigned for the sellers, so after onCreateView it refers to the sellers' adapter.
     */
    TraderListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the inflater to the view.
        View view = inflater.inflate(R.layout.activity_details_tab2, container, false);
        // Get the selected item.
        PrimeItem item = MainActivity.selectedItem;

        LinearLayout buyers = (LinearLayout) view.findViewById(R.id.recentlyOnlineBuyersList);
        adapter = new TraderListAdapter(getActivity(), item.getOnlineBuyers());
        // Each call passes null, so TraderListAdapter inflates a fresh row per trader; an empty
        // list adds no rows.
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, null);
            buyers.addView(itemView);
        }

        LinearLayout sellers = (LinearLayout) view.findViewById(R.id.recentlyOnlineSellersList);
        adapter = new TraderListAdapter(getActivity(), item.getOnlineSellers());
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, null);
            sellers.addView(itemView);
        }

        return view;
    }
}
