/*
 * Registers the player with React Native: one RNAliPlayerModule for promise-based queries and one
 * RNAliPlayerViewManager for the native view. Each call builds new instances, and both reach the
 * same player through the view manager's static field.
 */
package com.quanetra.maixianghui.aliyunplayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class RNAliPlayerPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactApplicationContext) {
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new RNAliPlayerModule(reactApplicationContext));
        return nativeModules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        List<ViewManager> viewManagerList = new ArrayList<>();
        viewManagerList.add(new RNAliPlayerViewManager());
        return viewManagerList;
    }
}
