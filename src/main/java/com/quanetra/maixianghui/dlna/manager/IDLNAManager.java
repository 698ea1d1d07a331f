/*
 * Declares what a DLNA controller offers: finding renderers, remembering the chosen one, exposing
 * the jUPnP control point, subscribing to its transport and rendering events, and releasing it
 * all.
 */
package com.quanetra.maixianghui.dlna.manager;

import android.content.Context;

import com.quanetra.maixianghui.dlna.domain.IDevice;

import org.jupnp.controlpoint.ControlPoint;

/**
 * Searches for TVs, keeps the selected one and listens to its playback and volume events.
 */
public interface IDLNAManager {
    void searchDevices();

    void setSelectedDevice(IDevice device);

    IDevice getSelectedDevice();

    ControlPoint getControlPoint();

    void registerAVTransport(Context context);

    void registerRenderingControl(Context context);

    void destroy();
}
