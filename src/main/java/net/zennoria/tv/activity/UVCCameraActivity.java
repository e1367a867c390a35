/*
 * Opens a landscape screen from the activity_camera layout, whose open and close camera buttons
 * are bound with xUtils view injection and given click listeners in setupUIClick.
 */
package net.zennoria.tv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.zennoria.tv.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_camera)
public class UVCCameraActivity extends BaseActivity{

    @ViewInject(R.id.close_camera)
    Button close_camera;

    @ViewInject(R.id.open_camera)
    Button open_camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏

        // Listeners are attached after super.onCreate, the same order the other activities follow
        // before using their injected views.
        setupUIClick();
    }

    private void setupUIClick() {
        open_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        close_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
