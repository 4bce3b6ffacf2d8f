package com.windmill.sdk.reward;

/**
 * Stand-in for the WindMill ad SDK (an ad service, not rebuilt here): the reward a user earned.
 */
public class WMRewardInfo {
}
