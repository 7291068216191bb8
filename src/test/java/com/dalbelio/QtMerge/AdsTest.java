/*
 * Drives the launched activity's banner, interstitial and rewarded-video calls under Robolectric.
 * It checks their effects through view visibility and through the lines that the native callbacks
 * and analytics calls log under the tags "Native" and "GameAnalytics". Each test starts from
 * Start.launch, which lets the first ad loads answer. Every load answers later on the main looper,
 * so a test calls Start.settle before expecting a reload to have landed. The last test withdraws
 * the active network so that each load fails, then restores it.
 */
package com.dalbelio.QtMerge;

import static com.dalbelio.QtMerge.StartTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The assertions treat the first child of the content frame as the banner's layout, and that
     * layout's first child as the AdView.
     */
    private static ViewGroup bannerLayout(QtMergeActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /**
     * AdRequest.load reads the network state when a load starts, not when it answers, so a change
     * made here reaches only loads begun afterwards.
     */
    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void bannerShowsAndHides() throws Exception {
        QtMergeActivity activity = Start.launch();
        ViewGroup layout = bannerLayout(activity);
        AdView banner = (AdView) layout.getChildAt(0);
        // Launch has not been cleared from the log, so the one expected line is every native
        // callback the launch produced.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertEquals(List.of("onBannerDisappear"), logs("Native"));

        activity.ShowBanner();
        activity.ShowBanner();
        // The banner shows after two calls, yet the layout keeps one child, so a repeated show
        // must not add the banner again.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, layout.getChildCount());
        activity.HideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // A 470 dp high screen at 160 dpi: 50 dp.
        assertEquals(50, activity.GetBannerHeightInPixels());
    }

    @Test
    public void interstitialShowsThenLoadsTheNext() throws Exception {
        QtMergeActivity activity = Start.launch();
        assertTrue(activity.IsInterstitialAvailable());
        // Drops launch's log lines, so only this show's callbacks and its design event remain to
        // compare.
        ShadowLog.clear();
        assertTrue(activity.ShowInterstitial());
        assertEquals(List.of("onInterstitialAppear", "onInterstitialDisappear"), logs("Native"));
        assertEquals(List.of("addDesignEvent [FS]"), logs("GameAnalytics"));
        // A shown interstitial is no longer loaded, and the next load answers only on the main
        // looper, so availability comes back only after settle.
        assertFalse(activity.IsInterstitialAvailable());
        Start.settle();
        assertTrue(activity.IsInterstitialAvailable());
    }

    @Test
    public void rewardedVideoShowsRewardsThenLoadsTheNext() throws Exception {
        QtMergeActivity activity = Start.launch();
        assertTrue(activity.IsRewardedAvailable());
        ShadowLog.clear();
        assertTrue(activity.ShowRewarded());
        // RewardedVideoAd.show fires opened, started, completed, rewarded and closed in that
        // order, so the three native lines must come in this order.
        assertEquals(List.of("onRewardedAppear", "onReward", "onRewardedDisappear"), logs("Native"));
        assertEquals(List.of("addDesignEvent [RV]"), logs("GameAnalytics"));
        assertFalse(activity.IsRewardedAvailable());
        Start.settle();
        assertTrue(activity.IsRewardedAvailable());
    }

    @Test
    public void withoutNetworkAdsFailThenReload() throws Exception {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // With no active network, each load sees itself offline and fails with error code 2 on the
        // main looper.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        QtMergeActivity activity = Start.launch();
        AdView banner = (AdView) bannerLayout(activity).getChildAt(0);
        assertFalse(activity.IsInterstitialAvailable());
        assertFalse(activity.ShowInterstitial());
        assertFalse(activity.IsRewardedAvailable());
        assertFalse(activity.ShowRewarded());
        // Neither the failed loads nor the shows that found nothing loaded log a native callback,
        // not even the banner's disappear line seen after a normal launch.
        assertEquals(List.of(), logs("Native"));

        shadowOf(connectivity()).setActiveNetworkInfo(network);
        Start.settle();
        ShadowLog.clear();
        // The reloads that ShowInterstitial and ShowRewarded started failed too; the next ones succeed.
        assertFalse(activity.ShowInterstitial());
        assertFalse(activity.ShowRewarded());
        activity.ShowBanner();
        Start.settle();
        // These loads were started by the two failing shows while online, so after settle both ad
        // kinds are available.
        assertTrue(activity.IsInterstitialAvailable());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(List.of("onBannerAppear"), logs("Native"));
        assertEquals(List.of("addDesignEvent [Banner]"), logs("GameAnalytics"));
        assertTrue(activity.IsRewardedAvailable());
    }
}
