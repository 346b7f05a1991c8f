/*
 * Holds the game settings, feature levels and ad manager that the screens read. Settings carries
 * the game's numeric sizes, flags, prize tiers, an optional extra game with the same shape and the
 * per-level limits.
 */
package com.jallevo.educatednumbers;

import java.util.HashMap;
import java.util.Properties;

/**
 * The game config every screen reads.
 */
public class AdsConfig {
    public Settings settings;
    public FeatureLevels features;
    public AdManager adManager;

    public static class Settings {
        public Properties defaults;
        public int startIndex, gameCode, layout, drawsPerPage, pickCount, numbersPerDraw, columns, winningCount,
                bonusMax, bonusCount, maxNumber, extraCount, drawIdOffset, totalDraws, defaultSelection, dbOpenMode;
        public boolean hasBonus, hasMultiplier, sortNumbers, showStatistics, legacyMode;
        public PrizeTier[] prizeTiers;
        /**
         * An extra game described by a nested Settings of the same kind.
         */
        public Settings extraGame;
        public String firstDrawId, firstDrawDate;
        /**
         * Limits keyed by a string, read by UserDraws to set the number of draws a search may
         * list.
         */
        public HashMap<String, Integer> versionLimits;
    }
}
