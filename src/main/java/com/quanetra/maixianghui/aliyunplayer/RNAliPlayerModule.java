/*
 * Exposes a JavaScript module named RNAliPlayer with promise-based queries on the player that
 * RNAliPlayerViewManager keeps in a static field, plus a call that opens a customer-service chat
 * through the WeChat SDK. Each player query reads that field through
 * RNAliPlayerViewManager.getAliPlayer(), so it always sees the player of the most recently created
 * view. A query resolves with null when there is no player or the player has nothing to report.
 * Track details are converted by PlayerUtils.getTrackInfoMap, so they have the same shape as the
 * view manager's track-changed events. None of these calls starts or changes playback.
 */
package com.quanetra.maixianghui.aliyunplayer;

import android.text.TextUtils;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.Thumbnail;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.utils.VcPlayerLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.quanetra.maixianghui.aliyunplayer.util.PlayerUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 该类主要用于RN原生通讯
 */
public class RNAliPlayerModule extends ReactContextBaseJavaModule {

    /**
     * Kept because building the WeChat API instance needs a Context.
     */
    private final ReactApplicationContext reactContext;

    //自定义tag，方便调试时查看
    private static final String TAG = "ReactContextBaseJavaModule";

    public RNAliPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "RNAliPlayer";
    }


    /**
     * Builds a WeChat API instance from the app ID and sends a request that opens the chat for the
     * given corporation ID and URL. The promise resolves with the boolean that sendReq returns,
     * never with an error.
     */
    @ReactMethod
    public void pullUpTheCustomerServiceConversation (Promise promise) {
        VcPlayerLog.d(TAG, "拉起客服");
        IWXAPI wxapi = WXAPIFactory.createWXAPI(reactContext, "YOUR_WECHAT_APP_ID"); // 创建微信 API 实例
        VcPlayerLog.d(TAG, "111" + wxapi.getWXAppSupportAPI());

        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req ();
        req.corpId = "YOUR_CORP_ID"; // 客服的企业 ID
        req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID"; // 拉起客服页面的 URL

        // false when the request could not be sent, for example with no WeChat installed
        promise.resolve(wxapi.sendReq(req));

    }




    /**
     * 获取视频媒体信息
     */
    @ReactMethod
    public void getMediaInfo(Promise promise) {
        // Resolves with null both when no view has created a player and when getMediaInfo returns
        // null.
        AliPlayer aliPlayer = RNAliPlayerViewManager.getAliPlayer();
        WritableMap map = null;
        if (aliPlayer != null) {
            MediaInfo mediaInfo = aliPlayer.getMediaInfo();
            if (mediaInfo != null) {
                map = Arguments.createMap();
                map.putString("videoId", mediaInfo.getVideoId());
                map.putString("title", mediaInfo.getTitle());
                map.putString("coverUrl", mediaInfo.getCoverUrl());
                map.putInt("duration", mediaInfo.getDuration());
                map.putString("mediaType", mediaInfo.getMediaType());
                map.putString("status", mediaInfo.getStatus());
                map.putString("transCodeMode", mediaInfo.getTransCodeMode());

                WritableArray thumbnails = Arguments.createArray();
                List<Thumbnail> list = mediaInfo.getThumbnailList();
                // Only each thumbnail's URL is passed on, so thumbnailList is a plain array of
                // strings.
                for (Thumbnail thumbnail : list) {
                    thumbnails.pushString(thumbnail.mURL);
                }
                map.putArray("thumbnailList", thumbnails);

                WritableArray writeTrackInfos = Arguments.createArray();//视频轨道信息
                List<TrackInfo> trackInfos = mediaInfo.getTrackInfos();
                // Each entry has the same shape as the result of currentTrack, since both use
                // PlayerUtils.getTrackInfoMap.
                for (TrackInfo trackInfo : trackInfos) {
                    WritableMap trackInfoMap = PlayerUtils.getTrackInfoMap(trackInfo);
                    writeTrackInfos.pushMap(trackInfoMap);
                }
                map.putArray("trackInfos", writeTrackInfos);
            }
        }
        promise.resolve(map);
    }

    @ReactMethod
    public void currentTrack(String trackType, Promise promise) {
        AliPlayer aliPlayer = RNAliPlayerViewManager.getAliPlayer();
        WritableMap map = null;
        // trackType is a name that PlayerUtils.getTrackTypeByName maps to a TrackInfo.Type. An
        // empty name, a name that maps to null, or no current track of that type all resolve with
        // null.
        if (aliPlayer != null && !TextUtils.isEmpty(trackType)) {
            final TrackInfo.Type type = PlayerUtils.getTrackTypeByName(trackType);
            if (type != null) {
                TrackInfo trackInfo = aliPlayer.currentTrack(type);
                if (null != trackInfo) {
                    map = PlayerUtils.getTrackInfoMap(trackInfo);
                }
            }
        }
        promise.resolve(map);
    }


    @ReactMethod
    public void getVideoWidthAndHeight(Promise promise) {
        AliPlayer aliPlayer = RNAliPlayerViewManager.getAliPlayer();
        WritableMap map = null;
        // The width and height are passed on exactly as the player reports them; the result is
        // null only when there is no player.
        if (aliPlayer != null) {
            map = Arguments.createMap();
            int videoWidth = aliPlayer.getVideoWidth();
            int videoHeight = aliPlayer.getVideoHeight();
            map.putInt("width", videoWidth);
            map.putInt("height", videoHeight);
        }
        promise.resolve(map);
    }
}
