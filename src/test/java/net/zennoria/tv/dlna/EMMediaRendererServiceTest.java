/*
 * Runs the DLNA renderer service under Robolectric and acts as a UPnP control point against the
 * device it registers. setUp lets the application's startup post its service start, then builds
 * the service from that intent, starts it and binds to it. It keeps the AndroidUpnpService and the
 * service's LocalDevice for the tests. The invoke helper sends one action to one of the device's
 * services, waits for the callback and fails on any error message. The tests check the device's
 * registration, type, name and three services, and that transport URIs open ActivityVideoPlayer
 * and Stop closes it.
 */
package net.zennoria.tv.dlna;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import net.zennoria.tv.activity.ActivityVideoPlayer;

import org.jupnp.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EMMediaRendererServiceTest {
    private Application app;
    private ServiceController<EMMediaRendererService> renderer;
    private AndroidUpnpService upnp;
    private LocalDevice device;

    @Before
    public void setUp() {
        // The app's start asks for the renderer; Android would then run the service.
        app = RuntimeEnvironment.getApplication();
        // The service start is posted during application startup, so the looper must run before
        // the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        // Uses startId 1 here. The registration test sends a second start with startId 2 to check
        // that no duplicate device is added.
        renderer = Robolectric.buildService(EMMediaRendererService.class, start).create().startCommand(0, 1);
        // onBind returns the UPnP service, which gives access to the control point and the
        // registry.
        upnp = (AndroidUpnpService) renderer.get().onBind(start);
        device = renderer.get().device;
    }

    @After
    public void tearDown() {
        renderer.destroy();
    }

    /** A control point's call of one action of the device's service, with its inputs as name, value. */
    private void invoke(String serviceType, String action, Object... inputs) throws Exception {
        Service service = device.findService(new UDAServiceType(serviceType));
        ActionInvocation invocation = new ActionInvocation(service.getAction(action));
        // Every action invoked here takes InstanceID 0, so it is set before the named inputs.
        invocation.setInput("InstanceID", new UnsignedIntegerFourBytes(0));
        // Inputs are read as name, value pairs, stepping by two.
        for (int i = 0; i < inputs.length; i += 2)
            invocation.setInput((String) inputs[i], inputs[i + 1]);
        // The callback may run on another thread, so the outcome is held in an AtomicReference
        // that waitFor polls. Success stores "ok" and failure stores the error message.
        final AtomicReference<String> outcome = new AtomicReference<>();
        upnp.getControlPoint().execute(new ActionCallback(invocation) {
            @Override
            public void success(ActionInvocation invocation) {
                outcome.set("ok");
            }

            @Override
            public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
                outcome.set(message);
            }
        });
        waitFor(action, () -> outcome.get() != null);
        assertEquals(action, "ok", outcome.get());
    }

    @Test
    public void aMediaRendererIsRegisteredWithItsThreeServices() {
        assertTrue(EMMediaRendererService.isRunning());
        assertTrue(upnp.getRegistry().getLocalDevices().contains(device));
        renderer.startCommand(0, 2);
        assertEquals("a second start adds no device", 1, upnp.getRegistry().getLocalDevices().size());
        assertEquals("MediaRenderer", device.getType().getType());
        // The friendly name joins a fixed label with the build's manufacturer and model.
        assertEquals("客厅的艺秒(" + Build.MANUFACTURER + " " + Build.MODEL + ")", device.getDetails().getFriendlyName());
        for (String type : Arrays.asList("AVTransport", "RenderingControl", "ConnectionManager"))
            assertNotNull(type, device.findService(new UDAServiceType(type)));
    }

    @Test
    public void setUriOpensThePlayerAndStopClosesIt() throws Exception {
        // Setting a URI with empty metadata starts the player activity with the URI as its url
        // extra.
        invoke("AVTransport", "SetAVTransportURI", "CurrentURI", "http://media.test/dlna.mp4", "CurrentURIMetaData", "");
        waitFor("the player", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("http://media.test/dlna.mp4", player.getStringExtra("url"));

        // SetNextAVTransportURI also starts a player, this time with the next URI.
        invoke("AVTransport", "SetNextAVTransportURI", "NextURI", "http://media.test/next.mp4", "NextURIMetaData", "");
        waitFor("the next player", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("http://media.test/next.mp4", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // Registers a media entry of 5000 ms with no preparation delay for the URL, so the shadow
        // MediaPlayer can prepare it when the player activity is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.test/dlna.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        final ActivityVideoPlayer playing = Robolectric.buildActivity(ActivityVideoPlayer.class, player).setup().get();
        // Stop must reach the open player and make it finish.
        invoke("AVTransport", "Stop");
        waitFor("the player to close", playing::isFinishing);
    }
}
