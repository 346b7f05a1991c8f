package com.jallevo.educatednumbers;

import java.util.Map;

public interface DrawListHost {
    /** Stores the user's entry: properties maps each position (1..5) to its number. */
    void saveDraw(Map<Integer, String> properties, String drawId, String drawDate, String location, String title, boolean isTransientOnly);

    DrawList.DrawRef getDrawRef();

    void setDrawRef(DrawList.DrawRef ref);

    void loadStats();
}
