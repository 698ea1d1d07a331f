/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.bean;

public class ErrorInfo {
    /** prepare() without a data source. */
    public static final int NO_SOURCE = 1;
    /** The vid has no readable entry in the catalogue (or there is no catalogue). */
    public static final int VID_NOT_FOUND = 2;
    /** selectTrack with an index the prepared media does not have. */
    public static final int TRACK_NOT_FOUND = 3;

    private final int mCode;
    private final String mMsg;

    public ErrorInfo(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    /**
     * An int here; the Aliyun SDK's getCode returns an ErrorCode enum.
     */
    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
