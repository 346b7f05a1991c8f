package com.jallevo.educatednumbers;

import java.util.ArrayList;
import java.util.List;

/**
 * The draws a search may look at, as an SQL condition with its values.
 */
public class GameFilter {
    public String where = "drawId >= ?";
    public final List<String> args = new ArrayList<>();

    public GameFilter(AdsConfig config) {
        args.add(config.settings.firstDrawId);
    }
}
