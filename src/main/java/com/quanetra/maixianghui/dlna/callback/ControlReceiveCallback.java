/*
 * ClingPlayControl calls receive and then success, with the same response object.
 */
package com.quanetra.maixianghui.dlna.callback;

import com.quanetra.maixianghui.dlna.domain.IResponse;

/**
 * A control callback for queries: receive gets what the TV answered.
 */
public interface ControlReceiveCallback extends ControlCallback {
    void receive(IResponse response);
}
