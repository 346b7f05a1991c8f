package com.jallevo.educatednumbers;

/**
 * A prize tier: its name and how many drawn numbers an entry must match.
 */
public class PrizeTier {
    public String name;
    public int matches;
}
