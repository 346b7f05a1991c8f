package com.jallevo.educatednumbers;

/**
 * Told when the ad service grants a reward; the app hands none in.
 */
public interface RewardCallback {
}
