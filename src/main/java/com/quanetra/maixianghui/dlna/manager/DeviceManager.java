/*
 * Holds the TV chosen for casting and the two GENA subscriptions to it, one per service type.
 * registerAVTransport and registerRenderingControl each end any earlier subscription of their type
 * and start a new one through ClingManager's control point. Events come back on jUPnP threads as
 * LastChange XML, which LastChangeSubscription parses per instance. Transport state changes become
 * broadcasts of fixed actions, while volume changes are only logged. cleanSelectedDevice and
 * destroy end both subscriptions and forget the device.
 */
package com.quanetra.maixianghui.dlna.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quanetra.maixianghui.dlna.domain.ClingDevice;
import com.quanetra.maixianghui.dlna.domain.IDevice;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.controlpoint.SubscriptionCallback;
import org.jupnp.model.gena.CancelReason;
import org.jupnp.model.gena.GENASubscription;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.state.StateVariableValue;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

/**
 * Keeps the selected TV and subscribes to its AVTransport and RenderingControl events. Each
 * transport state the TV reports is broadcast as the action the module's receiver listens for.
 */
public class DeviceManager implements IDeviceManager {
    private static final String TAG = "DeviceManager";

    private IDevice mSelectedDevice;
    /**
     * At most one of each: every replacement ends the previous one first.
     */
    private SubscriptionCallback mAVTransportSubscription;
    private SubscriptionCallback mRenderingControlSubscription;

    /**
     * Selecting a device leaves the subscriptions alone; they follow the new device only after the
     * register methods are called again.
     */
    @Override
    public void setSelectedDevice(IDevice iDevice) {
        mSelectedDevice = iDevice;
    }

    @Override
    public IDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    @Override
    public synchronized void cleanSelectedDevice() {
        endSubscriptions();
        mSelectedDevice = null;
    }

    @Override
    public synchronized void registerAVTransport(final Context context) {
        // Ending first keeps at most one AVTransport subscription; if findService then returns
        // null, the old one stays ended and nothing replaces it.
        if (mAVTransportSubscription != null) {
            mAVTransportSubscription.end();
            mAVTransportSubscription = null;
        }
        Service service = findService("AVTransport");
        if (service == null) {
            return;
        }
        // The anonymous subclass captures context, which sends every broadcast for this
        // subscription.
        mAVTransportSubscription = new LastChangeSubscription(service, new AVTransportLastChangeParser()) {
            @Override
            void onLastChange(LastChange lastChange, UnsignedIntegerFourBytes instanceId) {
                // An event may carry other variables and no TransportState, giving null here, and
                // then nothing is sent.
                AVTransportVariable.TransportState state = lastChange.getEventedValue(instanceId, AVTransportVariable.TransportState.class);
                // Example: PLAYING maps to the playing action and is broadcast; NO_MEDIA_PRESENT
                // maps to null and is dropped.
                String action = state == null ? null : toAction(state.getValue());
                if (action != null) {
                    Log.d(TAG, "TransportState " + state.getValue() + ": " + action);
                    // The intent carries only the action and no extras, so receivers learn the
                    // state from the action alone.
                    context.sendBroadcast(new Intent(action));
                }
            }
        };
        // findService returns a service only when the control point is non-null, so there is one
        // to use here; jUPnP then subscribes on its own threads.
        ClingManager.getInstance().getControlPoint().execute(mAVTransportSubscription);
    }

    @Override
    public synchronized void registerRenderingControl(Context context) {
        if (mRenderingControlSubscription != null) {
            mRenderingControlSubscription.end();
            mRenderingControlSubscription = null;
        }
        Service service = findService("RenderingControl");
        if (service == null) {
            return;
        }
        mRenderingControlSubscription = new LastChangeSubscription(service, new RenderingControlLastChangeParser()) {
            @Override
            void onLastChange(LastChange lastChange, UnsignedIntegerFourBytes instanceId) {
                // Volume is logged per channel but not broadcast.
                RenderingControlVariable.Volume volume = lastChange.getEventedValue(instanceId, RenderingControlVariable.Volume.class);
                if (volume != null) {
                    Log.d(TAG, "Volume " + volume.getValue().getChannel() + ": " + volume.getValue().getVolume());
                }
            }
        };
        ClingManager.getInstance().getControlPoint().execute(mRenderingControlSubscription);
    }

    @Override
    public synchronized void destroy() {
        // Clears the same things as cleanSelectedDevice; both hold the lock.
        endSubscriptions();
        mSelectedDevice = null;
    }

    private void endSubscriptions() {
        if (mAVTransportSubscription != null) {
            mAVTransportSubscription.end();
            mAVTransportSubscription = null;
        }
        if (mRenderingControlSubscription != null) {
            mRenderingControlSubscription.end();
            mRenderingControlSubscription = null;
        }
    }

    /**
     * The selected TV's service of that type, or null (logged) when there is none to subscribe to.
     */
    private Service findService(String type) {
        // A service is looked up only when a ClingDevice is selected and a control point exists;
        // otherwise the result is null, which the register methods take as nothing to subscribe
        // to.
        ControlPoint controlPoint = ClingManager.getInstance().getControlPoint();
        Service service = null;
        if (mSelectedDevice instanceof ClingDevice && controlPoint != null) {
            service = ((ClingDevice) mSelectedDevice).getDevice().findService(new UDAServiceType(type));
        }
        if (service == null) {
            Log.w(TAG, "no " + type + " to subscribe to");
        }
        return service;
    }

    /**
     * Only four transport states map to actions; the rest, such as recording, no media or custom,
     * return null and are not broadcast.
     */
    private static String toAction(TransportState state) {
        switch (state) {
            case PLAYING:
                return "com.aliyun.vodplayer.action.playing";
            case PAUSED_PLAYBACK:
                return "com.aliyun.vodplayer.action.paused_playback";
            case STOPPED:
                return "com.aliyun.vodplayer.action.stopped";
            case TRANSITIONING:
                return "com.aliyun.vodplayer.action.transitioning";
            default:
                return null;
        }
    }

    /**
     * A subscription that parses each LastChange event and hands on every instance in it.
     */
    private abstract static class LastChangeSubscription extends SubscriptionCallback {
        /**
         * One parser per subscription, matching its service's LastChange schema.
         */
        private final LastChangeParser mParser;

        LastChangeSubscription(Service service, LastChangeParser parser) {
            super(service);
            mParser = parser;
        }

        /**
         * Called once for each instance ID found in an event, on the jUPnP thread that delivered
         * it.
         */
        abstract void onLastChange(LastChange lastChange, UnsignedIntegerFourBytes instanceId);

        @Override
        protected void established(GENASubscription subscription) {
            Log.d(TAG, "established " + service.getServiceType().getType());
        }

        @Override
        protected void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
            Log.e(TAG, "subscription to " + service.getServiceType().getType() + " failed: " + defaultMsg);
        }

        @Override
        protected void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
            Log.d(TAG, "ended " + service.getServiceType().getType() + " " + reason);
        }

        @Override
        protected void eventReceived(GENASubscription subscription) {
            // GENA delivers the current values keyed by variable name; an event without LastChange
            // is ignored.
            StateVariableValue value = (StateVariableValue) subscription.getCurrentValues().get("LastChange");
            if (value == null) {
                return;
            }
            try {
                // The raw XML is parsed with this subscription's parser; any parse error is caught
                // and logged, so the exception does not reach jUPnP.
                LastChange lastChange = new LastChange(mParser, value.toString());
                // A TV that reports several instances gets onLastChange for each, so one event can
                // send several broadcasts.
                for (UnsignedIntegerFourBytes instanceId : lastChange.getInstanceIDs()) {
                    onLastChange(lastChange, instanceId);
                }
            } catch (Exception e) {
                Log.e(TAG, "unreadable LastChange: " + value, e);
            }
        }

        @Override
        protected void eventsMissed(GENASubscription subscription, int numberOfMissedEvents) {
            Log.w(TAG, "eventsMissed " + numberOfMissedEvents);
        }
    }
}
