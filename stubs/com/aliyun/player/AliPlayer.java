/*
 * Stand-in for Aliyun's VOD player SDK (see README): a player that renders nothing, over a local
 * catalogue.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.Thumbnail;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidSts;
import com.aliyun.utils.VcPlayerLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A player that renders nothing. prepare() looks the vid up in the catalogue folder (system
 * property aliplayer.vod.dir, default stubs/vod: one vid.properties per video) and playback is a
 * timeline on the main looper, measured with SystemClock.uptimeMillis(). Listeners run on the main
 * looper: at once when the call comes from it, otherwise posted there. The state change is always
 * reported before the event that goes with it (2 before onPrepared, 6 before onCompletion...).
 */
public class AliPlayer {
    private static final String TAG = "AliPlayer";
    public static final String VOD_DIR_PROPERTY = "aliplayer.vod.dir";
    /** While started, the position is reported this often (uptime ms), and once at the end. */
    public static final long POSITION_INTERVAL_MS = 1000;
    /** Inaccurate seeks land on a multiple of this. */
    public static final long KEYFRAME_INTERVAL_MS = 5000;

    private static final int IDLE = 0, INITIALIZED = 1, PREPARED = 2, STARTED = 3, PAUSED = 4,
            STOPPED = 5, COMPLETION = 6, ERROR = 7;
    private static final Pattern TRACK_KEY = Pattern.compile("track\\.(\\d+)\\.type");

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::onTick;
    private Runnable mPendingPrepare;
    private boolean mReleased;
    private int mState = IDLE;

    private VidSts mSource;
    private MediaInfo mMediaInfo;
    private final Map<TrackInfo.Type, TrackInfo> mCurrentTracks =
            new EnumMap<>(TrackInfo.Type.class);
    private long mDuration;
    private long mPreviewMs;
    private int mVideoWidth;
    private int mVideoHeight;
    /** The position at mBaseTime; while started it moves on with uptime times speed. */
    private long mPosition;
    private long mBaseTime;

    private boolean mAutoPlay;
    private boolean mLoop;
    private boolean mMute;
    private float mVolume = 1f;
    private float mSpeed = 1f;
    private boolean mHardwareDecoder = true;
    private IPlayer.MirrorMode mMirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;
    private IPlayer.RotateMode mRotateMode = IPlayer.RotateMode.ROTATE_0;
    private IPlayer.ScaleMode mScaleMode = IPlayer.ScaleMode.SCALE_ASPECT_FIT;
    private CacheConfig mCacheConfig;
    private PlayerConfig mConfig = new PlayerConfig();

    private IPlayer.OnStateChangedListener mOnStateChanged;
    private IPlayer.OnPreparedListener mOnPrepared;
    private IPlayer.OnRenderingStartListener mOnRenderingStart;
    private IPlayer.OnErrorListener mOnError;
    private IPlayer.OnCompletionListener mOnCompletion;
    private IPlayer.OnTrackChangedListener mOnTrackChanged;
    private IPlayer.OnInfoListener mOnInfo;

    AliPlayer() {
    }

    // Nothing is drawn: the display calls are accepted and ignored.

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void redraw() {
    }

    public void enableLog(boolean enable) {
    }

    /** Moves to state 1, stopping playback and forgetting any prepared media. */
    public void setDataSource(VidSts source) {
        if (mReleased) return;
        cancel();
        clearMedia();
        mSource = source;
        setState(INITIALIZED);
    }

    /**
     * Posts the catalogue look-up to the main looper. From state 1, 5 or 7 with a source; without a
     * source it posts an error; while prepared or playing it does nothing.
     */
    public void prepare() {
        if (mReleased || mState == PREPARED || mState == STARTED || mState == PAUSED
                || mState == COMPLETION) {
            return;
        }
        cancel();
        final VidSts source = mSource;
        mPendingPrepare = () -> {
            mPendingPrepare = null;
            onLookedUp(source);
        };
        mHandler.post(mPendingPrepare);
    }

    /** From 2 (first frame), 4 (resumes) or 6 (starts over, or from where a seek put it). */
    public void start() {
        if (mReleased) return;
        if (mState == PAUSED) {
            play(false, false);
        } else if (mState == PREPARED || mState == COMPLETION) {
            play(true, false);
        }
    }

    public void pause() {
        if (mReleased || mState != STARTED) return;
        mPosition = position();
        mHandler.removeCallbacks(mTick);
        setState(PAUSED);
    }

    /** To state 5 from any state but 0; prepare() is needed before playing again. */
    public void stop() {
        if (mReleased || mState == IDLE || mState == STOPPED) return;
        cancel();
        mPosition = 0;
        setState(STOPPED);
    }

    /** To state 0: forgets the source and the media; the settings stay. */
    public void reset() {
        if (mReleased) return;
        cancel();
        clearMedia();
        mSource = null;
        setState(IDLE);
    }

    /** Ends the player: nothing more is reported and every later call does nothing. */
    public void release() {
        if (mReleased) return;
        cancel();
        clearMedia();
        mSource = null;
        mReleased = true;
        mState = IDLE;
        mOnStateChanged = null;
        mOnPrepared = null;
        mOnRenderingStart = null;
        mOnError = null;
        mOnCompletion = null;
        mOnTrackChanged = null;
        mOnInfo = null;
    }

    /**
     * In states 2, 3, 4 and 6: moves to position (clamped to the playable length; Inaccurate goes
     * back to the keyframe) and reports it at once as InfoCode.CurrentPosition.
     */
    public void seekTo(long position, IPlayer.SeekMode mode) {
        if (mReleased || (mState != PREPARED && mState != STARTED && mState != PAUSED
                && mState != COMPLETION)) {
            return;
        }
        long target = Math.max(0, Math.min(position, end()));
        // Keyframes fall on fixed 5000 ms steps here; in the Aliyun player an inaccurate seek
        // lands on whatever keyframes the stream was encoded with.
        if (mode == IPlayer.SeekMode.Inaccurate) target -= target % KEYFRAME_INTERVAL_MS;
        mPosition = target;
        mBaseTime = SystemClock.uptimeMillis();
        if (mState == STARTED) schedule();
        // Only this position info marks the seek; the Aliyun player also tells an
        // OnSeekCompleteListener, which this class has no setter for.
        info(InfoCode.CurrentPosition, target);
    }

    /** Makes the prepared track with this index current for its type; reported at once. */
    public void selectTrack(int index) {
        if (mReleased) return;
        if (mMediaInfo != null) {
            for (final TrackInfo track : mMediaInfo.getTrackInfos()) {
                if (track.getIndex() == index) {
                    mCurrentTracks.put(track.getType(), track);
                    emit(() -> {
                        if (mOnTrackChanged != null) mOnTrackChanged.onChangedSuccess(track);
                    });
                    return;
                }
            }
        }
        String msg = mMediaInfo == null ? "No track " + index + ": nothing is prepared"
                : "No track " + index + " in vid " + mMediaInfo.getVideoId();
        final ErrorInfo error = new ErrorInfo(ErrorInfo.TRACK_NOT_FOUND, msg);
        emit(() -> { if (mOnTrackChanged != null) mOnTrackChanged.onChangedFail(null, error); });
    }

    /** The current track of this type: the first one in the catalogue until selectTrack. */
    public TrackInfo currentTrack(TrackInfo.Type type) {
        return mCurrentTracks.get(type);
    }

    /** Null until prepared, and after reset, setDataSource or release. */
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /** In ms; 0 until prepared. */
    public long getDuration() {
        return mDuration;
    }

    /**
     * Read from the catalogue entry's width and height; the Aliyun player reports the size of the
     * decoded video.
     */
    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public boolean isLoop() {
        return mLoop;
    }

    /**
     * Mute and volume are only stored and read back, as nothing is played aloud; the Aliyun player
     * applies them to its audio output.
     */
    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public float getVolume() {
        return mVolume;
    }

    /** Kept as given; the timeline treats a speed below 0 as 0. */
    public void setSpeed(float speed) {
        if (mState != STARTED) {
            mSpeed = speed;
            return;
        }
        mPosition = position();
        mBaseTime = SystemClock.uptimeMillis();
        mSpeed = speed;
        schedule();
    }

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Mirror, rotate and scale modes are only stored; the Aliyun player applies them to the
     * picture it renders.
     */
    public void setMirrorMode(IPlayer.MirrorMode mode) {
        mMirrorMode = mode;
    }

    public IPlayer.MirrorMode getMirrorMode() {
        return mMirrorMode;
    }

    public void setRotateMode(IPlayer.RotateMode mode) {
        mRotateMode = mode;
    }

    public IPlayer.RotateMode getRotateMode() {
        return mRotateMode;
    }

    public void setScaleMode(IPlayer.ScaleMode mode) {
        mScaleMode = mode;
    }

    public IPlayer.ScaleMode getScaleMode() {
        return mScaleMode;
    }

    /**
     * Only stored: no decoding happens here, while the Aliyun player picks a hardware or software
     * decoder by this flag.
     */
    public void enableHardwareDecoder(boolean enable) {
        mHardwareDecoder = enable;
    }

    public boolean isHardwareDecoderEnabled() {
        return mHardwareDecoder;
    }

    /**
     * Stored only; with mEnable set, the Aliyun player caches what it plays to mDir.
     */
    public void setCacheConfig(CacheConfig config) {
        mCacheConfig = config;
    }

    /** Null until setCacheConfig. */
    public CacheConfig getCacheConfig() {
        return mCacheConfig;
    }

    public void setConfig(PlayerConfig config) {
        mConfig = config;
    }

    /** The kept object itself (not a copy): a default PlayerConfig until setConfig. */
    public PlayerConfig getConfig() {
        return mConfig;
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener listener) {
        mOnStateChanged = listener;
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        mOnPrepared = listener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        mOnRenderingStart = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnError = listener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletion = listener;
    }

    public void setOnTrackChangedListener(IPlayer.OnTrackChangedListener listener) {
        mOnTrackChanged = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfo = listener;
    }

    private void onLookedUp(VidSts source) {
        clearMedia();
        if (source == null) {
            fail(ErrorInfo.NO_SOURCE, "No data source set");
            return;
        }
        String vid = source.getVid();
        // Vids are looked up in local properties files; the Aliyun player instead fetches the play
        // info for a VidSts over the network from the VOD service, using its STS credentials.
        File dir = new File(System.getProperty(VOD_DIR_PROPERTY, "stubs/vod"));
        File file = new File(dir, vid + ".properties");
        if (vid == null || vid.isEmpty() || vid.contains("/") || vid.contains("\\")
                || !file.isFile()) {
            fail(ErrorInfo.VID_NOT_FOUND, "Video not found: vid " + vid + " in " + dir.getPath());
            return;
        }
        Properties p = new Properties();
        MediaInfo media;
        int width;
        int height;
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
            width = Integer.parseInt(p.getProperty("width", "0").trim());
            height = Integer.parseInt(p.getProperty("height", "0").trim());
            media = readMedia(vid, p, width, height);
        } catch (IOException | RuntimeException e) {
            fail(ErrorInfo.VID_NOT_FOUND, "Unreadable catalogue entry for vid " + vid + ": " + e);
            return;
        }
        VcPlayerLog.d(TAG, "prepared vid " + vid);
        mMediaInfo = media;
        mDuration = media.getDuration();
        mVideoWidth = width;
        mVideoHeight = height;
        int previewS = source.getPlayConfig() == null ? 0 : source.getPlayConfig().getPreviewTime();
        mPreviewMs = previewS > 0 ? previewS * 1000L : 0;
        for (TrackInfo track : media.getTrackInfos()) {
            mCurrentTracks.putIfAbsent(track.getType(), track);
        }
        mPosition = 0;
        setState(PREPARED);
        emit(() -> { if (mOnPrepared != null) mOnPrepared.onPrepared(); });
        if (mAutoPlay && mState == PREPARED) play(true, true);
    }

    private static MediaInfo readMedia(String vid, Properties p, int width, int height) {
        TreeMap<Integer, TrackInfo> tracks = new TreeMap<>();
        for (String key : p.stringPropertyNames()) {
            Matcher m = TRACK_KEY.matcher(key);
            if (m.matches()) {
                int index = Integer.parseInt(m.group(1));
                String k = "track." + index + ".";
                tracks.put(index, new TrackInfo(index,
                        TrackInfo.Type.valueOf(p.getProperty(key).trim()),
                        p.getProperty(k + "definition", ""), p.getProperty(k + "format", ""),
                        Integer.parseInt(p.getProperty(k + "bitrate", "0").trim()),
                        Integer.parseInt(p.getProperty(k + "size", "0").trim()),
                        p.getProperty(k + "url", ""), width, height));
            }
        }
        List<Thumbnail> thumbnails = new ArrayList<>();
        for (String url : p.getProperty("thumbnails", "").split(",")) {
            if (!url.trim().isEmpty()) {
                Thumbnail thumbnail = new Thumbnail();
                thumbnail.mURL = url.trim();
                thumbnails.add(thumbnail);
            }
        }
        return new MediaInfo(vid, p.getProperty("title", ""), p.getProperty("coverUrl", ""),
                Integer.parseInt(p.getProperty("duration", "0").trim()),
                p.getProperty("mediaType", "video"), p.getProperty("status", "Normal"),
                p.getProperty("transCodeMode", "FastTranscode"), thumbnails,
                new ArrayList<>(tracks.values()));
    }

    private void fail(int code, String msg) {
        VcPlayerLog.d(TAG, "error " + code + ": " + msg);
        final ErrorInfo error = new ErrorInfo(code, msg);
        setState(ERROR);
        emit(() -> { if (mOnError != null) mOnError.onError(error); });
    }

    /** Starts the timeline: state 3, onRenderingStart for a first frame, then AutoPlayStart. */
    private void play(boolean firstFrame, boolean auto) {
        if (mState == COMPLETION && mPosition >= end()) mPosition = 0;
        mBaseTime = SystemClock.uptimeMillis();
        schedule();
        setState(STARTED);
        if (firstFrame && mState == STARTED) {
            emit(() -> { if (mOnRenderingStart != null) mOnRenderingStart.onRenderingStart(); });
        }
        if (auto && mState == STARTED) info(InfoCode.AutoPlayStart, 0);
    }

    private void onTick() {
        if (mState != STARTED) return;
        long end = end();
        mPosition = Math.min(position(), end);
        mBaseTime = SystemClock.uptimeMillis();
        if (mPosition < end) {
            schedule();
            info(InfoCode.CurrentPosition, mPosition);
        } else if (mLoop) {
            mPosition = 0;
            schedule();
            info(InfoCode.CurrentPosition, end);
            info(InfoCode.LoopingStart, 0);
        } else {
            info(InfoCode.CurrentPosition, end);
            if (mState == STARTED) {
                setState(COMPLETION);
                emit(() -> { if (mOnCompletion != null) mOnCompletion.onCompletion(); });
            }
        }
    }

    /** The next tick: in POSITION_INTERVAL_MS, or sooner when the end comes first. */
    private void schedule() {
        mHandler.removeCallbacks(mTick);
        long delay = POSITION_INTERVAL_MS;
        if (mSpeed > 0) {
            delay = Math.min(delay, (long) Math.ceil((end() - mPosition) / (double) mSpeed));
        }
        mHandler.postDelayed(mTick, Math.max(0, delay));
    }

    private long position() {
        if (mState != STARTED) return mPosition;
        // The clock never stalls here, since nothing buffers; the Aliyun player holds the position
        // while loading and reports that to an OnLoadingStatusListener, which this class lacks.
        long elapsed = SystemClock.uptimeMillis() - mBaseTime;
        return mPosition + (long) (elapsed * (double) Math.max(0f, mSpeed));
    }

    /** Where playback ends: the duration, or the preview time when that is shorter. */
    private long end() {
        return mPreviewMs > 0 ? Math.min(mPreviewMs, mDuration) : mDuration;
    }

    private void cancel() {
        mHandler.removeCallbacks(mTick);
        if (mPendingPrepare != null) {
            mHandler.removeCallbacks(mPendingPrepare);
            mPendingPrepare = null;
        }
    }

    private void clearMedia() {
        mMediaInfo = null;
        mCurrentTracks.clear();
        mDuration = 0;
        mPreviewMs = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPosition = 0;
    }

    private void setState(final int state) {
        if (state == mState) return;
        mState = state;
        emit(() -> { if (mOnStateChanged != null) mOnStateChanged.onStateChanged(state); });
    }

    private void info(InfoCode code, long value) {
        final InfoBean bean = new InfoBean(code, value, null);
        emit(() -> { if (mOnInfo != null) mOnInfo.onInfo(bean); });
    }

    private void emit(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mHandler.post(call);
        }
    }
}
