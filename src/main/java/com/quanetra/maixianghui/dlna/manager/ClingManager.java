/*
 * A singleton that the DLNA classes reach for the registry, the control point and the selected
 * device. Each getter and action forwards to the service or the device manager when one is set,
 * and otherwise returns null or does nothing. Callers therefore need no set-up order, but get
 * silent no-ops before setUpnpService and setDeviceManager.
 */
package com.quanetra.maixianghui.dlna.manager;

import android.content.Context;
import android.util.Log;

import com.quanetra.maixianghui.dlna.domain.IDevice;
import com.quanetra.maixianghui.dlna.service.ClingUpnpService;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * The one IClingManager: the UPnP service gives the registry and the control point, the device
 * manager keeps the selected device and its subscriptions.
 */
public class ClingManager implements IClingManager {
    private static final String TAG = "ClingManager";
    private static ClingManager INSTANCE;

    private ClingUpnpService mUpnpService;
    private IDeviceManager mDeviceManager;

    private ClingManager() {
    }

    /**
     * Created lazily under the class lock, so all threads share one instance; it is never
     * replaced, only emptied by destroy.
     */
    public static synchronized ClingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingManager();
        }
        return INSTANCE;
    }

    @Override
    public void setUpnpService(ClingUpnpService clingUpnpService) {
        mUpnpService = clingUpnpService;
    }

    @Override
    public void setDeviceManager(IDeviceManager deviceManager) {
        mDeviceManager = deviceManager;
    }

    @Override
    public Registry getRegistry() {
        return mUpnpService == null ? null : mUpnpService.getRegistry();
    }

    @Override
    public ControlPoint getControlPoint() {
        return mUpnpService == null ? null : mUpnpService.getControlPoint();
    }

    @Override
    public void searchDevices() {
        if (mUpnpService != null) {
            Log.d(TAG, "searchDevices");
            // Sends a search through the control point; devices that answer appear in the
            // registry, not as a result of this call.
            mUpnpService.getControlPoint().search();
        }
    }

    @Override
    public void setSelectedDevice(IDevice device) {
        // Without a device manager the selection is dropped, and getSelectedDevice keeps returning
        // null.
        if (mDeviceManager != null) {
            mDeviceManager.setSelectedDevice(device);
        }
    }

    @Override
    public IDevice getSelectedDevice() {
        return mDeviceManager == null ? null : mDeviceManager.getSelectedDevice();
    }

    @Override
    public void registerAVTransport(Context context) {
        if (mDeviceManager != null) {
            mDeviceManager.registerAVTransport(context);
        }
    }

    @Override
    public void registerRenderingControl(Context context) {
        if (mDeviceManager != null) {
            mDeviceManager.registerRenderingControl(context);
        }
    }

    /**
     * Ends the device manager's subscriptions and drops the service and the device manager.
     */
    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        if (mDeviceManager != null) {
            mDeviceManager.destroy();
        }
        // Clearing both makes every getter return null, so ClingPlayControl fails at once until
        // both are set again.
        mDeviceManager = null;
        mUpnpService = null;
    }
}
