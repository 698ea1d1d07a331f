/*
 * Supplies React Native with its host and the three packages it loads: the player,
 * picture-in-picture and screen casting.
 */
package com.quanetra.maixianghui;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.quanetra.maixianghui.aliyunplayer.RNAliPlayerPackage;
import com.quanetra.maixianghui.dlna.RNScreenCostManagerPackage;
import com.quanetra.maixianghui.pip.RNPictureInPicturePackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Built once with the application and returned on every getReactNativeHost call, so all
     * callers share its instance manager and React context.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(
                    new RNAliPlayerPackage(),
                    new RNPictureInPicturePackage(),
                    new RNScreenCostManagerPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
