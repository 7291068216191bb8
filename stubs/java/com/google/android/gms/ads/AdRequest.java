// Stand-in for Google Mobile Ads, which no registry serves: no ad server is asked. Every load
// answers later on the main thread: loaded when the device has an active network connection,
// else failed with error code 2, a network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.function.IntConsumer;

public class AdRequest {
    private static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final Set<String> testDevices;
    private final boolean childDirected;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
        childDirected = builder.childDirected;
    }

    /** Stand-in only: answers a load of this request later on the main thread. */
    public void load(Context context, Runnable loaded, IntConsumer failed) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) loaded.run();
            else failed.accept(ERROR_CODE_NETWORK_ERROR);
        });
    }

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();
        private boolean childDirected;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            childDirected = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
