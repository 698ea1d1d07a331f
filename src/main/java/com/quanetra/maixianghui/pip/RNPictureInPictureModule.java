/*
 * React Native module that bridges JS to the PiP activity. JS calls startPipActivity to launch
 * PictureInPictureActivity with playback extras, and finishPipActivity and updateAppLifecycle to
 * send it control broadcasts, while a static receiver turns the activity's full-screen broadcast
 * into an EventPIPFullScreen JS event carrying the cover id and a history map. The receiver and
 * React context are static, so the host must call registerPIPFullScreenReceiver and
 * unregisterPIPFullScreenReceiver itself, and events go through whichever context the latest
 * module instance stored.
 */
package com.quanetra.maixianghui.pip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * react native 与 Native组件通信类
 */
public class RNPictureInPictureModule extends ReactContextBaseJavaModule {

    private static final String TAG = "PictureInPictureModule";

    /**
     * Event name JS subscribes to; its payload is built in mReceiver.
     */
    private static final String EVENT_PIP_FULL_SCREEN = "EventPIPFullScreen";
    public static final String ACTION_PIP_FULL_SCREEN = "pip_full_screen";

    public static final String EXTRA_COVER_ID = "coverId";
    public static final String EXTRA_VIDEO_ID = "videoId";
    public static final String EXTRA_PLAY_RECORD = "playRecord";

    /**
     * Static so the static receiver can reach it; each new module instance overwrites it with its
     * own context.
     */
    private static ReactApplicationContext reactContext;

    public RNPictureInPictureModule(ReactApplicationContext reactContext) {
        super(reactContext);
        RNPictureInPictureModule.reactContext = reactContext;
    }

    /**
     * One shared receiver for the whole process, registered and unregistered by the host through
     * the static methods below.
     */
    private static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving before any module was constructed are dropped.
            if (reactContext == null || intent == null) {
                return;
            }
            if (ACTION_PIP_FULL_SCREEN.equals(intent.getAction())) {
                int coverId = intent.getIntExtra(EXTRA_COVER_ID, -1);
                int videoId = intent.getIntExtra(EXTRA_VIDEO_ID, -1);
                int playRecord = intent.getIntExtra(EXTRA_PLAY_RECORD, 0);

                // Example payload: coverId 12, videoId 34, playRecord 90 emits {coverId: 12,
                // history: {videoId: 34, playRecord: 90}}; missing extras give -1, -1 and 0.
                WritableMap params = Arguments.createMap();
                params.putInt("coverId", coverId);
                WritableMap history = Arguments.createMap();
                history.putInt("videoId", videoId);
                history.putInt("playRecord", playRecord);
                params.putMap("history", history);

                sendEvent(reactContext, EVENT_PIP_FULL_SCREEN, params);
            }
        }
    };

    /**
     * 是否打开画中画
     */
    private boolean isBuildVersionEnable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.PictureInPicture.
        return "PictureInPicture";
    }

    /**
     * 打开picture in picture Activity
     *
     * @param playParams 播放所需参数
     */
    @ReactMethod
    public void startPipActivity(ReadableMap playParams) {
        // Below API 26 the call returns silently, with no error for JS.
        if (!isBuildVersionEnable()) {
            return;
        }

        String vid = playParams.getString("vid");
        String accessKeyId = playParams.getString("accessKeyId");
        String accessKeySecret = playParams.getString("accessKeySecret");
        int currentTime = playParams.getInt("currentTime");
        int coverId = playParams.getInt("coverId");
        int videoId = playParams.getInt("videoId");

        // An empty or null vid or credential aborts without launching or telling JS.
        if (TextUtils.isEmpty(vid) || TextUtils.isEmpty(accessKeyId) || TextUtils.isEmpty(accessKeySecret)) {
            return;
        }

        // Any failure while creating or starting the intent reaches JS as an argument exception
        // carrying the original message.
        try {
            Activity activity = getCurrentActivity();
            // With no current activity nothing is launched and no error is raised.
            if (activity != null) {
                Intent intent = new Intent(activity, PictureInPictureActivity.class);
                // The PiP activity is dropped from the back stack once left and never shown in
                // recents.
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                );
                intent.putExtra("vid", vid);
                intent.putExtra("accessKeyId", accessKeyId);
                intent.putExtra("accessKeySecret", accessKeySecret);
                intent.putExtra("currentTime", currentTime);
                intent.putExtra("coverId", coverId);
                intent.putExtra("videoId", videoId);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException("不能打开Activity : " + e.getMessage());
        }
    }

    @ReactMethod
    public void finishPipActivity() {
        // No-op until a module exists; the activity's receiver finishes on CONTROL_TYPE_FINISH.
        if (reactContext != null) {
            Intent intent = new Intent();
            intent.setAction(PictureInPictureActivity.ACTION_MEDIA_CONTROL);
            intent.setPackage(reactContext.getPackageName());
            intent.putExtra(PictureInPictureActivity.EXTRA_CONTROL_TYPE, PictureInPictureActivity.CONTROL_TYPE_FINISH);
            reactContext.sendBroadcast(intent);
        }
    }

    @ReactMethod
    public void updateAppLifecycle(boolean isStop) {
        // true sends STOP (4), marking the app background so PiP exit just finishes; false sends
        // RESUME (5), clearing it.
        int type = isStop ? PictureInPictureActivity.APP_LIFECYCLE_TYPE_STOP : PictureInPictureActivity.APP_LIFECYCLE_TYPE_RESUME;
        Intent intent = new Intent();
        intent.setAction(PictureInPictureActivity.ACTION_APP_LIFECYCLE);
        intent.setPackage(reactContext.getPackageName());
        intent.putExtra(PictureInPictureActivity.EXTRA_APP_LIFECYCLE_TYPE, type);
        reactContext.sendBroadcast(intent);
    }

    /**
     * register broadcast
     */
    public static void registerPIPFullScreenReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PIP_FULL_SCREEN);
        // Not exported, so only this app's own broadcasts, such as the activity's on PiP exit, are
        // delivered.
        ContextCompat.registerReceiver(context, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * broadcast release
     */
    public static void unregisterPIPFullScreenReceiver(Context context) {
        // Must follow registerPIPFullScreenReceiver on the same context; the platform throws
        // IllegalArgumentException for a receiver that is not registered.
        context.unregisterReceiver(mReceiver);
    }

    /**
     * Native发送EVENT消息给JS
     *
     * @param reactContext 消息主体
     * @param eventName    EVENT名
     * @param params       消息体
     */
    private static void sendEvent(ReactContext reactContext,
                                  String eventName,
                                  @Nullable WritableMap params) {
        // Every JS listener for the event name on RCTDeviceEventEmitter receives the map.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
