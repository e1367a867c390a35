/*
 * Base activity that gives subclasses a camera and microphone permission check.
 * checkCameraPermission calls back at once when both permissions are held. Otherwise it stores the
 * callback and asks the system, first showing the permission_request dialog when the platform says
 * a rationale should be shown. The result handler prompts again through the same dialog on a
 * denial or when the result count is unexpected. It runs the stored callback whenever the count
 * matches.
 */
package net.zennoria.tv.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import net.zennoria.tv.R;
import net.zennoria.tv.view.MyDialog;

public class CameraBaseActivity extends BaseActivity {

    private static final String[] VIDEO_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    /**
     * Marks this request in onRequestPermissionsResult; results with any other code go to the
     * superclass.
     */
    private static final int REQUEST_VIDEO_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 判断权限
     */
    private boolean shouldShowRequestPermissionRationale(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 请求权限
     */
    private void requestVideoPermissions() {
        // When a rationale is due, the system request waits until the user taps the dialog.
        if (shouldShowRequestPermissionRationale(VIDEO_PERMISSIONS)) {
            MyDialog.addDialog(CameraBaseActivity.this,getString(R.string.permission_request),new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(CameraBaseActivity.this, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            // A cancelled request yields an empty array, which fails this check and prompts again.
            if (grantResults.length == VIDEO_PERMISSIONS.length) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        MyDialog.addDialog(CameraBaseActivity.this,getString(R.string.permission_request),new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(CameraBaseActivity.this, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
                            }
                        });
                        // Stops at the first denial, so only one dialog appears even when both
                        // permissions are denied.
                        break;
                    }
                }
                // Runs when the count matches, whether or not each entry was granted.
                if (mOnPermissonsCallback!=null){
                    mOnPermissonsCallback.onResult();
                }
            } else {
                MyDialog.addDialog(CameraBaseActivity.this,getString(R.string.permission_request),new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(CameraBaseActivity.this, VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS);
                    }
                });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 判断权限是否同意
     */
    private boolean hasPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set only when a request is needed, and kept for later results of the same request code.
     */
    private OnPermissonsCallback mOnPermissonsCallback;

    /**
     * 检测相机权限
     */
    public void checkCameraPermission(OnPermissonsCallback callback){
        if (!hasPermissionsGranted(VIDEO_PERMISSIONS)) {
            mOnPermissonsCallback=callback;
            requestVideoPermissions();
        } else {
            if (callback!=null){
                callback.onResult();
            }
        }
    }

    public interface OnPermissonsCallback{
        void onResult();
    }
}
