/*
 * ClingPlayControl ends each of its actions with one of these, passing a ClingResponse or a query
 * response.
 */
package com.quanetra.maixianghui.dlna.callback;

import com.quanetra.maixianghui.dlna.domain.IResponse;

/**
 * Result of a control action. Called on a jUPnP thread, or on the caller's thread when the action
 * could not be sent.
 */
public interface ControlCallback {
    void success(IResponse response);

    void fail(IResponse response);
}
