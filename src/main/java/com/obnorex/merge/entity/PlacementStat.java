/*
 * Request, fill, show and click counts of one ad source.
 */
package com.obnorex.merge.entity;

/**
 * 广告源统计，key 格式: platformCode_adTypeCode_adId
 */
public final class PlacementStat {
    public String key;
    public int reqs;
    public int matcheds;
    public int impressions;
    public int clicks;
}
