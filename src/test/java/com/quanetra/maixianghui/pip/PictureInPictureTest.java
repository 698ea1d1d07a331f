/*
 * Runs the picture-in-picture flow end to end. JS asks the RNPictureInPicture module to start
 * PictureInPictureActivity, and the test starts that activity from the intent the main activity
 * sent. The test then plays the system's part by sending window actions, media-control broadcasts
 * and mode changes. A proxy in place of the activity client controller records every
 * PictureInPictureParams the window is given, so tests can read the action the system would show.
 * All other calls go on to the real controller, and restore puts the original controller back
 * after each test.
 */
package com.quanetra.maixianghui.pip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.IActivityClientController;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.facebook.react.bridge.JavaOnlyMap;
import com.quanetra.maixianghui.Host;
import com.quanetra.maixianghui.MainActivity;
import com.quanetra.maixianghui.R;
import com.quanetra.maixianghui.pip.widget.MovieView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The PiP round trip as JS and the system drive it, on the stand-in VOD catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureInPictureTest {
    /** The actions of each PictureInPictureParams the window was given, as the system receives them. */
    private final List<List<RemoteAction>> windowActions = new ArrayList<>();
    /**
     * The controller that was in place before the proxy, put back after each test.
     */
    private IActivityClientController systemController;
    private ActivityController<MainActivity> main;
    private RNPictureInPictureModule module;
    private ActivityController<PictureInPictureActivity> pipController;

    @Before
    public void startApp() {
        // Declares the device PiP-capable for any code that asks the package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        // Kept so the proxy can forward every call it does not record.
        IActivityClientController real = ReflectionHelpers.callStaticMethod(ActivityClient.class, "getActivityClientController");
        systemController = ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IActivityClientController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setPictureInPictureParams")) {
                        // args[1] is the params; the call is not forwarded, so only the recorded
                        // actions change.
                        windowActions.add(((PictureInPictureParams) args[1]).getActions());
                        return null;
                    }
                    return method.invoke(real, args);
                }));
        main = Host.launch();
        module = Host.reactContext().getNativeModule(RNPictureInPictureModule.class);
    }

    @After
    public void restore() {
        ActivityClient.setActivityClientController(systemController);
    }

    /** JS opens PiP for the short sample at 2000 ms; the activity starts as the system starts it. */
    private PictureInPictureActivity openPip(String accessKeySecret) {
        module.startPipActivity(JavaOnlyMap.of("vid", "demo-short-landscape", "accessKeyId", "ak",
                "accessKeySecret", accessKeySecret, "currentTime", 2000, "coverId", 7, "videoId", 9));
        // The intent the module started, or null when it started nothing.
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        assertEquals(PictureInPictureActivity.class.getName(), started.getComponent().getClassName());
        // Building from that intent hands the activity its extras as the system would.
        pipController = Robolectric.buildActivity(PictureInPictureActivity.class, started).setup();
        PictureInPictureActivity pip = pipController.get();
        Host.idle(0);
        return pip;
    }

    private String shownAction() {
        // The first action of the params given last is the one the window shows.
        return windowActions.get(windowActions.size() - 1).get(0).getTitle().toString();
    }

    @Test
    public void startPipActivityPlaysTheVidFromCurrentTime() {
        PictureInPictureActivity pip = openPip("sk");
        assertTrue(pip.isInPictureInPictureMode());
        // Advances the looper by one second of playback.
        Host.idle(1000);
        // started, then sought to 2000 ms: one second later it is at 3000 ms
        assertEquals(3000, ((MovieView) pip.findViewById(R.id.movie)).getCurrentPosition());

        // An empty accessKeySecret starts no activity.
        assertNull(openPip(""));
    }

    @Test
    public void aNewPipKeepsPlayingWhenTheOldOneIsDestroyed() {
        openPip("sk");
        ActivityController<PictureInPictureActivity> old = pipController;
        PictureInPictureActivity pip = openPip("sk");
        // Destroying the first PiP must leave the second one's player running.
        old.destroy();
        Host.idle(1000);
        assertEquals(3000, ((MovieView) pip.findViewById(R.id.movie)).getCurrentPosition());
    }

    @Test
    public void windowActionFollowsThePlayer() throws Exception {
        PictureInPictureActivity pip = openPip("sk");
        assertEquals("pause", shownAction());
        assertTrue(windowActions.get(windowActions.size() - 1).get(0).getActionIntent().isImmutable());
        // Each send fires the PendingIntent of the shown action, and the params given next flip
        // its title between pause and play.
        windowActions.get(windowActions.size() - 1).get(0).getActionIntent().send();
        Host.idle(0);
        assertEquals("play", shownAction());
        windowActions.get(windowActions.size() - 1).get(0).getActionIntent().send();
        Host.idle(0);
        assertEquals("pause", shownAction());

        // setPackage keeps the broadcast within this app; the finish control type closes the
        // activity.
        pip.sendBroadcast(new Intent(PictureInPictureActivity.ACTION_MEDIA_CONTROL).setPackage(pip.getPackageName())
                .putExtra(PictureInPictureActivity.EXTRA_CONTROL_TYPE, PictureInPictureActivity.CONTROL_TYPE_FINISH));
        Host.idle(0);
        assertTrue(pip.isFinishing());
    }

    @Test
    public void pipClosesWhenJsOrTheAppSaysSo() {
        PictureInPictureActivity pip = openPip("sk");
        module.finishPipActivity();
        Host.idle(0);
        assertTrue(pip.isFinishing());

        pip = openPip("sk");
        // Tells the module the app came back; leaving PiP afterwards just finishes the activity,
        // with nothing sent to JS.
        module.updateAppLifecycle(true);
        Host.idle(0);
        pip.onPictureInPictureModeChanged(false, new Configuration());
        Host.idle(0);
        assertTrue(pip.isFinishing());
        assertTrue(Host.js("EventPIPFullScreen").isEmpty());

        pip = openPip("sk");
        // The main activity going away closes the PiP too.
        main.pause().stop().destroy();
        Host.idle(0);
        assertTrue(pip.isFinishing());
    }

    @Test
    public void leavingPipReachesJsWithThePositionPlayed() {
        PictureInPictureActivity pip = openPip("sk");
        Host.idle(1000);
        pip.onPictureInPictureModeChanged(false, new Configuration());
        Host.idle(0);
        // playRecord 3000 is the 2000 ms start point plus the 1000 ms played; coverId and videoId
        // come back as openPip gave them.
        assertEquals(List.of("emit EventPIPFullScreen {coverId=7, history={videoId=9, playRecord=3000}}"),
                Host.js("EventPIPFullScreen"));
        assertTrue(pip.isFinishing());
        // Leaving PiP finishes only the PiP activity; the main one stays.
        assertFalse(main.get().isFinishing());
    }
}
