/*
 * Manages the native player view for React Native. Each created view gets a SurfaceView child and
 * a new AliPlayer stored in a static field; any earlier player is released, so only the latest
 * view owns playback. JavaScript sets the source through the prepareAsyncParams prop and sends
 * commands through receiveCommand. receiveCommand handles the cache config itself and passes every
 * other id to PlayerUtils. Listeners attached in addEventEmitters turn player callbacks into
 * direct events on the latest view. Position updates pass through a Handler to
 * onPlayerCurrentPositionChanged, which adds the duration before emitting them. Dropping the
 * latest view releases the player and clears the static field.
 */
package com.quanetra.maixianghui.aliyunplayer;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.VidPlayerConfigGen;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidSts;
import com.aliyun.utils.VcPlayerLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.quanetra.maixianghui.aliyunplayer.util.PlayerUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Instance fields point at the most recently created view, while the player is static, so one
 * manager serves one live player at a time.
 */
public class RNAliPlayerViewManager extends SimpleViewManager<RNAliPlayerView> {

    //自定义tag，方便调试时查看
    private static final String TAG = "RNAliPlayerViewManager";

    //播放器中针对播放事件的回调方法名
    private static final String EVENT_CALLBACK = "onEventCallback";
    //播放器中的播放进度回调方法名枚举
    private static final String PLAYING_CALLBACK = "onPlayingCallback";
    //播放器中的播放状态回调方法名枚举
    private static final String STATE_CHANGE_CALLBACK = "onStateChangeCallback";
    //播放器中的视频码率切换的回调名枚举
    private static final String TRACK_CHANGED_LISTENER = "onTrackChangedListener";
    /**
     * Event for every info code except the position; it carries the code name, the message and the
     * value as strings.
     */
    private static final String INFO_LISTENER = "onInfoListener";

    /**
     * These fields are overwritten on each createViewInstance, so every event below is sent to the
     * id of the latest view.
     */
    private RCTEventEmitter mEventEmitter;
    private ThemedReactContext context;
    private RNAliPlayerView mRNAliPlayerView;
    private SurfaceView mSurfaceView;

    //阿里播放器实例
    private static AliPlayer aliPlayer;
    /**
     * Recreated for each view and set to null when the latest view is dropped, which stops new
     * position messages from being queued.
     */
    private ProgressUpdateTimer mProgressUpdateTimer;

    /**
     * Read only when prepareAsyncParams is applied, so a later change does not reach the player
     * until the source is set again.
     */
    private boolean isAutoPlay = false; //播放器是否显示后自动播放，用于父子通信

    /**
     * Builds the container and surface, replaces the shared player and turns caching on. The
     * player gets its display only from the surface callbacks, not in this method.
     */
    @Override
    protected RNAliPlayerView createViewInstance(ThemedReactContext context) {
        VcPlayerLog.d(TAG, "组件创建了");
        this.context = context;
        // The Handler binds to the looper of the thread running this method and holds the manager
        // only weakly.
        mProgressUpdateTimer = new ProgressUpdateTimer(this);
        mEventEmitter = context.getJSModule(RCTEventEmitter.class);
        mRNAliPlayerView = new RNAliPlayerView(context);
        mSurfaceView = new SurfaceView(context);//SurfaceView加入到RNAliPlayerView容器
        mRNAliPlayerView.addView(mSurfaceView);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();//获取一个surfaceHolder
        // Replaces the static player, releasing the one an earlier view left. The module and
        // receiveCommand then reach this new instance.
        if (aliPlayer != null) {
            // The old player is stopped, detached from its surface and released before the field
            // is overwritten, since the field can hold only one player.
            aliPlayer.stop();
            aliPlayer.setDisplay(null);
            aliPlayer.release();
        }
        // Uses the application context rather than the themed context of the view.
        aliPlayer = AliPlayerFactory.createAliPlayer(context.getApplicationContext());//创建一个AliPlayer播放器对象
        aliPlayer.enableLog(true);
        // A one-element array in the same shape as the SET_CACHE_CONFIG command's, so caching
        // starts enabled with the defaults from setCacheConfig.
        WritableArray cacheArgs = Arguments.createArray();
        WritableMap map = Arguments.createMap();
        map.putBoolean("enable", true);
        cacheArgs.pushMap(map);
        // With only enable given, the player gets caching on, a 600 s maximum duration, a 500 MB
        // maximum size and context.getFilesDir() as the directory. The directory is set because
        // context was assigned above.
        setCacheConfig(aliPlayer, cacheArgs);


        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                VcPlayerLog.d(TAG, " surfaceCreated = surfaceHolder = " + surfaceHolder);
                // aliPlayer is null once the latest view has been dropped, so a late surface event
                // then does nothing.
                if (aliPlayer != null) {
                    // 设置surface
                    aliPlayer.setDisplay(surfaceHolder);
                    aliPlayer.redraw();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                // surface变化后刷新画面
                VcPlayerLog.d(TAG, " surfaceChanged = surfaceHolder = " + surfaceHolder);
                if (aliPlayer != null) {
                    // Only redraws; the new width and height are not passed to the player.
                    aliPlayer.redraw();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                VcPlayerLog.d(TAG, " surfaceDestroyed = surfaceHolder = " + surfaceHolder);
                // 解除播放器与surface的绑定. The surface of an older view leaves the player of the
                // latest view alone.
                if (aliPlayer != null && surfaceHolder == mSurfaceView.getHolder()) {
                    aliPlayer.setDisplay(null);
                }
            }
        });
        return mRNAliPlayerView;
    }

    /**
     * Package-private accessor for RNAliPlayerModule. It returns null before any view exists and
     * after the latest view is dropped.
     */
    static AliPlayer getAliPlayer() {
        return aliPlayer;
    }


    /**
     * 父RN向播放器传递播放参数的入口，根据type选择数据源
     */
    @ReactProp(name = "prepareAsyncParams")
    public void setPrepareAsyncParams(RNAliPlayerView view, ReadableMap prepareAsyncParams) {
        // Only "vidSts" sets a source; any other type is only logged, and the player keeps
        // whatever source it had.
        String type = prepareAsyncParams.getString("type");
        switch (type) {
            case "vidSts":
                String vid = prepareAsyncParams.getString("vid"); //视频ID
                String accessKeyId = prepareAsyncParams.getString("accessKeyId"); //临时AK
                String accessKeySecret = prepareAsyncParams.getString("accessKeySecret"); //临时SK
                String securityToken = ""; //临时Token
                if (prepareAsyncParams.hasKey("securityToken")) {
                    securityToken = prepareAsyncParams.getString("securityToken");
                }
                //传配置参数，暂时用于设置预览时长
                VidPlayerConfigGen vidPlayerConfigGen = null;
                // previewTime is passed unchanged to VidPlayerConfigGen.setPreviewTime; without it
                // no play config is attached to the source.
                if (prepareAsyncParams.hasKey("playConfig")) {
                    ReadableMap playConfig = prepareAsyncParams.getMap("playConfig");
                    if (playConfig != null && playConfig.hasKey("previewTime")) {
                        vidPlayerConfigGen = new VidPlayerConfigGen();
                        vidPlayerConfigGen.setPreviewTime(playConfig.getInt("previewTime"));
                    }
                }
                // vid and both keys must be non-null, otherwise nothing is prepared and no event
                // is sent. A missing securityToken stays the empty string.
                if (vid != null && accessKeyId != null && accessKeySecret != null) {
                    VidSts vidSts = new VidSts();
                    vidSts.setVid(vid);
                    vidSts.setAccessKeyId(accessKeyId);
                    vidSts.setAccessKeySecret(accessKeySecret);
                    vidSts.setSecurityToken(securityToken);
                    if (vidPlayerConfigGen != null) {
                        vidSts.setPlayConfig(vidPlayerConfigGen);
                    }
                    // Order matters: the source and autoPlay are set before prepare, which starts
                    // loading. Readiness is reported through the onPrepared listener.
                    if (aliPlayer != null) {
                        aliPlayer.setDataSource(vidSts);
                        aliPlayer.setAutoPlay(isAutoPlay); //是否自动播放
                        aliPlayer.prepare();
                    }
                }
                break;
            default:
                // The unknown type is appended straight after "prepareAsync" in the log text.
                VcPlayerLog.d(TAG, "prepareAsync" + type);
                break;
        }
    }

    /**
     * 指定播放器在获取完播放信息后是否自动播放
     */
    @ReactProp(name = "autoPlay", defaultBoolean = false)
    public void setAutoPlay(RNAliPlayerView playerView, boolean autoPlay) {
        this.isAutoPlay = autoPlay;
    }


    /**
     * 记录播放器监听器在RN的事件派发
     */
    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, RNAliPlayerView view) {
        // React Native calls this right after createViewInstance, so aliPlayer already holds the
        // new view's player when the listeners are attached.
        onListener(reactContext, view);
    }


    //注册播放器各类监听，并将事件派发到RN
    private void onListener(final ThemedReactContext reactContext, RNAliPlayerView view) {

        //播放器改变状态监听
        aliPlayer.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int newState) {
                VcPlayerLog.d(TAG, "onStateChanged newState = " + newState);
                WritableMap event = Arguments.createMap();
                // The player's raw integer state is forwarded as it is, with no mapping to names.
                event.putInt("state", newState);
                // mRNAliPlayerView is read when the callback runs, so events always go to the
                // latest view, even from a player whose view was replaced.
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), STATE_CHANGE_CALLBACK, event);
            }
        });
        //播放器准备完成监听
        aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                VcPlayerLog.d(TAG, "onPrepared");
                WritableMap event = Arguments.createMap();
                event.putString("event", "onPrepared");
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), EVENT_CALLBACK, event);
            }
        });
        //播放器渲染完成监听
        aliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                VcPlayerLog.d(TAG, "onRenderingStart");
                WritableMap event = Arguments.createMap();
                event.putString("event", "onRenderingStart");
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), EVENT_CALLBACK, event);
            }
        });
        //播放器错误监听
        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                VcPlayerLog.d(TAG, "onError" + " msg:" + errorInfo.getMsg() + " code:" + errorInfo.getCode());
                // Only the event name reaches JavaScript; the error message and code go only to
                // the log.
                WritableMap event = Arguments.createMap();
                event.putString("event", "onError");
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), EVENT_CALLBACK, event);
            }
        });
        //播放器完成播放监听
        aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                WritableMap event = Arguments.createMap();
                event.putString("event", "onCompletion");
                VcPlayerLog.d(TAG, "视频播放完成");
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), EVENT_CALLBACK, event);
            }
        });
        //播放器码率切换监听
        aliPlayer.setOnTrackChangedListener(new IPlayer.OnTrackChangedListener() {
            @Override
            public void onChangedSuccess(TrackInfo trackInfo) {
                WritableMap event = Arguments.createMap();
                // A success event carries the full track map under success.
                WritableMap success = PlayerUtils.getTrackInfoMap(trackInfo);
                event.putMap("success", success);
                VcPlayerLog.d(TAG, "视频码率切换成功");
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), TRACK_CHANGED_LISTENER, event);
            }

            @Override
            public void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo) {
                // A failure event carries only the error message under fail, not the track.
                // JavaScript tells the two outcomes apart by which key is present.
                WritableMap event = Arguments.createMap();
                event.putString("fail", errorInfo.getMsg());
                VcPlayerLog.d(TAG, "视频码率切换失败");
                mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), TRACK_CHANGED_LISTENER, event);
            }
        });

        //播放器信息监听，此接口可以监听到播放进度的变化
        aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Positions go through the Handler instead of straight to JavaScript. Every other
                // code is sent as an onInfoListener event, including the cache success and error
                // codes.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    if (mProgressUpdateTimer != null) {
                        Message message = new Message();
                        // The long from getExtraValue is boxed into a Long, which
                        // onPlayerCurrentPositionChanged unboxes with its cast.
                        message.obj = infoBean.getExtraValue();
                        mProgressUpdateTimer.sendMessage(message);
                    }
                } else {
                    VcPlayerLog.d(TAG, "setOnInfoListener code:"+infoBean.getCode().name()+" msg:"+infoBean.getExtraMsg()+" value:"+infoBean.getExtraValue());
                    WritableMap event = Arguments.createMap();
                    event.putString("code", infoBean.getCode().name());
                    event.putString("msg", infoBean.getExtraMsg());
                    // The value is sent as a string, for example a value of 42 becomes "42".
                    event.putString("value", String.valueOf(infoBean.getExtraValue()));
                    mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), INFO_LISTENER, event);
                }

                // Cache outcomes were already sent as info events above; this branch only logs
                // them.
                if (infoBean.getCode() == InfoCode.CacheSuccess) {
                    VcPlayerLog.d(TAG, "缓存成功事件");
                } else if (infoBean.getCode() == InfoCode.CacheError) {
                    VcPlayerLog.d(TAG, "缓存失败事件 msg = " + infoBean.getExtraMsg());
                }

            }
        });

    }

    /**
     * Runs on the Handler's looper thread and reads the duration fresh each time. A position of
     * 15000 with a duration of 60000 is emitted as currentTime "15000" and duration "60000".
     */
    private void onPlayerCurrentPositionChanged(Message msg) {
        if (aliPlayer != null && msg.obj != null) {
            long currentPosition = (long) msg.obj;
            long totalDuration = aliPlayer.getDuration();
            WritableMap event = Arguments.createMap();
            event.putString("currentTime", String.valueOf(currentPosition));
            event.putString("duration", String.valueOf(totalDuration));
            mEventEmitter.receiveEvent(mRNAliPlayerView.getId(), PLAYING_CALLBACK, event);
        }
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Registers each event name passed to receiveEvent above as a direct event whose
        // JavaScript prop has the same name, so onPlayingCallback is received by a prop named
        // onPlayingCallback.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        builder.put(EVENT_CALLBACK, MapBuilder.of("registrationName", EVENT_CALLBACK));
        builder.put(PLAYING_CALLBACK, MapBuilder.of("registrationName", PLAYING_CALLBACK));
        builder.put(STATE_CHANGE_CALLBACK, MapBuilder.of("registrationName", STATE_CHANGE_CALLBACK));
        builder.put(TRACK_CHANGED_LISTENER, MapBuilder.of("registrationName", TRACK_CHANGED_LISTENER));
        builder.put(INFO_LISTENER, MapBuilder.of("registrationName", INFO_LISTENER));
        return builder.build();
    }

    /**
     * 此方法用于接收RN直接下达的对播放器的操作指令
     */
    @Override
    public void receiveCommand(RNAliPlayerView view, int commandId, @Nullable ReadableArray args) {

        // Commands are dropped when there is no player. Any exception a command throws is caught
        // and logged, so it does not propagate back to React Native.
        if (aliPlayer != null) {
            try {
                switch (commandId) {
                    // SET_CACHE_CONFIG is handled here because setCacheConfig needs this manager's
                    // context for its default directory. All other ids go to PlayerUtils.
                    case PlayerUtils.SET_CACHE_CONFIG: //边播边缓存配置
                        VcPlayerLog.d(TAG, "边播边缓存配置");
                        setCacheConfig(aliPlayer, args);
                        break;
                    default:
                        PlayerUtils.receiveCommand(aliPlayer, view, commandId, args);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, "receiveCommand error:", e);
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // Command names and ids come from PlayerUtils, so the SET_CACHE_CONFIG case above matches
        // the id JavaScript sends.
        return PlayerUtils.getCommandsMap();
    }


    @Override
    public void onDropViewInstance(RNAliPlayerView view) {
        VcPlayerLog.d(TAG, "组件销毁了");
        // Messages already queued may still run. onPlayerCurrentPositionChanged checks aliPlayer
        // for null. The timer and the player serve the latest view, so dropping an older view
        // leaves them to it.
        if (view == mRNAliPlayerView) {
            mProgressUpdateTimer = null;
        }
        // With the same latest-view check as above, the static field is cleared, so the module and
        // commands see no player until the next view is created.
        if (aliPlayer != null && view == mRNAliPlayerView) {
            aliPlayer.stop();
            aliPlayer.setDisplay(null);
            aliPlayer.release();
            aliPlayer = null;
        }
        view.destroyDrawingCache();
        // The parent implementation still runs for every dropped view, whether or not it is the
        // latest.
        super.onDropViewInstance(view);
    }

    /**
     * Starts from defaults: caching off, 600 s, the files directory of this manager's context, and
     * 500 MB. It then overrides each key that is present. A null args or a null first map leaves
     * the player's cache setting unchanged.
     */
    private void setCacheConfig(AliPlayer aliyunVodPlayer, ReadableArray args) {
        if (args != null) {
            // Only the first entry is read; any further entries are ignored.
            ReadableMap map = args.getMap(0);
            if (map == null) {
                return;
            }
            CacheConfig config = new CacheConfig();
            config.mEnable = false;
            config.mMaxDurationS = 600;
            if (context != null) {
                config.mDir = context.getFilesDir().getAbsolutePath();
                VcPlayerLog.d(TAG, "默认缓存路径为：" + config.mDir);
            }
            config.mMaxSizeMB = 500;
            // Because enable defaults to false, a command with only {maxSizeMB: 200} leaves
            // caching off.
            if (map.hasKey("enable")) {
                config.mEnable = map.getBoolean("enable");
                VcPlayerLog.d(TAG, "开启缓存功能：" + config.mEnable);
            }
            if (map.hasKey("maxDurationS")) {
                config.mMaxDurationS = map.getInt("maxDurationS");
            }
            if (map.hasKey("dir")) {
                config.mDir = map.getString("dir");
            }
            if (map.hasKey("maxSizeMB")) {
                config.mMaxSizeMB = map.getInt("maxSizeMB");
            }

            // Applied to the player passed in, which in every call in this class is the static
            // aliPlayer.
            aliyunVodPlayer.setCacheConfig(config);
        }
    }

    @Override
    public String getName() {
        // The name JavaScript uses to look up this native view component.
        return "RNAliPlayerView";
    }


    /**
     * 该静态内部类用于将播放进度事件派发给当前播放器
     */
    private static class ProgressUpdateTimer extends Handler {

        /**
         * Weak, so a queued message does not keep the manager alive; once the manager has been
         * collected, handleMessage skips the update.
         */
        private WeakReference<RNAliPlayerViewManager> managerWeakReference;

        ProgressUpdateTimer(RNAliPlayerViewManager manager) {
            managerWeakReference = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            RNAliPlayerViewManager viewManager = managerWeakReference.get();
            if (viewManager != null) {
                viewManager.onPlayerCurrentPositionChanged(msg);
            }
            super.handleMessage(msg);
        }
    }

}
