/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.source;

import com.aliyun.player.VidPlayerConfigGen;

/** A VOD source by video id. The STS credentials are accepted and never checked. */
public class VidSts {
    private String mVid;
    private VidPlayerConfigGen mPlayConfig;

    public void setVid(String vid) {
        mVid = vid;
    }

    public String getVid() {
        return mVid;
    }

    /**
     * Discards the key id; the SDK's VidSts stores it along with the secret and token.
     */
    public void setAccessKeyId(String accessKeyId) {
    }

    public void setAccessKeySecret(String accessKeySecret) {
    }

    public void setSecurityToken(String securityToken) {
    }

    public void setPlayConfig(VidPlayerConfigGen playConfig) {
        mPlayConfig = playConfig;
    }

    public VidPlayerConfigGen getPlayConfig() {
        return mPlayConfig;
    }
}
