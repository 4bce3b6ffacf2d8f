/*
 * Maps a host position key to the name shows count under.
 */
package com.obnorex.merge.entity;

/**
 * 埋点：把宿主的广告位 key 对应到统计名称
 */
public final class BurialPoint {
    public String adTypeCode;
    public String burialKey;
    public String burialName;
    public String controlParam;
}
