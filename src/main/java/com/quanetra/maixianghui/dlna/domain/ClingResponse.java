/*
 * Holds jUPnP's ActionInvocation, so callers can read its outputs or its failure. ClingPlayControl
 * passes null for every locally detected failure, including a missing control point and an
 * out-of-range volume.
 */
package com.quanetra.maixianghui.dlna.domain;

import org.jupnp.model.action.ActionInvocation;

/**
 * The outcome of a control action: its invocation, or null when it could not be sent (no device
 * selected, no such service).
 */
public class ClingResponse implements IResponse<ActionInvocation> {
    private final ActionInvocation mActionInvocation;

    public ClingResponse(ActionInvocation actionInvocation) {
        mActionInvocation = actionInvocation;
    }

    @Override
    public ActionInvocation getResponse() {
        return mActionInvocation;
    }
}
