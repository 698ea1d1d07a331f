/*
 * Drives the Aliyun player view and the RNAliPlayer module the way JS does, then checks the
 * player's settings and the events logged for JS. Each test mounts a view with tag 7 through
 * mount, sends named commands through command, and matches logged calls with js, which needs the
 * full event line. The player is reached through the static RNAliPlayerViewManager.getAliPlayer.
 * The last test checks how a second view takes that player over.
 */
package com.quanetra.maixianghui.aliyunplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.TrackInfo;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.quanetra.maixianghui.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The player view and the RNAliPlayer module as JS drives them, on the stand-in VOD catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private static final String SHORT = "demo-short-landscape"; // 6000 ms, 1280x720, tracks 0 SD, 1 HD
    private static final String LONG = "demo-long-portrait"; // 600000 ms

    private RNAliPlayerViewManager manager;
    private RNAliPlayerView view;

    /** JS mounts a player view with tag 7 and these props. */
    private void mount(String vid, boolean autoPlay) {
        Activity activity = Host.launch().get();
        // Index 0 is the player view manager, the only one AppStartTest finds.
        manager = (RNAliPlayerViewManager) Host.viewManagers().get(0);
        // Tag 7 is the number that every receiveEvent line checked below starts with.
        view = manager.createView(7, new ThemedReactContext((ReactApplicationContext) Host.reactContext(), activity));
        manager.setAutoPlay(view, autoPlay);
        manager.setPrepareAsyncParams(view, JavaOnlyMap.of("type", "vidSts", "vid", vid,
                "accessKeyId", "ak", "accessKeySecret", "sk"));
        // Runs the work posted while preparing, so prepare events are logged before the test
        // checks them.
        Host.idle(0);
    }

    private void command(String name, Object... args) {
        // Commands go by their numeric id from getCommandsMap, and a command with no arguments
        // gets null rather than an empty array.
        manager.receiveCommand(view, manager.getCommandsMap().get(name), args.length == 0 ? null : JavaOnlyArray.of(args));
        Host.idle(0);
    }

    private static boolean js(String event, String map) {
        // This needs the whole logged line, so the map must list its keys in the order the view
        // emits them, for example currentTime before duration.
        return Host.js().contains("receiveEvent 7 " + event + " " + map);
    }

    @Test
    public void autoPlayPlaysTheVidToTheEnd() {
        mount(SHORT, true);
        // With autoPlay on, mount alone is enough: state 2 arrives with onPrepared, then state 3
        // comes before rendering starts.
        assertTrue(js("onStateChangeCallback", "{state=2}"));
        assertTrue(js("onEventCallback", "{event=onPrepared}"));
        assertTrue(js("onStateChangeCallback", "{state=3}"));
        assertTrue(js("onEventCallback", "{event=onRenderingStart}"));

        // After 1000 ms of looper time the progress event reports 1000 of 6000 ms; 5000 ms more
        // reaches the end of the sample.
        Host.idle(1000);
        assertTrue(js("onPlayingCallback", "{currentTime=1000, duration=6000}"));
        Host.idle(5000);
        assertTrue(js("onStateChangeCallback", "{state=6}"));
        assertTrue(js("onEventCallback", "{event=onCompletion}"));
    }

    @Test
    public void unknownVidReachesJsAsOnError() {
        mount("no-such-vid", true);
        assertTrue(js("onEventCallback", "{event=onError}"));
        assertTrue(js("onStateChangeCallback", "{state=7}"));
    }

    @Test
    public void playbackCommandsDriveThePlayer() {
        mount(SHORT, false);
        // With autoPlay off, the sample is prepared but does not start until the start command.
        assertFalse(js("onStateChangeCallback", "{state=3}"));
        command("start");
        assertTrue(js("onStateChangeCallback", "{state=3}"));
        command("pause");
        assertTrue(js("onStateChangeCallback", "{state=4}"));
        // up to 300000 ms of duration the seek is accurate
        command("seekTo", 2500);
        // 2500 is under that limit, so the reported position is exactly the target, even while
        // paused.
        assertTrue(js("onPlayingCallback", "{currentTime=2500, duration=6000}"));

        // Track 1 is HD in the SHORT sample, and the player's current VOD track follows the
        // switch.
        command("selectTrack", 1);
        assertTrue(Host.js("onTrackChangedListener").get(0).contains("{success={index=1, type=TYPE_VOD"));
        assertEquals(1, RNAliPlayerViewManager.getAliPlayer().currentTrack(TrackInfo.Type.TYPE_VOD).getIndex());
        // SHORT has only tracks 0 and 1, so index 7 reaches JS as a fail map, as the second
        // onTrackChangedListener call.
        command("selectTrack", 7);
        assertTrue(Host.js("onTrackChangedListener").get(1).contains("{fail="));

        command("stop");
        assertTrue(js("onStateChangeCallback", "{state=5}"));
        command("reset");
        assertTrue(js("onStateChangeCallback", "{state=0}"));

        command("release");
        // These props are set after release. The mount's onPrepared is the only one counted, so a
        // released player does not prepare again.
        manager.setPrepareAsyncParams(view, JavaOnlyMap.of("type", "vidSts", "vid", SHORT,
                "accessKeyId", "ak", "accessKeySecret", "sk"));
        Host.idle(0);
        assertEquals(1, Host.js("onEventCallback").stream().filter(call -> call.contains("onPrepared")).count());
    }

    @Test
    public void longerThan300sSeeksInaccurately() {
        mount(LONG, false);
        // 123456 ms lies between the keyframes at 120000 and 125000, so the seek reports 24 * 5000
        // = 120000.
        command("seekTo", 123456);
        // the stand-in's inaccurate seek lands on the keyframe before (every 5000 ms)
        assertTrue(js("onPlayingCallback", "{currentTime=120000, duration=600000}"));
    }

    @Test
    public void settingCommandsReachThePlayer() {
        mount(SHORT, false);
        AliPlayer player = RNAliPlayerViewManager.getAliPlayer();
        // the view starts with caching on: 600 s, 500 MB, in the app's files
        assertTrue(player.getCacheConfig().mEnable);
        assertEquals(500, player.getCacheConfig().mMaxSizeMB);

        command("setAutoPlay", true);
        command("setLoop", true);
        command("setMirrorMode", 1);
        command("setMirrorMode", 99); // unknown: unchanged
        command("setRotateMode", 90);
        command("setScaleMode", 1);
        command("setMute", true);
        command("setVolume", 0.5);
        command("setSpeed", 2.0);
        command("enableHardwareDecoder", false);
        // Two config maps go in one command and both are applied; keys that neither map names keep
        // their values, as networkTimeout staying at 15000 shows.
        command("setConfig", JavaOnlyMap.of("maxDelayTime", 1000), JavaOnlyMap.of("networkRetryCount", 5));
        // A cache map without an enable key turns caching off, while the 600 s duration stays, as
        // the checks below show.
        command("setCacheConfig", JavaOnlyMap.of("maxSizeMB", 100));

        assertTrue(player.isAutoPlay());
        assertTrue(player.isLoop());
        // Mirror mode 1 set horizontal, and the later 99 left it there.
        assertEquals(IPlayer.MirrorMode.MIRROR_MODE_HORIZONTAL, player.getMirrorMode());
        assertEquals(IPlayer.RotateMode.ROTATE_90, player.getRotateMode());
        // Scale mode 1 becomes SCALE_ASPECT_FILL.
        assertEquals(IPlayer.ScaleMode.SCALE_ASPECT_FILL, player.getScaleMode());
        assertTrue(player.isMute());
        // Volume 0.5 and speed 2.0 cross the bridge as doubles and come out as floats.
        assertEquals(0.5f, player.getVolume(), 0f);
        assertEquals(2f, player.getSpeed(), 0f);
        assertFalse(player.isHardwareDecoderEnabled());
        assertEquals(1000, player.getConfig().mMaxDelayTime);
        assertEquals(5, player.getConfig().mNetworkRetryCount);
        assertEquals(15000, player.getConfig().mNetworkTimeout);
        assertFalse(player.getCacheConfig().mEnable);
        assertEquals(100, player.getCacheConfig().mMaxSizeMB);
        assertEquals(600, player.getCacheConfig().mMaxDurationS);
    }

    @Test
    public void otherInfoCodesReachJsAsOnInfoListener() {
        mount(SHORT, true);
        // Looping keeps the 6000 ms sample from completing: after 6000 ms the restart shows as
        // LoopingStart, and no onCompletion is sent.
        command("setLoop", true);
        Host.idle(6000);
        assertTrue(Host.js("onInfoListener").stream().anyMatch(call -> call.contains("{code=AutoPlayStart")));
        assertTrue(Host.js("onInfoListener").stream().anyMatch(call -> call.contains("{code=LoopingStart")));
        // Position info codes are kept out of onInfoListener; position reaches JS through
        // onPlayingCallback instead.
        assertFalse(Host.js("onInfoListener").stream().anyMatch(call -> call.contains("CurrentPosition")));
        assertFalse(js("onEventCallback", "{event=onCompletion}"));
    }

    @Test
    public void moduleReportsThePreparedVidUntilTheViewIsDropped() {
        mount(SHORT, false);
        RNAliPlayerModule module = Host.reactContext().getNativeModule(RNAliPlayerModule.class);
        // getMediaInfo resolves a map for the prepared vid with its title, its duration and the
        // names of its definitions.
        ReadableMap info = (ReadableMap) Host.call(p -> module.getMediaInfo(p));
        assertEquals("Short landscape sample", info.getString("title"));
        assertEquals(6000, info.getInt("duration"));
        assertTrue(info.toString().contains("vodDefinition=HD"));
        // No track was selected, so the current VOD track is index 0, the SD one.
        assertEquals(0, ((ReadableMap) Host.call(p -> module.currentTrack("TYPE_VOD", p))).getInt("index"));
        // A type with no track and a name that is not a TrackInfo.Type both resolve null rather
        // than failing.
        assertNull(Host.call(p -> module.currentTrack("TYPE_SUBTITLE", p)));
        assertNull(Host.call(p -> module.currentTrack("NO_SUCH_TYPE", p)));
        ReadableMap size = (ReadableMap) Host.call(p -> module.getVideoWidthAndHeight(p));
        assertEquals(1280, size.getInt("width"));
        assertEquals(720, size.getInt("height"));

        // Dropping the view leaves no player to ask, so all three queries resolve null.
        manager.onDropViewInstance(view);
        assertNull(Host.call(p -> module.getMediaInfo(p)));
        assertNull(Host.call(p -> module.currentTrack("TYPE_VOD", p)));
        assertNull(Host.call(p -> module.getVideoWidthAndHeight(p)));
    }

    @Test
    public void aNewViewTakesThePlayerOverAndKeepsItWhenTheOldViewIsDropped() {
        mount(SHORT, true);
        RNAliPlayerView old = view;
        // A second view with tag 8 is created while the first one is still playing.
        view = manager.createView(8, (ThemedReactContext) old.getContext());
        Host.idle(1000);
        // the old view's player was released, so nothing of its playback reaches the new view
        assertTrue(Host.js().stream().noneMatch(call -> call.startsWith("receiveEvent 8 ")));

        // Dropping the old view must not release the player the new view now holds, so the new
        // view can still prepare and play.
        manager.onDropViewInstance(old);
        manager.setPrepareAsyncParams(view, JavaOnlyMap.of("type", "vidSts", "vid", SHORT,
                "accessKeyId", "ak", "accessKeySecret", "sk"));
        Host.idle(0);
        assertTrue(Host.js().contains("receiveEvent 8 onEventCallback {event=onPrepared}"));
        Host.idle(1000);
        // The new view's events carry tag 8 and the same 1000 ms progress that tag 7 showed in the
        // first test.
        assertTrue(Host.js().contains("receiveEvent 8 onPlayingCallback {currentTime=1000, duration=6000}"));
    }
}
