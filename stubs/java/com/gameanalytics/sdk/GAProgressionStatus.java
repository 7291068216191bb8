// Stand-in for the GameAnalytics SDK, which no registry serves (see GameAnalytics).
package com.gameanalytics.sdk;

public enum GAProgressionStatus {
    Start,
    Complete
}
