/*
 * Runs one jUPnP stack for as long as this Android service lives. onCreate builds and starts the
 * stack, and onDestroy shuts it down. Clients bound through LocalBinder reach its registry and
 * control point. The getters read mUpnpService directly, so they need onCreate to have run first.
 */
package com.quanetra.maixianghui.dlna.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * Owns the jUPnP stack: started when the service is created, shut down when it is destroyed.
 */
public class ClingUpnpService extends Service {
    private static final String TAG = "ClingUpnpService";

    /**
     * There is one binder per service, and every bind gets this same instance.
     */
    private final IBinder mBinder = new LocalBinder();
    private UpnpService mUpnpService;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mUpnpService = new UpnpServiceImpl(new ClingConfiguration());
        mUpnpService.startup();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stops the stack that onCreate started; a later service instance builds a fresh one.
        mUpnpService.shutdown();
        super.onDestroy();
    }

    public Registry getRegistry() {
        return mUpnpService.getRegistry();
    }

    public ControlPoint getControlPoint() {
        return mUpnpService.getControlPoint();
    }

    public class LocalBinder extends Binder {
        /**
         * Gives an in-process client the service itself, so it can call getRegistry and
         * getControlPoint directly.
         */
        public ClingUpnpService getService() {
            return ClingUpnpService.this;
        }
    }

    /**
     * The plain constructor refuses to run on Android ("Unsupported runtime environment").
     */
    private static class ClingConfiguration extends DefaultUpnpServiceConfiguration {
        ClingConfiguration() {
            super(false);
        }
    }
}
