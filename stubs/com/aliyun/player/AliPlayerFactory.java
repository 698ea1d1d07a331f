/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    /** Each call makes a new, independent player in state 0 (idle). */
    public static AliPlayer createAliPlayer(Context context) {
        // The context goes unused here, unlike in the Aliyun SDK.
        return new AliPlayer();
    }
}
