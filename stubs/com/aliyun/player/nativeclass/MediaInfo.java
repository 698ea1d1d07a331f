/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player.nativeclass;

import java.util.List;

/** What prepare() learnt about the video, from its catalogue entry. */
public class MediaInfo {
    private final String mVideoId;
    private final String mTitle;
    private final String mCoverUrl;
    private final int mDuration;
    private final String mMediaType;
    private final String mStatus;
    private final String mTransCodeMode;
    private final List<Thumbnail> mThumbnails;
    private final List<TrackInfo> mTrackInfos;

    public MediaInfo(String videoId, String title, String coverUrl, int duration, String mediaType,
                     String status, String transCodeMode, List<Thumbnail> thumbnails,
                     List<TrackInfo> trackInfos) {
        mVideoId = videoId;
        mTitle = title;
        mCoverUrl = coverUrl;
        mDuration = duration;
        mMediaType = mediaType;
        mStatus = status;
        mTransCodeMode = transCodeMode;
        mThumbnails = thumbnails;
        mTrackInfos = trackInfos;
    }

    public String getVideoId() {
        return mVideoId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    /** In ms. */
    public int getDuration() {
        return mDuration;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTransCodeMode() {
        return mTransCodeMode;
    }

    /** Never null; empty when the entry lists no thumbnails. */
    public List<Thumbnail> getThumbnailList() {
        return mThumbnails;
    }

    /** Never null, in index order. */
    public List<TrackInfo> getTrackInfos() {
        return mTrackInfos;
    }
}
