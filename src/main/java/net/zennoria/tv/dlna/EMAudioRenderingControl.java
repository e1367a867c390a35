/*
 * Provides the audio rendering control of the UPnP renderer with fixed answers. Mute always reads
 * false and volume always reads 1, whatever was set. There are no channels, and the setters return
 * without doing anything.
 */
package net.zennoria.tv.dlna;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlException;

public class EMAudioRenderingControl extends AbstractAudioRenderingControl {
    public EMAudioRenderingControl(LastChange lastChange) {
        super(lastChange);
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        // Returns an array of length one whose single element is left null.
        return new UnsignedIntegerFourBytes[1];
    }

    @Override
    public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) throws RenderingControlException {

    }

    @Override
    public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
        return false;
    }

    @Override
    public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
        // A new value of 1 is built on every call, whatever channel or instance is asked for.
        return new UnsignedIntegerTwoBytes(1);
    }

    @Override
    public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume) throws RenderingControlException {

    }

    @Override
    protected Channel[] getCurrentChannels() {
        // No channels are reported.
        return new Channel[0];
    }
}
