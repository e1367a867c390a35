/*
 * Checks two camera screens under Robolectric. For CameraActivity, the tests register two camera2
 * devices and give each Camera2VideoFragment a preview surface by hand. They wait for each
 * fragment's capture session, then press the change button to move between the left and right
 * containers, including after the activity is recreated. The button must reuse the right fragment
 * rather than add another, hiding one container and its fragment as it shows the other. A third
 * case opens UVCCameraActivity and checks its landscape orientation and its button listeners.
 */
package net.zennoria.tv.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;

import net.zennoria.tv.R;
import net.zennoria.tv.activity.UVCCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    /** Gives the fragment's TextureView a surface, as the hardware renderer would. */
    static void previewSurface(Camera2VideoFragment fragment) {
        // Robolectric gives a TextureView no surface of its own, so the test sets one and calls
        // the fragment's listener itself, which lets the fragment start its preview session.
        TextureView view = (TextureView) fragment.getView();
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 640, 360);
    }

    @Test
    public void cameraScreenSwitchesBetweenTwoPreviews() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Ids 0 and 1 let the left and right fragments each open a different camera, as the device
        // id assertions check.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", ShadowCameraCharacteristics.newCameraCharacteristics());
        Activity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        final Camera2VideoFragment left = (Camera2VideoFragment) activity.getFragmentManager().findFragmentById(R.id.containerlef);
        previewSurface(left);
        waitFor("the left preview", () -> left.getPreviewSession() != null);

        Button change = activity.findViewById(R.id.change);
        View leftContainer = activity.findViewById(R.id.containerlef);
        View rightContainer = activity.findViewById(R.id.containerright);
        // After the first press the right fragment exists, so it needs a surface too before its
        // preview can start.
        change.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Camera2VideoFragment right = (Camera2VideoFragment) activity.getFragmentManager().findFragmentById(R.id.containerright);
        previewSurface(right);
        waitFor("the right preview", () -> right.getPreviewSession() != null);
        assertEquals("0", left.getPreviewSession().getDevice().getId());
        assertEquals("1", right.getPreviewSession().getDevice().getId());
        assertEquals(View.GONE, leftContainer.getVisibility());
        assertEquals(View.VISIBLE, rightContainer.getVisibility());
        assertTrue(left.isHidden());

        change.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second press keeps the same right fragment, only hiding it and showing the left one.
        assertSame(right, activity.getFragmentManager().findFragmentById(R.id.containerright));
        assertEquals(View.VISIBLE, leftContainer.getVisibility());
        assertEquals(View.GONE, rightContainer.getVisibility());
        assertTrue(right.isHidden());
        assertFalse(left.isHidden());
    }

    @Test
    public void cameraScreenSwitchesAfterItIsRecreated() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        // Switching before recreating means the restored fragment manager already holds the right
        // fragment.
        screen.get().findViewById(R.id.change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        Activity activity = screen.get();
        final Camera2VideoFragment right = (Camera2VideoFragment) activity.getFragmentManager().findFragmentById(R.id.containerright);
        activity.findViewById(R.id.change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreation the button must find and reuse the restored right fragment instead of
        // adding a new one.
        assertSame(right, activity.getFragmentManager().findFragmentById(R.id.containerright));
        activity.findViewById(R.id.change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(right.isHidden());
        // Two fragments in all, one per container, with no duplicate left behind by the restore.
        assertEquals(2, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void uvcScreenOpensLandscapeWithItsButtons() {
        UVCCameraActivity activity = Robolectric.buildActivity(UVCCameraActivity.class).setup().get();
        // The screen fixes landscape orientation and wires both the open and the close buttons on
        // creation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(activity.findViewById(R.id.open_camera).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.close_camera).hasOnClickListeners());
    }
}
