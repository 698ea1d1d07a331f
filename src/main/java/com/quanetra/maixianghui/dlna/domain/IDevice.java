/*
 * ClingDevice implements it with T bound to jUPnP's Device.
 */
package com.quanetra.maixianghui.dlna.domain;

/**
 * A device found on the network, as the DLNA classes hand it around.
 */
public interface IDevice<T> {
    T getDevice();
}
