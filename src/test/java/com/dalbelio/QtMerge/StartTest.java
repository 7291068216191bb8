/*
 * Checks what a launch leaves behind: the application class, the MultiDex install and one
 * successful load per ad kind. It also covers rateApp's store and web links and the device facts
 * the activity reports. logs is shared with the other test classes. It turns the lines under one
 * tag into their messages in logged order, so tests can compare them as a list.
 */
package com.dalbelio.QtMerge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startCreatesTheApplicationAndLoadsEveryAd() throws Exception {
        QtMergeActivity activity = Start.launch();

        assertTrue(activity.getApplication() instanceof QtMergeApplication);
        assertTrue(logs("MultiDex").contains("install done"));
        assertEquals("com.dalbelio.QtMerge", activity.getPackageName());
        // Each load needs an active connected network to succeed. These three lines show that the
        // default test environment has one, and that launch's settle delivered them in this order.
        assertEquals(List.of("Received Banner OK!", "Received Interstitial!", "onRewardedVideoAdLoaded"), logs("AdMobEx"));
    }

    @Test
    public void rateAppOpensTheStoreThenTheWebPage() throws Exception {
        QtMergeActivity activity = Start.launch();
        activity.rateApp();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.dalbelio.QtMerge", market.getDataString());
        // The flags are compared by equality, so the store intent must carry exactly these three
        // and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT, market.getFlags());

        // Only a browser is installed: nothing handles market: links.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalbelio.QtMerge"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checking on, a start that nothing resolves fails. The second rateApp must
        // therefore fall back from the market: link to the web page the browser resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.rateApp();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = "fr-rFR-w360dp-h640dp")
    public void deviceFacts() throws Exception {
        QtMergeActivity activity = Start.launch();
        assertEquals("com.dalbelio.QtMerge", activity.getBundle());
        assertEquals("FR", activity.getLocale());
        // No Google Play services here: the advertising id keeps its initial value.
        assertEquals("00000000-0000-0000-0000-000000000000", activity.getUUID());
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels, QtMergeActivity.getActivityWidth(activity));
        // Width is the full screen width, while height is the screen height less the action bar's
        // height.
        assertEquals(screen.heightPixels - activity.getActionBar().getHeight(), QtMergeActivity.getActivityHeight(activity));
    }
}
