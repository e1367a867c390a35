/*
 * Runs the jupnp UPnP stack as an Android service and registers one MediaRenderer device that has
 * ConnectionManager, AVTransport and RenderingControl services. onCreate starts the stack, and the
 * first onStartCommand builds the device and registers it. AVTransport URI and stop requests
 * become ACTION_START_PLAYER broadcasts, with the URI in the "url" extra, and ACTION_STOP_PLAYER
 * broadcasts. A background thread fires both managers' LastChange events every 2 seconds while the
 * service is running.
 */
package net.zennoria.tv.dlna;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

import org.jupnp.android.AndroidUpnpServiceImpl;
import org.jupnp.binding.LocalServiceBinder;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class EMMediaRendererService extends AndroidUpnpServiceImpl {
    private static final String TAG = EMMediaRendererService.class.getName() + "=======";
    /**
     * Set once the device is registered and cleared when the service is destroyed.
     */
    private static volatile boolean isRunning = false;
    /**
     * Shared LastChange buffers: each one is handed to the service instance its manager creates,
     * so that instance writes its state changes into it.
     */
    protected final LastChange avTransportLastChange = new LastChange(new AVTransportLastChangeParser());
    protected final LastChange renderingControlLastChange = new LastChange(new RenderingControlLastChangeParser());
    /**
     * Reads the annotations on the AVTransport and RenderingControl classes to build their service
     * descriptions.
     */
    protected final LocalServiceBinder binder = new AnnotationLocalServiceBinder();
    /**
     * Static so the push thread can reach the managers. The first onStartCommand sets them.
     */
    protected static ServiceManager<EMConnectionManagerService> connectionManager;
    protected static LastChangeAwareServiceManager<EMAVTransportService> avTransport;
    protected static LastChangeAwareServiceManager<EMAudioRenderingControl> renderingControl;
    /**
     * Stays null until the first onStartCommand, and its null check is what makes device setup run
     * only once.
     */
    protected LocalDevice device;

    @Override
    public void onCreate() {
        super.onCreate();
        // The UPnP service is built but not started by the base class; the registry exists only
        // once it runs.
        upnpService.startup();
        Log.d("mylog", TAG + "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("mylog", TAG + "onStartCommand");
        // The device is registered once; later start commands find it in place.
        if (device != null)
            return START_STICKY;

        //
        // ConnectionManager
        //
        LocalService connectionManagerService = new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
        // The manager is given no service class, so the override below is what supplies the
        // ConnectionManagerService instance.
        connectionManagerService.setManager(
                new DefaultServiceManager(connectionManagerService, null) {
                    @Override
                    protected ConnectionManagerService createServiceInstance() throws Exception {
                        return new ConnectionManagerService();
                    }
                }
        );

        //
        // AVTransport 播放中心
        //
        LocalService avTransportService = binder.read(EMAVTransportService.class);
        avTransport = new LastChangeAwareServiceManager<EMAVTransportService>(
                avTransportService, new AVTransportLastChangeParser()) {
            @Override
            protected EMAVTransportService createServiceInstance() throws Exception {
                // The manager calls this when it first needs the instance; the listener turns
                // transport requests into broadcasts to the player side.
                return new EMAVTransportService(avTransportLastChange, new EMAVTransportService.Linstener() {
                    @Override
                    public void onStartPlayer(String uri) {
                        Intent i = new Intent("ACTION_START_PLAYER");
                        i.putExtra("url", uri);
                        // The start broadcast is limited to this app's package.
                        i.setPackage(getPackageName());
                        sendBroadcast(i);
                    }

                    @Override
                    public void onStopPlayer() {
                        Intent intent = new Intent("ACTION_STOP_PLAYER");
                        sendBroadcast(intent);
                    }
                });
            }

            @Override
            protected int getLockTimeoutMillis() {
                // Calls into the AVTransport instance wait up to 2000 ms for the manager's lock.
                return 2000;
            }
        };
        avTransportService.setManager(avTransport);

        //
        // RenderingControl
        //
        LocalService renderingControlService = binder.read(EMAudioRenderingControl.class);
        renderingControl = new LastChangeAwareServiceManager<EMAudioRenderingControl>(
                renderingControlService, new RenderingControlLastChangeParser()
        ) {
            @Override
            protected EMAudioRenderingControl createServiceInstance() throws Exception {
                return new EMAudioRenderingControl(renderingControlLastChange);
            }
        };

        renderingControlService.setManager(renderingControl);

        // deviceService define
        try {
            // The friendly name is a fixed prefix followed by the device manufacturer and model in
            // brackets.
            String deviceName = "客厅的艺秒" + "(" + Build.MANUFACTURER + " " + Build.MODEL + ")";
            // A random UUID gives every service instance a new UDN, so control points see it as a new device.
            UDN udn = new UDN(UUID.randomUUID());
            // The MediaRenderer version 1 device has no icons and carries the three services built
            // above.
            device = new LocalDevice(new DeviceIdentity(udn),
                    new UDADeviceType("MediaRenderer", 1),
                    new DeviceDetails(deviceName, new ManufacturerDetails(Build.MANUFACTURER),
                            new ModelDetails("MediaRenderer", "MediaRenderer", "1")),
                    new Icon[0],
                    new LocalService[]{avTransportService, connectionManagerService, renderingControlService});
        } catch (ValidationException e) {
            throw new RuntimeException(e);
        }

        // The push thread reads the static managers set above. Its loop checks isRunning only
        // after the first 2-second sleep, so setting the flag just after registration keeps it
        // looping.
        runLastChangePushThread();
        upnpService.getRegistry().addDevice(device);
        isRunning = true;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clearing the flag lets the push loop exit at its next check, up to 2 seconds later.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Lets other classes check whether the renderer is registered without binding to the service.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    protected void runLastChangePushThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.d("runLastChangePushThread", "runLastChangePushThread is running");
                    // Runs until the service is destroyed. An interrupt during sleep is rethrown and
                    // ends the thread.
                    do {
                        // Each pass asks both managers to fire their collected LastChange state as
                        // events to subscribers.
                        avTransport.fireLastChange();
                        renderingControl.fireLastChange();
                        Thread.sleep(2000);
                    } while (isRunning);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        }.start();
    }
}
