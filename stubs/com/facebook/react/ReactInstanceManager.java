/*
 * Stand-in for React Native's Java API (see README): only the members this project calls.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds, once, the application's ReactApplicationContext with the native modules of every package,
 * and the view managers. No JS engine, no bundle.
 */
public class ReactInstanceManager {
    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;
    private List<ViewManager> mViewManagers;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mPackages = packages;
    }

    void createReactContext() {
        if (mCurrentReactContext == null) {
            ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
            for (ReactPackage reactPackage : mPackages) {
                reactPackage.createNativeModules(reactContext).forEach(reactContext::addNativeModule);
            }
            getOrCreateViewManagers(reactContext);
            mCurrentReactContext = reactContext;
        }
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext reactContext) {
        if (mViewManagers == null) {
            mViewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                mViewManagers.addAll(reactPackage.createViewManagers(reactContext));
            }
        }
        return mViewManagers;
    }

    /**
     * Expects createReactContext to have run first: without a context this stub throws a
     * NullPointerException, whereas React Native records the resumed state and applies it once a
     * context exists.
     */
    void onHostResume(Activity activity) {
        mCurrentReactContext.onHostResume(activity);
    }
}
