/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.TrackInfo;

/** The player's listener types and modes. */
public interface IPlayer {

    /**
     * The Aliyun SDK's IPlayer also names these states as int constants, such as IPlayer.started;
     * none are declared here.
     */
    interface OnStateChangedListener {
        /** 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 stopped, 6 done, 7 error */
        void onStateChanged(int newState);
    }

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnTrackChangedListener {
        void onChangedSuccess(TrackInfo trackInfo);

        void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo);
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    enum MirrorMode {
        MIRROR_MODE_NONE(0), MIRROR_MODE_HORIZONTAL(1), MIRROR_MODE_VERTICAL(2);

        private final int mValue;

        MirrorMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    enum RotateMode {
        ROTATE_0(0), ROTATE_90(90), ROTATE_180(180), ROTATE_270(270);

        private final int mValue;

        RotateMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    enum ScaleMode {
        SCALE_ASPECT_FIT(0), SCALE_ASPECT_FILL(1), SCALE_TO_FILL(2);

        private final int mValue;

        ScaleMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /** Accurate lands on the requested position; Inaccurate on the keyframe at or before it. */
    enum SeekMode {
        Accurate, Inaccurate
    }
}
