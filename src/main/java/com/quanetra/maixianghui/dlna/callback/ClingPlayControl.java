/*
 * Turns each playback request into one jUPnP AVTransport or RenderingControl action on the device
 * ClingManager has selected. Every public method first finds the service through findService, then
 * hands the action to the shared control point through execute. If either step fails, the
 * callback's fail is called at once and nothing is sent. jUPnP's success, received and failure
 * hooks are forwarded to the callback, with onFailure logging and wrapping the invocation. The
 * only state kept here is the playback state number, which other code sets and reads.
 */
package com.quanetra.maixianghui.dlna.callback;

import android.util.Log;

import com.quanetra.maixianghui.dlna.domain.ClingDevice;
import com.quanetra.maixianghui.dlna.domain.ClingPositionResponse;
import com.quanetra.maixianghui.dlna.domain.ClingResponse;
import com.quanetra.maixianghui.dlna.domain.ClingTransportInfoResponse;
import com.quanetra.maixianghui.dlna.domain.IDevice;
import com.quanetra.maixianghui.dlna.manager.ClingManager;
import com.quanetra.maixianghui.util.Formatter;

import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.renderingcontrol.callback.SetVolume;

/**
 * Controls the selected TV. Every call ends in the callback's success or fail, on a jUPnP thread,
 * or at once on the caller's thread when there is no selected device or no such service.
 */
public class ClingPlayControl {
    private static final String TAG = "ClingPlayControl";
    private static final UDAServiceType AV_TRANSPORT = new UDAServiceType("AVTransport");
    private static final UDAServiceType RENDERING_CONTROL = new UDAServiceType("RenderingControl");

    /**
     * As the module counts: 1 playing, 2 paused, 3 stopped, 4 transitioning, 5 error.
     */
    private volatile int mCurrentState = 3;

    /**
     * mCurrentState is volatile, so a value set on one thread is seen on another without locks; in
     * this class only setCurrentState writes it.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int currentState) {
        mCurrentState = currentState;
    }

    /**
     * Hands the TV the url, then plays it.
     */
    public void playNew(String url, final ControlCallback callback) {
        // When no service is found, fail has already been called on this thread, so the callback
        // can run before playNew returns.
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // Success of setting the URI goes on into play, which looks the service up again and ends
        // the callback. So success comes only after both actions, and fail comes from whichever
        // fails first; e.g. a Play refusal yields fail with the Play invocation.
        execute(new SetAVTransportURI(service, url) {
            @Override
            public void success(ActionInvocation invocation) {
                play(callback);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    public void play(final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        execute(new Play(service) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    public void pause(final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        execute(new Pause(service) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    public void stop(final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        execute(new Stop(service) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    /**
     * Seeks to that many milliseconds (REL_TIME, "H:MM:SS", whole seconds).
     */
    public void seek(int position, final ControlCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // The target is sent as REL_TIME, so it counts from the start of the current track.
        execute(new Seek(service, SeekMode.REL_TIME, Formatter.getStringTime(position)) {
            @Override
            public void success(ActionInvocation invocation) {
                callback.success(new ClingResponse(invocation));
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    public void setVolume(int volume, final ControlCallback callback) {
        // Volume uses RenderingControl rather than AVTransport, so a TV that lacks it fails here
        // even when the playback actions work.
        Service service = findService(RENDERING_CONTROL, callback);
        if (service == null) {
            return;
        }
        ActionCallback setVolume;
        try {
            setVolume = new SetVolume(service, volume) {
                @Override
                public void success(ActionInvocation invocation) {
                    callback.success(new ClingResponse(invocation));
                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    onFailure(callback, invocation, defaultMsg);
                }
            };
        } catch (RuntimeException e) { // a volume out of the unsigned two-byte range
            Log.e(TAG, "setVolume " + volume + ": " + e.getMessage());
            // Fail carries a null invocation, as when nothing is selected, and execute is never
            // reached.
            callback.fail(new ClingResponse(null));
            return;
        }
        execute(setVolume, callback);
    }

    /**
     * receive gets a ClingPositionResponse, then success is called with it.
     */
    public void getPositionInfo(final ControlReceiveCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // received is the hook overridden here, not success; it calls both receive and success
        // with the same response.
        execute(new GetPositionInfo(service) {
            @Override
            public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                ClingPositionResponse response = new ClingPositionResponse(positionInfo);
                callback.receive(response);
                callback.success(response);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    /**
     * receive gets a ClingTransportInfoResponse, then success is called with it.
     */
    public void getTransportInfo(final ControlReceiveCallback callback) {
        Service service = findService(AV_TRANSPORT, callback);
        if (service == null) {
            return;
        }
        // Same pattern as getPositionInfo, with TransportInfo wrapped instead.
        execute(new GetTransportInfo(service) {
            @Override
            public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                ClingTransportInfoResponse response = new ClingTransportInfoResponse(transportInfo);
                callback.receive(response);
                callback.success(response);
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                onFailure(callback, invocation, defaultMsg);
            }
        }, callback);
    }

    /**
     * The selected device's service of that type; null, after calling fail, when there is none.
     */
    private Service findService(UDAServiceType type, ControlCallback callback) {
        IDevice device = ClingManager.getInstance().getSelectedDevice();
        // Only a ClingDevice exposes a jUPnP device; any other IDevice is treated as having no
        // such service.
        Service service = device instanceof ClingDevice ? ((ClingDevice) device).getDevice().findService(type) : null;
        if (service == null) {
            // The log tells the two cases apart; the callback gets the same null-invocation fail
            // for both.
            Log.w(TAG, device == null ? "no device selected" : "the selected device has no " + type.getType());
            callback.fail(new ClingResponse(null));
        }
        return service;
    }

    private void execute(ActionCallback action, ControlCallback callback) {
        // The control point is null while ClingManager has no UPnP service, that is, before
        // setUpnpService or after destroy.
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        if (controlPoint == null) {
            Log.w(TAG, "no control point");
            callback.fail(new ClingResponse(null));
            return;
        }
        // jUPnP runs the action on its own executor and returns at once; the callback's result
        // arrives later on that thread.
        controlPoint.execute(action);
    }

    private static void onFailure(ControlCallback callback, ActionInvocation invocation, String defaultMsg) {
        // The invocation is kept in the response, so the callback can read the failed action.
        Log.e(TAG, invocation.getAction().getName() + " failed: " + defaultMsg);
        callback.fail(new ClingResponse(invocation));
    }
}
