/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.nativeclass;

/** Buffer and network settings, in ms (retry count excepted). Kept, never acted on. */
public class PlayerConfig {
    /**
     * The SDK's class also has mReferrer and mHttpProxy.
     */
    public int mMaxDelayTime = 5000;
    public int mMaxBufferDuration = 50000;
    public int mHighBufferDuration = 3000;
    public int mStartBufferDuration = 500;
    public int mNetworkTimeout = 15000;
    public int mNetworkRetryCount = 2;
}
