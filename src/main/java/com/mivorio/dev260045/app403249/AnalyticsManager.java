package com.mivorio.dev260045.app403249;

/**
 * Stand-in: analytics are not rebuilt. The one shared instance, which records nothing.
 */
final class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private AnalyticsManager() {
    }

    static AnalyticsManager getInstance() {
        return INSTANCE;
    }
}
