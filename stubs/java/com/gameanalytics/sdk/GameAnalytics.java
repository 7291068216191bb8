// Stand-in for the GameAnalytics SDK, which no registry serves: nothing is sent to a collector.
// Each call is logged with its values as one line under the tag "GameAnalytics", so that a run
// shows what the game sends.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class GameAnalytics {
    private static void send(String call, Object... values) {
        Log.i("GameAnalytics", call + " " + Arrays.asList(values));
    }

    public static void configureBuild(String build) {
        send("configureBuild", build);
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        send("initializeWithGameKey", gameKey, secretKey);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02, String progression03) {
        send("addProgressionEvent", status, progression01, progression02, progression03);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01, String progression02, String progression03, int score) {
        send("addProgressionEvent", status, progression01, progression02, progression03, score);
    }

    public static void addDesignEventWithEventId(String eventId) {
        send("addDesignEvent", eventId);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId, String cartType, String receipt, String store, String signature) {
        send("addBusinessEvent", currency, amount, itemType, itemId, cartType, receipt, store, signature);
    }
}
