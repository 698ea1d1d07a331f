/*
 * Wraps the TransportInfo jUPnP parsed from a GetTransportInfo reply; both receive and success get
 * it.
 */
package com.quanetra.maixianghui.dlna.domain;

import org.jupnp.support.model.TransportInfo;

public class ClingTransportInfoResponse implements IResponse<TransportInfo> {
    private final TransportInfo mTransportInfo;

    public ClingTransportInfoResponse(TransportInfo transportInfo) {
        mTransportInfo = transportInfo;
    }

    @Override
    public TransportInfo getResponse() {
        return mTransportInfo;
    }
}
