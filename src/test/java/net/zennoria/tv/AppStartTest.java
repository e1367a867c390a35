package net.zennoria.tv;

import android.app.Application;
import android.content.Intent;

import net.zennoria.tv.activity.ActivityLoginQR;
import net.zennoria.tv.application.application;
import net.zennoria.tv.dlna.EMMediaRendererService;
import net.zennoria.tv.standin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsRendererAndOpensQrScreen() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof application);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(EMMediaRendererService.class.getName(), service.getComponent().getClassName());

        ActivityLoginQR activity = Robolectric.buildActivity(ActivityLoginQR.class).setup().get();
        assertNotNull(activity.findViewById(R.id.qr_qrcode));
    }
}
