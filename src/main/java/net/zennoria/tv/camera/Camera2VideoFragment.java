/*
 * Opens a camera when the fragment resumes and closes it when it pauses, showing a live preview in
 * the TextureView it builds itself. onResume opens the camera at once if the surface already
 * exists, or leaves that to the surface listener. The device callback stores the CameraDevice and
 * starts the preview, and the session callback stores the CameraCaptureSession. These callbacks
 * run on mHandler and share mCameraDevice and mPreviewSession, which closeCamera resets to null.
 */
package net.zennoria.tv.camera;

import android.app.Fragment;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;

/**
 * Previews one camera through Camera2 in a TextureView. setId picks the camera: the index into
 * the camera list, the last camera when there are fewer.
 */
public class Camera2VideoFragment extends Fragment {
    private int mId = 0;
    private TextureView mTextureView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mPreviewSession;
    /**
     * Made with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; camera and session callbacks arrive there.
     */
    private final Handler mHandler = new Handler();

    public static Camera2VideoFragment newInstance() {
        return new Camera2VideoFragment();
    }

    /**
     * Only openCamera reads mId, so a change takes effect the next time the camera is opened, for
     * example after onPause and onResume.
     */
    public void setId(int id) {
        mId = id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new TextureView each time the view is created; no layout file is involved.
        mTextureView = new TextureView(getActivity());
        return mTextureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens once the preview surface exists.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause; closeCamera nulls mCameraDevice, so the
        // guard in openCamera lets the next onResume open it afresh.
        closeCamera();
        super.onPause();
    }

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private void openCamera() {
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            // Nothing to open when the list is empty, and no second device while one is held. The
            // index is clamped: mId 3 with two cameras opens ids[1].
            if (ids.length == 0 || mCameraDevice != null) {
                return;
            }
            manager.openCamera(ids[Math.min(mId, ids.length - 1)], mStateCallback, mHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e("mylog", "openCamera " + e);
        }
    }

    private void closeCamera() {
        // The session goes before the device it was made from.
        if (mPreviewSession != null) {
            mPreviewSession.close();
            mPreviewSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
            // startPreview reads mCameraDevice, so it must be stored first.
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            cameraDevice.close();
            // Cleared so a later openCamera is not stopped by its guard.
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mCameraDevice = null;
        }
    };

    private void startPreview() {
        try {
            Surface surface = new Surface(mTextureView.getSurfaceTexture());
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // The one surface is both the request's target and the session's only output; a
            // session must list each surface its requests target.
            mCameraDevice.createCaptureSession(Collections.singletonList(surface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // onPause may have closed the camera while the session was being configured;
                    // then the session is not kept.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mPreviewSession = session;
                    try {
                        // Repeats the preview request until the session closes; a preview needs no
                        // capture callback.
                        session.setRepeatingRequest(builder.build(), null, mHandler);
                    } catch (CameraAccessException e) {
                        Log.e("mylog", "preview " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e("mylog", "preview configure failed");
                }
            }, mHandler);
        } catch (CameraAccessException e) {
            Log.e("mylog", "startPreview " + e);
        }
    }

    /**
     * The running preview, or null while the camera is closed.
     */
    public CameraCaptureSession getPreviewSession() {
        return mPreviewSession;
    }
}
