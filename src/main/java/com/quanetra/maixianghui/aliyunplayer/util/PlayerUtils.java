/*
 * Bridges React Native view commands to an Aliyun AliPlayer. getCommandsMap supplies the
 * name-to-id table for the JavaScript side, and receiveCommand switches on those same ids. It
 * reads the command's value from index 0 of the ReadableArray and calls the matching player
 * method. Integer codes are turned into SDK enums by scanning each enum's values(), and codes with
 * no match are dropped. Seeks pick accurate or inaccurate mode from the clip length, setConfig
 * patches the player's current PlayerConfig, and getTrackInfoMap flattens a TrackInfo into a
 * WritableMap for JavaScript.
 */
package com.quanetra.maixianghui.aliyunplayer.util;

import androidx.annotation.NonNull;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.utils.VcPlayerLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerView;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 播放器工具类
 *
 */
public class PlayerUtils {
    private static final String TAG = "PlayerUtils";

    /**
     * Compared in milliseconds with getDuration's result; the test is <=, so a clip of exactly
     * 300000 ms still seeks accurately.
     */
    private static final int ACCURATE = 300000;         //300s以内量准seek

    /**
     * Each command id must equal the value registered under its name in getCommandsMap, because
     * receiveCommand switches on the raw integer it receives.
     */
    public static final int SET_CACHE_CONFIG = 17;
    private static final int VIDEO_PAUSE = 1;
    private static final int VIDEO_RELEASE = 2;
    private static final int VIDEO_STOP = 3;
    private static final int VIDEO_SEEK_TO = 4;
    private static final int VIDEO_RESET = 5;
    private static final int VIDEO_START = 6;
    private static final int SELECT_TRACK = 8;
    private static final int SET_AUTO_PLAY = 9;
    private static final int SET_LOOP = 10;
    private static final int SET_MIRROR_MODE = 11;
    private static final int SET_ROTATE_MODE = 12;
    private static final int SET_SCALE_MODE = 13;
    private static final int SET_MUTE = 14;
    private static final int SET_VOLUME = 15;
    private static final int SET_SPEED = 16;
    private static final int ENABLE_HARDWARE_DECODER = 18;
    private static final int SET_CONFIG = 19;

    /**
     * Linear scan comparing each enum's getValue() with the code sent from JavaScript; returns
     * null when none matches, and receiveCommand then leaves the mirror mode unchanged.
     */
    public static IPlayer.MirrorMode getMirrorModeByCode(int code) {
        for (IPlayer.MirrorMode mirrorMode : IPlayer.MirrorMode.values()) {
            if (mirrorMode.getValue() == code) {
                return mirrorMode;
            }
        }
        return null;
    }

    /**
     * Same lookup as getMirrorModeByCode, over the RotateMode values; null means no constant
     * carries that code.
     */
    public static IPlayer.RotateMode getRotateModeByCode(int code) {
        for (IPlayer.RotateMode rotateMode : IPlayer.RotateMode.values()) {
            if (rotateMode.getValue() == code) {
                return rotateMode;
            }
        }
        return null;
    }

    /**
     * Same lookup over the ScaleMode values; an unmatched code yields null and the scale mode is
     * not touched.
     */
    public static IPlayer.ScaleMode getScaleModeByCode(int code) {
        for (IPlayer.ScaleMode scaleMode : IPlayer.ScaleMode.values()) {
            if (scaleMode.getValue() == code) {
                return scaleMode;
            }
        }
        return null;
    }

    /**
     * Matches the exact, case-sensitive enum constant name, the same string getTrackInfoMap writes
     * under "type"; a null or unknown name yields null.
     */
    public static TrackInfo.Type getTrackTypeByName(String typeStr) {
        for (TrackInfo.Type trackType : TrackInfo.Type.values()) {
            if (trackType.name().equals(typeStr)) {
                return trackType;
            }
        }
        return null;
    }


    /**
     * 操作视频播放器
     *
     * @param aliPlayer aliPlayer
     * @param root      播放器视图
     * @param commandId 命令ID
     * @param args      参数
     */
    public static void receiveCommand(@NonNull AliPlayer aliPlayer, RNAliPlayerView root, int commandId, @Nullable ReadableArray args) {
        // Ids with no case fall to default and are ignored without logging. Commands that carry a
        // value read only index 0 of args, and a null args skips the player call instead of
        // failing.
        switch (commandId) {
            case VIDEO_PAUSE:
                VcPlayerLog.d(TAG, "暂停播放");
                //暂停播放
                aliPlayer.pause();
                break;
            case VIDEO_RELEASE:
                VcPlayerLog.d(TAG, "释放视频");
                //释放播放器视频
                aliPlayer.release();
                break;
            case VIDEO_STOP:
                //停止视频
                VcPlayerLog.d(TAG, "停止播放");
                aliPlayer.stop();
                break;
            case VIDEO_SEEK_TO:
                //跳转到（毫秒）
                VcPlayerLog.d(TAG, "跳转到（毫秒）");
                if (null != args) {
                    // The position is in milliseconds; seekTo chooses the seek mode from the clip
                    // length.
                    seekTo(aliPlayer, args.getInt(0));
                }
                break;
            case VIDEO_RESET:
                //重置视频
                VcPlayerLog.d(TAG, "重置播放");
                aliPlayer.reset();
                break;
            case VIDEO_START:
                //开始视频
                VcPlayerLog.d(TAG, "开始播放");
                aliPlayer.start();
                break;
            case SELECT_TRACK:
                VcPlayerLog.d(TAG, "设置码率");
                if (null != args) {
                    aliPlayer.selectTrack(args.getInt(0));
                }
                break;
            case SET_AUTO_PLAY:
                //设置自动播放
                VcPlayerLog.d(TAG, "设置自动播放");
                if (null != args) {
                    aliPlayer.setAutoPlay(args.getBoolean(0));
                }
                break;
            case SET_LOOP:
                //设置循环播放
                VcPlayerLog.d(TAG, "设置循环播放");
                if (null != args) {
                    aliPlayer.setLoop(args.getBoolean(0));
                }
                break;
            case SET_MIRROR_MODE:
                VcPlayerLog.d(TAG, "设置画面的镜像模式：水平镜像，垂直镜像，无镜像。");
                if (null != args) {
                    // An unmatched code gives null here, so the current mirror mode stays in
                    // place.
                    IPlayer.MirrorMode mirrorMode = getMirrorModeByCode(args.getInt(0));
                    if (null != mirrorMode) {
                        aliPlayer.setMirrorMode(mirrorMode);
                    }
                }
                break;
            case SET_ROTATE_MODE:
                VcPlayerLog.d(TAG, "设置画面旋转模式：旋转0度，90度，180度，270度。");
                if (null != args) {
                    IPlayer.RotateMode rotateMode = getRotateModeByCode(args.getInt(0));
                    if (null != rotateMode) {
                        aliPlayer.setRotateMode(rotateMode);
                    }
                }
                break;
            case SET_SCALE_MODE:
                VcPlayerLog.d(TAG, "设置画面缩放模式：宽高比填充，宽高比适应，拉伸填充");
                if (null != args) {
                    IPlayer.ScaleMode scaleMode = getScaleModeByCode(args.getInt(0));
                    if (null != scaleMode) {
                        aliPlayer.setScaleMode(scaleMode);
                    }
                }
                break;
            case SET_MUTE:
                //设置播放器静音
                VcPlayerLog.d(TAG, "设置播放器静音");
                if (null != args) {
                    aliPlayer.setMute(args.getBoolean(0));
                }
                break;
            case SET_VOLUME:
                //设置播放器音量,范围0~1
                VcPlayerLog.d(TAG, "设置播放器音量,范围0~1");
                if (null != args) {
                    // JavaScript numbers arrive as double and are narrowed to float, the type the
                    // SDK setter takes.
                    aliPlayer.setVolume((float) args.getDouble(0));
                }
                break;
            case SET_SPEED:
                //设置倍速播放:支持0.5~2倍速的播放
                VcPlayerLog.d(TAG, "设置倍速播放:支持0.5~2倍速的播放");
                if (null != args) {
                    aliPlayer.setSpeed((float) args.getDouble(0));
                }
                break;
            case ENABLE_HARDWARE_DECODER:
                //硬解开关
                VcPlayerLog.d(TAG, "硬解开关");
                if (null != args) {
                    aliPlayer.enableHardwareDecoder(args.getBoolean(0));
                }
                break;
            case SET_CONFIG:
                //设置播放器配置
                VcPlayerLog.d(TAG, "设置播放器配置");
                // args is passed on even when null because setConfig does its own null check; it
                // may read up to two maps from it.
                setConfig(aliPlayer, args);
                break;
            default:
                break;
        }
    }

    /**
     * 播放器跳转到指定时间
     *
     * @param aliPlayer 播放器
     * @param position  目标位置（毫秒）
     */
    public static void seekTo(AliPlayer aliPlayer, int position) {
        // A null player makes the seek a no-op.
        if (null != aliPlayer) {
            seekWithAutoAccuracy(aliPlayer, position);
        }
    }

    /**
     * 判断后选择量准seek或是非量准seek
     */
    private static void seekWithAutoAccuracy(AliPlayer aliPlayer, long position) {
        // Example: a 10-minute clip has a duration of 600000, which is above 300000, so it seeks
        // Inaccurate; a 2-minute clip (120000) seeks Accurate. A duration of 0 also takes the
        // accurate branch. The int position is widened to long for the SDK call.
        if (getDuration(aliPlayer) <= ACCURATE) {
            aliPlayer.seekTo(position, IPlayer.SeekMode.Accurate);
        } else {
            aliPlayer.seekTo(position, IPlayer.SeekMode.Inaccurate);
        }
    }

    /**
     * 获取视频总时长
     */
    public static int getDuration(AliPlayer aliPlayer) {
        int duration = 0;
        if (null != aliPlayer) {
            // The SDK's long duration is narrowed to int, which holds about 24.8 days in
            // milliseconds; a null player leaves the result at 0.
            duration = (int) aliPlayer.getDuration();
        }
        return duration;
    }

    /**
     * 设置播放器配置
     *
     * @param aliPlayer aliPlayer
     * @param args      参数
     */
    private static void setConfig(AliPlayer aliPlayer, ReadableArray args) {
        if (null != args) {
            if (null != aliPlayer) {
                //获取播放器配置后修改，再设置到播放器上
                PlayerConfig playerConfig = aliPlayer.getConfig();
                // The first element holds the buffer settings; only keys that are present are
                // copied, so an empty map changes nothing.
                ReadableMap bufferConfig = args.getMap(0);
                if (null != bufferConfig) {
                    if (bufferConfig.hasKey("maxDelayTime")) {
                        playerConfig.mMaxDelayTime = bufferConfig.getInt("maxDelayTime");
                    }
                    if (bufferConfig.hasKey("maxBufferDuration")) {
                        playerConfig.mMaxBufferDuration = bufferConfig.getInt("maxBufferDuration");
                    }
                    if (bufferConfig.hasKey("highBufferDuration")) {
                        playerConfig.mHighBufferDuration = bufferConfig.getInt("highBufferDuration");
                    }
                    if (bufferConfig.hasKey("startBufferDuration")) {
                        playerConfig.mStartBufferDuration = bufferConfig.getInt("startBufferDuration");
                    }
                }

                // Network settings are an optional second element, and the size check avoids
                // reading past the end when JavaScript sends only the buffer map.
                if (args.size() > 1) {
                    ReadableMap networkConfig = args.getMap(1);
                    if (null != networkConfig) {
                        if (networkConfig.hasKey("networkTimeout")) {//设置网络超时时长
                            playerConfig.mNetworkTimeout = networkConfig.getInt("networkTimeout");
                        }
                        if (networkConfig.hasKey("networkRetryCount")) {//设置网络重试次数
                            playerConfig.mNetworkRetryCount = networkConfig.getInt("networkRetryCount");
                        }
                    }
                }
                // The edited config is handed back to the player even if neither map changed any
                // field.
                aliPlayer.setConfig(playerConfig);
            }
        }

    }

    /**
     * 获取命令名称与命令ID的对应表
     */
    public static Map<String, Integer> getCommandsMap() {
        // A new map is built on each call; keys are the command names used from JavaScript, and
        // values are the ids receiveCommand switches on.
        Map<String, Integer> map = new HashMap<>();
        map.put("pause", VIDEO_PAUSE);
        map.put("release", VIDEO_RELEASE);
        map.put("stop", VIDEO_STOP);
        map.put("seekTo", VIDEO_SEEK_TO);
        map.put("reset", VIDEO_RESET);
        map.put("start", VIDEO_START);
        map.put("selectTrack", SELECT_TRACK);
        map.put("setAutoPlay", SET_AUTO_PLAY);
        map.put("setLoop", SET_LOOP);
        map.put("setMirrorMode", SET_MIRROR_MODE);
        map.put("setRotateMode", SET_ROTATE_MODE);
        map.put("setScaleMode", SET_SCALE_MODE);
        map.put("setMute", SET_MUTE);
        map.put("setVolume", SET_VOLUME);
        map.put("setSpeed", SET_SPEED);
        map.put("setCacheConfig", SET_CACHE_CONFIG);
        map.put("enableHardwareDecoder", ENABLE_HARDWARE_DECODER);
        map.put("setConfig", SET_CONFIG);
        return map;
    }

    /**
     * 获取码率、字幕、音轨信息
     *
     * @param trackInfo 轨道信息
     * @return 轨道信息的 WritableMap
     */
    public static WritableMap getTrackInfoMap(@NonNull TrackInfo trackInfo) {
        // Every getter is copied regardless of track type; "type" holds the enum constant name,
        // which getTrackTypeByName turns back into TrackInfo.Type.
        WritableMap map = Arguments.createMap();
        map.putInt("index", trackInfo.getIndex());
        map.putString("type", trackInfo.getType().name());
        map.putString("description", trackInfo.getDescription());
        map.putString("audioLang", trackInfo.getAudioLang());
        map.putString("subtitleLang", trackInfo.getSubtitleLang());
        map.putString("vodDefinition", trackInfo.getVodDefinition());
        map.putString("vodFormat", trackInfo.getVodFormat());
        map.putString("vodPlayUrl", trackInfo.getVodPlayUrl());
        map.putString("vodWaterMarkPlayUrl", trackInfo.getVodWaterMarkPlayUrl());
        map.putInt("vodFileSize", trackInfo.getVodFileSize());
        map.putInt("audioChannels", trackInfo.getAudioChannels());
        map.putInt("audioSampleFormat", trackInfo.getAudioSampleFormat());
        map.putInt("audioSampleRate", trackInfo.getAudioSampleRate());
        map.putInt("videoBitrate", trackInfo.getVideoBitrate());
        map.putInt("videoHeight", trackInfo.getVideoHeight());
        map.putInt("videoWidth", trackInfo.getVideoWidth());
        return map;
    }

}
