package com.jallevo.educatednumbers;

/**
 * The numbers the main statistics cover.
 */
public class StatsOptions {
    public final int maxNumber;

    public StatsOptions(AdsConfig config) {
        maxNumber = config.settings.maxNumber;
    }
}
