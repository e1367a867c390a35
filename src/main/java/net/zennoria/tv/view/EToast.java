/*
 * Shows text as a short toast in one static call.
 */
package net.zennoria.tv.view;

import android.content.Context;
import android.widget.Toast;

public class EToast {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
