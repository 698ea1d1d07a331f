/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.nativeclass;

/** Play-while-caching settings. The stand-in keeps them and caches nothing. */
public class CacheConfig {
    public boolean mEnable = false;
    public int mMaxDurationS = 0;
    public String mDir;
    public int mMaxSizeMB = 0;
}
