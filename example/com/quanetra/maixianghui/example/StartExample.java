/*
 * Drives the app under Robolectric in one test method through three steps: the player view,
 * picture-in-picture, then casting. Main-looper work runs only when idle or wait advances the
 * looper. Each of those, like step, prints new JS log entries. They share the printed counter, so
 * every entry appears once, under the step that raised it.
 */
package com.quanetra.maixianghui.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.quanetra.maixianghui.MainActivity;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerModule;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerView;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerViewManager;
import com.quanetra.maixianghui.dlna.RNScreenCostManagerModule;
import com.quanetra.maixianghui.dlna.manager.ClingManager;
import com.quanetra.maixianghui.dlna.service.ClingUpnpService;
import com.quanetra.maixianghui.pip.PictureInPictureActivity;
import com.quanetra.maixianghui.pip.RNPictureInPictureModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

import tv.StandInTv;

/**
 * The start command (README): plays the host's and JavaScript's part. It launches MainActivity,
 * then calls the modules and the view manager as JS would, and prints every event that reaches JS.
 * Input: -Dvid (a vid of the VOD catalogue), -DcastUrl (a media URL to cast).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Read once per test instance from system properties; the defaults apply when -Dvid or
     * -DcastUrl is not given.
     */
    private final String vid = System.getProperty("vid", "demo-short-landscape");
    private final String castUrl = System.getProperty("castUrl", "https://vod.example.com/demo-short-landscape/sd.mp4");
    /**
     * Index of the next JS log entry to print; only printJs moves it, so each entry is printed
     * once.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        // setup() drives MainActivity through create, start and resume, so the PiP receiver is
        // registered before any step runs.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactApplicationContext context = (ReactApplicationContext) ((ReactApplication) main.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        step("the player view plays " + vid);
        // Takes index 0 of the manager list, relying on the player's view manager coming first.
        RNAliPlayerViewManager manager = (RNAliPlayerViewManager) ((ReactApplication) main.getApplication())
                .getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(context).get(0);
        RNAliPlayerView view = manager.createView(1, new ThemedReactContext(context, main));
        manager.setAutoPlay(view, true);
        manager.setPrepareAsyncParams(view, JavaOnlyMap.of("type", "vidSts", "vid", vid, "accessKeyId", "ak", "accessKeySecret", "sk"));
        // Advances the main looper clock by 2500 ms and runs every task that falls due in that
        // span, so work the view scheduled after its props were set can progress; new JS events
        // are then printed.
        idle(2500);
        // Command ids come from getCommandsMap by name, the way React dispatches them; selectTrack
        // reads its argument from the array.
        manager.receiveCommand(view, manager.getCommandsMap().get("pause"), null);
        manager.receiveCommand(view, manager.getCommandsMap().get("selectTrack"), JavaOnlyArray.of(1));
        // idle(0) runs only tasks already due, flushing whatever the two commands queued.
        idle(0);
        RNAliPlayerModule player = context.getNativeModule(RNAliPlayerModule.class);
        player.getMediaInfo(promise("RNAliPlayer.getMediaInfo"));
        player.currentTrack("TYPE_VOD", promise("RNAliPlayer.currentTrack"));
        player.getVideoWidthAndHeight(promise("RNAliPlayer.getVideoWidthAndHeight"));
        manager.onDropViewInstance(view);

        step("picture-in-picture from 2000 ms, and back");
        context.getNativeModule(RNPictureInPictureModule.class).startPipActivity(JavaOnlyMap.of("vid", vid,
                "accessKeyId", "ak", "accessKeySecret", "sk", "currentTime", 2000, "coverId", 1, "videoId", 2));
        // Robolectric records started activities rather than launching them, so the PiP activity
        // is built here from the recorded intent.
        Intent pipIntent = shadowOf(main).getNextStartedActivity();
        PictureInPictureActivity pip = Robolectric.buildActivity(PictureInPictureActivity.class, pipIntent).setup().get();
        idle(1500);
        // Reports leaving PiP mode; whatever this queues on the main looper runs on the following
        // idle.
        pip.onPictureInPictureModeChanged(false, new Configuration());
        idle(0);

        step("casting " + castUrl + " to the stand-in TV");
        ClingUpnpService service = Robolectric.buildService(ClingUpnpService.class).create().get();
        // Robolectric starts no service on bindService; this makes any bind to ClingUpnpService
        // connect with this instance's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, ClingUpnpService.class), service.onBind(null));
        RNScreenCostManagerModule cast = context.getNativeModule(RNScreenCostManagerModule.class);
        cast.init(promise("ScreenCostManager.init"));
        // Runs the connection callback, which Robolectric posts to the main looper.
        idle(0);
        cast.searchDevices();
        StandInTv tv = new StandInTv("Stand-in TV");
        ClingManager.getInstance().getRegistry().addDevice(tv.getDevice()); // a TV joins the network
        // wait(500) binds to this class's wait(int), not Object.wait(long), since int is the exact
        // match; it sleeps in real time because jUPnP's own threads handle the registry and the
        // TV.
        wait(500);
        // The device is named to the module by its UDN string.
        cast.setSelectedDevice(tv.getDevice().getIdentity().getUdn().getIdentifierString(), promise("ScreenCostManager.setSelectedDevice"));
        cast.play(0, castUrl, promise("ScreenCostManager.play"));
        wait(500);
        cast.startScheduledTask();
        wait(500);
        cast.stopScheduledTask();
        cast.exit(promise("ScreenCostManager.exit"));
        wait(500);
        cast.destroy();
        service.onDestroy();
        step("done");
    }

    /** Prints what reached JS since the last step, then names the next one. */
    private void step(String next) {
        printJs();
        System.out.println("== " + next);
    }

    private void printJs() {
        List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag(ReactContext.JS_TAG);
        // The loop starts at printed, which persists across calls, so only entries logged since
        // the last print appear.
        for (; printed < calls.size(); printed++) {
            System.out.println("  JS <- " + calls.get(printed).msg);
        }
    }

    private Promise promise(String method) {
        // Prints the resolved value, labelled with the calling method's name.
        return value -> System.out.println("  " + method + " resolved " + value);
    }

    private void idle(long millis) {
        // Moves the looper clock forward by millis, running every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        printJs();
    }

    /** Waits for the UPnP threads, idling the main looper. */
    private void wait(int millis) throws InterruptedException {
        // Sleeps in 50 ms slices and idles the main looper after each, so work posted there from
        // UPnP threads runs in time; 500 gives ten slices, and 120 would give three, 150 ms in
        // all.
        for (int waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        printJs();
    }
}
