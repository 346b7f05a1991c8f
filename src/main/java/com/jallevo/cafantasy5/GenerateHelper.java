/*
 * Builds the configuration for a five-number game drawn from up to 39 and decides whether an ad
 * manager exists. buildConfig fills the fixed settings and prize tiers. createConfig wraps those
 * settings with the feature levels for a given user level and then chooses the ad manager.
 * setupAds applies only the showAds flag to a view, and getTitleColors turns four color resources
 * into color values. isEnabled is a shared static flag that the screens pass on to ArchiveManager
 * and DrawList.
 */
package com.jallevo.cafantasy5;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jallevo.educatednumbers.AdManager;
import com.jallevo.educatednumbers.AdUtils;
import com.jallevo.educatednumbers.AdsConfig;
import com.jallevo.educatednumbers.FeatureLevels;
import com.jallevo.educatednumbers.PrizeTier;
import com.jallevo.educatednumbers.RewardCallback;

import java.util.HashMap;

public class GenerateHelper {

    /**
     * Static and false at start; no code shown here changes it.
     */
    public static boolean isEnabled = false;

    protected static final float[] defaultWeights = new float[]{0.7f,0.8f, 0.8f, 0.8f, 0.8f, 0.85f, 0.75f, 0.85f};

    private AdsConfig.Settings buildConfig() {
        AdsConfig.Settings config = new AdsConfig.Settings();
        config.defaults = AdUtils.loadDefaults(null);
        config.startIndex = 0;
        config.gameCode = 9272;
        config.layout = FeatureLevels.forLayout(R.layout.generate_main_container_ver_1);
		// The draw list loads this many rows per page.
		config.drawsPerPage = 30;
        // Five picks, five numbers per draw and five winning numbers, with no bonus, extra or
        // multiplier.
        config.pickCount = 5;
        config.numbersPerDraw = 5;
        config.columns = 5;
        config.winningCount = 5;
        config.bonusMax = 0;
        config.bonusCount = 0;
        // Together with columns 5, numbers are laid out five per row.
        config.maxNumber = 39;
        config.extraCount = 0;
        config.hasBonus = false;
        config.hasMultiplier = false;
		config.sortNumbers = true;
        config.showStatistics = true; 
        // Prize tiers are built fresh with each config.
        config.prizeTiers = buildRanks();
        config.extraGame = null;
        config.legacyMode = false;
        config.drawIdOffset = 7700;
        config.firstDrawId = "81";
        config.firstDrawDate = "1992-02-04";
        // Lines of assets/drawdata.txt; the draws dialog starts with none of them left out.
        config.totalDraws = 40;
        config.defaultSelection = 0;
        config.dbOpenMode = Context.MODE_PRIVATE;
        // Maps a version string to a limit; two entries are defined.
        config.versionLimits = new HashMap<>();
        config.versionLimits.put("1.00", 337);
        config.versionLimits.put("9.1", 9999);

        return config;
    }

    /**
     * Resolves to four values: jockerColor2 first, then numbersTitleColor three times, in array
     * order.
     */
    static int[] getTitleColors(Context context) {
        int[] selectedNumbersBGColors = new int[]{R.color.jockerColor2, R.color.numbersTitleColor, R.color.numbersTitleColor, R.color.numbersTitleColor};
        int[] res = new int[selectedNumbersBGColors.length];
        for(int i=0;i<res.length;i++){
            res[i] = context.getResources().getColor(selectedNumbersBGColors[i]);
        }
        return res;
    }
    /**
     * The index grows with the matches needed: index 0 is 4th place for 2 matches and index 3 is
     * 1st place for 5 matches.
     */
    private PrizeTier[] buildRanks(){
        PrizeTier[] ranks = new PrizeTier[4];

        ranks[3] = new PrizeTier();
        ranks[3].name ="1st";
        ranks[3].matches = 5;

        ranks[2] = new PrizeTier();
        ranks[2].name ="2nd";
        ranks[2].matches = 4;

        ranks[1] = new PrizeTier();
        ranks[1].name ="3rd";
        ranks[1].matches = 3;

        ranks[0] = new PrizeTier();
        ranks[0].name ="4th";
        ranks[0].matches = 2;

        return ranks;

    }

    /**
     * Package-private, so only code in this package constructs the helper.
     */
    GenerateHelper() {
    }

    /**
     * Only features.showAds from config is applied to rootView.
     */
    static void setupAds(AdsConfig config, AdManager adManager, View rootView, int screenId) {
        AdManager.applyToView(config.features.showAds, adManager, rootView);
    }

    /**
     * Settings are rebuilt on each call and features derive from lvl. An ad manager is created
     * when showAds is on. Otherwise it is still created unless the stored savedUserLevel is 4 or
     * more; for example, stored level 3 gets a manager and level 4 gets null.
     */
    public AdsConfig createConfig(int lvl, Context context, RewardCallback callback) {
        AdsConfig rootConfig = new AdsConfig();
        rootConfig.settings = buildConfig();
        rootConfig.features = FeatureLevels.forLevel(lvl, rootConfig.settings);
        if(rootConfig.features.showAds){
            rootConfig.adManager = AdManager.create(callback);
        }
        else{
            // This uses the saved level from preferences, which defaults to 1, not the lvl
            // argument.
            SharedPreferences savedUserValues = AdUtils.getPrefs(context);
            int savedLevel = savedUserValues.getInt("savedUserLevel", 1);
            if (savedLevel >= 4){
                rootConfig.adManager = null;
            }
            else{
                rootConfig.adManager = AdManager.create(callback);
            }
        }
        return rootConfig;
    }
}
