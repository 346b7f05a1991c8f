package com.jallevo.educatednumbers;

/**
 * What a user level unlocks: from UpgradeManager.FULL_LEVEL on, no ads and nothing locked.
 */
public class FeatureLevels {
    public boolean showAds;
    public int lockedCount;
    public int[] lockedViewIds;

    public static FeatureLevels forLevel(int level, AdsConfig.Settings settings) {
        FeatureLevels features = new FeatureLevels();
        boolean full = level >= UpgradeManager.FULL_LEVEL;
        features.showAds = !full;
        // Below the full level the extended statistics sort by number only.
        features.lockedViewIds = full ? new int[0] : new int[]{R.id.hdrAppearances, R.id.hdrLastDraw};
        features.lockedCount = features.lockedViewIds.length;
        return features;
    }

    /** The layout the game's screens are built on. */
    public static int forLayout(int layoutId) {
        return layoutId;
    }
}
