/*
 * Robolectric tests of MainActivity's start: downloading the price file through the local proxy
 * server, caching it in the "data" preferences, ranking and showing the parts, and falling back to
 * the cached copy when a download fails. The server's queued statuses and its body steer each
 * case, and its request counter shows how many downloads a start made. Retries after server
 * errors, the sync menu item and the change log dialog shown when the version rises are covered
 * too.
 */
package com.galsavel.oskar.warframeprices;

import static com.galsavel.oskar.warframeprices.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        reset();
        serve(sampleData());
    }

    private SharedPreferences data() {
        // These private preferences hold the cached price file under "data" and the last seen
        // version under "version".
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Test
    public void startDownloadsRanksAndShowsSortedList() throws Exception {
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.plat_data_updated_toast), toast());
        // The downloaded file is kept as the cached copy.
        assertTrue(data().getString("data", "").contains("Loki Prime"));
        assertEquals(Arrays.asList(
                "Ash Neuroptics | 45 | 8.5 | 5.29", "Ash Systems | 100 | 30.5 | 3.28", "Boltor Barrel | 15 | 2.5 | 6",
                "Boltor Stock | 25 | 3 | 8.33", "Braton Stock | 45 | N/A | N/A", "Loki Chassis | 15 | 6 | 2.5",
                "Loki Neuroptics | 45 | 10 | 4.5", "Loki Systems | 45 | 13 | 3.46", "Nikana Blade | 25 | 10 | 2.5",
                "Nikana Hilt | 100 | 48.75 | 2.05", "Orthos Blade | 45 | 5.5 | 8.18", "Orthos Handle | 15 | 1.75 | 8.57"),
                rows(activity));
        // Tiers: the best ratios get 1, the worst 5, the unpriced part 0; each row shows its colour and lock.
        int[] ranks = {3, 3, 2, 1, 0, 4, 3, 3, 4, 5, 2, 1};
        ListView list = activity.findViewById(R.id.custom_list);
        // Measuring and laying out the list with room for every row makes getChildAt return real
        // rows. Child 0 is the non-item row, so item i is child i + 1.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        for (int i = 0; i < ranks.length; i++) {
            PrimeItem item = activity.itemAdapter.visibleItems.get(i);
            assertEquals(item.getDisplayName(), ranks[i], item.getRank());
            View row = list.getChildAt(i + 1);
            int color = activity.getResources().getColor(new int[]{R.color.rank0, R.color.rank1, R.color.rank2,
                    R.color.rank3, R.color.rank4, R.color.rank5}[ranks[i]]);
            GradientDrawable box = (GradientDrawable) ((LinearLayout) row.findViewById(R.id.ducperplatView)).getBackground();
            // The ratio box takes the tier colour's RGB at alpha 0x40, about a quarter opacity.
            assertEquals(0x40000000 | (0x00FFFFFF & color), box.getColor().getDefaultColor());
            ImageView lock = row.findViewById(R.id.vaultedImageInRow);
            assertEquals(item.isVaulted() ? R.drawable.vaultedlock : R.drawable.notvaultedlock,
                    shadowOf(lock.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void failedDownloadLoadsCachedCopyOrSaysItFailed() throws Exception {
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, for the server-down case.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // No cached copy: the failure toast and an empty list.
        statuses.add(404);
        MainActivity activity = start();
        assertEquals(activity.getString(R.string.plat_data_update_failed_toast), toast());
        assertEquals(0, activity.itemAdapter.getCount());
        // With a cached copy: a 4xx answer, a body that is no JSON, and a server that is down.
        data().edit().putString("data", sampleData()).commit();
        for (int attempt = 0; attempt < 3; attempt++) {
            if (attempt == 0) statuses.add(404);
            // The changed body stays in place for the later attempt, and the next test's setUp
            // serves the sample again.
            if (attempt == 1) body = "<html>down for maintenance</html>";
            // Proxied requests now go to the closed port, so the connection itself fails.
            if (attempt == 2) System.setProperty("http.proxyPort", Integer.toString(closedPort));
            activity = start();
            // Each kind of failure ends with the loading-old toast and the twelve cached parts.
            assertEquals(activity.getString(R.string.plat_data_update_failed_loading_old_toast), toast());
            assertEquals(12, activity.itemAdapter.getCount());
        }
    }

    @Test
    public void serverErrorIsRetriedEverySecondFiveTimesAtMost() throws Exception {
        // One 503 and then the sample data give two requests.
        statuses.add(503);
        MainActivity activity = start();
        // A toast for the retry, then one for the update (a slow start may show both in one idle).
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.plat_data_updated_toast), toast());
        assertEquals(2, requests.get());
        // A server that keeps failing is asked five times in all, with a retry toast between
        // answers, then the cached copy is shown.
        for (int i = 0; i < 20; i++) statuses.add(503);
        ShadowToast.reset();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The retry toast is awaited first, because the later loading-old toast replaces it as the
        // latest.
        waitFor(() -> "Connection failed, retrying".equals(toast()));
        waitFor(() -> again.itemAdapter.getCount() == 12);
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(again.getString(R.string.plat_data_update_failed_loading_old_toast), toast());
        assertEquals(7, requests.get());
    }

    @Test
    public void syncMenuDownloadsAgain() throws Exception {
        MainActivity activity = start();
        // Renaming a part in the served body makes the second download visible in the rows.
        body = sampleData().replace("Nikana Prime", "Kronen Prime");
        shadowOf(activity).clickMenuItem(R.id.sync);
        waitFor(() -> rows(activity).contains("Kronen Hilt | 100 | 48.75 | 2.05"));
        assertEquals(2, requests.get());
    }

    @Test
    public void changeLogShowsOnFirstStartAndWhenVersionRises() throws Exception {
        start();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.dismiss();
        start();
        // A second start at the same version shows no new dialog.
        assertSame(first, ShadowDialog.getLatestDialog());
        Context app = RuntimeEnvironment.getApplication();
        // Raising the package version code makes the next start show the change log again and
        // store the new version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        start();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, data().getInt("version", 0));
    }
}
