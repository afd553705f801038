package com.ai.ipu.server.connect.metrics;

import java.util.Date;

/**
 * Keeps the date the servers were started.
 */
public class MetricsManager {

    private static Date startDate;

    private MetricsManager() {
    }

    /**
     * Each call replaces the recorded date; only the latest is kept.
     */
    public static void recordStartDate(Date date) {
        startDate = date;
    }
}
