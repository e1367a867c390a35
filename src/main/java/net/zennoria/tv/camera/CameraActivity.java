/*
 * Hosts two Camera2VideoFragment instances in two containers and lets one button switch which of
 * them is shown. The left fragment is added when the activity is first created, and the right one
 * is created on the first button press. Each press hides one fragment and shows the other. It also
 * sets the containers to GONE or VISIBLE, so only the active container takes up layout space.
 */
package net.zennoria.tv.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import net.zennoria.tv.R;

public class CameraActivity extends Activity {
    Camera2VideoFragment leftFragment = null;
    Camera2VideoFragment rightFragment = null;
    /**
     * True while the left container is the one on screen; each button press flips it before
     * switching the views.
     */
    boolean isLeft = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera2);
        // Skipped when state is restored, because the fragment manager re-adds saved fragments by
        // itself; they are looked up again instead.
        if (null == savedInstanceState) {
            isLeft = true;
            leftFragment = Camera2VideoFragment.newInstance();
            leftFragment.setId(0);
            getFragmentManager().beginTransaction()
                    .add(R.id.containerlef, leftFragment)
                    .commit();
        } else {
            // After a restore either lookup can return null; the right fragment exists only if the
            // button had been pressed before the state was saved.
            leftFragment = (Camera2VideoFragment) getFragmentManager().findFragmentById(R.id.containerlef);
            rightFragment = (Camera2VideoFragment) getFragmentManager().findFragmentById(R.id.containerright);
            if (rightFragment != null)
                rightFragment.setId(1);
        }

        Button btn = findViewById(R.id.change);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right fragment is added only on the first press; the same press then carries
                // on to switch over to it.
                if (null == rightFragment) {
                    rightFragment = Camera2VideoFragment.newInstance();
                    rightFragment.setId(1);
                    getFragmentManager().beginTransaction()
                            .add(R.id.containerright, rightFragment)
                            .commit();
                }

                if (isLeft) {
                    isLeft = false;
                    // Hiding a fragment leaves its container in the layout, so the container
                    // visibility below is switched as well.
                    getFragmentManager().beginTransaction().hide(leftFragment).commit();
                    getFragmentManager().beginTransaction().show(rightFragment).commit();

                    FrameLayout left = findViewById(R.id.containerlef);
                    FrameLayout right = findViewById(R.id.containerright);
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                } else {
                    isLeft = true;
                    getFragmentManager().beginTransaction().hide(rightFragment).commit();
                    getFragmentManager().beginTransaction().show(leftFragment).commit();

                    FrameLayout left = findViewById(R.id.containerlef);
                    FrameLayout right = findViewById(R.id.containerright);
                    right.setVisibility(View.GONE);
                    left.setVisibility(View.VISIBLE);
                }
            }
        });

    }
}
