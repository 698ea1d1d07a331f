/*
 * Exposes DLNA/UPnP screen casting to React Native JavaScript: finding renderers, choosing one and
 * controlling playback on it, with results reported back as device events. init creates the
 * handler, registers a receiver for playback-state broadcasts and binds ClingUpnpService. When the
 * service connects, the search listener is added to the registry, and found devices collect in
 * clingDeviceList, where setSelectedDevice looks them up by UDN. Playback calls go through one
 * static ClingPlayControl and resolve their promise true or false from its callbacks. Broadcasts,
 * failures and the polling task post messages to InnerHandler, which turns them into JS events.
 * destroy undoes init.
 */
package com.quanetra.maixianghui.dlna;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quanetra.maixianghui.dlna.callback.ClingPlayControl;
import com.quanetra.maixianghui.dlna.callback.ControlCallback;
import com.quanetra.maixianghui.dlna.callback.ControlReceiveCallback;
import com.quanetra.maixianghui.dlna.callback.DeviceListChangedListener;
import com.quanetra.maixianghui.dlna.domain.ClingDevice;
import com.quanetra.maixianghui.dlna.domain.ClingDeviceList;
import com.quanetra.maixianghui.dlna.domain.ClingPositionResponse;
import com.quanetra.maixianghui.dlna.domain.ClingTransportInfoResponse;
import com.quanetra.maixianghui.dlna.domain.IDevice;
import com.quanetra.maixianghui.dlna.domain.IResponse;
import com.quanetra.maixianghui.dlna.manager.ClingManager;
import com.quanetra.maixianghui.dlna.manager.DeviceManager;
import com.quanetra.maixianghui.dlna.service.ClingUpnpService;
import com.quanetra.maixianghui.util.Formatter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.annotation.Nonnull;

import org.jupnp.model.meta.Device;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;

public class RNScreenCostManagerModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RNScreenCostManager";

    /**
     * Message what codes shared by the broadcast receiver, the play failure callbacks and the
     * polling task; InnerHandler.handleMessage switches on exactly these values, so a new code
     * needs a matching case there.
     */
    public static final int PLAY_ACTION = 0xa1;
    public static final int PAUSE_ACTION = 0xa2;
    public static final int STOP_ACTION = 0xa3;
    public static final int TRANSITIONING_ACTION = 0xa4;
    public static final int GET_POSITION_INFO_ACTION = 0xa5;
    public static final int GET_CURRENT_TRANSPORT_INFO = 0xa6;
    public static final int ERROR_ACTION = 0xa7;

    /**
     * Static so the static InnerHandler can update the playback state without a module reference;
     * it holds the state code (1 playing, 2 paused, 3 stopped) that play and seek branch on.
     */
    private static ClingPlayControl mClingPlayControl = new ClingPlayControl();

    /**
     * Event names JavaScript subscribes to; EVENT_GET_TRANSPORT_STATE carries an int "state" from
     * 1 to 5, while EVENT_GET_TRANSPORT_INFO carries strings read from TransportInfo.
     */
    private static String EVENT_GET_POSITION_INFO = "onGetPositionInfoListener";
    private static String EVENT_GET_TRANSPORT_STATE = "onGetTransportStateListener";
    private static String EVENT_GET_TRANSPORT_INFO = "onGetTransportInfoListener";
    private static String EVENT_DEVICE_ADDED = "onDeviceAdded";
    private static String EVENT_DEVICE_REMOVE = "onDeviceRemoved";


    /**
     * Set by init once binding is requested and cleared by destroy only when all of its teardown
     * steps succeed.
     */
    private boolean isInitialized = false;
    /**
     * Last non-empty URL passed to play; seek passes it back to play to resume after a pause, and
     * destroy clears it.
     */
    private String videoUrl = null;

    public ReactApplicationContext reactContext;
    /**
     * At most one polling task is kept; startScheduledTask cancels the previous one before
     * replacing it, and exit, stopScheduledTask and destroy cancel it.
     */
    private GetInfoTimerTask mGetPositionTimerTask;
    private TransportStateBroadcastReceiver mTransportStateBroadcastReceiver;

    /**
     * Stays null until onServiceConnected runs, so searchDevices, setSelectedDevice and
     * getSelectedDevice check it first.
     */
    private ClingManager clingUpnpServiceManager;
    private DeviceSearchListener mDeviceSearchListener = new DeviceSearchListener();
    /**
     * Filled only by onDeviceAdded for devices whose UDN could be read; it is the only list
     * setSelectedDevice searches.
     */
    private List<ClingDevice> clingDeviceList = new ArrayList<>();
    /**
     * Created in init; until then every callback that would post to it skips the message.
     */
    private Handler mHandler;

    public RNScreenCostManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void isInitialized(Promise promise) {
        // Reports only whether init ran, not whether the service connection has arrived yet.
        promise.resolve(isInitialized);
    }

    @ReactMethod
    public void getCurrentState(Promise promise){
        // Resolves whatever code the shared control holds; InnerHandler, pause and exit are the
        // places here that change it.
        promise.resolve(mClingPlayControl.getCurrentState());
    }

    /**
     * 初始化投屏
     */

    @ReactMethod
    public void init(Promise promise) {
        Log.d(TAG, "init");
        try {
            // Order matters: the listener callback is set before binding so it is ready when
            // onServiceConnected adds the listener, and mHandler exists before the receiver is
            // registered so the first broadcast is not dropped.
            initDeviceSearchListener();
            mHandler = new InnerHandler(reactContext);
            //绑定广播事件
            registerBroadcastReceiver();
            // 开启投屏服务
            Intent intent = new Intent(reactContext, ClingUpnpService.class);
            // Binding completes asynchronously, so the promise resolves true before
            // onServiceConnected runs and clingUpnpServiceManager can still be null right after
            // init.
            reactContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            isInitialized = true;
            promise.resolve(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during setup resolves false instead of rejecting, and isInitialized
            // stays false.
            promise.resolve(false);
        }
    }

    private void registerBroadcastReceiver() {
        //注册播放状态广播接收器
        mTransportStateBroadcastReceiver = new TransportStateBroadcastReceiver();
        // The four actions match the strings compared in
        // TransportStateBroadcastReceiver.onReceive, which maps each one to a handler code.
        IntentFilter transportStateFilter = new IntentFilter();
        transportStateFilter.addAction("com.aliyun.vodplayer.action.playing");
        transportStateFilter.addAction("com.aliyun.vodplayer.action.paused_playback");
        transportStateFilter.addAction("com.aliyun.vodplayer.action.stopped");
        transportStateFilter.addAction("com.aliyun.vodplayer.action.transitioning");
        reactContext.registerReceiver(mTransportStateBroadcastReceiver, transportStateFilter);
    }

    /**
     * 服务连接
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected: ");
            // The cast requires the binder to be ClingUpnpService.LocalBinder, meaning the service
            // runs in this process.
            ClingUpnpService upnpService = ((ClingUpnpService.LocalBinder) service).getService();
            //init ClingManager
            clingUpnpServiceManager = ClingManager.getInstance();
            // The ClingManager singleton receives the service and a new DeviceManager before the
            // listener is attached, so registry callbacks find it configured.
            clingUpnpServiceManager.setUpnpService(upnpService);
            clingUpnpServiceManager.setDeviceManager(new DeviceManager());
            //add listener
            clingUpnpServiceManager.getRegistry().addListener(mDeviceSearchListener);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected: ");
            // Only the singleton's service is cleared; clingUpnpServiceManager and clingDeviceList
            // keep their contents until destroy.
            ClingManager.getInstance().setUpnpService(null);
        }

    };

    /**
     * 播放视频
     *
     * @param position 进度
     * @param url      播放地址
     */
    @ReactMethod
    public void play(final int position, final String url, final Promise promise) {
        // A null or empty url resolves false without changing videoUrl or the state. In state 3
        // (stopped), the URL is sent again through playNew. In any other state, the current media
        // is resumed with play. The position argument is not passed on to either call.
        Log.d(TAG, "play position:" + position + " url:" + url);
        if (TextUtils.isEmpty(url)) {
            promise.resolve(false);
            return;
        }
        // Read before videoUrl is updated. Example: after a successful exit the state is 3, so
        // play(0, url) calls playNew; after pause it is 2, so the else branch resumes.
        int state = mClingPlayControl.getCurrentState();
        videoUrl = url;
        if (state == 3) {// 停止状态时重新投放地址
            Log.d(TAG, "playNew : ");
            mClingPlayControl.playNew(url, new ControlCallback() {

                @Override
                public void success(IResponse response) {
                    Log.d(TAG, "playNew Success: ");
                    // Registration happens only after playNew succeeds, on the singleton, passing
                    // reactContext.
                    ClingManager.getInstance().registerAVTransport(reactContext);
                    ClingManager.getInstance().registerRenderingControl(reactContext);
                    if (promise != null) {
                        promise.resolve(true);
                    }
                }

                @Override
                public void fail(IResponse response) {
                    Log.d(TAG, "playNew fail: ");
                    if (mHandler != null) {
                        // Besides resolving false, the failure reaches JS as a state 5 event
                        // through the ERROR_ACTION case.
                        mHandler.sendEmptyMessage(ERROR_ACTION);
                    }
                    if (promise != null) {
                        promise.resolve(false);
                    }
                }
            });
        } else {
            Log.d(TAG, "play ");
            mClingPlayControl.play(new ControlCallback() {
                @Override
                public void success(IResponse response) {
                    Log.d(TAG, "play success");
                    if (promise != null) {
                        promise.resolve(true);
                    }
                }

                @Override
                public void fail(IResponse response) {
                    Log.d(TAG, "play fail");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(ERROR_ACTION);
                    }
                    if (promise != null) {
                        promise.resolve(false);
                    }
                }
            });
        }
    }

    /**
     * 停止播放
     */
    @ReactMethod
    public void exit(final Promise promise) {
        Log.d(TAG, "exit");
        if (mClingPlayControl == null) {
            promise.resolve(false);
            return;
        }
        if (mGetPositionTimerTask != null) {
            // Polling is stopped before the stop request and is not restarted here; JS must call
            // startScheduledTask again after the next play.
            mGetPositionTimerTask.cancel();
        }
        Log.d(TAG, "stop");
        mClingPlayControl.stop(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                Log.d(TAG, "stop success");
                // State 3 is stored as soon as stop succeeds, so the next play sends the URL again
                // through playNew even if no stopped broadcast arrives.
                mClingPlayControl.setCurrentState(3);
                promise.resolve(true);
            }

            @Override
            public void fail(IResponse response) {
                Log.d(TAG, "stop fail");
                promise.resolve(false);
            }
        });
    }

    /**
     * 改变进度
     *
     * @param currentPosition 当前播放进度
     */
    @ReactMethod
    public void seek(final int currentPosition, final Promise promise) {
        // After a successful seek in state 2 (paused), playback is resumed through play. That call
        // then resolves the same promise. play receives videoUrl, and if it is null or empty the
        // promise resolves false.
        Log.d(TAG, "seek " + currentPosition);
        mClingPlayControl.seek(currentPosition, new ControlCallback() {
            @Override
            public void success(IResponse response) {
                Log.d(TAG, "seek success");
                // The state is read after the seek has succeeded, so a pause recorded before the
                // seek still triggers the resume.
                int state = mClingPlayControl.getCurrentState();
                if (state == 2) {
                    //如果是暂停状态则重新开始播放
                    play(0, videoUrl, promise);
                } else {
                    promise.resolve(true);
                }
            }

            @Override
            public void fail(IResponse response) {
                Log.d(TAG, "seek fail");
                // A failed seek never calls play, so a paused renderer stays paused.
                promise.resolve(false);
            }
        });
    }

    /**
     * 暂停播放
     */
    @ReactMethod
    public void pause(final Promise promise) {
        Log.d(TAG, "pause");
        mClingPlayControl.pause(new ControlCallback() {
            @Override
            public void success(IResponse response) {
                Log.d(TAG, "pause success");
                // Storing 2 makes a later seek resume playback and a later play take the resume
                // path instead of playNew.
                mClingPlayControl.setCurrentState(2);
                promise.resolve(true);
            }

            @Override
            public void fail(IResponse response) {
                Log.d(TAG, "pause fail");
                promise.resolve(false);
            }
        });
    }

    /**
     * 改变音量
     *
     * @param percent 音量
     */
    @ReactMethod
    public void setVolume(final float percent, final Promise promise) {
        // The cast truncates toward zero, for example 45.9 becomes 45; the value is passed on
        // without range checking.
        int targetVolume = (int) percent;
        Log.d(TAG, "setVolume = " + percent);
        mClingPlayControl.setVolume(targetVolume, new ControlCallback() {

            @Override
            public void success(IResponse response) {
                Log.d(TAG, "setVolume success");
                promise.resolve(true);
            }

            @Override
            public void fail(IResponse response) {
                Log.d(TAG, "setVolume fail");
                promise.resolve(false);
            }
        });
    }


    /**
     * 开始定时执行任务
     */
    @ReactMethod
    public void startScheduledTask() {
        Log.d(TAG, "startScheduledTask");
        // Cancelling first keeps repeated calls from leaving several pollers running at once.
        if (mGetPositionTimerTask != null) {
            mGetPositionTimerTask.cancel();
        }
        mGetPositionTimerTask = new GetInfoTimerTask();
        // The task is given a time of 2000L; how that time drives repetition is up to
        // GetInfoTimerTask.
        mGetPositionTimerTask.setTime(2000L);
        mGetPositionTimerTask.setTimerTask(new TimerTask() {

            @Override
            public void run() {
                // Each run issues two independent requests, position then transport info; their
                // fail and success callbacks are empty, so a failed poll sends no message and no
                // event.
                mClingPlayControl.getPositionInfo(new ControlReceiveCallback() {

                    @Override
                    public void receive(IResponse response) {
                        if (response instanceof ClingPositionResponse) {
                            PositionInfo positionInfo = ((ClingPositionResponse) response).getResponse();
                            if (positionInfo != null) {
                                String currentRelTime = positionInfo.getRelTime(); // 当前进度,正在播放时间点
                                String totalDuration = positionInfo.getTrackDuration(); // 总播放时间
                                // Both time strings are converted with Formatter.getIntTime and
                                // packed into arg1 and arg2, which InnerHandler reads back as
                                // currentPosition and duration.
                                int currentPosition = Formatter.getIntTime(currentRelTime);
                                int duration = Formatter.getIntTime(totalDuration);
                                // Message.obtain takes a message from the shared pool; ownership
                                // passes to the handler once sendMessage is called.
                                Message message = Message.obtain();
                                message.what = GET_POSITION_INFO_ACTION;
                                message.arg1 = currentPosition;
                                message.arg2 = duration;
                                // Posting through mHandler moves event emission to the thread
                                // whose Looper the handler was created on in init, not the
                                // callback's thread.
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                                Log.d(TAG, "获取播放进度 : " + currentPosition);
                            }

                        }
                    }

                    @Override
                    public void fail(IResponse response) {

                    }

                    @Override
                    public void success(IResponse response) {

                    }

                });

                mClingPlayControl.getTransportInfo(new ControlReceiveCallback() {

                    @Override
                    public void receive(IResponse response) {
                        if (response instanceof ClingTransportInfoResponse) {
                            TransportInfo transportInfo = ((ClingTransportInfoResponse) response).getResponse();
                            if (transportInfo != null) {
                                Message message = Message.obtain();
                                message.what = GET_CURRENT_TRANSPORT_INFO;
                                // The TransportInfo object travels in obj and is cast back in the
                                // GET_CURRENT_TRANSPORT_INFO case.
                                message.obj = transportInfo;
                                if (mHandler != null) {
                                    mHandler.sendMessage(message);
                                }
                                Log.d(TAG, "获取播放状态 : " + transportInfo.getCurrentTransportState().name());
                            }

                        }

                    }

                    @Override
                    public void fail(IResponse response) {

                    }

                    @Override
                    public void success(IResponse response) {

                    }

                });
            }
        });
        mGetPositionTimerTask.start();
    }

    /**
     * 取消定时任务
     */
    @ReactMethod
    public void stopScheduledTask() {
        Log.d(TAG, "stopScheduledTask");
        if (mGetPositionTimerTask != null) {
            mGetPositionTimerTask.cancel();
        }
    }

    /**
     * 搜索投屏设备
     */
    @ReactMethod
    public void searchDevices() {
        // Does nothing before the service connects; results arrive later as onDeviceAdded events,
        // not through a return value.
        if (clingUpnpServiceManager != null) {
            Log.d(TAG, "投屏设备搜索开始");
            clingUpnpServiceManager.searchDevices();
        }
    }

    /**
     * 设置要投屏的设备
     *
     * @param uuid 要投屏设备 uuid
     */
    @ReactMethod
    public void setSelectedDevice(String uuid, Promise promise) {
        Log.d(TAG, "setSelectedDevice uuid: " + uuid);
        boolean isSelected = false;
        // Resolves false when the service is not connected, the uuid is empty, or no listed
        // device's UDN identifier string equals it.
        if (clingUpnpServiceManager != null && !TextUtils.isEmpty(uuid)) {
            Log.d(TAG, "设置要投屏的设备");
            for (ClingDevice device : clingDeviceList) {
                String devicePlayUUID = "";
                try {
                    // A device whose identity chain throws is logged and skipped, and the loop
                    // moves on to the next device; the first match wins.
                    devicePlayUUID = device.getDevice().getIdentity().getUdn().getIdentifierString();
                    if (uuid.equals(devicePlayUUID)) {
                        ClingManager.getInstance().setSelectedDevice(device);
                        isSelected = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        promise.resolve(isSelected);
    }

    /**
     * 获取当前选择的投屏设备
     */
    @ReactMethod
    public void getSelectedDevice(Promise promise) {
        Log.d(TAG, "getSelectedDevice ");
        WritableMap writableMap = null;
        // Resolves null before the service connects; with no selection, clingDevice is null and
        // the resulting exception is caught, so null is resolved too.
        if (clingUpnpServiceManager != null) {
            try {
                ClingDevice clingDevice = (ClingDevice) clingUpnpServiceManager.getSelectedDevice();
                Device device = clingDevice.getDevice();
                String uuid = device.getIdentity().getUdn().getIdentifierString();
                String friendlyName = device.getDetails().getFriendlyName();
                writableMap = Arguments.createMap();
                writableMap.putString("uuid", uuid);
                writableMap.putString("friendlyName", friendlyName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        promise.resolve(writableMap);
    }


    private void initDeviceSearchListener() {
        // Called from init before binding, so the callback is in place when onServiceConnected
        // attaches mDeviceSearchListener to the registry.
        mDeviceSearchListener.setOnDeviceListChangedListener(new DeviceListChangedListener() {
            @Override
            public void onDeviceAdded(IDevice device) {
                Log.d(TAG, "投屏设备添加 : ");
                if (device != null) {
                    String uuid = "";
                    String friendlyName = "";
                    ClingDevice clingDevice = (ClingDevice) device;
                    Device dc = clingDevice.getDevice();
                    if (dc != null) {
                        try {
                            uuid = dc.getIdentity().getUdn().getIdentifierString();
                            friendlyName = dc.getDetails().getFriendlyName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A device whose UDN could not be read is still reported to JS with an empty
                    // uuid but is not stored, so setSelectedDevice can never select it; add does
                    // not check for an existing entry.
                    if (!TextUtils.isEmpty(uuid)) {
                        clingDeviceList.add(clingDevice);
                    }
                    WritableMap params = Arguments.createMap();
                    params.putString("uuid", uuid);
                    params.putString("friendlyName", friendlyName);
                    sendEvent(EVENT_DEVICE_ADDED, params);
                    Log.d(TAG, "添加的设备 uuid: " + uuid + "  name = " + friendlyName);
                }
            }

            @Override
            public void onDeviceRemoved(IDevice device) {
                Log.d(TAG, "投屏设备移除 : ");
                if (device != null) {
                    String uuid = "";
                    String friendlyName = "";
                    ClingDevice clingDevice = (ClingDevice) device;
                    Device dc = clingDevice.getDevice();
                    if (dc != null) {
                        try {
                            uuid = dc.getIdentity().getUdn().getIdentifierString();
                            friendlyName = dc.getDetails().getFriendlyName();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(uuid)) {
                        // List.remove(Object) drops the first element equal to clingDevice; the
                        // removal event is sent whether or not one was found.
                        clingDeviceList.remove(clingDevice);
                    }
                    WritableMap params = Arguments.createMap();
                    params.putString("uuid", uuid);
                    params.putString("friendlyName", friendlyName);
                    // The removal event is sent even when uuid is empty, mirroring the added
                    // event.
                    sendEvent(EVENT_DEVICE_REMOVE, params);
                    Log.d(TAG, "移除设备 uuid: " + uuid + "  name = " + friendlyName);
                }
            }
        });
    }

    /**
     * The polling task is cancelled and handler messages are removed first so that no state or
     * position event is emitted after teardown. unregisterReceiver throws if init never registered
     * the receiver. The catch then skips the remaining steps, and isInitialized stays unchanged.
     */
    @ReactMethod
    public void destroy() {
        Log.d(TAG, "destroy");
        try {
            if (mGetPositionTimerTask != null) {
                mGetPositionTimerTask.cancel();
            }
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);//取消所有任务
            }
            videoUrl = null;
            // After clearing, setSelectedDevice cannot match anything until devices are found
            // again following a new init.
            clingDeviceList.clear();
            reactContext.unregisterReceiver(mTransportStateBroadcastReceiver);
            //解绑服务 释放资源
            reactContext.unbindService(mServiceConnection);
            // The singletons are destroyed after unbinding, so a later init builds its state from
            // a fresh service connection.
            ClingManager.getInstance().destroy();
            ClingDeviceList.getInstance().destroy();
            isInitialized = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //广播接收器
    private class TransportStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the four filtered ones are ignored, and so is every broadcast
            // while mHandler is null.
            String action = intent.getAction();
            Log.d(TAG, "Receive playback intent:" + action);
            if (mHandler != null) {
                if ("com.aliyun.vodplayer.action.playing".equals(action)) {
                    mHandler.sendEmptyMessage(PLAY_ACTION);
                } else if ("com.aliyun.vodplayer.action.paused_playback".equals(action)) {
                    mHandler.sendEmptyMessage(PAUSE_ACTION);
                } else if ("com.aliyun.vodplayer.action.stopped".equals(action)) {
                    mHandler.sendEmptyMessage(STOP_ACTION);
                } else if ("com.aliyun.vodplayer.action.transitioning".equals(action)) {
                    mHandler.sendEmptyMessage(TRANSITIONING_ACTION);
                }
            }

        }
    }

    /**
     * Static nested, so it holds no reference to the module; it reaches the static control and
     * keeps its own context, which is why it has its own sendEvent.
     */
    public static class InnerHandler extends Handler {
        private ReactApplicationContext reactContext;

        public InnerHandler(@Nonnull ReactApplicationContext reactContext) {
            this.reactContext = reactContext;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Without a context no event can be emitted, so the message is dropped.
            if (reactContext == null) return;
            // 状态值: 1 播放, 2 暂停, 3 停止, 4 切换中, 5 出错
            switch (msg.what) {
                case PLAY_ACTION:
                    Log.i(TAG, "Execute PLAY_ACTION");
                    // Play, pause and stop broadcasts update the shared state before emitting,
                    // which keeps getCurrentState consistent with what JS was last told.
                    mClingPlayControl.setCurrentState(1);
                    WritableMap wPlayMap = Arguments.createMap();
                    wPlayMap.putInt("state", 1);
                    sendEvent(EVENT_GET_TRANSPORT_STATE, wPlayMap);
                    break;
                case PAUSE_ACTION:
                    Log.i(TAG, "Execute PAUSE_ACTION");
                    mClingPlayControl.setCurrentState(2);
                    WritableMap wPauseMap = Arguments.createMap();
                    wPauseMap.putInt("state", 2);
                    sendEvent(EVENT_GET_TRANSPORT_STATE, wPauseMap);
                    break;
                case STOP_ACTION:
                    Log.i(TAG, "Execute STOP_ACTION");
                    mClingPlayControl.setCurrentState(3);
                    WritableMap wStopMap = Arguments.createMap();
                    wStopMap.putInt("state", 3);
                    sendEvent(EVENT_GET_TRANSPORT_STATE, wStopMap);
                    break;
                // Transitioning emits state 4 but leaves the stored state unchanged, so play and
                // seek still branch on the previous value.
                case TRANSITIONING_ACTION:
                    Log.i(TAG, "Execute TRANSITIONING_ACTION");
                    WritableMap wTransitioningMap = Arguments.createMap();
                    wTransitioningMap.putInt("state", 4);
                    sendEvent(EVENT_GET_TRANSPORT_STATE, wTransitioningMap);
                    break;
                case GET_POSITION_INFO_ACTION:
                    Log.d(TAG, "Execute GET_POSITION_INFO_ACTION");
                    //获取播放进度
                    Log.d(TAG, "获取播放进度handler : " + msg.arg1);
                    WritableMap params = Arguments.createMap();
                    params.putInt("currentPosition", msg.arg1);
                    params.putInt("duration", msg.arg2);
                    sendEvent(EVENT_GET_POSITION_INFO, params);
                    break;

                case GET_CURRENT_TRANSPORT_INFO:
                    Log.d(TAG, "Execute GET_CURRENT_TRANSPORT_INFO");
                    // Any exception while reading the info, such as a null transport state or
                    // status, is caught and no event is sent.
                    if (msg.obj != null) {
                        try {
                            TransportInfo info = (TransportInfo) msg.obj;
                            Log.d(TAG, "获取播放状态handler : " + info.getCurrentTransportState().name());
                            WritableMap stateParams = Arguments.createMap();
                            stateParams.putString("speed", info.getCurrentSpeed());
                            stateParams.putString("transportState", info.getCurrentTransportState().name());
                            stateParams.putString("transportStatus", info.getCurrentTransportStatus().name());
                            sendEvent(EVENT_GET_TRANSPORT_INFO, stateParams);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                // Error emits state 5 without changing the stored state, so a retry of play takes
                // the same branch as before.
                case ERROR_ACTION:
                    Log.d(TAG, "Execute ERROR_ACTION");
                    WritableMap wErrorMap = Arguments.createMap();
                    wErrorMap.putInt("state", 5);
                    sendEvent(EVENT_GET_TRANSPORT_STATE, wErrorMap);
                    break;
                default:
                    break;
            }
        }

        private void sendEvent(String eventName, @Nullable WritableMap params) {
            // Emits through the RCTDeviceEventEmitter JS module; params may be null.
            if (reactContext != null) {
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit(eventName, params);
            }
        }
    }

    /**
     * Used by the device search callbacks, which run on the module instance rather than in
     * InnerHandler.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit(eventName, params);
        }
    }

    @Override
    @Nonnull
    public String getName() {
        // JavaScript reaches this module as NativeModules.ScreenCostManager, so renaming it breaks
        // every JS caller.
        return "ScreenCostManager";
    }
}
