/*
 * Checks the exact line GameAnalytics logs for each call, holding its values as a list, for the
 * setup done by launch and for the activity's progression, design and purchase tracking.
 */
package com.dalbelio.QtMerge;

import static com.dalbelio.QtMerge.StartTest.logs;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void startConfiguresTheBuildAndKeys() throws Exception {
        Start.launch();
        // The build is configured before the keys are given, and the assertion holds to that
        // order.
        assertEquals(List.of("configureBuild [1.0]", "initializeWithGameKey [YOUR_GAME_KEY, YOUR_SECRET_KEY]"), logs("GameAnalytics"));
    }

    @Test
    public void progressionAndDesignEvents() throws Exception {
        QtMergeActivity activity = Start.launch();
        ShadowLog.clear();
        activity.progressionStart(3);
        activity.progressionScore(3, 1200);
        activity.trackFS(1);
        activity.trackRV(1);
        activity.trackBanner(1);
        // Level 3 becomes the progression name "Level3" with empty second and third parts, and the
        // scored form adds 1200 as a fifth value.
        assertEquals(List.of("addProgressionEvent [Start, Level3, , ]", "addProgressionEvent [Complete, Level3, , , 1200]",
                "addDesignEvent [FS]", "addDesignEvent [RV]", "addDesignEvent [Banner]"), logs("GameAnalytics"));
    }

    @Test
    public void purchaseSendsThePriceInCents() throws Exception {
        QtMergeActivity activity = Start.launch();
        ShadowLog.clear();
        // The price string becomes whole cents: "1.99" gives 199, while the unparsable "free"
        // gives 0 instead of failing. Currency, cart type and store stay fixed.
        activity.trackPurchase("gems", "1.99", "iap", "receipt", "signature");
        activity.trackPurchase("gems", "free", "iap", "receipt", "signature");
        assertEquals(List.of("addBusinessEvent [USD, 199, iap, gems, shop, receipt, google_play, signature]",
                "addBusinessEvent [USD, 0, iap, gems, shop, receipt, google_play, signature]"), logs("GameAnalytics"));
    }
}
