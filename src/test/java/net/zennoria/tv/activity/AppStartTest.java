/*
 * Checks start-up: the running application is the app's own application class, it has started
 * EMMediaRendererService once queued main-looper work has run, and the QR screen builds with its
 * image view.
 */
package net.zennoria.tv.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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
    public void appStartsTheRendererAndOpensTheQrScreen() throws Exception {
        ApiStandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof application);
        // Runs work queued on the main looper before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(EMMediaRendererService.class.getName(), service.getComponent().getClassName());

        ActivityLoginQR activity = Robolectric.buildActivity(ActivityLoginQR.class).setup().get();
        assertNotNull(activity.m_qrcode);
        // Stops the screen's polling timer so it does not run on after the test.
        activity.stopLogin();
    }
}
