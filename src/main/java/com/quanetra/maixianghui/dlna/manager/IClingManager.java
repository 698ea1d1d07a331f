/*
 * Extends the DLNA manager contract with setters for a UPnP service and device manager, plus
 * access to the jUPnP registry.
 */
package com.quanetra.maixianghui.dlna.manager;

import com.quanetra.maixianghui.dlna.service.ClingUpnpService;

import org.jupnp.registry.Registry;

public interface IClingManager extends IDLNAManager {
    void setUpnpService(ClingUpnpService clingUpnpService);

    void setDeviceManager(IDeviceManager deviceManager);

    Registry getRegistry();
}
