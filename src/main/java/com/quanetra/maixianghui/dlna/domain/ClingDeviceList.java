/*
 * A lazily created singleton list; every method locks the instance, so registry threads and
 * readers never see the list mid-change.
 */
package com.quanetra.maixianghui.dlna.domain;

import org.jupnp.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The cast devices found so far. The registry listener adds and removes them on jUPnP's threads.
 */
public class ClingDeviceList {
    private static ClingDeviceList INSTANCE;
    private final List<ClingDevice> mClingDevices = new ArrayList<>();

    private ClingDeviceList() {
    }

    public static synchronized ClingDeviceList getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingDeviceList();
        }
        return INSTANCE;
    }

    /**
     * Appends without checking for an entry that already wraps the same device.
     */
    public synchronized void addDevice(ClingDevice device) {
        mClingDevices.add(device);
    }

    /**
     * ClingDevice keeps Object equality, so this removes only the exact wrapper passed in, as
     * deviceRemoved does after getClingDevice.
     */
    public synchronized void removeDevice(ClingDevice device) {
        mClingDevices.remove(device);
    }

    /**
     * The entry that wraps this device (devices are equal by UDN), or null.
     */
    public synchronized ClingDevice getClingDevice(Device device) {
        for (ClingDevice clingDevice : mClingDevices) {
            if (clingDevice.getDevice().equals(device)) {
                return clingDevice;
            }
        }
        return null;
    }

    /**
     * Empties the list; the instance itself stays.
     */
    public synchronized void destroy() {
        mClingDevices.clear();
    }
}
