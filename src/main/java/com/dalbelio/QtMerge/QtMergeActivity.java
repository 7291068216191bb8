/*
 * Bridges a Qt Android activity to Google Mobile Ads and GameAnalytics: it shows and reloads
 * banner, interstitial and rewarded video ads, records analytics events, and exposes device
 * details. onCreate starts a background advertising-ID lookup. It then calls initSDK, which builds
 * the shared AdRequest, creates each ad object with its listener and starts the first loads that
 * the show and availability methods rely on. Static loading and fail flags for each ad kind are
 * set by the load calls and updated by the listeners. These flags decide whether a call shows,
 * retries or does nothing. Ad and view work runs on the UI thread via runOnUiThread, and ad events
 * reach native code through native static callbacks.
 */
package com.dalbelio.QtMerge;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

import org.qtproject.qt5.android.bindings.QtActivity;

public class QtMergeActivity extends QtActivity
{
    /**
     * Set by the background lookup in onCreate only when it yields a non-null ID, so getUUID
     * returns this initial value until then or if the lookup fails.
     */
    public String advId = "00000000-0000-0000-0000-000000000000";

    /**
     * Static, so shared by every instance of the activity. reloadInterstitial sets
     * loadingInterstitial and the interstitial listener clears it, while onAdFailedToLoad sets
     * failInterstitial so the next ShowInterstitial retries instead of showing;
     * interstitialAvailable caches the last isLoaded result.
     */
    private static Boolean failInterstitial = false,
                           loadingInterstitial = false,
            interstitialAvailable = false;

    /**
     * Returns true when a show was posted to the UI thread, not when the ad appeared: the posted
     * task shows only if the ad has loaded by then, and false comes back while a load is running.
     */
    public boolean ShowRewarded() {
        boolean ok = false;
        // After a failed load, this call only starts a reload and returns false.
        if (failRewarded) loadRewardedVideo();
        if (rewardedId != "" && loadingRewarded == false && failRewarded == false) {
            final QtMergeActivity activity = this;
            // isLoaded is checked again on the UI thread because the ad state can change between
            // the flag check and this task running.
            runOnUiThread(new Runnable() {  public void run() { if (activity.rewarded.isLoaded()) activity.rewarded.show();
                }
            });
            ok = true;
        }
        return ok;
    }

    /**
     * Same gating as ShowRewarded. runOnUiThread runs the task at once only when called on the UI
     * thread; from another thread it runs later, so ok is read from rewardedAvailable as stored by
     * an earlier call.
     */
    public boolean IsRewardedAvailable() {
        boolean ok = false;
        if (failRewarded) loadRewardedVideo();
        if (rewardedId != "" && loadingRewarded == false && failRewarded == false) {
            final QtMergeActivity activity = this;
            runOnUiThread(new Runnable() {  public void run() { activity.rewardedAvailable = activity.rewarded.isLoaded(); }
            });
            ok = rewardedAvailable;
        }
        return ok;
    }

    /**
     * Rewarded state: loadingRewarded marks a load in flight and failRewarded a failed one, both
     * updated by the rewarded listener; rewardedAvailable caches the last isLoaded result.
     */
    private static Boolean failRewarded = false,
        loadingRewarded = false,
        rewardedAvailable = false;

    /**
     * Both flags are set on the calling thread before the posted load runs, so further calls and
     * the show checks see a load in progress at once and no second load starts.
     */
    private void loadRewardedVideo() {
        if (rewardedId != "" && loadingRewarded == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewarded.loadAd(rewardedId, new AdRequest.Builder().build());

                }
            });
            loadingRewarded = true;
            failRewarded = false;
        }

    }

    /**
     * Three outcomes: false while a load is running; false after a failed load, with a reload
     * posted so a later call can succeed; otherwise a show is posted and true is returned even if
     * the ad has not loaded when the task runs.
     */
    public boolean ShowInterstitial() {
        boolean ok = false;

        if (loadingInterstitial == false) {
            if (failInterstitial) {
                final QtMergeActivity activity = this;
                runOnUiThread(new Runnable() { public void run() { activity.reloadInterstitial(); } });
            } else {
                if (interstitialId != "") {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (interstitial.isLoaded()) interstitial.show();
                        }
                    });
                    ok = true;
                }
            }
        }
        return ok;
    }

    /**
     * Like IsRewardedAvailable, the result is the isLoaded value stored by the previous UI-thread
     * check unless this runs on the UI thread.
     */
    public boolean IsInterstitialAvailable() {
        boolean ok = false;
            if (interstitialId != "" && loadingInterstitial == false && failInterstitial == false) {
                final QtMergeActivity activity = this;
                runOnUiThread(new Runnable() {  public void run() { activity.interstitialAvailable = activity.interstitial.isLoaded(); }
                });
                ok = interstitialAvailable;
            }
        return ok;
    }

    /**
     * loadingInterstitial is set before the load is posted so a second call made meanwhile returns
     * early; the listener clears it on load or failure.
     */
    private void reloadInterstitial() {
        if (interstitialId != "") {
            if (loadingInterstitial==false) {
                loadingInterstitial = true;
                final QtMergeActivity activity = this;
                runOnUiThread(new Runnable() { public void run() { activity.interstitial.loadAd(activity.adReq); } });
                failInterstitial = false;
            }
        }
    }

    /**
     * mustBeShowingBanner holds the last visibility asked for through ShowBanner or HideBanner,
     * and the banner listener applies it when a load completes. testingAds and
     * tagForChildDirectedTreatment are read by initSDK when the request is built.
     */
    private static Boolean failBanner = false,
                            loadingBanner = false,
                            mustBeShowingBanner = false,
                            testingAds = false,
                            tagForChildDirectedTreatment = false;

    /**
     * Gravity of the overlay layout holding the banner, placing it at the top centre.
     */
    private static int gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

    private static String interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static String rewardedId = "YOUR_REWARDED_AD_UNIT_ID";
    private static String bannerId = "YOUR_BANNER_AD_UNIT_ID";

    /**
     * Full-screen overlay added over the Qt content in reinitBanner; the banner is its child.
     */
    private RelativeLayout rl;
    /**
     * Built once by initSDK and reused for every banner and interstitial load; rewarded loads
     * build a fresh request instead.
     */
    private AdRequest adReq;
    private AdView banner;
    private InterstitialAd interstitial;
    private RewardedVideoAd rewarded;

    /**
     * The request is recorded first so a load finishing later still shows the banner. After a
     * failed load this only posts a reload, and the listener shows the banner once that load
     * succeeds.
     */
    public void ShowBanner() {
        if (bannerId != "") {
            mustBeShowingBanner = true;
            if (failBanner) {
                final QtMergeActivity activity = this;
                runOnUiThread(new Runnable() { public void run() { activity.reloadBanner(); } });
            } else {
                final QtMergeActivity activity = this;
                // Removing and re-adding makes the banner the overlay's last child, and
                // bringToFront raises the overlay above the Qt views.
                runOnUiThread(new Runnable() { public void run() { activity.rl.removeView(activity.banner);
                    activity.rl.addView(activity.banner); activity.rl.bringToFront();
                    activity.banner.setVisibility(View.VISIBLE);  } });
            }
        }
    }
    /**
     * INVISIBLE hides the banner but keeps it in the layout, and clearing mustBeShowingBanner
     * stops a later load from showing it.
     */
    public void HideBanner() {
        if (bannerId != "") {
            mustBeShowingBanner = false;
            final QtMergeActivity activity = this;
            runOnUiThread(new Runnable() { public void run() { activity.banner.setVisibility(View.INVISIBLE); }
            });
        }
    }

    /**
     * Taken from the smart banner size for this context rather than from the view, so it gives a
     * height before any banner has loaded.
     */
    public int GetBannerHeightInPixels() {
        return (bannerId != "" ? AdSize.SMART_BANNER.getHeightInPixels(getApplicationContext()) : 0);
    }

    /**
     * Same guard as reloadInterstitial: the flag is set before the posted load so overlapping
     * calls start one load, and the banner listener clears it.
     */
    private void reloadBanner() {
        if (bannerId != "") {
            if (loadingBanner == false) {
                loadingBanner = true;
                final QtMergeActivity activity = this;
                runOnUiThread(new Runnable() { public void run() { activity.banner.loadAd(activity.adReq); } });
                failBanner = false;
            }
        }
    }

    /**
     * Subtracts the visible display frame's top, in screen coordinates, from the content view's
     * top within its parent; a frame top of 0 and a content top of 56 give 56.
     */
    private int GetStatusBarHeight(){
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        int titleBarHeight= contentViewTop - statusBarHeight;

        return  titleBarHeight;
    }

    /**
     * Reads the content view's current height, which is 0 before its first layout pass.
     */
    public static int getActivityHeight(Activity activity) {
        View v = activity.findViewById(android.R.id.content);
        return v.getHeight();
    }

    /**
     * Width counterpart of getActivityHeight, also 0 before layout.
     */
    public static int getActivityWidth(Activity activity) {
        View v = activity.findViewById(android.R.id.content);
        return v.getWidth();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final QtMergeActivity activity = this;

        // The advertising ID lookup blocks, so it runs in doInBackground and onPostExecute stores
        // the result on the UI thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                // Any of the three exceptions leaves adInfo null, and the NullPointerException
                // catch below turns that into a null ID, so a failed lookup leaves advId
                // unchanged.
                try { adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()); }
                catch (IOException e) {}
                catch (GooglePlayServicesNotAvailableException e) {}
                catch (GooglePlayServicesRepairableException e) {}

                String advertId = null;
                try { advertId = adInfo.getId(); }
                catch (NullPointerException e) {}

                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                if (advertId != null) { activity.advId = advertId; } }
        };

        task.execute();

        // Runs without waiting for the advertising ID, so ads and analytics start while the lookup
        // may still be running.
        initSDK();
    }
    public void onResume() {
        super.onResume();
    }

    public void rateApp() {
        try {
            Intent rateIntent = rateIntentForUrl("market://details");
            startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Called from onCreate on the UI thread, which reinitBanner needs since it adds views. The
     * build version is configured before GameAnalytics is initialised, and the test ad unit IDs
     * replace the configured ones before any ad object reads them.
     */
    public void initSDK()
    {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
             GameAnalytics.configureBuild(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) { }

        GameAnalytics.initializeWithGameKey(this, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");

        AdRequest.Builder builder = new AdRequest.Builder();
        if (testingAds)
        {
            bannerId = "ca-app-pub-3940256099942544/6300978111";
            interstitialId = "ca-app-pub-3940256099942544/1033173712";
            rewardedId = "ca-app-pub-3940256099942544/5224354917";
            // AdMob identifies a test device by the upper-case MD5 hex of its ANDROID_ID, which
            // these two lines build.
            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String m_ANDROID_ID = md5(android_id).toUpperCase();
            builder.addTestDevice(m_ANDROID_ID);
        }
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        if (tagForChildDirectedTreatment) builder.tagForChildDirectedTreatment(true);
        // Banner and interstitial loads reuse this request, so the test-device and child-directed
        // settings apply to them.
        adReq = builder.build();

        if (bannerId != "") reinitBanner();

        if (interstitialId != "") {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(interstitialId);
            final QtMergeActivity activity = this;
            // The callbacks keep the flags in step: a load or failure clears loadingInterstitial,
            // a failure also sets failInterstitial, and closing starts the next load before the
            // native callback runs.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loadingInterstitial = false;
                    Log.d("AdMobEx", "Received Interstitial!");
                }

                public void onAdFailedToLoad(int errorcode) {
                    loadingInterstitial = false;
                    failInterstitial = true;
                    Log.d("AdMobEx", "Fail to get Interstitial: " + errorcode);
                }

                public void onAdClosed() {
                    activity.reloadInterstitial();
                    Log.d("AdMobEx", "Dismiss Interstitial");
                    onInterstitialDisappear();
                }

                public void onAdOpened() {
                    Log.d("AdMobEx", "Displaying Interstitial");
                    onInterstitialAppear();

                    trackFS(1);
                }

                public void onAdLeftApplication() {
                    Log.d("AdMobEx", "User clicked on Interstitial, leaving app");
                }
            });
            reloadInterstitial();
        }

        if (rewardedId != "") {
            // One rewarded instance is obtained through MobileAds; its listener mirrors the
            // interstitial flag handling and calls loadRewardedVideo when a video closes.
            this.rewarded = MobileAds.getRewardedVideoAdInstance(this);
            final QtMergeActivity activity = this;
            rewarded.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override public void onRewarded(RewardItem reward) {
                    Log.v("AdMobEx", "onRewarded! currency: " + reward.getType() + "  amount: " + reward.getAmount());
                    // Fires when the user earns the reward, separately from onRewardedDisappear on
                    // close.
                    onReward();
                }

                @Override public void onRewardedVideoAdLeftApplication() {
                    Log.v("AdMobEx", "onRewardedVideoAdLeftApplication");
                }

                @Override public void onRewardedVideoAdClosed() {
                    Log.v("AdMobEx", "onRewardedVideoAdClosed");
                    activity.loadRewardedVideo();
                    onRewardedDisappear();
                }

                @Override public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    Log.v("AdMobEx", "onRewardedVideoAdFailedToLoad: " + Integer.toString(errorCode));
                    failRewarded = true;
                    loadingRewarded = false;
                }

                @Override public void onRewardedVideoAdLoaded() {
                    Log.v("AdMobEx", "onRewardedVideoAdLoaded");
                    failRewarded = false;
                    loadingRewarded = false;
                }

                @Override public void onRewardedVideoAdOpened() {
                    Log.v("AdMobEx", "onRewardedVideoAdOpened");
                    onRewardedAppear();
                    trackRV(1);
                }

                @Override public void onRewardedVideoStarted() {
                    Log.v("AdMobEx", "onRewardedVideoStarted");
                }

                @Override public void onRewardedVideoCompleted() {
                    Log.v("AdMobEx", "onRewardedVideoCompleted");
                }
            });
            loadRewardedVideo();
        }

    }

    /**
     * Rebuilds the banner view unless a banner load is in progress. The first call creates the
     * overlay; later calls detach the overlay and destroy the old AdView, since addContentView
     * below would throw if the overlay still had a parent.
     */
    private void reinitBanner() {
        if (loadingBanner == false) {
            if (banner == null) {   //avoid re-adding
                rl = new RelativeLayout(this);
                rl.setGravity(gravity);
            } else {
                ViewGroup parent = (ViewGroup)rl.getParent();
                parent.removeView(rl);
                rl.removeView(banner);
                banner.destroy();
            }

            banner = new AdView(this);
            banner.setAdUnitId(bannerId);
            banner.setAdSize(AdSize.SMART_BANNER);
            final QtMergeActivity activity = this;
            banner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loadingBanner = false;
                    Log.d("AdMobEx", "Received Banner OK!");
                    // A new AdView is attached visible, so on load the stored request decides:
                    // show it and notify native code, or hide it so an unrequested banner stays
                    // invisible.
                    if (QtMergeActivity.mustBeShowingBanner) {
                        activity.ShowBanner();
                        onBannerAppear();
                        trackBanner(1);
                    }
                    else {
                        activity.HideBanner();
                        onBannerDisappear();
                    }
                }

                public void onAdFailedToLoad(int errorcode) {
                    loadingBanner = false;
                    // With failBanner set, the next ShowBanner posts a reload instead of showing.
                    failBanner = true;
                    Log.d("AdMobEx", "Fail to get Banner: " + errorcode);
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addContentView(rl, params);
            rl.addView(banner);
            rl.bringToFront();

            reloadBanner();
        }
    }

    public void progressionStart(int levelNumber) {
        Log.v("QtMergeActivity", "progressionStart");
        // Locale.US keeps the digits ASCII whatever the device locale; level 3 becomes "Level3".
        String level = String.format(Locale.US, "Level%d", levelNumber);
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, level, "", "");
    }

    public void progressionScore(int levelNumber, int score)
    {
        Log.v("QtMergeActivity", "progressionScore");
        String level = String.format(Locale.US, "Level%d", levelNumber);
        // Same level name as progressionStart, sent with status Complete and the score.
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, level, "", "", score);
    }

    /**
     * Each call records one design event with ID FS; trackRV and trackBanner do the same with RV
     * and Banner.
     */
    public void trackFS(int count)
    {
        Log.v("QtMergeActivity", "trackFS");
        GameAnalytics.addDesignEventWithEventId("FS");
    }
    public void trackRV(int count)
    {
        Log.v("QtMergeActivity", "trackRV");
        GameAnalytics.addDesignEventWithEventId("RV");
    }
    public void trackBanner(int count)
    {
        Log.v("QtMergeActivity", "trackBanner");
        GameAnalytics.addDesignEventWithEventId("Banner");
    }
    public void trackPurchase(String product, String value, String category, String androidPurchaseData, String androidSignature)
    {
        Log.v("QtMergeActivity", "trackPurchase");
        try { Double.parseDouble(value);
        } catch (NumberFormatException e) { }

        // price in cents: "1.99" -> 199
        String correctAddValue = value.replace(".","");
        // If the dot-free text is not an integer the amount stays 0; "1,99" or "abc" both report
        // 0.
        int intValue = 0;
        try {
            intValue = Integer.parseInt(correctAddValue);
        } catch (NumberFormatException e) {
        }

        // Sent as USD with category as item type, product as item ID, cart "shop" and store
        // "google_play".
        GameAnalytics.addBusinessEventWithCurrency("USD", intValue, category, product, "shop", androidPurchaseData, "google_play", androidSignature);
    }

    public String getUUID()
    {   return this.advId; }
    /**
     * Returns the country part of the default locale, such as "US", not the language.
     */
    public String getLocale() {
        return Locale.getDefault().getCountry();
    }
    public String getBundle() {
        return getPackageName();
    }
    /**
     * Implemented in native code; the ad listeners call these as ads appear, close or grant a
     * reward.
     */
    private native static void onInterstitialAppear();
    private native static void onInterstitialDisappear();

    private native static void onRewardedAppear();
    private native static void onRewardedDisappear();
    private native static void onReward();

    private native static void onBannerAppear();
    private native static void onBannerDisappear();

    /**
     * Returns the lowercase 32-digit hex MD5 of s; initSDK upper-cases it.
     */
    private static String md5(final String s)
    {
        final String MD5 = "MD5";
        String hash;
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            // getBytes encodes with the platform default charset.
            digest.update(s.getBytes(), 0, s.length());

            // Create zero-padded hex string
            hash = new BigInteger(1, digest.digest()).toString(16);
            // BigInteger drops leading zero digits, so a 30-digit result gets two zeros from this
            // template prepended to reach 32.
            if (hash.length() < 32)
                hash = "00000000000000000000000000000000".substring(hash.length()) + hash;

        } catch (Exception e) {
            // Any failure, including a null input, returns an empty string.
            e.printStackTrace();
            hash = "";
        }
        return hash;
    }
}
