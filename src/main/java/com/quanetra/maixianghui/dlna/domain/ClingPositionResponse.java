/*
 * Wraps the PositionInfo jUPnP parsed from a GetPositionInfo reply, for both receive and success
 * in ClingPlayControl.getPositionInfo.
 */
package com.quanetra.maixianghui.dlna.domain;

import org.jupnp.support.model.PositionInfo;

public class ClingPositionResponse implements IResponse<PositionInfo> {
    private final PositionInfo mPositionInfo;

    public ClingPositionResponse(PositionInfo positionInfo) {
        mPositionInfo = positionInfo;
    }

    @Override
    public PositionInfo getResponse() {
        return mPositionInfo;
    }
}
