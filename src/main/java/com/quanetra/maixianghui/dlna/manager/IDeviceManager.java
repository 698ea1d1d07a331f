/*
 * Contract for holding, reading and clearing a selected device, registering AV transport and
 * rendering control with a Context, and tearing down through destroy.
 */
package com.quanetra.maixianghui.dlna.manager;

import android.content.Context;

import com.quanetra.maixianghui.dlna.domain.IDevice;

public interface IDeviceManager {

    void registerAVTransport(Context context);

    void registerRenderingControl(Context context);

    void cleanSelectedDevice();

    void setSelectedDevice(IDevice iDevice);

    IDevice getSelectedDevice();

    void destroy();
}
