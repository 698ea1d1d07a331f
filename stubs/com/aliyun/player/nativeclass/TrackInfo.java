/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.nativeclass;

/** One track of a prepared video, as its catalogue entry describes it. */
public class TrackInfo {
    public enum Type {
        TYPE_VIDEO,
        TYPE_AUDIO,
        TYPE_SUBTITLE,
        TYPE_VOD
    }

    private final int mIndex;
    private final Type mType;
    private final String mVodDefinition;
    private final String mVodFormat;
    private final int mVideoBitrate;
    private final int mVodFileSize;
    private final String mVodPlayUrl;
    /**
     * Every track of a vid gets the entry's single width and height, while the Aliyun SDK reports
     * each video track's own size.
     */
    private final int mVideoWidth;
    private final int mVideoHeight;

    public TrackInfo(int index, Type type, String vodDefinition, String vodFormat, int videoBitrate,
                     int vodFileSize, String vodPlayUrl, int videoWidth, int videoHeight) {
        mIndex = index;
        mType = type;
        mVodDefinition = vodDefinition;
        mVodFormat = vodFormat;
        mVideoBitrate = videoBitrate;
        mVodFileSize = vodFileSize;
        mVodPlayUrl = vodPlayUrl;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public int getIndex() {
        return mIndex;
    }

    public Type getType() {
        return mType;
    }

    public String getVodDefinition() {
        return mVodDefinition;
    }

    public String getVodFormat() {
        return mVodFormat;
    }

    public String getVodPlayUrl() {
        return mVodPlayUrl;
    }

    public int getVodFileSize() {
        return mVodFileSize;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    // The catalogue has no audio, subtitle or watermark data: these are always empty or 0.

    public String getDescription() {
        return "";
    }

    public String getAudioLang() {
        return "";
    }

    public String getSubtitleLang() {
        return "";
    }

    public String getVodWaterMarkPlayUrl() {
        return "";
    }

    public int getAudioChannels() {
        return 0;
    }

    public int getAudioSampleFormat() {
        return 0;
    }

    public int getAudioSampleRate() {
        return 0;
    }
}
