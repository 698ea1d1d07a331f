/*
 * Holds the Device unchanged; equals is not overridden, so wrappers compare by identity, and
 * ClingDeviceList finds them by the inner device.
 */
package com.quanetra.maixianghui.dlna.domain;

import org.jupnp.model.meta.Device;

/**
 * A jUPnP device that can be cast to (it has an AVTransport service).
 */
public class ClingDevice implements IDevice<Device> {
    private final Device mDevice;

    public ClingDevice(Device device) {
        mDevice = device;
    }

    @Override
    public Device getDevice() {
        return mDevice;
    }
}
