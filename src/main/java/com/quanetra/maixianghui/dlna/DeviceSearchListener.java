/*
 * Filters registry additions to devices with AVTransport, records each in ClingDeviceList and then
 * tells the optional listener. Removals are looked up in that list, so only devices it recorded
 * are removed and reported.
 */
package com.quanetra.maixianghui.dlna;

import android.util.Log;

import com.quanetra.maixianghui.dlna.callback.DeviceListChangedListener;
import com.quanetra.maixianghui.dlna.domain.ClingDevice;
import com.quanetra.maixianghui.dlna.domain.ClingDeviceList;

import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

/**
 * Reports the devices (remote or local) that can be cast to, those with an AVTransport service.
 * Called on jUPnP's registry listener threads.
 */
public class DeviceSearchListener extends DefaultRegistryListener {
    private static final String TAG = "DeviceSearchListener";
    private static final UDAServiceType AV_TRANSPORT = new UDAServiceType("AVTransport");

    /**
     * When unset, devices are still recorded, just not reported.
     */
    private DeviceListChangedListener mOnDeviceListChangedListener;

    public void setOnDeviceListChangedListener(DeviceListChangedListener listener) {
        mOnDeviceListChangedListener = listener;
    }

    /**
     * DefaultRegistryListener sends remote and local additions here.
     */
    @Override
    public void deviceAdded(Registry registry, Device device) {
        if (device.findService(AV_TRANSPORT) == null) {
            return;
        }
        Log.d(TAG, "deviceAdded " + device.getDetails().getFriendlyName());
        ClingDevice clingDevice = new ClingDevice(device);
        // The device enters the list before the listener hears of it, so the listener can already
        // find it there.
        ClingDeviceList.getInstance().addDevice(clingDevice);
        if (mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceAdded(clingDevice);
        }
    }

    @Override
    public void deviceRemoved(Registry registry, Device device) {
        // A device filtered out by deviceAdded is never in the list, so its removal returns here
        // quietly.
        ClingDevice clingDevice = ClingDeviceList.getInstance().getClingDevice(device);
        if (clingDevice == null) {
            return;
        }
        Log.d(TAG, "deviceRemoved " + device.getDetails().getFriendlyName());
        // Removed before the listener is told, mirroring deviceAdded.
        ClingDeviceList.getInstance().removeDevice(clingDevice);
        if (mOnDeviceListChangedListener != null) {
            mOnDeviceListChangedListener.onDeviceRemoved(clingDevice);
        }
    }
}
