/*
 * React Native calls createNativeModules with the application context when it builds the bridge;
 * each call makes a fresh RNScreenCostManagerModule, so the package holds no state.
 */
package com.quanetra.maixianghui.dlna;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Exposes RNScreenCostManagerModule ("ScreenCostManager") to React Native; it provides no view
 * managers.
 */
public class RNScreenCostManagerPackage implements ReactPackage {
    @Override
    @Nonnull
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new RNScreenCostManagerModule(reactContext));
        return nativeModules;
    }

    @Override
    @Nonnull
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // The empty list is immutable; callers cannot add to it.
        return Collections.emptyList();
    }
}
