/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player;

/** Play options that travel with a VidSts source. */
public class VidPlayerConfigGen {
    /**
     * The Aliyun SDK's class also takes options through addPlayerConfig.
     */
    private int mPreviewTime;

    /** Playback of the source ends after this many seconds; 0 or less plays it all. */
    public void setPreviewTime(int previewTime) {
        mPreviewTime = previewTime;
    }

    public int getPreviewTime() {
        return mPreviewTime;
    }
}
