/*
 * Stand-in for React Native's Java API (see README): only the members this project calls.
 */
package com.facebook.react;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Starts the host: the application's ReactNativeHost builds its instance (modules and view
 * managers) on the first create, and a resumed activity becomes the context's current activity.
 */
public abstract class ReactActivity extends AppCompatActivity {

    protected String getMainComponentName() {
        return null;
    }

    protected final ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built at once on this thread with no JS bundle; React Native builds it in the background
        // and runs the bundle in a root view.
        getReactInstanceManager().createReactContext();
        Log.i("ReactNative", "Running \"" + getMainComponentName() + "\" (no JS engine: the host's stand-in)");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }
}
