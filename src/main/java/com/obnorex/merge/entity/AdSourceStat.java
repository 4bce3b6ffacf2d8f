/*
 * Show and click counts of one source at one position name.
 */
package com.obnorex.merge.entity;

/**
 * 广告位统计：一个广告位（name）上一个广告源（key）的展示与点击
 */
public final class AdSourceStat {
    public String key;
    public String name;
    public int impressions;
    public int clicks;
}
