/*
 * Shows the selected item's nexus-stats figures in the third details tab: median, supply, demand,
 * average, max and min, each formatted by PrimeItem.formatPrice.
 */
package com.galsavel.oskar.warframeprices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DetailsTab3Fragment extends Fragment {
    TextView medianView;
    TextView supplyView;
    TextView demandView;
    TextView averageView;
    TextView maxView;
    TextView minView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Load the inflater to the view.
        View view = inflater.inflate(R.layout.activity_details_tab3, container, false);
        // Get the selected item.
        PrimeItem item = MainActivity.selectedItem;

        // Get the text views and stuff.
        medianView = (TextView) view.findViewById(R.id.nexusMedian);
        supplyView = (TextView) view.findViewById(R.id.nexusSupply);
        demandView = (TextView) view.findViewById(R.id.nexusDemand);
        averageView = (TextView) view.findViewById(R.id.nexusAverage);
        maxView = (TextView) view.findViewById(R.id.nexusMax);
        minView = (TextView) view.findViewById(R.id.nexusMin);

        // Show median and such.
        medianView.setText(item.formatPrice(item.getMedian()));
        supplyView.setText(item.formatPrice(item.getSupply()));
        demandView.setText(item.formatPrice(item.getDemand()));
        averageView.setText(item.formatPrice(item.getAverage()));
        maxView.setText(item.formatPrice(item.getMax()));
        minView.setText(item.formatPrice(item.getMin()));

        return view;
    }
}
