/*
 * A video view that plays one Aliyun VOD video on a SurfaceView and letterboxes it by padding
 * itself to the video's aspect ratio. The constructor creates the player, attaches the surface,
 * registers this view as its prepared, state and info listener, and sets up disk caching.
 * prepareVideo loads a source and stores a start position. onPrepared sizes the padding and starts
 * playback, state 3 seeks to the stored position, and position info reaches currentTime through a
 * Handler. closeVideo, which also runs when the surface is destroyed, releases the player for
 * good, after which the playback methods return early.
 */
package com.quanetra.maixianghui.pip.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.VidSts;
import com.quanetra.maixianghui.R;

import java.lang.ref.WeakReference;

public class MovieView extends RelativeLayout implements IPlayer.OnPreparedListener, IPlayer.OnStateChangedListener, IPlayer.OnInfoListener {
    private static final String TAG = "MovieView";
    /**
     * Kept so setCacheConfig can place the cache in the app's files directory.
     */
    private Context context;
    /**
     * Each MovieView has its own player: closeVideo releases it and sets it to null.
     */
    private AliPlayer aliPlayer;
    private final SurfaceView mSurfaceView;
    /**
     * Handler that moves position updates from onInfo into currentTime on the thread that built
     * the view.
     */
    private ProgressUpdateTimer mProgressUpdateTimer;
    /**
     * Holds the start position from prepareVideo until player position updates overwrite it, and
     * is still readable after closeVideo.
     */
    private long currentTime = 0;
    private MovieListener mMovieListener;

    public MovieView(@NonNull Context context) {
        this(context, null);
    }

    public MovieView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MovieView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化视频View
        this.context = context;
        setBackgroundColor(Color.BLACK);

        inflate(context, R.layout.view_movie, this);
        mSurfaceView = findViewById(R.id.surface);

        // The surface is handed to the player at once, and the callback below swaps in the holder
        // whenever the surface is created again.
        SurfaceHolder holder = mSurfaceView.getHolder();
        // 创建阿里播放器
        aliPlayer = AliPlayerFactory.createAliPlayer(context);
        // 设置surface
        aliPlayer.setSurface(holder.getSurface());

        //适配图层样式
        aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
        //设置状态监听器
        aliPlayer.setOnStateChangedListener(this);
        //设置资源准备好的监听器
        aliPlayer.setOnPreparedListener(this);
        //设置提示监听器
        aliPlayer.setOnInfoListener(this);

        setCacheConfig();
        // 监听view的surface生命周期
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d(TAG, " surfaceCreated = surfaceHolder = " + surfaceHolder);
                if (aliPlayer != null) {
                    aliPlayer.setDisplay(surfaceHolder);
                    aliPlayer.redraw();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d(TAG, " surfaceChanged = surfaceHolder = " + surfaceHolder);
                if (aliPlayer != null) {
                    aliPlayer.redraw();
                }
            }

            // Destroying the surface ends this view's player for good, so a later surfaceCreated
            // finds aliPlayer null and does nothing.
            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.d(TAG, " surfaceDestroyed = surfaceHolder = " + surfaceHolder);
                if (aliPlayer != null) {
                    aliPlayer.setDisplay(null);
                }
                closeVideo();
            }
        });

        // Handler() binds to the looper of the constructing thread, so handleMessage and the
        // currentTime write run there.
        mProgressUpdateTimer = new ProgressUpdateTimer(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aliPlayer != null) {
            int videoWidth = aliPlayer.getVideoWidth();
            int videoHeight = aliPlayer.getVideoHeight();
            Log.d(TAG, "onMeasure: videoWidth = " + videoWidth + " videoHeight = " + videoHeight);
            if (videoWidth == 0 || videoHeight == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else {
                float aspectRatio = videoHeight / (float) videoWidth;
                int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
                int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
                float viewRatio = viewHeight / (float) viewWidth;
                // Example: a 1920x1080 video gives aspectRatio 0.5625, and a 1080x1920 view gives
                // viewRatio 1.78. The else branch runs, with (1920 - 1080*0.5625)/2 = 656.25, so
                // 656 px of padding goes on the top and bottom.
                if (aspectRatio > viewRatio) {
                    int newWidth = (int) ((viewWidth - viewHeight / aspectRatio) / 2);
                    setPadding(newWidth, 0, newWidth, 0);
                } else {
                    int newHeight = (int) ((viewHeight - viewWidth * aspectRatio) / 2);
                    setPadding(0, newHeight, 0, newHeight);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMovieListener(@Nullable MovieListener movieListener) {
        this.mMovieListener = movieListener;
    }

    /**
     * Keeps the screen on only while playing. pause, stop and closeVideo clear the flag again.
     */
    public void start() {
        if (aliPlayer == null) {
            return;
        }
        aliPlayer.start();
        setKeepScreenOn(true);
    }

    public void pause() {
        if (aliPlayer == null) {
            return;
        }
        aliPlayer.pause();
        setKeepScreenOn(false);
    }

    public void stop() {
        if (aliPlayer == null) {
            return;
        }
        aliPlayer.stop();
        setKeepScreenOn(false);
    }

    /**
     * Reads the cached value rather than asking the player.
     */
    public long getCurrentPosition() {
        return currentTime;
    }

    /**
     * Runs once from the constructor. If context were null, mDir would be left at CacheConfig's
     * default.
     */
    private void setCacheConfig() {
        if (aliPlayer == null) {
            return;
        }
        CacheConfig cacheConfig = new CacheConfig();
        //开启缓存功能
        cacheConfig.mEnable = true;
        // 能够缓存的单个文件最大时长。超过此长度则不缓存
        cacheConfig.mMaxDurationS = 600;
        // 缓存目录的位置
        if (context != null) {
            cacheConfig.mDir = context.getFilesDir().getAbsolutePath();
        }
        // 缓存目录的最大大小。超过此大小，将会删除最旧的缓存文件
        cacheConfig.mMaxSizeMB = 500;
        //设置缓存配置给到播放器
        aliPlayer.setCacheConfig(cacheConfig);
    }

    /**
     * If any argument is empty, it returns without touching the player or currentTime. reset lets
     * one view load a new video after an earlier one.
     */
    public void prepareVideo(String videoId, String accessKeyId, String accessKeySecret, int currentTime) {
        //创建vid的sts资源
        if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
            return;
        }
        VidSts vidSts = new VidSts();

        vidSts.setVid(videoId);
        vidSts.setAccessKeyId(accessKeyId);
        vidSts.setAccessKeySecret(accessKeySecret);
        //配置视频播放的时间点
        this.currentTime = currentTime;
        //准备播放
        if (aliPlayer != null) {
            aliPlayer.reset();
            aliPlayer.setDataSource(vidSts);
            // Autoplay is off, so playback starts only in onPrepared, after the padding has been
            // set for the real video size.
            aliPlayer.setAutoPlay(false);
            aliPlayer.prepare();
        }
    }

    @Override
    public void onPrepared() {
        if (mMovieListener != null) {
            mMovieListener.onPrepared();
        }
        if (aliPlayer != null) {
            // Portrait videos switch from SCALE_TO_FILL to SCALE_ASPECT_FILL.
            if (aliPlayer.getVideoHeight() > aliPlayer.getVideoWidth()) {
                aliPlayer.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);
            }
            int videoWidth = aliPlayer.getVideoWidth();
            int videoHeight = aliPlayer.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                float aspectRatio = videoHeight / (float) videoWidth;
                // Uses the size from the last measure pass. The measure call below re-measures at
                // exactly that size so the new padding lays out the children.
                int viewWidth = getMeasuredWidth();
                int viewHeight = getMeasuredHeight();
                float viewRatio = viewHeight / (float) viewWidth;
                Log.d(TAG, "onMeasure: aspectRatio = " + aspectRatio + " viewRatio = " + viewRatio);
                // Example: a 1080x1920 video (aspectRatio 1.78) in a 1080x1080 view (viewRatio 1):
                // (1080 - 1080/1.78)/2 = 236.25, so 236 px goes on the left and right.
                if (aspectRatio > viewRatio) {
                    int newWidth = (int) ((viewWidth - viewHeight / aspectRatio) / 2);
                    setPadding(newWidth, 0, newWidth, 0);
                } else {
                    int newHeight = (int) ((viewHeight - viewWidth * aspectRatio) / 2);
                    setPadding(0, newHeight, 0, newHeight);
                }
                measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
            }

            aliPlayer.start();
        }
    }

    @Override
    public void onStateChanged(int newState) {
        Log.d(TAG, "onStateChanged: state  = " + newState);
        if (this.mMovieListener != null) {
            mMovieListener.onStateChanged(newState);
        }
        //状态为3时跳转到指定位置
        if (newState == 3) {
            aliPlayer.seekTo(currentTime, IPlayer.SeekMode.Accurate);
            Log.d(TAG, "onStateChanged: seekTo  = " + currentTime);
        }
    }

    @Override
    public void onInfo(InfoBean infoBean) {
        // Only CurrentPosition info is passed on. Its extra value is a long, boxed into obj as a
        // Long for the handler to read.
        if (infoBean.getCode() == InfoCode.CurrentPosition && mProgressUpdateTimer != null) {
            Message mes = new Message();
            mes.obj = infoBean.getExtraValue();
            mProgressUpdateTimer.sendMessage(mes);
        }
    }

    /**
     * 关闭视频 释放资源
     */
    public void closeVideo() {
        // Steps run in this order: stop, detach display, release, then null the field so every
        // guarded method becomes a no-op. A second call only clears keep-screen-on again.
        setKeepScreenOn(false);
        if (aliPlayer != null) {
            aliPlayer.stop();
            aliPlayer.setDisplay(null);
            aliPlayer.release();
            aliPlayer = null;
        }
    }

    /**
     * Ignores updates that arrive after closeVideo, so currentTime keeps its last value.
     */
    private void onPlayerCurrentPositionChanged(Message msg) {
        if (aliPlayer != null) {
            if (msg.obj != null) {
                currentTime = (long) msg.obj;
            }
        }
    }

    /**
     * Holds the view only weakly, so queued messages do not keep a discarded view alive. Messages
     * handled after the view is collected are dropped.
     */
    private static class ProgressUpdateTimer extends Handler {
        private WeakReference<MovieView> movieViewWeakReference;

        ProgressUpdateTimer(@NonNull MovieView movieView){
            movieViewWeakReference = new WeakReference<>(movieView);
        }

        @Override
        public void handleMessage(Message msg) {
            MovieView movieView = movieViewWeakReference.get();
            if (movieView != null) {
                movieView.onPlayerCurrentPositionChanged(msg);
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Callback base class with empty default bodies, so a subclass overrides only the events it
     * needs. onStateChanged and onPrepared are forwarded by the player listeners above.
     */
    public static abstract class MovieListener {

        public void onStateChanged(int state) {
        }

        public void onPrepared() {

        }

        public void onPlayerPositionChanged(long currentPlayerPosition) {

        }

    }

}
