package com.quanetra.maixianghui.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.facebook.react.bridge.ReadableMap;
import com.quanetra.maixianghui.Host;
import com.quanetra.maixianghui.dlna.manager.ClingManager;
import com.quanetra.maixianghui.dlna.service.ClingUpnpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.registry.Registry;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tv.StandInTv;

/**
 * Casting through the ScreenCostManager module as JS drives it, to the stand-in TV joining the
 * app's own UPnP registry (no UPnP traffic leaves this machine: useInterfaces=lo).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenCostTest {
    private static final String URL = "https://vod.example.com/demo-short-landscape/sd.mp4";

    private ServiceController<ClingUpnpService> service;
    private RNScreenCostManagerModule module;
    private final StandInTv tv = new StandInTv("Living room TV");
    private String uuid;

    @Before
    public void init() {
        // Launching brings up the React context that the module lives in.
        Host.launch();
        Application app = RuntimeEnvironment.getApplication();
        // create runs onCreate, which starts the jUPnP stack before the module binds.
        service = Robolectric.buildService(ClingUpnpService.class).create();
        // Makes bindService for this component hand the module this service's LocalBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ClingUpnpService.class),
                service.get().onBind(null));
        module = Host.reactContext().getNativeModule(RNScreenCostManagerModule.class);
        assertEquals(true, Host.call(module::init));
        // Runs the callbacks that the bind posted before the registry is used.
        Host.idle(0);
        // The UDN string is what the module reports as uuid and what it takes back as uuid.
        uuid = tv.getDevice().getIdentity().getUdn().getIdentifierString();
    }

    @After
    public void end() {
        // The module goes first, so it lets go of the stack before service.destroy shuts the stack
        // down.
        module.destroy();
        service.destroy();
    }

    private Registry registry() {
        return ClingManager.getInstance().getRegistry();
    }

    private void tvJoins() {
        // Adding the device locally takes the place of discovery; the registry listener fires on
        // another thread, hence the wait.
        registry().addDevice(tv.getDevice());
        Host.await(() -> !Host.js("onDeviceAdded").isEmpty());
    }

    private void awaitState(int state) {
        // Matches the exact logged line, so state must be the whole number emitted.
        Host.await(() -> Host.js("onGetTransportStateListener").contains("emit onGetTransportStateListener {state=" + state + "}"));
    }

    private int currentState() {
        // getCurrentState resolves an Integer, which is unboxed here.
        return (int) Host.call(module::getCurrentState);
    }

    @Test
    public void tvJoiningAndLeavingReachesJs() {
        assertEquals(true, Host.call(module::isInitialized));
        module.searchDevices(); // sends nothing here: no usable interface
        tvJoins();
        // The event carries only uuid and friendlyName, in that order.
        assertEquals("emit onDeviceAdded {uuid=" + uuid + ", friendlyName=Living room TV}", Host.js("onDeviceAdded").get(0));

        registry().removeDevice(tv.getDevice());
        Host.await(() -> !Host.js("onDeviceRemoved").isEmpty());
        assertEquals("emit onDeviceRemoved {uuid=" + uuid + ", friendlyName=Living room TV}", Host.js("onDeviceRemoved").get(0));
        // gone from the module's list too
        assertEquals(false, Host.call(p -> module.setSelectedDevice(uuid, p)));
    }

    @Test
    public void onlyAKnownTvCanBeSelected() {
        tvJoins();
        // An unknown uuid resolves false and leaves the selection empty.
        assertEquals(false, Host.call(p -> module.setSelectedDevice("no-such-tv", p)));
        assertNull(Host.call(module::getSelectedDevice));
        assertEquals(true, Host.call(p -> module.setSelectedDevice(uuid, p)));
        ReadableMap selected = (ReadableMap) Host.call(module::getSelectedDevice);
        assertEquals(uuid, selected.getString("uuid"));
        assertEquals("Living room TV", selected.getString("friendlyName"));
    }

    @Test
    public void castingDrivesTheTvAndItsStateReachesJs() {
        tvJoins();
        // no TV selected yet
        assertEquals(false, Host.call(p -> module.play(0, URL, p)));
        // The refused play still emits state 5 to JS.
        awaitState(5);

        assertEquals(true, Host.call(p -> module.setSelectedDevice(uuid, p)));
        // An empty URL is refused even with a TV selected.
        assertEquals(false, Host.call(p -> module.play(0, "", p)));
        assertEquals(true, Host.call(p -> module.play(0, URL, p)));
        assertEquals(URL, tv.getUri());
        assertEquals(TransportState.PLAYING, tv.getTransportState());
        // In these checks, play gives state 1, pause gives 2 and exit gives 3.
        awaitState(1);
        assertEquals(1, currentState());

        assertEquals(true, Host.call(module::pause));
        assertEquals(TransportState.PAUSED_PLAYBACK, tv.getTransportState());
        awaitState(2);
        // seeking while paused plays on from there
        assertEquals(true, Host.call(p -> module.seek(65000, p)));
        // 65000 ms is 65 s, which is sent to the TV as 0 h, 1 min and 5 s.
        assertEquals("0:01:05", tv.getRelTime());
        assertEquals(TransportState.PLAYING, tv.getTransportState());
        assertEquals(true, Host.call(p -> module.setVolume(37.9f, p)));
        // The float volume is truncated, not rounded, so 37.9 becomes 37.
        assertEquals(37, tv.getVolume());

        assertEquals(true, Host.call(module::exit));
        assertEquals(TransportState.STOPPED, tv.getTransportState());
        awaitState(3);
        assertEquals(3, currentState());
    }

    @Test
    public void scheduledTaskReportsPositionAndTransportInfoUntilStopped() throws InterruptedException {
        tvJoins();
        Host.call(p -> module.setSelectedDevice(uuid, p));
        assertEquals(true, Host.call(p -> module.play(0, URL, p)));
        // The TV's position is now 0:01:05, ready for the first poll to read.
        Host.call(p -> module.seek(65000, p));

        module.startScheduledTask();
        Host.await(() -> !Host.js("onGetPositionInfoListener").isEmpty() && !Host.js("onGetTransportInfoListener").isEmpty());
        // The polled relTime "0:01:05" comes back to JS as 65000 ms.
        assertEquals("emit onGetPositionInfoListener {currentPosition=65000, duration=600000}", Host.js("onGetPositionInfoListener").get(0));
        assertEquals("emit onGetTransportInfoListener {speed=1, transportState=PLAYING, transportStatus=OK}", Host.js("onGetTransportInfoListener").get(0));

        module.stopScheduledTask();
        int reported = Host.js("onGetPositionInfoListener").size();
        Thread.sleep(2200); // the task runs every 2 s
        Host.idle(0);
        // No new report across one full polling period shows the task stopped.
        assertEquals(reported, Host.js("onGetPositionInfoListener").size());

        assertEquals(true, Host.call(module::exit));
        assertEquals(3, currentState());
    }

    @Test
    public void destroyEndsIt() throws InterruptedException {
        tvJoins();
        Host.call(p -> module.setSelectedDevice(uuid, p));
        Host.call(p -> module.play(0, URL, p));
        module.startScheduledTask();
        Host.await(() -> !Host.js("onGetPositionInfoListener").isEmpty());
        // destroy clears the selection and the initialized flag as well as ending the polling.
        module.destroy();
        assertEquals(false, Host.call(module::isInitialized));
        assertNull(Host.call(module::getSelectedDevice));
        // the polling ended with it: a later init and selection don't bring it back
        int reported = Host.js("onGetPositionInfoListener").size();
        assertEquals(true, Host.call(module::init));
        Host.idle(0);
        // Removing and re-adding the TV makes it join again under the fresh init, so it can be
        // selected once the listener has run.
        registry().removeDevice(tv.getDevice());
        registry().addDevice(tv.getDevice());
        Host.await(() -> Boolean.TRUE.equals(Host.call(p -> module.setSelectedDevice(uuid, p))));
        Thread.sleep(2200);
        Host.idle(0);
        // The count is unchanged, so neither the new init nor the new selection restarted the
        // polling.
        assertEquals(reported, Host.js("onGetPositionInfoListener").size());
    }
}
