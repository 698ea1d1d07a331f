/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.bean;

/** Kinds of InfoBean. The stand-in sends CurrentPosition, AutoPlayStart and LoopingStart. */
public enum InfoCode {
    /**
     * The Aliyun SDK's InfoCode has more kinds, such as BufferedPosition.
     */
    LoopingStart,
    AutoPlayStart,
    CurrentPosition,
    CacheSuccess,
    CacheError
}
