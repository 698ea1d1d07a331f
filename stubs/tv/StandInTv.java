/* Stand-in for a TV (see README): a DLNA MediaRenderer (AVTransport, RenderingControl) as a jUPnP LocalDevice that keeps what it is told. */
package tv;

import org.jupnp.binding.LocalServiceBindingException;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.StateVariable;
import org.jupnp.model.meta.StateVariableEventDetails;
import org.jupnp.model.state.StateVariableAccessor;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInTv {
    /** The duration of whatever it is handed. */
    public static final String TRACK_DURATION = "0:10:00";

    /** Binds with every event rate at 0: jUPnP's LastChange rate (200 ms) drops the changes made inside it. */
    private static final AnnotationLocalServiceBinder BINDER = new AnnotationLocalServiceBinder() {
        @Override
        protected Map<StateVariable, StateVariableAccessor> readStateVariables(Class<?> clazz, Set<Class> stringConvertibleTypes) throws LocalServiceBindingException {
            Map<StateVariable, StateVariableAccessor> unmoderated = new LinkedHashMap<>();
            for (Map.Entry<StateVariable, StateVariableAccessor> entry : super.readStateVariables(clazz, stringConvertibleTypes).entrySet()) {
                StateVariable variable = entry.getKey();
                StateVariableEventDetails details = variable.getEventDetails();
                unmoderated.put(new StateVariable(variable.getName(), variable.getTypeDetails(),
                        new StateVariableEventDetails(details.isSendEvents(), 0, details.getEventMinimumDelta())), entry.getValue());
            }
            return unmoderated;
        }
    };

    private final LocalDevice mDevice;
    private volatile String mUri;
    private volatile TransportState mTransportState = TransportState.NO_MEDIA_PRESENT;
    private volatile String mRelTime = "0:00:00";
    private volatile int mVolume = 50;

    /**
     * A TV of that name; its UDN is made from the name, so one name is always one TV.
     */
    public StandInTv(String friendlyName) {
        try {
            LocalService<AVTransport> avTransport = BINDER.read(AVTransport.class);
            avTransport.setManager(new LastChangeAwareServiceManager<AVTransport>(avTransport, new AVTransportLastChangeParser()) {
                @Override
                protected AVTransport createServiceInstance() {
                    return new AVTransport();
                }
            });
            LocalService<RenderingControl> renderingControl = BINDER.read(RenderingControl.class);
            renderingControl.setManager(new LastChangeAwareServiceManager<RenderingControl>(renderingControl, new RenderingControlLastChangeParser()) {
                @Override
                protected RenderingControl createServiceInstance() {
                    return new RenderingControl();
                }
            });
            UDN udn = new UDN(UUID.nameUUIDFromBytes(friendlyName.getBytes(StandardCharsets.UTF_8)));
            mDevice = new LocalDevice(new DeviceIdentity(udn), new UDADeviceType("MediaRenderer", 1),
                    new DeviceDetails(friendlyName), new LocalService[]{avTransport, renderingControl});
        } catch (LocalServiceBindingException | ValidationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What to add to (and remove from) the registry. */
    public LocalDevice getDevice() {
        return mDevice;
    }

    public TransportState getTransportState() {
        return mTransportState;
    }

    /** The URI it was last handed, null before any. */
    public String getUri() {
        return mUri;
    }

    /** The position ("H:MM:SS"): 0:00:00 on a new URI and on Stop, the target on Seek; it does not advance. */
    public String getRelTime() {
        return mRelTime;
    }

    public int getVolume() {
        return mVolume;
    }

    public class AVTransport extends AbstractAVTransportService {

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) {
            // The metadata is ignored, and a playing or paused transport also drops to STOPPED at
            // 0:00:00 on a new URI.
            mUri = currentURI;
            mRelTime = "0:00:00";
            setState(TransportState.STOPPED);
        }

        /**
         * The next URI is ignored, so nothing ever follows the current one.
         */
        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) {
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return mUri == null ? new MediaInfo() : new MediaInfo(mUri, "", new UnsignedIntegerFourBytes(1), TRACK_DURATION, StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            return new TransportInfo(mTransportState);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            // Track 1 with the fixed duration; the relative and absolute times are the same
            // string, both taken from the last Seek target or reset.
            return mUri == null ? new PositionInfo() : new PositionInfo(1, TRACK_DURATION, mUri, mRelTime, mRelTime);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) {
            mRelTime = "0:00:00";
            setState(TransportState.STOPPED);
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            requireMedia();
            setState(TransportState.PLAYING);
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            requireMedia();
            setState(TransportState.PAUSED_PLAYBACK);
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            // There is no recording; the call always fails with TRANSITION_NOT_AVAILABLE.
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
            requireMedia();
            // Only REL_TIME targets are taken; any other unit, such as a track number, fails with
            // SEEKMODE_NOT_SUPPORTED.
            if (!SeekMode.REL_TIME.toString().equals(unit)) {
                throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED);
            }
            // The target is stored as given, with no check of its format or against the duration,
            // and no LastChange event is fired.
            mRelTime = target;
        }

        /**
         * Next and Previous do nothing, since there is only ever one track.
         */
        @Override
        public void next(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            return new TransportAction[]{TransportAction.Play, TransportAction.Pause, TransportAction.Stop, TransportAction.Seek};
        }

        /** Play, Pause and Seek fail (701) until it has been handed a URI. */
        private void requireMedia() throws AVTransportException {
            if (mUri == null) {
                throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE, "no media");
            }
        }

        private void setState(TransportState state) {
            mTransportState = state;
            getLastChange().setEventedValue(getDefaultInstanceID(), new AVTransportVariable.TransportState(state));
            getLastChange().fire(getPropertyChangeSupport());
        }
    }

    public class RenderingControl extends AbstractAudioRenderingControl {

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
            // Mute always reads false, and setMute below keeps nothing, so muting a channel never
            // takes effect.
            return false;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
            return new UnsignedIntegerTwoBytes(mVolume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) {
            // Every channel name sets the single Master volume, and the value is stored without a
            // range check.
            mVolume = desiredVolume.getValue().intValue();
            getLastChange().setEventedValue(getDefaultInstanceID(), new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, mVolume)));
            getLastChange().fire(getPropertyChangeSupport());
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }
    }
}
