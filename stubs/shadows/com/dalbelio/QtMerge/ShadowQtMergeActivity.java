// Stand-in for the game's native side (C++ through JNI): under Robolectric it takes the place of
// QtMergeActivity's seven native callbacks and logs each call by name under the tag "Native".
package com.dalbelio.QtMerge;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(QtMergeActivity.class)
public class ShadowQtMergeActivity extends ShadowActivity {
    private static final String TAG = "Native";

    @Implementation
    protected static void onInterstitialAppear() { Log.i(TAG, "onInterstitialAppear"); }

    @Implementation
    protected static void onInterstitialDisappear() { Log.i(TAG, "onInterstitialDisappear"); }

    @Implementation
    protected static void onRewardedAppear() { Log.i(TAG, "onRewardedAppear"); }

    @Implementation
    protected static void onRewardedDisappear() { Log.i(TAG, "onRewardedDisappear"); }

    @Implementation
    protected static void onReward() { Log.i(TAG, "onReward"); }

    @Implementation
    protected static void onBannerAppear() { Log.i(TAG, "onBannerAppear"); }

    @Implementation
    protected static void onBannerDisappear() { Log.i(TAG, "onBannerDisappear"); }
}
