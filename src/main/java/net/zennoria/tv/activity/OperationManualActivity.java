/*
 * Presents a full-screen, landscape walkthrough as a ViewPager of three fragments paged with the
 * D-pad. The adapter serves pages straight from fragmentList, so the pager order is the list
 * order. onKeyUp moves one page at a time between the first and last page.
 */
package net.zennoria.tv.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import net.zennoria.tv.R;
import net.zennoria.tv.fragment.OperationFragment1;
import net.zennoria.tv.fragment.OperationFragment2;
import net.zennoria.tv.fragment.OperationFragment3;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_operration_manual)
public class OperationManualActivity extends BaseActivity {

    @ViewInject(R.id.page_container)
    ViewPager page_container;
    List<Fragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Pages appear in insertion order: fragment 3 is the second page and fragment 2 the third.
        fragmentList.add(new OperationFragment1());
        fragmentList.add(new OperationFragment3());
        fragmentList.add(new OperationFragment2());
        FragmentManager fm = getSupportFragmentManager();
        // getItem hands back the same fragment instances held in fragmentList, and getCount
        // follows the list size.
        page_container.setAdapter(new FragmentStatePagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }
        });
        page_container.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d("mylog", "keycode " + keyCode);
        switch (keyCode) {
            // Down advances one page and stops at index 2. The key is consumed even on the last
            // page, so the framework never handles it.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (page_container.getCurrentItem() == 0) {
                    page_container.setCurrentItem(1);
                } else if (page_container.getCurrentItem() == 1) {
                    page_container.setCurrentItem(2);
                }
                return true;

            // Up mirrors down, stepping back one page and stopping at index 0, again consuming the
            // key.
            case KeyEvent.KEYCODE_DPAD_UP:
                if (page_container.getCurrentItem() == 2) {
                    page_container.setCurrentItem(1);
                } else if (page_container.getCurrentItem() == 1) {
                    page_container.setCurrentItem(0);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
