/*
 * Drives the operation manual screen under Robolectric. It checks that the screen holds three
 * fragment pages in the order first, third, second, and that the D-pad down and up keys page
 * through them. A helper sends each key to onKeyUp, requires the key to be consumed, and reads
 * back the pager's current item, so every step asserts the page it reached.
 */
package net.zennoria.tv.activity;

import android.view.KeyEvent;
import android.widget.TextView;

import net.zennoria.tv.fragment.OperationFragment1;
import net.zennoria.tv.fragment.OperationFragment2;
import net.zennoria.tv.fragment.OperationFragment3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OperationManualActivityTest {

    /**
     * Fails the test when onKeyUp does not report the key as handled. The returned index lets a
     * caller assert the page after each key.
     */
    private static int key(OperationManualActivity manual, int keyCode) {
        assertTrue(manual.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
        return manual.page_container.getCurrentItem();
    }

    @Test
    public void threePagesTurnedByTheRemote() {
        OperationManualActivity manual = Robolectric.buildActivity(OperationManualActivity.class).setup().get();
        assertEquals(3, manual.page_container.getAdapter().getCount());
        assertTrue(manual.fragmentList.get(0) instanceof OperationFragment1);
        assertTrue(manual.fragmentList.get(1) instanceof OperationFragment3);
        assertTrue(manual.fragmentList.get(2) instanceof OperationFragment2);
        assertEquals(0, manual.page_container.getCurrentItem());
        assertEquals("操作说明（一）", ((TextView) manual.fragmentList.get(0).getView()).getText().toString());

        assertEquals(1, key(manual, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(2, key(manual, KeyEvent.KEYCODE_DPAD_DOWN));
        // The third slot holds OperationFragment2, so its view shows the second manual text.
        assertEquals("操作说明（二）", ((TextView) manual.fragmentList.get(2).getView()).getText().toString());
        // Down on the last page stays at index 2 instead of wrapping to the first page.
        assertEquals(2, key(manual, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(1, key(manual, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(0, key(manual, KeyEvent.KEYCODE_DPAD_UP));
    }
}
