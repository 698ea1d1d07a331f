/*
 * Registers RNPictureInPictureModule with React Native: each call to createNativeModules builds a
 * new module around the given context, and the package contributes no view managers.
 */
package com.quanetra.maixianghui.pip;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class RNPictureInPicturePackage implements ReactPackage {
    @Override
    @Nonnull
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        // Each construction overwrites the module's static React context, so the latest context
        // receives PiP events.
        nativeModules.add(new RNPictureInPictureModule(reactContext));

        return nativeModules;
    }

    @Override
    @Nonnull
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
