/*
 * Acts as the AVTransport part of a UPnP media renderer. A new current or next URI from a control
 * point is passed to the listener as a start request, and a stop is passed on as a stop request.
 * The media, transport and position info objects are created once and returned unchanged. Play,
 * pause, seek and the other transport actions return without doing anything.
 */
package net.zennoria.tv.dlna;

import android.util.Log;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;

public class EMAVTransportService extends AbstractAVTransportService {
    private static final String TAG = EMAVTransportService.class.getName() + "====";
    /**
     * Gets start and stop requests; while it is null these requests are only logged.
     */
    private Linstener mLinstener;

    /**
     * Nothing in this class writes to these three objects after construction, so queries always
     * return their default contents.
     */
    private MediaInfo mMediaInfo = new MediaInfo();
    private TransportInfo mTransportInfo = new TransportInfo();
    private PositionInfo mPositionInfo = new PositionInfo();

    /**
     * Leaves both the LastChange and the listener unset; a listener can still be attached later
     * with setmLinstener.
     */
    protected EMAVTransportService() {
        super();
    }

    protected EMAVTransportService(LastChange lastChange, Linstener linstener) {
        super(lastChange);
        this.mLinstener = linstener;
    }

    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) throws AVTransportException {
        Log.d("mylog", TAG + "setAVTransportURI  " + currentURI);
        if(mLinstener != null){
            mLinstener.onStartPlayer(currentURI);
        }
    }

    @Override
    public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) throws AVTransportException {
        if(mLinstener != null){
            mLinstener.onStartPlayer(nextURI);
        }
    }

    @Override
    public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return mMediaInfo;
    }

    @Override
    public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return mTransportInfo;
    }

    @Override
    public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return mPositionInfo;
    }

    @Override
    public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        // Network is the only storage medium reported.
        return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
    }

    @Override
    public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        // Play mode is always reported as NORMAL, and setPlayMode does nothing to change it.
        return new TransportSettings(PlayMode.NORMAL);
    }

    @Override
    public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        Log.d("mylog", TAG + "stop  ");
        if(mLinstener != null){
            mLinstener.onStopPlayer();
        }
    }

    @Override
    public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {

    }

    @Override
    public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {

    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {

    }

    @Override
    public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {

    }

    @Override
    public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {

    }

    @Override
    public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {

    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {

    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) throws AVTransportException {

    }

    @Override
    protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws Exception {
        // The same three actions are reported as available whatever the instance or state.
        return new TransportAction[]{
                TransportAction.Stop, TransportAction.Pause, TransportAction.Seek};
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // Returns an empty array, so this service reports no instance IDs.
        return new UnsignedIntegerFourBytes[0];
    }

    public void setmLinstener(Linstener mLinstener) {
        this.mLinstener = mLinstener;
    }

    /**
     * Implemented by the renderer service, which turns each call into a broadcast.
     */
    interface Linstener{
        void onStartPlayer(String uri);
        void onStopPlayer();
    }
}
