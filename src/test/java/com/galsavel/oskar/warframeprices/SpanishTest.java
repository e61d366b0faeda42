/*
 * Runs the app with the "es" resource qualifier and checks that list rows and the details screen
 * show Spanish part names and rarities. The test has no @Before, so it calls reset and serve
 * itself.
 */
package com.galsavel.oskar.warframeprices;

import static com.galsavel.oskar.warframeprices.AppTestSupport.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class SpanishTest {

    @Test
    public void listAndDetailsShowSpanishNamesAndRarities() throws Exception {
        reset();
        serve(sampleData());
        MainActivity main = start();
        assertFalse(rows(main).toString().contains("ERROR"));
        // The ratio uses a decimal comma: 45 / 13 = 3.4615, shown as 3,46.
        assertEquals("Loki Sistemas | 45 | 13 | 3,46", rows(main).get(7));
        ViewGroup relics = DetailsTest.open(main, "Loki Sistemas").findViewById(R.id.relicList);
        // The title is split over two lines, with the Spanish part name below.
        assertEquals("Loki Prime\nSistemas", text((ViewGroup) relics.getParent(), R.id.detailsTitle));
        assertEquals("Rara", text(relics.getChildAt(0), R.id.relicRarityTxt));
        assertEquals("Poco común", text(relics.getChildAt(1), R.id.relicRarityTxt));
    }
}
