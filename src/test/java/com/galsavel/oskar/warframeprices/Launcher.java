package com.galsavel.oskar.warframeprices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, left out of the normal test run: creates MainActivity through
 * its lifecycle, waits for the download and parse, and prints what the screen shows. The price
 * server is the one the JVM's proxy properties point at (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.waitFor(() -> AppTestSupport.toast() != null && !AppTestSupport.toast().contains("retrying"));
        System.out.println("Toast: " + AppTestSupport.toast());
        System.out.println("Name | Ducats | Plat | Ducats/Plat | Tier");
        java.util.List<String> rows = AppTestSupport.rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            System.out.println(rows.get(i) + " | " + activity.itemAdapter.visibleItems.get(i).getRank());
        }
    }
}
