/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.nativeclass;

public class Thumbnail {
    public String mURL;
}
