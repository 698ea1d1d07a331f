/*
 * DeviceSearchListener calls these after updating ClingDeviceList, passing the ClingDevice it
 * added or removed.
 */
package com.quanetra.maixianghui.dlna.callback;

import com.quanetra.maixianghui.dlna.domain.IDevice;

public interface DeviceListChangedListener {
    void onDeviceAdded(IDevice device);

    void onDeviceRemoved(IDevice device);
}
