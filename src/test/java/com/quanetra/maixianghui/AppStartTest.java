/*
 * Starts the app under Robolectric the way the launcher does. It then checks that the React host
 * registered all three native modules under their JS names and exactly one view manager.
 */
package com.quanetra.maixianghui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerModule;
import com.quanetra.maixianghui.dlna.RNScreenCostManagerModule;
import com.quanetra.maixianghui.pip.RNPictureInPictureModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void mainActivityStartsTheHostWithEveryModuleAndTheViewManager() {
        // setup takes the activity through its launch lifecycle, which is what the React context
        // checks below depend on.
        assertTrue(Host.launch().get() instanceof MainActivity);

        ReactContext context = Host.reactContext();
        assertEquals("RNAliPlayer", context.getNativeModule(RNAliPlayerModule.class).getName());
        assertEquals("PictureInPicture", context.getNativeModule(RNPictureInPictureModule.class).getName());
        assertEquals("ScreenCostManager", context.getNativeModule(RNScreenCostManagerModule.class).getName());
        List<ViewManager> viewManagers = Host.viewManagers();
        // There is exactly one, so other tests can take index 0 as the player view manager.
        assertEquals(1, viewManagers.size());
        assertEquals("RNAliPlayerView", viewManagers.get(0).getName());
    }
}
